package com.zalnovio.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.Constants;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.SyncHttpRequest;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Loads SVG images and drawables
 * SVG image loaded from URL will be converted to a white silhouette and if it is in cache it will be loaded from memory
 *
 */
public class ImageLoader {
    
    public final static String TAG = "ImageLoader";
    
    /**
     * svg images extension
     */
    public final static String EXTENSION_SVG = ".svg";
    
    /**
     * cache to to save SVG images in memory (for already loaded)
     */
    private static final LruCache<String, Bitmap> mSVGCache;
    
    /**
     * pending image loading requests grouped by URL, so a URL that is already loading is not requested again
     */
    private static final Map<String, List<ImageLoadingRequest>> mRequestsList;

    /**
     * instance of image loader - singleton
     */
    private static ImageLoader mInstance = null;
    
    /**
     *initializing memory cache and data types
     */
    static {
        // The cache is measured in KB, with a budget of one eighth of the heap. For example, a 64
        // MB max heap gives 65536 KB, so the cache holds 8192 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        mSVGCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Below API 12 the size is the pixel count, not KB, so the same cache limit admits
                // roughly a quarter as many bytes there.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getByteCount() / 1024 : (bitmap.getWidth() * bitmap.getHeight());
            }
        };
        // Both maps are static, so the cache and the pending-request queues are shared by every
        // ImageLoader instance.
        mRequestsList = new HashMap<String, List<ImageLoadingRequest>>();
    }
    
    /**
     * Constructor is private, for creating instance should use getInstance method
     */
    private ImageLoader() {
    }
    
    /**
     * gets instance of image loader (singleton)
     */
    public static ImageLoader getInstance() {
        // mInstance is never assigned, so each call returns a new instance. This is harmless only
        // because all state is static.
        return mInstance == null ? new ImageLoader() : mInstance;
    }

    /**
     * loading image to imageview (from resource)
     */
    public void loadImage(ImageView imageView, int resourceId, boolean changeToSiluet) {
        if (imageView != null) {
            // Resources whose type is "drawable" are set directly; any other type is parsed as
            // SVG.
            String resourceType = imageView.getResources().getResourceTypeName(resourceId);
            if ("drawable".equalsIgnoreCase(resourceType)) {
                imageView.setImageResource(resourceId);
            } else {
                SVG svg = SVGParser.getSVGFromResource(imageView.getResources(), resourceId);
                // replace the color if needed
                if (changeToSiluet) {
                    Bitmap siluet = createSiluet(svg); 
                    imageView.setImageBitmap(siluet);
                } else {
                    PictureDrawable pictureDrawable = svg.createPictureDrawable();
                    imageView.setImageDrawable(pictureDrawable);
                    // PictureDrawable is not drawn under hardware acceleration, so the view is
                    // switched to a software layer.
                    imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
        }
    }

    /**
     * loads image to imageview by resources id
     */
    public void loadImage(ImageView imageView, int resourceId) {
        loadImage(imageView, resourceId, true);
    }

    /**
     * loads image to imageview by URL
     */
    public void loadImage(ImageView imageView, String imageUrl) {
        loadImage(imageView, imageUrl, null, null, 0, 0, 0);
    }
    
    /**
     * loads image to imageview by URL and invoke callback after
     */
    public void loadImage(ImageView imageView, String imageUrl, ImageLoaderCallback imageLoaderCallback) {
        loadImage(imageView, imageUrl, imageLoaderCallback, null, 0, 0, 0);
    }

    /**
     * loads image by URL and setting failed image if failed loading
     */
    public void loadImage(ImageView imageView, String imageUrl, int failedResId) {
        loadImage(imageView, imageUrl, null, null, 0, 0, failedResId);
    }

    /**
     * loads image by URL and use preset image while loading
     */
    public void loadImage(ImageView imageView, String imageUrl, Bitmap preset, int animMillis) {
        loadImage(imageView, imageUrl, null, preset, 0, animMillis, 0);
    }

    /**
     * Load image by URL. Callback is invoked if not null. Placeholder should be drawable resource.
     * preset bitmap is used until image is loaded
     */
    private void loadImage(ImageView imageView, String imageUrl, ImageLoaderCallback imageLoaderCallback, Bitmap preset, int placeholderId,
            int animMillis, int failedResId) {
        if (imageView != null ) {
            if (imageUrl != null) {
                AQuery query = new AQuery(imageView);
                // check if it is SVG image, if it is then use special method to load it
                if (imageUrl.toLowerCase().endsWith(EXTENSION_SVG)) {
                    loadSvg(imageView, imageUrl, imageLoaderCallback, preset, placeholderId, failedResId);
                } else {
                    // if have callback then use BitmapAjaxCallback else set image to image view
                    if (imageLoaderCallback != null) {
                        query.image(imageUrl, true, true, 0, placeholderId, new BitmapAjaxCallback() {
                            @Override
                            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                imageLoaderCallback.success(url, iv, bm, status.getCode());
                            }
                        });
                    } else {
                        // if preset not set but placeholder is set, then get placeholder as bitmap and use it instead preset
                        if (preset == null && placeholderId != 0) {
                            // This cast assumes the placeholder is a BitmapDrawable; any other
                            // drawable type throws ClassCastException.
                            preset = ((BitmapDrawable) imageView.getResources().getDrawable(placeholderId)).getBitmap();
                        }
                        // if animation not set then set default animation
                        if (animMillis == 0) {
                            animMillis = Constants.FADE_IN_NETWORK;
                        }
                        // A new AQuery's cache policy stays unset until a first call resets it, and
                        // this call reads it, so it is set to the default first.
                        query.policy(Constants.CACHE_DEFAULT).image(imageUrl, true, true, 0, failedResId, preset, animMillis);
                    }
                }
            } else if (failedResId != 0) {
                imageView.setImageResource(failedResId);
            }
        } 
    }

    /**
     * get bitmap image from memory
     */
    private Bitmap getBitmapFromMemCache(String key) {
        synchronized (mSVGCache) {
            return mSVGCache.get(key);
        }
    }

    /**
     * adds image to memory cache
     */
    private void addBitmapToMemCache(String key, Bitmap bitmap) {
        // An existing entry for the key is kept and not replaced.
        if (getBitmapFromMemCache(key) == null) {
            if (bitmap != null) {
                synchronized (mSVGCache) {
                    mSVGCache.put(key, bitmap);
                }
            }
        }
    }

    /**
     * loads SVG image, adds to queue and notify everyone in queue after loading
     */
    private void loadSvg(ImageView imageView, String imageUrl, ImageLoaderCallback imageLoaderCallback, Bitmap preset, int placeHolder, int failedResId) {
        // set preset or placeholder
        if (preset != null) {
            imageView.setImageBitmap(preset);
        } else if (placeHolder != 0) { 
            imageView.setImageResource(placeHolder);
        }
        
        // check if image is in memory then don't request from network
        Bitmap bitmap = getBitmapFromMemCache(imageUrl);
        if (bitmap != null) {
            // if image loaded from memory then set it to imageview. use http code OK
            notifyImageLoader(imageLoaderCallback, imageView, imageUrl, bitmap, ImageLoaderCallback.STATUS_OK, failedResId);
            Utils.Log.i(TAG, "loadSvg - loaded from memory: " + imageUrl);
        } else {
            // else create request to loading image
            Utils.Log.i(TAG, "loadSvg - creating request: " + imageUrl);
            ImageLoadingRequest imageLoadingRequest = new ImageLoadingRequest(imageView, imageLoaderCallback, failedResId);
            // The lock makes the check-then-insert atomic, so exactly one network task runs per
            // URL while it is loading.
            synchronized (mRequestsList) {
                // if there are already request with same url then add new request to this queue else create new queue with
                // requests and invoke task with network request
                if (mRequestsList.containsKey(imageUrl)) {
                    Utils.Log.i(TAG, "loadSvg - adding to exist queue: " + imageUrl);
                    mRequestsList.get(imageUrl).add(imageLoadingRequest);
                } else {
                    Utils.Log.i(TAG, "loadSvg - creating queue and running network request: " + imageUrl);
                    // create list of requests and add request to that list
                    ArrayList<ImageLoadingRequest> loadingList = new ArrayList<ImageLoader.ImageLoadingRequest>();
                    loadingList.add(imageLoadingRequest);
                    mRequestsList.put(imageUrl, loadingList);
                    // run new task
                    SVGWorkerTask svgWorkerTask = new SVGWorkerTask();
                    // The task runs on the AsyncTask default executor, and its result reaches
                    // notifyRequests on the UI thread.
                    svgWorkerTask.execute(imageUrl);
                }
            }
        }
    }
    
    /**
     * notify requests and removes them from list 
     */
    private void notifyRequests(String imageUrl, Bitmap bitmap, int statusCode) {
        synchronized (mRequestsList) {
            // The queue is taken and removed under the same lock, so a request that arrives after
            // this point starts a fresh load.
            List<ImageLoadingRequest> loadingRequests = mRequestsList.get(imageUrl);
            for (ImageLoadingRequest imageLoadingRequest : loadingRequests) {
                notifyImageLoader(imageLoadingRequest.getCallback(), imageLoadingRequest.getImageView(), imageUrl, bitmap, statusCode, imageLoadingRequest.getFailedResId());
            }
            mRequestsList.remove(imageUrl);
        }
    }

    /**
     * delivers the loaded image to the image view or to the callback
     */
    private void notifyImageLoader(ImageLoaderCallback imageLoaderCallback, ImageView imageView, String imageUrl, Bitmap bitmap, int statusCode, int failedResId) {
        if (imageView!= null) {
            // On failure the callback is not invoked; only the failure image, if one is set, is
            // applied.
            if (bitmap == null) {
                // set failed image if cant load bitmap on failed resource id is set
                if (failedResId != 0) {
                    imageView.setImageResource(failedResId);
                }
            } else {
                // if callback is null then set it to the image view else use callback
                if (imageLoaderCallback == null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(imageView.getResources(), bitmap);
                    imageView.setImageDrawable(bitmapDrawable);
                    // use software layer on API 11 and above
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageLoaderCallback.success(imageUrl, imageView, bitmap, statusCode);
                }
            }
        }
    }

    /**
     * converting SVG image to Siluet (same shape and alpha, white color)
     */
    private Bitmap createSiluet(SVG svg) {
        // Returns null for a null SVG.
        Bitmap result = null;
        if (svg != null) {
            PictureDrawable pictureDrawable = svg.createPictureDrawable();
            int width = pictureDrawable.getIntrinsicWidth();
            int height = pictureDrawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(svg.getPicture());
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int color = bitmap.getPixel(x, y);
                    // Fully transparent pixels are left as they are. Every other pixel keeps
                    // its alpha and becomes white, so a pixel with alpha 128 and any colour
                    // becomes argb(128, 255, 255, 255).
                    if (color != Color.TRANSPARENT) {
                        int alpha = Color.alpha(color);
                        color = Color.argb(alpha, 255, 255, 255);
                        bitmap.setPixel(x, y, color);
                    }
                }
            }

            result = bitmap;
        }

        return result;
    }

    /**
     * task which loads image in background
     */
    private class SVGWorkerTask extends AsyncTask<String, Void, Bitmap> {

        private String mImageUrl;
        /**
         * Stays -1 when no HttpResponse is received, so callers can tell a network failure from an
         * HTTP error code.
         */
        private int mStatusCode = -1;
        
        public SVGWorkerTask() {
        }

        @Override
        protected Bitmap doInBackground(String... imagesUrl) {
            Bitmap bitmap = null;
            if (imagesUrl != null && imagesUrl.length > 0) {
                mImageUrl = imagesUrl[0];
                if (mImageUrl != null) {
                    Object response = SyncHttpRequest.http(mImageUrl);
                    if (response != null) {
                        try {
                            if (response instanceof HttpResponse) {
                                HttpResponse httpResponse = ((HttpResponse)response);
                                mStatusCode = httpResponse.getStatusLine().getStatusCode();
                                // Only a 200 response is parsed. Other statuses return a null
                                // bitmap, and that status is still reported.
                                if (ImageLoaderCallback.STATUS_OK == httpResponse.getStatusLine().getStatusCode()) {
                                    SVG svg = SVGParser.getSVGFromInputStream(httpResponse.getEntity().getContent());
                                    bitmap = createSiluet(svg);
                                    // The bitmap is cached before the waiters are notified, so a
                                    // request arriving in between still finds it in memory.
                                    addBitmapToMemCache(mImageUrl, bitmap);
                                }
                                // The rest of the body is consumed whatever the status, so the
                                // stream is closed and the connection released.
                                EntityUtils.consume(httpResponse.getEntity());
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // notify all requests for this image
            notifyRequests(mImageUrl, result, mStatusCode);
        }

    }
    
    /**
     * callback invoked when an image has been loaded
     */
    public interface ImageLoaderCallback {
        // status of request callback
        public final static int STATUS_OK = 200;
        
        public void success(String imageUrl, ImageView imageView, Bitmap bitmap, int status);
    }
    
    /**
     * class which describes request to load image in queue
     */
    private class ImageLoadingRequest {
        private int mFailedResId;
        /**
         * Weak references keep a pending download from holding on to views or callbacks. A
         * collected view is skipped at notify time.
         */
        private final WeakReference<ImageView> mImageView;
        /**
         * An anonymous callback with no other strong reference may be collected before the
         * download completes. The bitmap is then set directly on the view instead.
         */
        private final WeakReference<ImageLoaderCallback> mCallback;
        
        /**
         * @param imageView - image view to which need to load image
         * @param callback - callback for more specific image loading process
         */
        public ImageLoadingRequest(ImageView imageView, ImageLoaderCallback callback) {
            this(imageView, callback, 0);
        }
        
        /**
         * @param imageView - image view to which need to load image
         * @param callback - callback for more specific image loading process
         * @param failedResId - failed image resource id
         */
        public ImageLoadingRequest(ImageView imageView, ImageLoaderCallback callback, int failedResId) {
            if (imageView != null) {
                mImageView = new WeakReference<ImageView>(imageView);
            } else {
                mImageView = null;
            }
            
            if (callback != null) {
                mCallback = new WeakReference<ImageLoaderCallback>(callback);
            } else {
                mCallback = null;
            }
            
            mFailedResId = failedResId;
        }
        
        public ImageView getImageView() {
            return mImageView != null && mImageView.get() != null ? mImageView.get() : null;
        }
        
        public ImageLoaderCallback getCallback() {
            return mCallback != null && mCallback.get() != null ? mCallback.get() : null;
        }
        
        public int getFailedResId() {
            return mFailedResId;
        }
    }

}
