package net.selsavik.android.lib.datadownloading.imagedownloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

import net.selsavik.android.lib.datadownloading.core.KwNetworkApp;

/**
 * {@link KwImageUtils} is a set of helpful methods that the app developer can
 * use to set up {@link Bitmap}s from the {@link ImageCache} into
 * {@link ImageView}s.
 * <p>
 * <ul>
 * <li> The method {@link KwImageUtils#setImage(Context, String, ImageView, Handler)}
 * checks if the {@link ImageView} has already been set up with given url (to
 * prevent unneeded reloading) and sets the {@link Bitmap} into the view if it
 * is cached. In other cases it will get it by using
 * {@link ImageCache#fetchImage(String, Context, Handler)}
 * and set it into the view once available using given {@link android.os.Handler}.
 * <li> There are also methods for usage with lists:
 * {@link #setImageInList(Context, String, ImageView, BaseAdapter, Handler)} and
 * {@link #setImageInListWithoutDataSetChanged(Context, String, ImageView, Handler)}.
 * The first notifies the given {@link BaseAdapter} once a fetched image is
 * cached, while the second sets the fetched {@link Bitmap} directly into the
 * {@link ImageView} without notifying an adapter.
 * </ul>
 */
public class KwImageUtils {
    /**
     * Message sent to the caller's handler when an image has been set
     */
    public static final int IMAGE_SET = 1;


    /**
     * Message sent to the caller's handler when an image could not be set
     */
    public static final int IMAGE_NOT_SET = 0;

    /**
     * Defines image view not visible while loading, if
     * {@link KwImageUtils#setImage(Context, String, ImageView, Handler, int)} method is used.
     */
    public static final int HIDE_NOT_LOADED = 0;

    /**
     * URL most recently requested for each view, so that an older download does not replace it
     */
    private static final Map<ImageView, String> REQUESTED_URLS = new WeakHashMap<ImageView, String>();

    /**
     * Sets {@link Bitmap} into an {@link ImageView} if already cached or (in
     * case of no available {@link Bitmap}) enqueues an asynchronous task for
     * {@link Bitmap} retrieval. No default image is set while loading.
     * 
     * @param context
     *            Context needed to access the {@link ImageCache}
     * @param imgUrl
     *            image source [http...]
     * @param imageView   the view to show the image
     * @param handler     notified whether the image has been set, may be null
     */
    public static void setImage(Context context, String imgUrl, ImageView imageView, Handler handler) {
        // -1 is neither above IMAGE_SET nor equal to HIDE_NOT_LOADED, so the view keeps its
        // current content while loading.
        setImage(context, imgUrl, imageView, handler, -1);
    }

