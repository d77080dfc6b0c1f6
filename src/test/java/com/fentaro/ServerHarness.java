/*
 * Base for tests whose app talks to a MockWebServer. The server starts once per test class and
 * writes its URL into the fentaro.server system property before any activity is built. Every
 * request is recorded, then answered from a map keyed by path that the tests fill. The map and the
 * record are emptied before each test, and Glide is torn down after each one. The helpers are
 * static and drive the main looper, so callers must run on the test thread.
 */
package com.fentaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;

/**
 * A scripted image server that the app is pointed at (the "fentaro.server" setting) before it
 * starts, and the waits and files that the upload and result tests share.
 */
abstract class ServerHarness {

    /**
     * One server per test class, shared by all its tests.
     */
    static MockWebServer server;
    /** Path -> answer; a path with no answer gets 404. */
    static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Requests in arrival order; synchronized because the dispatcher adds to it from the server's
     * thread while the test reads it.
     */
    static final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void startServer() throws IOException {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Recorded before the lookup, so requests answered with 404 are counted too.
                requests.add(request);
                // Keyed by the request path as the client sent it, including any query string.
                MockResponse answer = answers.get(request.getPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Set after start, once the port is known; the app has to read it after this point.
        System.setProperty("fentaro.server", server.url("/").toString());
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    @Before
    public void clearServer() {
        // Keeps one test's answers and requests out of the next; the server itself stays up.
        answers.clear();
        requests.clear();
    }

    @After
    public void tearDownGlide() {
        // Glide keeps a process-wide instance, and tearing it down lets the next test's fresh
        // application build its own.
        Glide.tearDown();
    }

    static void answerJson(String path, String json) {
        answers.put(path, new MockResponse().setHeader("Content-Type", "application/json").setBody(json));
    }

    static void answerImage(String path, byte[] jpeg) {
        // The bytes go into a Buffer so the body is sent as binary.
        answers.put(path, new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(jpeg)));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s, after which it returns even if done is still
        // false, so callers assert afterwards. Each idle runs what background work has posted to
        // the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs anything posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap; the idle lets ButterKnife take the next tap too. */
    static void click(View view) {
        // The looper idle runs ButterKnife's re-enabling post, so the next debounced tap is not
        // ignored.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, no R.id.error_msg view in it, or the dialog is
        // hidden.
        TextView message = dialog == null ? null : dialog.findViewById(R.id.error_msg);
        return message == null || !dialog.isShowing() ? null : message.getText().toString();
    }

    /** A w x h JPEG, left half red and right half blue, with the given EXIF orientation. */
    static File jpeg(File file, int w, int h, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Red fills columns 0 to w/2 - 1; for w = 80 that is columns 0 to 39.
        for (int x = 0; x < w / 2; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The EXIF tag is written only when the orientation differs from ORIENTATION_NORMAL.
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** The value of one multipart part of a request, or null. */
    static byte[] part(RecordedRequest request, String name) {
        // The body is cloned so reading it here does not use it up for later getBody calls.
        byte[] body = request.getBody().clone().readByteArray();
        // ISO-8859-1 maps each byte to one char, so indexes in text are byte offsets in body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("name=\"" + name + "\"");
        if (header < 0) {
            return null;
        }
        // The value starts after the blank line that ends the part's headers and stops before the
        // CRLF that precedes the next boundary.
        int start = text.indexOf("\r\n\r\n", header) + 4;
        int end = text.indexOf("\r\n--", start);
        byte[] value = new byte[end - start];
        System.arraycopy(body, start, value, 0, value.length);
        return value;
    }
}
