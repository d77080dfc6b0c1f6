/*
 * Shows an uploaded image rendered in one of several template styles and lets the user switch
 * styles, save the result to the gallery with a banner added below, or share it through the WX
 * open SDK. A click on an option stores the pair (lastTab, lastIndex), highlights that option and
 * calls request. request either loads the image from a private file recorded in mCache, or asks
 * the server to render it, downloads the result, writes it to a private file and then shows it.
 * Saving and sharing both stack the styled image above the scaled share banner, and both name
 * files imageID + "_" + the command of the current selection, so they depend on a selection having
 * been made. init must run before initData, because initData calls chooseOption, which reads
 * mAllTemplateOp.
 */
package com.fentaro;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import com.fentaro.comp.ErrorDialog;
import com.fentaro.model.TemplateModel;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResultActivity extends AppCompatActivity {

    /**
     * Request code used both when asking for storage permission and when checking the answer, so
     * only this request leads to save.
     */
    private final static int RC_SAVE_PERMISSION = 1001;

    @BindView(R.id.result_image)
    ImageView mResultView;

    /**
     * One scrolling strip per tab; index i here lines up with index i of the tab, label and icon
     * lists and with the first index of Util.templateModels_v2.
     */
    @BindViews({R.id.temp_rv1, R.id.temp_rv2, R.id.temp_rv3, R.id.temp_rv4})
    List<HorizontalScrollView> mTemplateContainer;

    private String mImageID;

    /**
     * Option cells of row 0. Position j in this list is used as the second index into
     * Util.templateModels_v2[0], so the order of these ids must match that array.
     */
    @BindViews({R.id.temp_op_1_1, R.id.temp_op_1_2, R.id.temp_op_1_3, R.id.temp_op_1_4,
            R.id.temp_op_1_5, R.id.temp_op_1_6, R.id.temp_op_1_7, R.id.temp_op_1_8, R.id.temp_op_1_9})
    List<LinearLayout> mTemplateOpL1;

    @BindViews({R.id.temp_op_2_1, R.id.temp_op_2_2, R.id.temp_op_2_3, R.id.temp_op_2_4,
            R.id.temp_op_2_5, R.id.temp_op_2_6, R.id.temp_op_2_7, R.id.temp_op_2_8, R.id.temp_op_2_9,
            R.id.temp_op_2_10, R.id.temp_op_2_11, R.id.temp_op_2_12, R.id.temp_op_2_13, R.id.temp_op_2_14,
            R.id.temp_op_2_15, R.id.temp_op_2_16, R.id.temp_op_2_17, R.id.temp_op_2_18, R.id.temp_op_2_19
    })
    List<LinearLayout> mTemplateOpL2;

    /**
     * Rows 2 and 3 follow the same rule. Requests for the last row of Util.templateModels_v2 go to
     * styleSticker; with four rows, that is the row bound just below.
     */
    @BindViews({R.id.temp_op_3_1, R.id.temp_op_3_2, R.id.temp_op_3_3, R.id.temp_op_3_4, R.id.temp_op_3_5})
    List<LinearLayout> mTemplateOpL3;

    @BindViews({R.id.temp_op_4_1, R.id.temp_op_4_2, R.id.temp_op_4_3, R.id.temp_op_4_4, R.id.temp_op_4_5, R.id.temp_op_4_6})
    List<LinearLayout> mTemplateOpL4;


    @BindViews({R.id.temp_tp1, R.id.temp_tp2, R.id.temp_tp3, R.id.temp_tp4})
    List<LinearLayout> mTemplateTabs;

    @BindViews({R.id.temp_tx1, R.id.temp_tx2, R.id.temp_tx3, R.id.temp_tx4})
    List<TextView> mTemplateTagText;


    @BindViews({R.id.temp_tg1, R.id.temp_tg2, R.id.temp_tg3, R.id.temp_tg4})
    List<ImageView> mTemplateTagIcons;

    /**
     * lastTab and lastIndex hold the chosen option, which request, save and share read; both are
     * -1 until the first choice. curTab is the visible tab, which can differ from lastTab when the
     * user switches tabs without choosing.
     */
    private int lastTab = -1;
    private int  lastIndex = -1;
    private int curTab = -1;

    /**
     * Maps a tab index to the option indices whose rendered image has already been written to a
     * private file for mImageID; request checks it to skip the network call.
     */
    private Map<Integer,Set<Integer>> mCache = new HashMap<>();

    /**
     * Kept in a field so the share click handler can dismiss the popup it belongs to.
     */
    private RewritePopwindow mPopwindow;

    /**
     * Filled in init as [L1, L2, L3, L4], so get(tab).get(index) turns a (tab, index) pair into
     * its view.
     */
    private List<List<LinearLayout>> mAllTemplateOp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Fills the bound view fields; it must come after setContentView and before init, which
        // reads those lists.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // init builds mAllTemplateOp and the listeners before initData selects the starting option
        // through chooseOption.
        init();
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When a cross-fade has run, the view holds a TransitionDrawable whose layer 1 is the new
     * image, so that layer's bitmap is taken. Any other drawable type gives null.
     */
    public Bitmap getOriginalBitmap() {
        if (mResultView.getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) mResultView.getDrawable()).getBitmap();
        } else if (mResultView.getDrawable() instanceof TransitionDrawable) {
            return ((BitmapDrawable) ((TransitionDrawable) mResultView.getDrawable()).getDrawable(1)).getBitmap();
        } else {
            return null;
        }
    }

    @OnClick(R.id.save)
    public void saveToGallery(View view) {
        // Writing to shared storage needs this permission. When it is missing, a request is made
        // and save runs later from onRequestPermissionsResult, but only if the permission is
        // granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    RC_SAVE_PERMISSION);
        } else {
            save();
        }
    }


    /**
     * Builds the combined JPEG under DCIM/Camera, registers it with MediaStore and broadcasts a
     * media scan so gallery apps list it.
     */
    private void save() {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogStyle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在保存图片...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        Bitmap banner = BitmapFactory.decodeResource(getResources(), R.mipmap.share_banner);
        Bitmap image = getOriginalBitmap();
        // Nothing is shown yet, or the load failed: there is no image to save.
        if (image == null) {
            progressDialog.dismiss();
            new ErrorDialog(this, R.drawable.error_render, "图片保存失败～").show();
            return;
        }
        int oriW = banner.getWidth();
        int oriH = banner.getHeight();
        int destW = image.getWidth();
        int destH = image.getHeight();
        // The banner is scaled to the screen width with its aspect ratio kept. For example, a
        // 750x200 banner on a 1080-pixel screen gives 1080*200/750 = 288 rows. The multiplication
        // runs before the integer division, so only the remainder is lost.
        Bitmap scaledBanner = Bitmap.createScaledBitmap(banner, screenWidth, screenWidth * oriH/oriW, false);
        image = Bitmap.createScaledBitmap(image, screenWidth, screenWidth * destH/destW, false);
        // The canvas is as wide as both scaled bitmaps and as tall as both together: the image is
        // drawn at y 0 and the banner starts at y equal to the image height.
        Bitmap combined = Bitmap.createBitmap(
                image.getWidth(),
                image.getHeight() + scaledBanner.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(image,0,0,null);
        canvas.drawBitmap(scaledBanner,0,image.getHeight(),null);

        String path = Environment.getExternalStorageDirectory() +
                File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
        // Each style gets its own file name, so saving the same image and style again overwrites
        // the earlier file.
        File file = new File(path + File.separator + mImageID + "_" +
                Util.templateModels_v2[lastTab][lastIndex].getCommand() + ".jpeg");
        Log.e(ResultActivity.class.getName(), "saveToGallery: " + file.getAbsolutePath());

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            combined.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The MediaStore insert has its own catch, so a failure there still lets the scan
            // broadcast run.
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(),
                        file.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(ResultActivity.class.getName(), "saveToGallery: error ", e);
            progressDialog.dismiss();
            new ErrorDialog(ResultActivity.this, R.drawable.error_render,
                    "图片保存失败～").show();
            return;
        } finally {
            if (!combined.isRecycled()) {
                combined.recycle();
            }
            if (!scaledBanner.isRecycled()) {
                scaledBanner.recycle();
            }
            // createScaledBitmap hands back the shown bitmap itself when it is already screen
            // wide; that one stays in the view.
            if (!image.isRecycled() && image != getOriginalBitmap()) {
                image.recycle();
            }
        }
        // ErrorDialog also serves as the success notice here, with a different icon.
        progressDialog.dismiss();
        new ErrorDialog(this, R.drawable.error_recognized, "图片保存好啦～").show();
    }

    /**
     * Encodes the bitmap as PNG into memory and returns the bytes; PNG is lossless, so the quality
     * argument has no effect.
     */
    public byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @OnClick(R.id.share)
    public void share(View view) {
        // A new popup is built on each tap, and itemsOnClick handles both share targets.
        mPopwindow = new RewritePopwindow(ResultActivity.this, itemsOnClick);
        mPopwindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Reads the rendered image from the private file written by write rather than from the view,
     * stacks the banner beneath it at the image's own width, and sends it with the scene chosen by
     * the clicked item.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is closed first, so it also closes when the file is missing and the
            // handler returns early.
            mPopwindow.dismiss();
            mPopwindow.backgroundAlpha(ResultActivity.this, 1f);
            Bitmap image = null;
            try (FileInputStream in = new FileInputStream(getFileStreamPath(mImageID + "_" +
                    Util.templateModels_v2[lastTab][lastIndex].getCommand()))) {
                image = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            Bitmap banner = BitmapFactory.decodeResource(getResources(), R.mipmap.share_banner);
            int oriW = banner.getWidth();
            int oriH = banner.getHeight();
            int destW = image.getWidth();
            // The banner width is set to the image width with its ratio kept, so the two stacked
            // bitmaps line up without the screen size.
            Bitmap scaledBanner = Bitmap.createScaledBitmap(banner, destW, destW * oriH/oriW, false);
            Bitmap combined = Bitmap.createBitmap(
                    image.getWidth(),
                    image.getHeight() + scaledBanner.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(combined);
            canvas.drawBitmap(image,0,0,null);
            canvas.drawBitmap(scaledBanner,0,image.getHeight(),null);
            //初始化WXImageObject和WXMediaMessage对象
            WXImageObject imgObj = new WXImageObject(combined);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A random transaction string gives each send request its own identifier.
            req.transaction = UUID.randomUUID().toString();
            req.message = msg;
            // Only the two known item ids set a scene; any other id leaves the request's default
            // scene.
            switch (v.getId()) {
                // 发送到朋友圈
                case R.id.pengyouquan:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
                // 分享给好友
                case R.id.weixinghaoyou:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
            }
            //调用api接口,发送数据到微信
            GlobalApplication.api.sendReq(req);
            combined.recycle();
            scaledBanner.recycle();
            image.recycle();
        }
    };

    /**
     * Reads imageID and the command from the intent, searches Util.templateModels_v2 for the
     * command, marks that pair as already rendered and selects it. The field curTab stays -1
     * until changeTab sets it. The break leaves only the inner loop, so if several rows contain the
     * command, the last such row wins.
     */
    private void initData() {
        Intent intent = getIntent();
        mImageID = intent.getStringExtra("imageID");
        String command = intent.getStringExtra("command");
        int tab = -1;
        int index = -1;
        // 找到坐标
        for (int i = 0; i < Util.templateModels_v2.length; i++) {
            TemplateModel[] row = Util.templateModels_v2[i];
            for (int j = 0; j < row.length; j++) {
                if (row[j].getCommand().equals(command)) {
                    tab = i;
                    index = j;
                    break;
                }
            }
        }
        Log.e(ResultActivity.class.getName(), "initData: " + command + " " + tab + " " + index);
        // Seeding the cache makes request load the starting image from its private file instead of
        // calling the server.
        mCache.put(tab, new HashSet<>());
        mCache.get(tab).add(index);
        // The tab is shown before the option is chosen, so the strip holding the highlighted cell
        // is visible.
        changeTab(tab);
        chooseOption(tab, index);
    }

    private void init() {
        // Each lambda captures finalI, a per-iteration copy, because the loop variable itself
        // can't be captured; the cell then calls chooseOption with its row and position.
        for (int i = 0; i < mTemplateOpL1.size(); i++) {
            final int finalI = i;
            mTemplateOpL1.get(i).setOnClickListener(v -> chooseOption(0, finalI));
        }
        for (int i = 0; i < mTemplateOpL2.size(); i++) {
            final int finalI = i;
            mTemplateOpL2.get(i).setOnClickListener(v -> chooseOption(1, finalI));
        }
        for (int i = 0; i < mTemplateOpL3.size(); i++) {
            final int finalI = i;
            mTemplateOpL3.get(i).setOnClickListener(v -> chooseOption(2, finalI));
        }
        for (int i = 0; i < mTemplateOpL4.size(); i++) {
            final int finalI = i;
            mTemplateOpL4.get(i).setOnClickListener(v -> chooseOption(3, finalI));
        }

        // A tab click only changes which strip is visible; the chosen option and the image stay as
        // they are.
        for (int i = 0; i < mTemplateTabs.size(); i++) {
            final int finalI = i;
            mTemplateTabs.get(i).setOnClickListener(v ->changeTab(finalI));
        }

        mAllTemplateOp = new ArrayList<>();
        mAllTemplateOp.add(mTemplateOpL1);
        mAllTemplateOp.add(mTemplateOpL2);
        mAllTemplateOp.add(mTemplateOpL3);
        mAllTemplateOp.add(mTemplateOpL4);
    }

    /**
     * Does nothing when the tab is already visible. Otherwise it resets the previous label to
     * black and hides its icon and strip, skipping this on the first call when curTab is -1, then
     * highlights the new tab with the opaque colour 0xffea5840. INVISIBLE keeps the hidden strips'
     * layout space.
     */
    private void changeTab(int tab) {
        if (curTab == tab)
            return;
        if (curTab >= 0) {
            mTemplateTagText.get(curTab).setTextColor(Color.BLACK);
            mTemplateTagIcons.get(curTab).setVisibility(View.INVISIBLE);
            mTemplateContainer.get(curTab).setVisibility(View.INVISIBLE);
        }
        mTemplateTagText.get(tab).setTextColor(0xffea5840);
        mTemplateTagIcons.get(tab).setVisibility(View.VISIBLE);
        mTemplateContainer.get(tab).setVisibility(View.VISIBLE);
        curTab = tab;
    }

    /**
     * 选择图片样式
     */
    private void chooseOption(int tab, int index) {
        Log.e(ResultActivity.class.getName(), "chooseOption: " + tab + " " + index);
        // A repeat click on the chosen option returns early, so it triggers no new render or load.
        if (tab == lastTab && index == lastIndex)
            return;
        // The previous cell is unhighlighted from lastTab and lastIndex before they are
        // overwritten; swapping these steps would clear the new highlight instead.
        if (lastTab >= 0) {
            mAllTemplateOp.get(lastTab).get(lastIndex).setBackgroundResource(R.drawable.tem_un_chosen_style);
        }
        lastTab = tab;
        lastIndex = index;
        mAllTemplateOp.get(tab).get(index).setBackgroundResource(R.drawable.tem_chosen_style);
        request();
    }

    /**
     * Shows the image for the current selection, taking it from the private file when mCache lists
     * the pair and from the server otherwise.
     */
    private void request() {
        int tab = lastTab;
        int index = lastIndex;
        String command = Util.templateModels_v2[tab][index].getCommand();
        DrawableCrossFadeFactory factory =
                new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        Log.e(ResultActivity.class.getName(), "request chooseOption: " + command);
        if (mCache.containsKey(tab) && mCache.get(tab).contains(index)) {
            Glide.with(this).load(getFileStreamPath(mImageID + "_" + command))
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(mResultView);
            return;
        }

        // The spinner can't be dismissed by touching outside it; only the callbacks below close
        // it.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogStyle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("图片渲染中...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Map<String, String> param = new HashMap<>();
        param.put("userID", GlobalApplication.USER_ID);
        Log.e(ResultActivity.class.getName(), "request: " + GlobalApplication.USER_ID);
        param.put("imageID", mImageID);
        param.put("commond", command);
        Call<JsonObject> result;
        // The last row of Util.templateModels_v2 uses the sticker endpoint and every other row
        // uses style, with the same parameters.
        if (tab == Util.templateModels_v2.length - 1) {
            result = GlobalApplication.sImageApi.styleSticker(param);
        } else {
            result = GlobalApplication.sImageApi.style(param);
        }
        // The call runs asynchronously; Retrofit on Android delivers these callbacks on the main
        // thread, so they can touch views.
        result.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                String err = "颜值爆表识别不了!";
                if (response.isSuccessful()) {
                    Log.e(UploadActivity.class.getName(), "onResponse: " + response.body());
                    JsonObject jsonObject = response.body();
                    // A succeed value of 0 marks success; content.faceImage is then a path that is
                    // appended to the render base address and downloaded as a bitmap.
                    if (jsonObject.get("succeed").getAsInt() == 0) {
                        JsonObject content = jsonObject.get("content").getAsJsonObject();
                        // 处理json的content
                        String image = content.get("faceImage").getAsString();
                        Glide.with(ResultActivity.this).asBitmap().load(Util.RENDER_URL + image)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // The file is written under the imageID from the response
                                        // but read back under mImageID, so the display finds it
                                        // only when the two are equal.
                                        if (!write(content.get("imageID").getAsString() + "_" + command, resource)) {
                                            progressDialog.dismiss();
                                            new ErrorDialog(ResultActivity.this, R.drawable.error_render, "图片保存失败～").show();
                                            return;
                                        }
                                        // The cache entry uses the selection from when the request
                                        // started, even if another was chosen meanwhile.
                                        if (!mCache.containsKey(tab)) {
                                            mCache.put(tab, new HashSet<>());
                                        }
                                        mCache.get(tab).add(index);
                                        Glide.with(ResultActivity.this).load(getFileStreamPath(mImageID + "_" + command))
                                                .transition(DrawableTransitionOptions.withCrossFade(factory))
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .dontAnimate()
                                                .into(mResultView);
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        new ErrorDialog(ResultActivity.this, R.drawable.error_recognized, "网络异常，请检查哦～").show();
                                        progressDialog.dismiss();
                                    }
                                });
                        // The spinner stays open on this path until the image has loaded or failed.
                        return;
                    }
                    // A failed reply with a non-empty content string shows that text; an HTTP
                    // error or an empty content keeps the default message.
                    if (jsonObject.has("content") && jsonObject.get("content").getAsString().length() > 0) {
                        err = jsonObject.get("content").getAsString();
                    }
                }
                new ErrorDialog(ResultActivity.this, R.drawable.error_recognized, err).show();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport errors, such as no connection, get a fixed network message, and the
                // spinner is closed.
                new ErrorDialog(ResultActivity.this, R.drawable.error_recognized, "网络异常，请检查哦～").show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to app-private storage, replacing any file with the
     * same name, and tells whether the write went through.
     */
    public boolean write(String filename, Bitmap img){
        try {
            FileOutputStream fileout=openFileOutput(filename,   MODE_PRIVATE);
            img.compress(Bitmap.CompressFormat.JPEG,   100,fileout);
            fileout.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied entry stops here, as does an empty array from a dismissed prompt.
        if (grantResults.length == 0) return;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) return;
        }
        if (requestCode == RC_SAVE_PERMISSION) {
            save();
        }
    }
}
