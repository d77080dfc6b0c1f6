/*
 * Runs UploadActivity under Robolectric, gives it a photo from the Gallery provider, a file Uri or
 * a simulated camera, and checks two things: the multipart upload that reaches the harness's
 * server, and the intent that opens the result screen. Each test registers its server answers and
 * sets Gallery.picked before the image is handed back, because the upload follows the picker or
 * camera result. Permission requests are driven by calling onRequestPermissionsResult directly
 * with the activity's request codes. The camera path asks for storage first and then for the
 * camera.
 */
package com.fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode gives real bitmap decoding and pixel reads, which the size and colour
 * checks of the sent image depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadActivityTest extends ServerHarness {

    /**
     * Both storage permissions, which the activity asks for together; pick grants them before
     * tapping so no request is made.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Shown both for an HTTP 500 from the upload and when, on arm64, no face is found in the
     * photo.
     */
    private static final String NO_FACE = "未检测到人脸，请重新拍摄后再试哦～";

    private Application app;
    /**
     * Folder under the app's external cache where the tests write their JPEGs; setUp only builds
     * the path.
     */
    private File photos;

    /** The device's gallery: one media-store row whose _data is the picked file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; query and
         * openFile both dereference it, so it must be set before the activity resolves the Uri.
         */
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri, projection and selection are ignored: every query gets one row whose only
            // column is the _data path of the picked file.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Serves the same file read-only, so reading the Uri through the content resolver
            // gives the same bytes as opening the _data path.
            return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        photos = new File(app.getExternalCacheDir(), "photos");
    }

    private UploadActivity open(String command) {
        Intent intent = new Intent(app, UploadActivity.class).putExtra("command", command);
        // setup() takes the activity through create, start and resume until it is visible, so its
        // buttons can be clicked. The command extra decides which endpoint is used: 1005 goes to
        // uploadimage and 6001 to uploadsticker.
        return Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
    }

    /** Taps "from gallery" with storage granted and hands the picker's answer back. */
    private void pick(UploadActivity activity, Uri picked) {
        // Granted before the tap, so the activity finds storage already held and opens the picker
        // at once.
        shadowOf(app).grantPermissions(STORAGE);
        click(activity.findViewById(R.id.choose_gallery));
        // Takes the first activity started for a result, which must be the picker and not a
        // permission request.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Delivers RESULT_OK with the picked Uri as data through the activity's onActivityResult,
        // matched to the picker's request.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private void answerUpload(String endpoint, String imageID) throws Exception {
        // Besides the upload answer, registers the face image the answer points to, an 80x80 JPEG,
        // so fetching faceImage succeeds; without it the upload still ends on the network message
        // (see the last step of failedUploads…).
        answerJson("/airia/facetrans/" + endpoint,
                "{\"succeed\":0,\"content\":{\"imageID\":\"" + imageID + "\",\"faceImage\":\"faces/" + imageID + ".jpg\"}}");
        answerImage("/faces/" + imageID + ".jpg", java.nio.file.Files.readAllBytes(jpeg(new File(photos, "face.jpg"), 80, 80, 0).toPath()));
    }

    /** The intent that opens the result screen, once the upload is through. */
    private Intent waitForResultScreen(Activity activity) throws Exception {
        // A one-element array so the lambda can store the intent it finds.
        Intent[] result = new Intent[1];
        waitFor(() -> {
            // Drains every started activity. Intents without a component, such as the picker, are
            // skipped, so the last explicit intent is the one kept.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    result[0] = next;
                }
            }
            return result[0] != null;
        });
        return result[0];
    }

    private static Bitmap uploadedImage(RecordedRequest request) {
        // The imageFile part carries the JPEG bytes that were sent; decoding them gives the
        // dimensions and pixels to check.
        byte[] jpeg = part(request, "imageFile");
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void galleryPickIsScaledTurnedUploadedAndOpensResult() throws Exception {
        Gallery.picked = jpeg(new File(photos, "wide.jpg"), 1500, 1000, ExifInterface.ORIENTATION_ROTATE_90);
        Robolectric.setupContentProvider(Gallery.class, "media");
        answerUpload("uploadimage", "img1");
        UploadActivity activity = open("1005");

        pick(activity, Uri.parse("content://media/external/images/media/7"));
        Intent result = waitForResultScreen(activity);

        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("img1", result.getStringExtra("imageID"));
        assertEquals("1005", result.getStringExtra("command"));
        // The activity leaves a file named imageID_command in its files dir, here img1_1005.
        assertTrue(app.getFileStreamPath("img1_1005").isFile());
        RecordedRequest upload = requests.get(0);
        assertEquals("/airia/facetrans/uploadimage", upload.getPath());
        // The command goes in a part named "commond", as the server reads it.
        assertEquals("1005", new String(part(upload, "commond"), StandardCharsets.UTF_8));
        assertEquals(GlobalApplication.USER_ID, new String(part(upload, "userID"), StandardCharsets.UTF_8));
        // Without the arm64 ABI set by openOnArm64, no landmarks part is sent.
        assertNull(part(upload, "landmarks"));
        // 1500x1000 scaled to 750x500, then turned a quarter clockwise: the left (red) half is on top.
        Bitmap sent = uploadedImage(upload);
        assertEquals(500, sent.getWidth());
        assertEquals(750, sent.getHeight());
        // After the turn the image is 500 wide and 750 tall. Row 100 lies in the upper 375 rows,
        // which came from the red half; row 650 lies in the lower ones, which came from the blue
        // half.
        assertEquals(Color.RED, nearest(sent.getPixel(250, 100)));
        assertEquals(Color.BLUE, nearest(sent.getPixel(250, 650)));
    }

    /**
     * Compares only the red and blue channels, so JPEG blur at the edges of the halves still gives
     * a clear answer.
     */
    private static int nearest(int pixel) {
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }

    @Test
    public void cameraAsksStorageThenCameraAndStickersGoToUploadSticker() throws Exception {
        answerUpload("uploadsticker", "img2");
        UploadActivity activity = open("6001");

        click(activity.findViewById(R.id.take_camera));
        // The first tap asks only for the two storage permissions; the camera is asked for only
        // after storage is granted.
        assertEquals(STORAGE.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(app).grantPermissions(STORAGE);
        // 1010 is the storage request on the camera path (1002 on the gallery path). Permissions
        // are granted in the shadow first so the activity's own checks agree with the result.
        activity.onRequestPermissionsResult(1010, STORAGE, new int[]{0, 0});
        String[] camera = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, camera[0]);
        shadowOf(app).grantPermissions(camera);
        activity.onRequestPermissionsResult(1001, camera, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content Uri under the app's authority: writing through the content resolver lands in
        // the file the activity reads back after the camera returns.
        assertEquals("com.fentaro.provider", output.getAuthority());
        // The camera app writes its photo through the Uri it was handed.
        File shot = jpeg(new File(photos, "shot.jpg"), 600, 400, 0);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(shot.toPath()));
        }
        // Null data, as a camera gives when it was handed EXTRA_OUTPUT; the activity has to read
        // the photo from that Uri.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertEquals("img2", waitForResultScreen(activity).getStringExtra("imageID"));
        RecordedRequest upload = requests.get(0);
        assertEquals("/airia/facetrans/uploadsticker", upload.getPath());
        Bitmap sent = uploadedImage(upload);
        // The 600x400 shot is sent at its own size, while the 1500x1000 gallery photo was halved.
        assertEquals(600, sent.getWidth());
        assertEquals(400, sent.getHeight());
    }

    @Test
    public void refusedPermissionShowsHintAndOpensNoPicker() {
        UploadActivity activity = open("1005");

        click(activity.findViewById(R.id.choose_gallery));
        // One denied permission out of the two is enough for the hint to show.
        activity.onRequestPermissionsResult(1002, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals("需要授权才能使用噢～", dialogText());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric records requestPermissions as a started ACTION_REQUEST_PERMISSIONS intent.
        // That intent is the only one, and no picker follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void failedUploadsShowServerTextDefaultOrNetworkMessage() throws Exception {
        // A file Uri, read without the Gallery provider; the same activity is reused for every
        // case below.
        Uri photo = Uri.fromFile(jpeg(new File(photos, "photo.jpg"), 60, 60, 0));
        UploadActivity activity = open("1005");
        String path = "/airia/facetrans/uploadimage";

        // succeed is non-zero and content is a string, so that string is shown as the dialog text.
        answerJson(path, "{\"succeed\":1,\"content\":\"图片读取失败\"}");
        pick(activity, photo);
        waitFor(() -> dialogText() != null);
        assertEquals("图片读取失败", dialogText());

        // Replaces the earlier answer for the same path. The wait checks for the expected text,
        // because the previous dialog may still be up.
        answers.put(path, new MockResponse().setResponseCode(500));
        pick(activity, photo);
        waitFor(() -> NO_FACE.equals(dialogText()));
        assertEquals(NO_FACE, dialogText());

        // The server drops the connection before answering, which the activity reports with its
        // network message.
        answers.put(path, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        pick(activity, photo);
        waitFor(() -> "网络异常，请检查哦～".equals(dialogText()));
        assertEquals("网络异常，请检查哦～", dialogText());

        // The upload is taken but its image can't be fetched: the spinner closes on the network message.
        answerJson(path, "{\"succeed\":0,\"content\":{\"imageID\":\"img4\",\"faceImage\":\"faces/gone.jpg\"}}");
        pick(activity, photo);
        waitFor(() -> "网络异常，请检查哦～".equals(dialogText()));
        assertEquals("网络异常，请检查哦～", dialogText());
    }

    private UploadActivity openOnArm64(String command) {
        // Makes the activity see an arm64-v8a device, which the two tests below tie to face
        // detection and landmarks.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        return open(command);
    }

    @Test
    public void onArm64TheLandmarksOfTheFaceGoWithTheUpload() throws Exception {
        answerUpload("uploadimage", "img3");
        UploadActivity activity = openOnArm64("1005");

        pick(activity, Uri.fromFile(jpeg(new File(photos, "face.jpg"), 1500, 1000, 0)));
        waitForResultScreen(activity);

        // The stand-in finds the face in the middle of the 750x500 sample: a 300 px box at (225, 100).
        String landmarks = new String(part(requests.get(0), "landmarks"), StandardCharsets.UTF_8);
        // The box is centred in the 750x500 sample: (750−300)/2 = 225 and (500−300)/2 = 100, and
        // adding 300 gives 525 and 400. The 300 values count every coordinate sent.
        assertTrue(landmarks, landmarks.startsWith("[225.0,100.0,525.0,400.0,315.0,220.0,"));
        assertEquals(300, landmarks.split(",").length);
    }

    @Test
    public void onArm64APhotoWithNoFaceIsNotUploaded() throws Exception {
        UploadActivity activity = openOnArm64("1005");

        // A 40x40 photo, in which no face is found.
        pick(activity, Uri.fromFile(jpeg(new File(photos, "tiny.jpg"), 40, 40, 0)));
        waitFor(() -> dialogText() != null);

        assertEquals(NO_FACE, dialogText());
        // Gives a stray upload time to reach the server; the check only shows that none arrived
        // within those 200 ms.
        Thread.sleep(200);
        assertTrue(requests.isEmpty());
    }
}
