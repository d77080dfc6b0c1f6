/*
 * Robolectric tests for ResultActivity talking to the scripted server in ServerHarness. Each test
 * opens the screen on an 80x60 upload already stored in app files as img1_1005, so it appears
 * without any request. The tests check tab switching and cell highlighting, style rendering
 * through styleimage or, for the fourth row, styleimagesticker, and caching of each rendering as
 * imageID_command. They also check error messages, saving to DCIM/Camera, sharing to WeChat and
 * the up arrow. The upload is landscape and renders are portrait, which shows which image is on
 * screen. Steps within a test depend on the tab, highlight and cache state left by earlier steps.
 */
package com.fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultActivityTest extends ServerHarness {

    /**
     * Rebuilt for each test, because Robolectric makes a fresh application per test.
     */
    private Application app;
    /**
     * Replaced by the test that opens a screen with no cached image.
     */
    private ResultActivity activity;

    /** The result screen right after an 80x60 upload of style 1005 as "img1". */
    @Before
    public void openAfterUpload() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // An 80x60 landscape picture, wider than any 60x90 render the server sends.
        File upload = jpeg(new File(app.getCacheDir(), "upload.jpg"), 80, 60, 0);
        // The activity reads its current image from the app file named imageID + "_" + command, so
        // writing img1_1005 lets the screen open on the upload with no server request.
        try (FileOutputStream out = app.openFileOutput("img1_1005", 0)) {
            out.write(Files.readAllBytes(upload.toPath()));
        }
        Intent intent = new Intent(app, ResultActivity.class).putExtra("imageID", "img1").putExtra("command", "1005");
        activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        // The image loads asynchronously, so setup waits until the activity holds a bitmap.
        waitFor(() -> activity.getOriginalBitmap() != null);
    }

    /**
     * Scripts a successful render: the JSON points faceImage at a relative path, and the app then
     * fetches that path from the same server, which answers with a 60x90 portrait JPEG.
     */
    private void answerRender(String endpoint, String command) throws Exception {
        String image = "renders/img1_" + command + ".jpg";
        answerJson("/airia/facetrans/" + endpoint,
                "{\"succeed\":0,\"content\":{\"imageID\":\"img1\",\"faceImage\":\"" + image + "\"}}");
        answerImage("/" + image, Files.readAllBytes(jpeg(new File(app.getCacheDir(), "r.jpg"), 60, 90, 0).toPath()));
    }

    /**
     * Looks a view up in the activity currently under test.
     */
    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Compares the background's constant state with tem_chosen_style's, since each getDrawable
     * call returns a new Drawable object.
     */
    private boolean chosen(int cell) {
        return view(cell).getBackground().getConstantState()
                == app.getDrawable(R.drawable.tem_chosen_style).getConstantState();
    }

    /** The upload is landscape and each rendering portrait, so the shown image tells which. */
    private void waitForImage(boolean rendering) throws Exception {
        // Waits until the shown bitmap has the wanted shape, then asserts it in case the wait ran
        // out.
        waitFor(() -> activity.getOriginalBitmap() != null && portrait(activity.getOriginalBitmap()) == rendering);
        assertEquals(rendering, portrait(activity.getOriginalBitmap()));
    }

    /**
     * Portrait means taller than wide, as in 60x90 versus 80x60.
     */
    private static boolean portrait(Bitmap image) {
        return image.getHeight() > image.getWidth();
    }

    @Test
    public void showsUploadedStyleThenRendersCachesAndReloadsOthers() throws Exception {
        // The cached landscape upload is shown, and no request was made.
        assertFalse(portrait(activity.getOriginalBitmap()));
        assertTrue(requests.isEmpty());
        // The first tab label is in the active color 0xffea5840, its container is visible and its
        // first cell is highlighted.
        assertEquals(0xffea5840, ((TextView) view(R.id.temp_tx1)).getCurrentTextColor());
        assertEquals(View.VISIBLE, view(R.id.temp_rv1).getVisibility());
        assertTrue(chosen(R.id.temp_op_1_1));
        // The picture is scaled to cover the view and kept at its top.
        float[] matrix = new float[9];
        ((ImageView) view(R.id.result_image)).getImageMatrix().getValues(matrix);
        // No vertical translation keeps the picture at its top, and scale times intrinsic width at
        // least equals the view width, so it covers the view.
        assertEquals(0f, matrix[Matrix.MTRANS_Y], 0f);
        ImageView result = (ImageView) view(R.id.result_image);
        assertTrue(matrix[Matrix.MSCALE_X] * result.getDrawable().getIntrinsicWidth() >= result.getWidth());

        // Switching tabs hides the old container as INVISIBLE, not GONE, but the row-1 cell stays
        // highlighted until another style is rendered.
        click(view(R.id.temp_tp2));
        assertEquals(View.VISIBLE, view(R.id.temp_rv2).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.temp_rv1).getVisibility());
        assertTrue(chosen(R.id.temp_op_1_1));

        answerRender("styleimage", "2006");
        click(view(R.id.temp_op_2_1));
        waitForImage(true);
        // The first request is the render call, and its form sends the style under the field
        // commond with the image and user ids.
        assertEquals("/airia/facetrans/styleimage", requests.get(0).getPath());
        String form = requests.get(0).getBody().readUtf8();
        assertTrue(form, form.contains("commond=2006") && form.contains("imageID=img1")
                && form.contains("userID=" + GlobalApplication.USER_ID));
        // The second request fetches the faceImage path, and the result is cached in app files as
        // img1_2006.
        assertEquals("/renders/img1_2006.jpg", requests.get(1).getPath());
        assertTrue(app.getFileStreamPath("img1_2006").isFile());
        assertTrue(chosen(R.id.temp_op_2_1));
        assertFalse(chosen(R.id.temp_op_1_1));

        // Going back to 1005 and then to 2006 loads both from cached files, so the request count
        // stays at 2.
        click(view(R.id.temp_op_1_1));
        waitForImage(false);
        click(view(R.id.temp_op_2_1));
        waitForImage(true);
        assertEquals(2, requests.size());
    }

    @Test
    public void lastRowRendersAsStickerAndFailuresShowTheirMessages() throws Exception {
        // Fourth tab: its first cell sends command 6001 to the sticker endpoint, and succeed 4
        // shows the content string as the message.
        click(view(R.id.temp_tp4));
        answerJson("/airia/facetrans/styleimagesticker", "{\"succeed\":4,\"content\":\"渲染失败\"}");
        click(view(R.id.temp_op_4_1));
        waitFor(() -> dialogText() != null);
        assertEquals("渲染失败", dialogText());
        assertTrue(requests.get(0).getBody().readUtf8().contains("commond=6001"));

        // An HTTP 500 shows one fixed message, and a dropped connection shows the network message;
        // three taps made three requests.
        answers.put("/airia/facetrans/styleimagesticker", new MockResponse().setResponseCode(500));
        click(view(R.id.temp_op_4_2));
        waitFor(() -> "颜值爆表识别不了!".equals(dialogText()));
        assertEquals("颜值爆表识别不了!", dialogText());

        answers.put("/airia/facetrans/styleimage", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        click(view(R.id.temp_op_1_2));
        waitFor(() -> "网络异常，请检查哦～".equals(dialogText()));
        assertEquals("网络异常，请检查哦～", dialogText());
        assertEquals(3, requests.size());

        // The render is taken but its image can't be fetched: the spinner closes on the network message.
        answerJson("/airia/facetrans/styleimage", "{\"succeed\":0,\"content\":{\"imageID\":\"img1\",\"faceImage\":\"renders/gone.jpg\"}}");
        click(view(R.id.temp_op_1_3));
        waitFor(() -> "网络异常，请检查哦～".equals(dialogText()));
        assertEquals("网络异常，请检查哦～", dialogText());
    }

    @Test
    public void saveAsksStorageThenWritesImageAboveBannerToCameraFolder() throws Exception {
        // The first save only asks for WRITE_EXTERNAL_STORAGE. The answer is passed in by hand
        // with request code 1001 and result 0, which means granted.
        click(view(R.id.save));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(1001, asked, new int[]{0});
        // No DCIM/Camera folder: the write fails.
        assertEquals("图片保存失败～", dialogText());

        // Once the folder exists, the save writes imageID_command.jpeg there.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        click(view(R.id.save));

        assertEquals("图片保存好啦～", dialogText());
        File saved = new File(camera, "img1_1005.jpeg");
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // The saved image is screen-wide. Its height is the upload scaled to that width plus a
        // banner of 200/750 of the width; with 320 px, 240 + 85 = 325.
        assertEquals(width, image.getWidth());
        assertEquals(width * 60 / 80 + width * 200 / 750, image.getHeight());
        // A media-scanner broadcast must name the saved file's Uri.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(scan -> Uri.fromFile(saved).equals(scan.getData())
                && Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(scan.getAction())));
    }

    @Test
    public void saveWithNoImageShownSaysSaveFailed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No file exists for imageID "gone", so no image is shown and saving fails even with the
        // permission granted.
        activity = Robolectric.buildActivity(ResultActivity.class, new Intent(app, ResultActivity.class)
                .putExtra("imageID", "gone").putExtra("command", "1005")).setup().get();

        click(view(R.id.save));

        assertEquals("图片保存失败～", dialogText());
    }

    @Test
    public void shareSendsImageWithBannerToTimelineOrFriend() throws Exception {
        // Items and scenes pair by index: the first item goes to the timeline, the second to a
        // friend chat.
        int[] items = {R.id.pengyouquan, R.id.weixinghaoyou};
        int[] scenes = {SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneSession};
        for (int i = 0; i < items.length; i++) {
            click(view(R.id.share));
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            // The popup dims the activity window to 0.5 while it shows; picking an item closes it
            // and puts the alpha back to 1.
            assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);

            click(popup.getContentView().findViewById(items[i]));

            assertFalse(popup.isShowing());
            assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
            Intent wechat = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
            // The started intent targets the com.tencent.mm package, and its extras rebuild the
            // request that was sent.
            SendMessageToWX.Req req = new SendMessageToWX.Req(wechat.getExtras());
            assertEquals(scenes[i], req.scene);
            byte[] sent = ((WXImageObject) req.message.mediaObject).imageData;
            Bitmap image = BitmapFactory.decodeByteArray(sent, 0, sent.length);
            assertEquals(80, image.getWidth());
            // The shared image keeps the upload's width of 80 and adds a banner of 80 * 200 / 750
            // = 21 px, so 60 + 21 = 81.
            assertEquals(60 + 80 * 200 / 750, image.getHeight());
        }
    }

    @Test
    public void upArrowClosesResultAndUploadScreens() {
        // The up arrow finishes the result screen, and the upload screen as well.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class,
                new Intent().putExtra("command", "1005")).setup().get();
        shadowOf(upload).clickMenuItem(android.R.id.home);
        assertTrue(upload.isFinishing());
    }
}