    /**
     * Sets {@link Bitmap} into an {@link ImageView} if already cached or (in
     * case of no available {@link Bitmap}) enqueues an asynchronous task for
     * {@link Bitmap} retrieval. {@code defaultImageId} is set as placeholder
     * image if {@code > 1}; if it equals {@value #HIDE_NOT_LOADED} the
     * {@link ImageView} is made invisible while loading.
     * 
     * @param context
     *            Context needed to access the {@link ImageCache}
     * @param imgUrl
     *            image source [http...]
     * @param imageView
     *            the view to show the image
     * @param handler
     *            notified whether the image has been set, may be null
     * @param defaultImageId
     *            resource ID of default image that should be set before new
     *            image is loaded
     */
    public static void setImage(Context context, String imgUrl, ImageView imageView, Handler handler,
            int defaultImageId) {
        // The tag holds the URL last set by setBitmap. A matching tag means this view already
        // shows that image, so the method returns early and the handler is not notified.
        REQUESTED_URLS.put(imageView, imgUrl);
        Object tag = imageView.getTag();
        
        if (tag != null && tag instanceof String) {
            String url = (String) tag;
            boolean imageAlreadySet = url.equals(imgUrl);
            if (imageAlreadySet) {
                return;
            }
        }

        final ImageCache imageCache = getImageCache(context);
        // This lookup uses no size, so only entries cached without dimensions are found.
        Bitmap img = imageCache.getImageFromCache(imgUrl);

        if (img == null) {
            Handler downloadImageHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // The download handler is signalled with 1 even when the download failed. The
                    // cache check separates success from failure.
                    if (!isLatestRequest(imageView, imgUrl)) {
                        return;
                    }
                    if (imageCache.containsImage(imgUrl)) {
                        Bitmap image = imageCache.getImageFromCache(imgUrl);
                        setBitmap(imageView, handler, image, imgUrl);
                    } else if (handler != null) {
                        handler.sendEmptyMessage(IMAGE_NOT_SET);
                    }
                }
            };
            // Both the placeholder logic and the fetch are in handleImageNotAvailable.
            handleImageNotAvailable(context, imgUrl, imageView, defaultImageId, downloadImageHandler);
        } else {
            setBitmap(imageView, handler, img, imgUrl);
        }
    }

    /**
     * Same functionality as
     * {@link KwImageUtils#setImageInList(Context, String, ImageView, BaseAdapter, Handler, int)}
     * but without a default image
     */
    public static void setImageInList(Context context, String imgUrl, ImageView imageView, BaseAdapter adapter,
            Handler handler) {
        // -1 means no placeholder and no hiding.
        setImageInList(context, imgUrl, imageView, adapter, handler, -1);
    }

    /**
     * Sets the {@link Bitmap} into {@code imageView} if it is already cached.
     * Otherwise fetches it and notifies {@code adapter} once it is cached.
     * 
     * @param context
     * @param imgUrl
     * @param imageView
     * @param adapter
     *            to notify when the fetched image has been cached
     * @param defaultImageId
     *            drawable resource ID that should already be set into
     *            {@code imageView} before new {@link Bitmap} is downloaded
     */
    public static void setImageInList(Context context, String imgUrl, ImageView imageView, final BaseAdapter adapter,
            Handler handler, int defaultImageId) {

        // There is no tag check here, unlike setImage. Recycled list views are set again on every
        // bind.
        final ImageCache imageCache = getImageCache(context);
        Bitmap img = imageCache.getImageFromCache(imgUrl);

        if (img == null) {
            Handler downloadImageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (imageCache.containsImage(imgUrl)) {
                        // The adapter rebinds its rows, and the second pass finds the image in the
                        // cache. Failures are not reported to the handler.
                        adapter.notifyDataSetChanged();
                    }
                }
            };

            handleImageNotAvailable(context, imgUrl, imageView, defaultImageId, downloadImageHandler);
        } else {
            setBitmap(imageView, handler, img, imgUrl);
        }
    }

    @Deprecated
    public static void setImageInListWithoutDataSetChanged(Context context, String imgUrl, ImageView imageView,
            BaseAdapter adapter, Handler handler) {
        setImageInListWithoutDataSetChanged(context, imgUrl, imageView, handler);
    }

    /**
     * Sets the {@link Bitmap} into {@code imageView} if it is already cached.
     * Otherwise fetches it and sets it into {@code imageView} once it is
     * cached, without notifying an adapter.
     * 
     * @param context
     * @param imgUrl
     * @param imageView
     * @param handler
     *            notified when the image has been set, may be null
     */
    public static void setImageInListWithoutDataSetChanged(Context context, final String imgUrl,
            final ImageView imageView, final Handler handler) {
        REQUESTED_URLS.put(imageView, imgUrl);

        final ImageCache imageCache = getImageCache(context);
        Bitmap img = imageCache.getImageFromCache(imgUrl);

        if (img == null) {
            // A failed download leaves the view unchanged and sends nothing to the handler.
            imageCache.fetchImage(imgUrl, context, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (isLatestRequest(imageView, imgUrl) && imageCache.containsImage(imgUrl)) {
                        Bitmap image = imageCache.getImageFromCache(imgUrl);
                        setBitmap(imageView, handler, image, imgUrl);
                        // Requests a new layout, since the bitmap's size may differ from the
                        // previous content.
                        imageView.requestLayout();
                    }
                }
            });
        } else {
            setBitmap(imageView, handler, img, imgUrl);
            imageView.requestLayout();
        }

    }

    private static ImageCache getImageCache(Context context) {
        // Requires the application object to be a KwNetworkApp; otherwise the cast throws.
        return ((KwNetworkApp) context.getApplicationContext()).getImageCache();
    }

    private static boolean isLatestRequest(ImageView imageView, String imgUrl) {
        return TextUtils.equals(imgUrl, REQUESTED_URLS.get(imageView));
    }

    private static void handleImageNotAvailable(Context context, String imgUrl, ImageView imageView, int defaultImageId,
            Handler downloadImageHandler) {
        // Only IDs above 1 are treated as resources. That keeps 0 (HIDE_NOT_LOADED) and -1 (no
        // default) apart from real IDs.
        if (defaultImageId > IMAGE_SET) {
            imageView.setImageResource(defaultImageId);
        } else if (defaultImageId == HIDE_NOT_LOADED) { // make space for
                                                        // Bitmap
            imageView.setVisibility(View.INVISIBLE);
        }
        ImageCache imageCache = getImageCache(context);
        imageCache.fetchImage(imgUrl, context, downloadImageHandler);
    }

    private static void setBitmap(ImageView imageView, Handler handler, Bitmap image, String imgUrl) {
        // Undoes any hiding done by handleImageNotAvailable.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(image);
        // The tag is set only after a bitmap is shown. A view still loading keeps its old tag, so
        // a repeat call for the same URL is not skipped.
        imageView.setTag(imgUrl);
        if (handler != null) {
            handler.sendEmptyMessage(IMAGE_SET);
        }
    }

}
