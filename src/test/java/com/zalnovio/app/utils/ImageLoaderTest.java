/*
 * Exercises ImageLoader.loadImage with resource ids and with URLs served by a local HttpServer.
 * The server's handler answers from mFiles, returning 404 when a path is absent, and counts
 * requests per path in mHits. URL loads finish asynchronously and deliver through the main looper,
 * so idleUntil polls a condition while idling that looper. The tests cover SVGs drawn from
 * resources and from URLs, the per-URL cache and single fetch, callbacks with HTTP status, a
 * preset image replaced through a transition, and the failed image on a 404 or a refused
 * connection.
 */
package com.zalnovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.zalnovio.app.R;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ImageLoader's loadImage jobs; URLs are served by a JDK HttpServer on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * An 8 by 8 SVG whose left half is a red rectangle at half opacity and whose right half is
     * empty. Pixel (1,1) falls inside the rectangle and (6,1) outside it.
     */
    private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"8\" height=\"8\">"
            + "<rect width=\"4\" height=\"8\" fill=\"#F00\" fill-opacity=\"0.5\"/></svg>";
    /**
     * Platform drawable passed as the image to show on failure; tests match it by the resource id
     * the drawable was created from.
     */
    private static final int FAILED = android.R.drawable.ic_delete;

    /**
     * Concurrent maps, because the server's handler writes them on its own thread while the test
     * thread reads them.
     */
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Integer> mHits = new ConcurrentHashMap<String, Integer>();
    private HttpServer mServer;

    private final ImageLoader mLoader = ImageLoader.getInstance();

    /** what an ImageLoaderCallback received */
    private static class Result implements ImageLoader.ImageLoaderCallback {
        String mUrl;
        ImageView mView;
        Bitmap mBitmap;
        int mStatus;

        @Override
        public void success(String imageUrl, ImageView imageView, Bitmap bitmap, int status) {
            mUrl = imageUrl;
            mView = imageView;
            mBitmap = bitmap;
            mStatus = status;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back through getAddress().
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every request is counted, including those answered 404, so a test can prove a URL
            // was fetched only once.
            mHits.merge(path, 1, Integer::sum);
            byte[] body = mFiles.get(path);
            // A length of -1 sends a 404 with no body; for 200 the exact body length is declared
            // before the body is written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    private String serve(String path, byte[] body) {
        mFiles.put(path, body);
        return url(path);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    private static ImageView view() {
        return new ImageView(RuntimeEnvironment.getApplication());
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Sleeps 20 ms between checks so asynchronous work can progress, then runs what it posted to
     * the main looper. It fails with "timed out" once 10000 ms pass without the condition holding.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Encodes a solid red size by size bitmap as PNG, so a test can recognise the loaded image by
     * its width.
     */
    private static byte[] png(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void resourceDrawableIsSetAsItIsAndSvgAsPictureWithoutSiluet() {
        ImageView drawableView = view();
        mLoader.loadImage(drawableView, FAILED);
        // A drawable resource id is set as it is; the shadow reports which resource id created the
        // drawable.
        assertEquals(FAILED, shadowOf(drawableView.getDrawable()).getCreatedFromResId());

        ImageView svgView = view();
        // With false, the SVG resource is set as a PictureDrawable and the view is switched to a
        // software layer.
        mLoader.loadImage(svgView, R.raw.logo, false);
        assertEquals(PictureDrawable.class, svgView.getDrawable().getClass());
        assertEquals(View.LAYER_TYPE_SOFTWARE, svgView.getLayerType());
    }

    @Test
    public void svgFromUrlIsAWhiteSiluetLoadedOnceForWaitingAndLaterViews() throws Exception {
        String url = serve("/once.svg", SVG.getBytes("UTF-8"));
        ImageView first = view();
        ImageView second = view();
        Result result = new Result();
        mLoader.loadImage(first, url);
        // Both views request the same URL before anything has loaded. The test expects a single
        // request, with the second view's callback getting the same bitmap the first view shows.
        mLoader.loadImage(second, url, result);
        idleUntil(() -> first.getDrawable() != null && result.mBitmap != null);

        Bitmap siluet = bitmap(first);
        // Pixel (1,1) lies in the half-opaque rectangle, so it must be white with the source
        // alpha. For 0.5 opacity that is about 128, which the next line bounds between 100 and
        // 150.
        assertEquals(Color.argb(Color.alpha(siluet.getPixel(1, 1)), 255, 255, 255), siluet.getPixel(1, 1));
        assertTrue(Color.alpha(siluet.getPixel(1, 1)) > 100 && Color.alpha(siluet.getPixel(1, 1)) < 150);
        // Pixel (6,1) lies where nothing was drawn, so it stays fully transparent, which is 0.
        assertEquals(0, siluet.getPixel(6, 1));
        assertEquals(url, result.mUrl);
        assertSame(second, result.mView);
        assertSame(siluet, result.mBitmap);
        assertEquals(200, result.mStatus);

        ImageView later = view();
        // A later request for the same URL is answered from the cache at once, without idling. The
        // view gets the same bitmap, and the server's hit count stays at 1.
        mLoader.loadImage(later, url);
        assertSame(siluet, bitmap(later));
        assertEquals(1, (int) mHits.get("/once.svg"));
    }

    @Test
    public void svgErrorOrNoAnswerSetsTheFailedImage() throws Exception {
        int closedPort;
        // The socket is bound to a free port and closed at once, leaving a port with nothing
        // listening, so that request gets no response.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ImageView missing = view();
        ImageView unanswered = view();
        mLoader.loadImage(missing, url("/missing.svg"), FAILED);
        mLoader.loadImage(unanswered, "http://127.0.0.1:" + closedPort + "/none.svg", FAILED);
        idleUntil(() -> missing.getDrawable() != null && unanswered.getDrawable() != null);
        assertEquals(FAILED, shadowOf(missing.getDrawable()).getCreatedFromResId());
        assertEquals(FAILED, shadowOf(unanswered.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void otherImageGoesToTheCallbackWithItsStatus() throws Exception {
        Result result = new Result();
        ImageView view = view();
        // A non-SVG image goes to the callback with its view, the decoded bitmap (5 pixels wide)
        // and the HTTP status, 200 here.
        mLoader.loadImage(view, serve("/callback.png", png(5)), result);
        idleUntil(() -> result.mBitmap != null);
        assertSame(view, result.mView);
        assertEquals(5, result.mBitmap.getWidth());
        assertEquals(200, result.mStatus);
    }

    @Test
    public void otherImageShowsThePresetThenTheImageOrTheFailedImage() throws Exception {
        Bitmap preset = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ImageView view = view();
        // The preset is set synchronously, before any loading. When the PNG arrives it is shown
        // through a TransitionDrawable whose second layer holds the 5 by 5 bitmap.
        mLoader.loadImage(view, serve("/preset.png", png(5)), preset, 0);
        assertSame(preset, bitmap(view));
        idleUntil(() -> view.getDrawable() instanceof TransitionDrawable);
        assertEquals(5, ((BitmapDrawable) ((TransitionDrawable) view.getDrawable()).getDrawable(1)).getBitmap().getWidth());

        ImageView failed = view();
        // The server answers 404 for this path, which was never served, so the failed image is
        // set.
        mLoader.loadImage(failed, url("/missing.png"), FAILED);
        idleUntil(() -> failed.getDrawable() != null);
        assertEquals(FAILED, shadowOf(failed.getDrawable()).getCreatedFromResId());
    }
}
