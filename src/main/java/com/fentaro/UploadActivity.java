/*
 * Lets the user take a photo or pick one from the gallery, then prepares it and uploads it. Each
 * button checks the storage permissions first (and the camera permission for photos) and asks for
 * any that are missing; onRequestPermissionsResult then resumes the step that asked.
 * onActivityResult passes a successful camera or gallery result to upload(). Both paths leave the
 * image in mImageUri and mTempPhotoPath, which upload reads. upload scales and rotates the image
 * into a sample JPEG, adds landmarks on arm64 devices, posts a multipart form, then downloads the
 * returned image, saves it privately and opens ResultActivity.
 */
package com.fentaro;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fentaro.comp.ErrorDialog;
import com.fentaro.utils.Blob;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadActivity extends AppCompatActivity {

    /**
     * These request codes serve both permission requests and activity results, so
     * onRequestPermissionsResult and onActivityResult both switch on them.
     */
    private static final int RC_TAKE_PHOTO = 1001;
    private static final int RC_CHOOSE_PHOTO = 1002;
    /**
     * The current image's path and URI are set by takePhoto before the camera opens, or by
     * onActivityResult after a gallery pick, and upload reads both.
     */
    private String mTempPhotoPath;
    private Uri mImageUri;
    /**
     * The command from the launching intent is sent as the "commond" field, chooses the endpoint
     * by its "60" prefix, and goes into the saved file name and the ResultActivity extras; upload
     * expects it to be set.
     */
    private String mCommand;

    /**
     * Request code for the storage permissions asked before a photo; when they are granted,
     * takeCamera runs again so the camera permission is checked next.
     */
    private static final int RC_RW_PER = 1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCommand = getIntent().getStringExtra("command");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.take_camera)
    public void takeCamera(View view) {
        // The camera path asks in two rounds: storage under RC_RW_PER, whose grant re-enters this
        // method, then camera under RC_TAKE_PHOTO, whose grant calls takePhoto.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UploadActivity.this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, RC_RW_PER);
            return;
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(UploadActivity.this, new String[]{Manifest.permission.CAMERA}, RC_TAKE_PHOTO);
            } else {
                takePhoto();
            }
        }

    }

    @OnClick(R.id.choose_gallery)
    public void chooseFromGallery(View view) {
        // The gallery path needs only the storage permissions; their grant under RC_CHOOSE_PHOTO
        // opens the picker.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UploadActivity.this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, RC_CHOOSE_PHOTO);
        } else {
            choosePhoto();
        }
    }

    private void choosePhoto() {
        // The picked image's URI comes back as the data of the result intent in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, RC_CHOOSE_PHOTO);
    }

    private void takePhoto() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Photos go into the app's own external Pictures directory, which is created on first use.
        File outputImage = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator);
        if (!outputImage.exists()) {
            outputImage.mkdirs();
        }

        // A random UUID name keeps captures from overwriting one another.
        outputImage = new File(outputImage, UUID.randomUUID() + ".jpeg");
        mTempPhotoPath = outputImage.getAbsolutePath();
        // The camera app writes through a FileProvider content URI, and the authority given here
        // must match the provider declared for the app; the plain path is kept as well, for
        // reading EXIF in upload.
        mImageUri = FileProvider.getUriForFile(this,
                "com.fentaro.provider", outputImage);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        // The camera writes the image into that file, so onActivityResult relies on the fields set
        // here and not on the returned intent.
        startActivityForResult(takePhotoIntent, RC_TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A single denied permission stops the flow, whatever the request code. An empty array
        // comes from a dismissed prompt and stops it too.
        if (grantResults.length == 0) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                new ErrorDialog(UploadActivity.this, R.drawable.error_recognized, "需要授权才能使用噢～").show();
                return;
            }
        }
        switch (requestCode) {
            case RC_TAKE_PHOTO:
                takePhoto();
                break;
            case RC_CHOOSE_PHOTO:
                choosePhoto();
                break;
            case RC_RW_PER:
                // Going back through takeCamera means the camera permission is checked next; that
                // method does not use its view argument.
                takeCamera(null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(UploadActivity.class.getName(), "onActivityResult: "+requestCode+" "+resultCode);
        // A cancelled capture or pick ends here with no upload.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case RC_TAKE_PHOTO:
                // The camera has already written to the file chosen in takePhoto, and both fields
                // point at it.
                break;
            case RC_CHOOSE_PHOTO:
                mImageUri = data.getData();
                // The path is used for the EXIF orientation and for the file name of the upload;
                // the pixels are read through mImageUri.
                mTempPhotoPath = FileUtil.getFilePathByUri(this, mImageUri);
                break;
            default:
                return;
        }

        upload();
    }

    private void upload() {
        // The spinner ignores outside touches and stays up until a failure path or the final
        // result dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogStyle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在上传中...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Log.e(UploadActivity.class.getName(), "upload: "+ mTempPhotoPath);
        // Only the name of this file is used, as the file name of the imageFile part; the bytes
        // sent come from sampleFile.
        File imageFile = new File(mTempPhotoPath);

        String landmarks = null;
        // Each upload overwrites the same sample.jpg, which sits in the models directory next to
        // the copied asset files.
        String imagePath = this.getExternalFilesDir(null).toString()+"/airia/models/sample.jpg";
        File sampleFile = new File(imagePath);

        try {
            String dir = this.getExternalFilesDir(null).toString()+"/airia/models/";
            File file = new File(dir);
            if(!file.exists()){
                file.mkdirs();
            }
            if(!sampleFile.exists()){
                sampleFile.createNewFile();
            }
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageUri);

            try (FileOutputStream out = new FileOutputStream(sampleFile)) {

                // Only downscales, to a width of 750. For example, width 3000 gives scale 0.25, so
                // 3000x4000 becomes 750x1000. Narrower images keep scale 1.
                float scale = 1.0f;
                int w = bitmap.getWidth();
                if(w > 750) {
                    scale = 750.0f / bitmap.getWidth();
                }
                Matrix matrix = new Matrix();
                matrix.preScale(scale, scale);

                // The scaled copy is made before the rotation, so rotateBitmap works on the
                // smaller bitmap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

                // A re-encoded JPEG carries no EXIF, so the rotation read from the original file
                // is applied to the pixels.
                bitmap = rotateBitmap(readPictureDegree(this.mTempPhotoPath), bitmap);


                // The sample is written and flushed before landmark detection reads it from disk.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                Log.e("ww", "-1");
                // Landmark detection only runs on arm64 devices
                if (Build.SUPPORTED_ABIS[0].equals("arm64-v8a")) {
                    File assets_dir = new File(dir);
                    try {

                        Log.e("ww", "0");
                        // copyAssetsFile skips files that already exist, so the assets are copied
                        // once and reused by later uploads.
                        copyAssetsFile("blazeface.txt", assets_dir);
                        Log.e("ww", "1");
                        copyAssetsFile("blazeface.bin", assets_dir);
                        Log.e("ww", "2");
                        Log.e("ww", "0");
                        copyAssetsFile("pfldqe.txt", assets_dir);
                        Log.e("ww", "3");
                        copyAssetsFile("pfldqe.bin", assets_dir);
                        copyAssetsFile("test.jpg", assets_dir);
                        Log.e("ww", "4");
                        String blazefacemodel=dir+"blazeface.txt";
                        String blazeface=dir+"blazeface.bin";
                        String pflmodel=dir+"pfldqe.txt";
                        String pfl=dir+"pfldqe.bin";
                        Log.e("imagePath",mTempPhotoPath);
                        Blob blob= new Blob();
                        Log.e("imaddd","11");
                        // Detection runs on the scaled and rotated sample; a first value at or
                        // below -1000 is treated as no face found.
                        float[] res = blob.getLandMarks(blazefacemodel,blazeface,pflmodel,pfl,sampleFile.getAbsolutePath());
                        Log.e("displayww",""+res[0]);
                        if (res[0] <= -1000){
                            progressDialog.dismiss();
                            new ErrorDialog(UploadActivity.this, R.drawable.error_recognized, "未检测到人脸，请重新拍摄后再试哦～").show();
                            return;
                        }
                        // Builds a bracketed list: each value gets a trailing comma, and the last
                        // comma is cut off. For example, {1.5, 2.0} gives "[1.5,2.0]".
                        landmarks = "[";
                        for ( int i = 0; i < res.length; i++) {
                            landmarks = landmarks + res[i] + ",";
                        }
                        landmarks = landmarks.substring(0,landmarks.length()-1)+"]";
                        Log.e(UploadActivity.class.getName(), "upload: "+ landmarks);

                    }
                    catch (Exception e) {
                        // Any failure in detection, including a failed asset copy, only leaves
                        // landmarks null, and the upload still goes ahead.
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The sample file is not complete: the catch below stops the upload.
                throw e;
            }
            bitmap.recycle();
        }
        catch (Exception e) {
            Log.e(UploadActivity.class.getName(), "upload: ", e);
            // The photo could not be read or the sample file not written, so that file is empty,
            // partial or an earlier one: nothing is uploaded.
            progressDialog.dismiss();
            new ErrorDialog(UploadActivity.this, R.drawable.error_recognized, "未检测到人脸，请重新拍摄后再试哦～").show();
            return;
        }

        // The file part carries the processed sample JPEG, not the original photo.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),
                sampleFile);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userID", GlobalApplication.USER_ID)
                .addFormDataPart("imageID", UUID.randomUUID().toString())
                .addFormDataPart("userName", "test")
                .addFormDataPart("imageFlag", "android")
                .addFormDataPart("commond", mCommand)
                .addFormDataPart("imageFile", imageFile.getName(), requestFile);

        // The field is present only when detection ran and found a face.
        if (null != landmarks)
            builder.addFormDataPart("landmarks", landmarks);

        MultipartBody body = builder.build();

        List<MultipartBody.Part> parts = body.parts();
        Call<JsonObject> call;
        // Commands starting with "60" go to uploadSticker and all others go to upload; both
        // receive the same parts.
        if (mCommand.startsWith("60"))
            call = GlobalApplication.sImageApi.uploadSticker(parts);
        else
            call = GlobalApplication.sImageApi.upload(parts);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                String errorMessage = "未检测到人脸，请重新拍摄后再试哦～";
                // Success needs both an HTTP success and "succeed" equal to 0; then
                // content.faceImage is a path that is appended to Util.IMAGE_URL.
                if (response.isSuccessful()) {
                    Log.e(UploadActivity.class.getName(), "onResponse: "+response.body());
                    JsonObject jsonObject = response.body();
                    int succeed = jsonObject.get("succeed").getAsInt();
                    if (succeed == 0) {
                        JsonObject content = jsonObject.get("content").getAsJsonObject();
                        final String imagePath = content.get("faceImage").getAsString();
                        // The spinner stays up while Glide downloads the result; either of its
                        // callbacks dismisses it.
                        Glide.with(UploadActivity.this)
                                .asBitmap()
                                .load(Util.IMAGE_URL + imagePath)
                                .into(
                                        new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                // The image is saved under "<imageID>_<command>",
                                                // for example "abc_601" for image "abc" and command
                                                // "601", and ResultActivity receives those same two
                                                // values.
                                                if (!write(content.get("imageID").getAsString() + "_" + mCommand, resource)) {
                                                    progressDialog.dismiss();
                                                    new ErrorDialog(UploadActivity.this, R.drawable.error_recognized, "图片保存失败～").show();
                                                    return;
                                                }
                                                Intent intent = new Intent(UploadActivity.this, ResultActivity.class);
                                                intent.putExtra("imageID", content.get("imageID").getAsString());
                                                intent.putExtra("command", mCommand);
                                                startActivity(intent);
                                                progressDialog.dismiss();
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                progressDialog.dismiss();
                                                new ErrorDialog(UploadActivity.this, R.drawable.error_recognized, "网络异常，请检查哦～").show();
                                            }
                                        }
                                );

                        return;
                    } else if (jsonObject.has("content") && jsonObject.get("content").getAsString().length() > 0) {
                        errorMessage = jsonObject.get("content").getAsString();
                    }
                }
                // Reached on an HTTP error or a non-zero succeed value.
                progressDialog.dismiss();
                new ErrorDialog(UploadActivity.this, R.drawable.error_recognized, errorMessage).show();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(UploadActivity.class.getName(), "onFailure: ", t);
                progressDialog.dismiss();
                new ErrorDialog(UploadActivity.this, R.drawable.error_recognized, "网络异常，请检查哦～").show();
            }
        });
    }

    /*
     * 旋转图片
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap rotateBitmap(int angle , Bitmap bitmap) {
        // Rotates by the angle with filtering. If memory runs out, the input is returned
        // unchanged. Whenever a new bitmap comes back, the input is recycled, so callers must use
        // only the returned bitmap.
        Bitmap returnBm = null;

        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {
            returnBm = bitmap;
        }
        // If createBitmap returned the same object, it must not be recycled, because it is the
        // result.
        if (bitmap != returnBm) {
            bitmap.recycle();
        }
        return returnBm;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees: 90, 180 or 270. Any other value, including a
     * missing tag (read as 1), mirrored orientations or an unreadable file, gives 0.
     */
    public static int readPictureDegree(String path) {
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Copies the asset in 2048-byte chunks, only when the destination file is missing.
     */
    private void copyAssetsFile(String name ,File assets_dir) throws IOException {
        if(!assets_dir.exists()){
            assets_dir.mkdirs();
        }
        File desPath =  new File(assets_dir,name);
        if (!desPath.exists()){
            try (InputStream in = getAssets().open(name);
                 FileOutputStream fos = new FileOutputStream(desPath)) {
                int count;
                byte[] buffer = new byte[2048];
                while((count = in.read(buffer))!=-1){
                    fos.write(buffer,0,count);
                }
            } catch (IOException e) {
                // A partial copy would be skipped from then on, so it is removed.
                desPath.delete();
                throw e;
            }
        }
    }
    /**
     * Writes the bitmap as a full-quality JPEG into app-private storage and tells whether the write
     * went through. Errors are printed.
     */
    public boolean write(String name, Bitmap bitmap) {
        // openFileOutput in MODE_PRIVATE replaces any existing file of the same name.
        try {
            FileOutputStream fileOutputStream = this.openFileOutput(name,
                    Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    fileOutputStream);
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
