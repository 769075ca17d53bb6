package net.selsavik.android.lib.datadownloading.imagedownloading;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;
import com.selsavik.androidstdlib.utils.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.FetchDataFinishedListener;
import net.selsavik.android.lib.datadownloading.core.KwNetworkApp;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.ImageParser;
import net.selsavik.android.lib.datadownloading.utils.UrlUtils;

import org.apache.commons.io.IOUtils;

/**
 * {@link ImageCache} is a utility class that stores {@link Bitmap}s from
 * different sources in a {@link LruCache} to make them quickly available to any
 * app component. To fetch Bitmaps it requires a {@link Context}, a
 * {@link DataFetcher} and a callback handler ({@link android.os.Handler}). The
 * handler is notified for every {@link Bitmap} request that has finished. It
 * also takes care of the maximal number of concurrent requests and dispatches
 * fetched {@link Bitmap}s to all Handlers that requested the same.
 * <p>
 * Maximal number of concurrent requests is
 * {@value #DEFAULT_MAX_SIMULTANEOUSLY_TASKS} by default. But it is reduced to 1
 * if the memory class of the device is below {@value #MIN_RAM}.
 * <p>
 * The user of this class has basically the choice between these constructors:
 * <ul>
 * <li>The first one takes an {@link Context} as only parameter. In this case
 * the maximum size for the {@link LruCache} is set to a share of
 * {@value #STANDARD_MEMORY_SHARE} of the memory of this device that is
 * assigned to an application.
 * <li>The second one takes also a boolean parameter that defines if only a
 * share of {@value #LOW_MEMORY_SHARE} or {@value #STANDARD_MEMORY_SHARE} of
 * the assigned memory may be used for the {@link LruCache}.
 * <li>The third one takes the memory share directly.
 * </ul>
 * 
 * The size of the {@link LruCache} linked to this object can be important for
 * the performance of the application: as soon as all lists shown on the device
 * can display all of their images at the same time, repeated downloads are
 * avoided.
 * <p>
 * Basically, the user has the choice between the following methods to make the
 * {@link Bitmap}s accessible:
 * <ul>
 * <li> {@link #fetchImage(String, Context, Handler)}:
 * <p>
 * One or more app components can register by a Handler to be notified when a
 * {@link Bitmap} of a certain network source became available. If needed, the
 * method downloads it by using a {@link DataFetcher} and stores it in the
 * {@link LruCache}. If the desired {@link Bitmap} is already cached, the
 * {@link Handler} is notified right away.
 * 
 * <li> {@link #fetchImage(String, Context, Handler, Integer, Integer)}:
 * <p>
 * The {@link Bitmap} dimensions are part of the cache identifier, so the same
 * source with different dimensions is stored as separate entry in the
 * {@link LruCache}.
 * </ul>
 * <p>
 * Furthermore, the app component can also make use of the following
 * convenience methods for different purposes:
 * <ul>
 * <li> {@link #containsImage(String)} and
 * {@link #containsImage(String, Integer, Integer)}: to check if an image is
 * already cached
 * <p>
 * <li> {@link #getImageFromCache(String)} and
 * {@link #getImageFromCache(String, Integer, Integer)}: to retrieve an already
 * cached {@link Bitmap} without any further actions
 * <p>
 * <li> {@link #removeImage(String)} and
 * {@link #removeImage(String, Integer, Integer)}: to remove single images from
 * the {@link LruCache}
 * <p>
 * <li> {@link #clearImages()}: to clear whole cache
 * <p>
 * <li> {@link #getCacheSize()}: to get current size
 * <p>
 * <li> {@link #getCacheMaxSize()}: to get maximum size
 * <li> {@link #setUrlBase(String)}: to set a server base URL (optional)
 * </ul>
 * <p>
 * {@link KwImageUtils} provides some more convenience methods to set up a
 * {@link Bitmap} from this cache into an {@link android.widget.ImageView}.
 */
public class ImageCache {

    /**
     * Standard intent key to define target height of {@link Bitmap} download
     */
    public final static String HEIGHT = "target height";

    /**
     * Standard intent key to define target width of {@link Bitmap} download
     */
    public final static String WIDTH = "target width";

    /**
     * Standard intent key to notify whether an intent wants to download a
     * {@link Bitmap} or not
     */
    public static final String IS_IMAGE = "is image";

    /**
     * Standard intent key to notify whether an intent wants to download a
     * {@link Bitmap} that is added to the {@link LruCache} with sizes that may
     * be used for UI elements, what may be restricted by GPU texture sizes
     */
    public static final String LIMIT_FOR_TEXTURE_SIZE = "limit image size for use in textures";

    public static final int CONVERTER_VALUE = 1024;

    /**
     * Standard parameter that defines maximum number of concurrent
     * downloads in this {@link ImageCache}.
     */
    private final static int DEFAULT_MAX_SIMULTANEOUSLY_TASKS = 42;

    /**
     * Used memory share (DEFAULT) of an applications assigned memory of an
     * {@link LruCache}
     */
    private final static double STANDARD_MEMORY_SHARE = 0.5;

    /**
     * Used memory share when the developer chose "lowMemory" of an
     * applications assigned memory of an {@link LruCache}
     */
    private final static double LOW_MEMORY_SHARE = 0.25;

    /**
     * Minimum memory class of the device needed to allow more than 1
     * concurrent download
     */
    private final static int MIN_RAM = 20;

    /**
     * Identifiers of items about to be downloaded
     */
    private Stack<String> waitingIdentifiers;

    /**
     * Already running downloads
     */
    private HashMap<String, BitmapDownloadParams> downloadingTasks;

    /**
     * Tasks awaiting the execution
     */
    private HashMap<String, BitmapDownloadParams> waitingTasks;

    /**
     * First part of URLs used for image requests
     */
    private String urlBase;

    /**
     * Number of downloads running concurrently
     */
    private int maxSimultaneouslyTasks;

    /**
     * Works like {@link HashMap}, but purges least recently used entries. As
     * created on start, it has a maximum size and each entry size counts into
     * it
     */
    protected LruCache<String, Bitmap> imageCache;

    /**
     * Convenience method to calculate the initial size for a new
     * {@link LruCache}
     * 
     * @param memShare
     *            share of application memory of device used for new
     *            {@link LruCache}. E.g. 0,5 means half of the assigned memory
     * @param memClass
     *            memory class of the device in megabytes
     * @return calculated initial max size for {@link LruCache} in byte
     */
    public static int calculateMaxMemory(double memShare, int memClass) {
        // Converts megabytes to bytes in int arithmetic. For example, a memory class of 64 becomes
        // 67108864 bytes, and a share of 0.5 then gives 33554432.
        memClass *= 1024 * 1024; // change class from mb to byte
        // Math.ceil rounds up, so a fractional share never yields a cache smaller than the exact
        // share. The cast back to int bounds the result to int range.
        int maxMemory = (int) Math.ceil(memClass * memShare);
        // The logged value is whole megabytes (integer division), while the returned value stays
        // in bytes.
        DebugingUtils.log(ImageCache.class.getSimpleName(), "Memcache initial Size is  + "+ maxMemory / 1024 / 1024);
        return maxMemory;
    }

    /**
     * creates a size dependent identifier to be used in
     * {@link ImageCache#imageCache}. As the file to be downloaded may have the
     * same URL, a single {@link String} containing the
     * {@link BitmapDownloadParams#getOriginalUrl()} combined with the
     * {@link BitmapDownloadParams#getWidth()} and
     * {@link BitmapDownloadParams#getHeight()} is used.
     * 
     * @param downloadBitmapParams
     *            info object of {@link Bitmap} to create identifier for (only
     *            url, width and height of {@link Bitmap} are used)
     * @return a {@link Bitmap} size dependent identifier
     * */
    protected static String createSizedIdentifier(BitmapDownloadParams downloadBitmapParams) {
        String imgUrl = downloadBitmapParams.getOriginalUrl();
        Integer width = downloadBitmapParams.getWidth();
        Integer height = downloadBitmapParams.getHeight();
        return createSizedIdentifier(imgUrl, width, height);
    }

    /**
     * Generates a new identifier for caching suitable for {@link Bitmap} of
     * given dimensions consisting of img URL (String version), its target width
     * and height.
     * 
     * @param url
     *            Complete network source of {@link Bitmap} to be downloaded [http://...]
     * @param width
     *            Width of resulting {@link Bitmap} in {@link ImageCache} may be null if the dimension is set later
     * @param height
     *            Height of resulting {@link Bitmap} in {@link ImageCache} may be null if the dimension is set later
     * @return an identifier to use as a "look up key" in {@link ImageCache#imageCache}
     */
    protected static String createSizedIdentifier(String url, Integer width, Integer height) {
        return url + width + height;
    }

    /**
     * Reads the memory class of the device
     * 
     * @param context
     *            context is needed for the activity manager
     * @return memory class of the device
     */
    protected static int getMemoryClass(Context context) {
        // The memory class is the per-application heap limit in megabytes. It drives both the
        // cache size and the number of concurrent downloads.
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getMemoryClass();
    }

    /**
     * Constructor for a new {@link ImageCache} . Standard variant sets up a new
     * {@link LruCache} with a memory share of {@value #STANDARD_MEMORY_SHARE}
     * of the assigned memory of this application. It also should be paired with
     * a {@link DataFetcher} instance in a {@link KwNetworkApp}.
     * 
     * @param context present context
     * 
     */
    public ImageCache(Context context) {
        this(context, false);
    }

    /**
     * Constructor for a new {@link ImageCache} to use an {@link LruCache} with
     * a memory of a given share of this applications assigned memory. It should
     * be paired with a {@link DataFetcher} instance in a {@link KwNetworkApp}.
     * 
     * @param context
     *            present context
     * @param lowMemory
     *            the {@link LruCache} will be restricted to the share of
     *            {@value #LOW_MEMORY_SHARE} of the memory assigned to the
     *            application.
     * 
     */
    public ImageCache(Context context, boolean lowMemory) {

        // The lowMemory flag takes precedence inside initImageCache: when it is true, the share
        // passed here is replaced by LOW_MEMORY_SHARE.
        initImageCache(context, lowMemory, STANDARD_MEMORY_SHARE);
    }

    /**
     * Constructor for a new {@link ImageCache} to use an {@link LruCache} with
     * a memory of a given share of this applications assigned memory. It should
     * be paired with a {@link DataFetcher} instance in a {@link KwNetworkApp}.
     * 
     * @param context
     *            present context
     * @param memShare
     *            the {@link LruCache} will be restricted to this share of
     *            the memory assigned to the application.
     * 
     */
    public ImageCache(Context context, double memShare) {
        // Passing false keeps the caller's share unchanged.
        initImageCache(context, false, memShare);
    }

    /**
     * calls {@link ImageCache#imageCache}'s {@link LruCache#evictAll()}
     */
    public void clearImages() {
        imageCache.evictAll();
    }

    /**
     * checks if a {@link Bitmap} has already been cached in its original size
     * 
     * @param url the given original URL (from web) of the desired {@link Bitmap}
     * @return true if the {@link Bitmap} is already cached
     */
    public boolean containsImage(String url) {
        return containsImage(url, null, null);
    }

    /**
     * checks if a {@link Bitmap} of given dimensions has already been cached
     * 
     * @param url
     *            the given original URL (from web) of the desired
     *            {@link Bitmap}
     * @param width
     *            the given width of the desired {@link Bitmap}, may be null if
     *            the dimension is set later
     * @param height
     *            the given height of the desired {@link Bitmap}, may be null if
     *            the dimension is set later
     * @return true if the {@link Bitmap} is already cached
     */
    public boolean containsImage(String url, Integer width, Integer height) {
        // Lookups resolve the URL against urlBase first. The key must be built the same way as in
        // getImage, or a cached image is reported as missing.
        String identifier = createSizedIdentifier(getCompleteUrl(url), width, height);
        Bitmap img = imageCache.get(identifier);
        return img != null;
    }

    /**
     * Downloads {@link Bitmap} as needed and takes care of return {@link Bitmap}.
     * This overloaded method does not take any additional key values into account.
     * <p> Starts an asynchronous task that tries to cache an image: The
     *            {@link Handler} {@code handler} provided as a parameter is
     *            notified when the request has finished.
     * 
     * @param url      the given original URL (from web) of the desired {@link Bitmap}
     * @param context needed to retrieve the {@link DataFetcher}
     * @param handler
     *            a handler that can be notified e.g. to refresh a
     *            ListView when an image has been cached if not null
     */
    public void fetchImage(String url, Context context, Handler handler) {
        fetchImage(url, context, handler, null, null);
    }

    /**
     * Downloads {@link Bitmap} as needed and takes care of return {@link Bitmap}.
     * This overloaded method does not take any additional key values into account.
     * <p> Starts an asynchronous task that tries to cache an image: The
     *            {@link Handler} {@code handler} provided as a parameter is
     *            notified when the request has finished.
     * 
     * @param url the network source of the desired {@link Bitmap}
     * @param context needed to retrieve the {@link DataFetcher}
     * @param handler
     *            a {@link Handler} that can be notified e.g. to refresh
     *            a ListView when an image has been cached (only if not null)
     * @param width
     *            (Integer) width of {@link Bitmap} in cache, given parameter may be null if
     *            the dimension is set later
     * @param height
     *            (Integer) height of {@link Bitmap} in cache, given parameter may be null if
     *            the dimension is set later
     */
    public void fetchImage(String url, Context context, Handler handler, Integer width, Integer height) {
        fetchImage(url, context, handler, width, height, null);
    }

    /**
     * Downloads {@link Bitmap} as needed and takes care of return {@link Bitmap}.
     * <p> Starts an asynchronous task that tries to cache an image: The
     *            {@link Handler} {@code handler} provided as a parameter is
     *            notified when the request has finished.
     * 
     * @param url the network source of the desired {@link Bitmap}
     * @param context needed to retrieve the {@link DataFetcher}
     * @param handler
     *            a {@link Handler} that can be notified e.g. to refresh
     *            a ListView when an image has been cached (only if not null)
     * @param width
     *            (Integer) width of {@link Bitmap} in cache, given parameter may be null if
     *            the dimension is set later
     * @param height
     *            (Integer) height of {@link Bitmap} in cache, given parameter may be null if
     *            the dimension is set later
     * @param paramsMap
     *            a map with more params for the download
     */
    public void fetchImage(String url, Context context, Handler handler, Integer width, Integer height,
            Map<String, String> paramsMap) {
        getImage(url, context, handler, width, height, false, paramsMap);
    }

    /**
     * Downloads {@link Bitmap} as needed and marks the request as external.
     * This overloaded method does not take any additional key values into
     * account.
     * <p>
     * The {@link Handler} {@code handler} provided as a parameter is notified
     * when the request has finished.
     * 
     * @param url the network source of the desired {@link Bitmap}
     * @param context needed to retrieve the {@link DataFetcher}
     * @param handler
     *            a {@link Handler} that can be notified e.g. to refresh
     *            a ListView when an image has been cached (only if not null)
     */
    public void fetchImageForExternalCache(String url, Context context, Handler handler) {
        fetchImageForExternalCache(url, context, handler, null, null);
    }

    /**
     * Downloads {@link Bitmap} of given dimensions as needed and marks the
     * request as external. This overloaded method does not take any additional
     * key values into account.
     * 
     * @param url the network source of the desired {@link Bitmap}
     * @param context needed to retrieve the {@link DataFetcher}
     * @param handler
     *            a {@link Handler} that can be notified e.g. to refresh
     *            a ListView when an image has been cached (only if not null)
     * @param width
     *            (Integer) width of {@link Bitmap} in cache, may be null
     * @param height
     *            (Integer) height of {@link Bitmap} in cache, may be null
     */
    public void fetchImageForExternalCache(String url, Context context, Handler handler, Integer width, Integer height) {
        fetchImageForExternalCache(url, context, handler, width, height, null);
    }

    /**
     * Downloads {@link Bitmap} as needed and marks the request as external.
     * <p>
     * The {@link Handler} {@code handler} provided as a parameter is notified
     * when the request has finished.
     * 
     * @param url the network source of the desired {@link Bitmap}
     * @param context needed to retrieve the {@link DataFetcher}
     * @param handler
     *            a {@link Handler} that can be notified e.g. to refresh
     *            a ListView when an image has been cached (only if not null)
     * @param width
     *            (Integer) width of {@link Bitmap} in cache, given parameter may be null if
     *            the dimension is set later
     * @param height
     *            (Integer) height of {@link Bitmap} in cache, given parameter may be null if
     *            the dimension is set later
     * @param paramsMap
     *            a map with more params for the download
     */
    public void fetchImageForExternalCache(String url, Context context, Handler handler, Integer width, Integer height,
            Map<String, String> paramsMap) {
        getImage(url, context, handler, width, height, true, paramsMap);
    }

    /**
     * Reads a {@link Bitmap} from given filepath and adds it to {@link ImageCache#imageCache}.
     * This method has no size parameters.
     * @param filepath complete path of file to be added
     * @param context is needed to retrieve the {@link DataFetcher}
     * @param handler callback for success/failure
     */
    public void fetchImageFromDisk(final String filepath, final Context context, final Handler handler) {
        // A hit answers synchronously with 1, the same value as KwImageUtils.IMAGE_SET. No task is
        // started in that case.
        if (containsImage(filepath)) {
            handler.sendEmptyMessage(1);
        } else {
            final BitmapDownloadParams bitMapParams = new BitmapDownloadParams(filepath, context, handler, null, null);
            // The parser used by loadImage works on these params, so the file cache is attached
            // before the background task runs.
            bitMapParams.setFileCache(getDataFetcher(context).getFileCache());

            Task task = new Task() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Runs off the calling thread; the handler receives the result as a message.
                    File imageFile = new File(filepath);
                    
                    if (imageFile.exists()) {
                        Bitmap img = loadImage(filepath, bitMapParams, imageFile);
                        // addBitmapToCache ignores a null image, so a file that exists but cannot
                        // be decoded still leads to message 1 while nothing is cached.
                        addBitmapToCache(createSizedIdentifier(bitMapParams), img);
                        handler.sendEmptyMessage(1);
                    } else {
                        DebugingUtils.e(getClass().getSimpleName(), "file does not exist :( (path: " + filepath+ ")");
                        // 0 matches KwImageUtils.IMAGE_NOT_SET.
                        handler.sendEmptyMessage(0);
                    }

                    return null;
                }
            };
            task.execute();
        }
    }

    /**
     * @return max size of {@link ImageCache#imageCache}
     */
    public int getCacheMaxSize() {
        // Returns 0 instead of throwing if the cache has not been created.
        return imageCache == null ? 0 : imageCache.maxSize();
    }

    /**
     * @return current size of this {@link ImageCache}
     */
    public int getCacheSize() {
        return imageCache == null ? 0 : imageCache.size();
    }

    /**
     * looks whether the {@link Bitmap} is already in the {@link LruCache} and returns it.
     * This overloaded method does not take any additional key values into account.
     * @param url the network source of the desired {@link Bitmap} (original dimensions)
     * @return the {@link Bitmap} object if contained, otherwise null
     */
    public Bitmap getImageFromCache(String url) {
        return getImageFromCache(url, null, null);
    }

    /**
     * looks whether the {@link Bitmap} in search is already in the
     * {@link LruCache} and returns it.
     * 
     * @param url
     *            the network source of the desired {@link Bitmap}
     * @param width
     *            the width of the desired {@link Bitmap}, given parameter may be null if
     *            the dimension is set later
     * @param height
     *            the height of the desired {@link Bitmap}, given parameter may be null if
     *            the dimension is set later
     * @return the {@link Bitmap} object if contained, otherwise null
     */
    public Bitmap getImageFromCache(String url, Integer width, Integer height) {
        Bitmap img;
        // An empty or null URL short-circuits to null without touching the cache.
        if (StringUtils.isEmpty(url)) {
            img = null;
        } else {
            String identifier = createSizedIdentifier(getCompleteUrl(url), width, height);
            img = imageCache.get(identifier);
        }
        return img;
    }

    /**
     * removes a certain {@link Bitmap} from the cache based on its URL.
     * This overloaded method does not take any additional key values into account.
     * 
     * @return true {@link ImageCache#imageCache} contained {@link Bitmap} and it was successfully removed
     */
    public boolean removeImage(String url) {
        return removeImage(url, null, null);
    }

    /**
     * removes a certain {@link Bitmap} of given dimensions from the cache based on its URL.
     * 
     * @return true {@link ImageCache#imageCache} contained {@link Bitmap} and it was successfully removed
     */
    public boolean removeImage(String url, Integer width, Integer height) {
        String identifier = createSizedIdentifier(getCompleteUrl(url), width, height);
        Bitmap removed = imageCache.remove(identifier);
        return removed != null;
    }

    /**
     * sets URL base what can be used to merge it with url information given via
     * fetchImage methods by executing getImage(url, ...).
     * 
     * @param urlBase
     *            network source of base URL (including protocol) [http://...]
     */
    public void setUrlBase(String urlBase) {
        UrlUtils.checkBaseUrl(urlBase);
        this.urlBase = urlBase;
    }

    /**
     * Private method to set the maxSimultaneouslyTasks into the class
     * 
     * @param memClass
     *            memoryclass of the application
     */
    private void calculateNumberOfTasks(int memClass) {
        // Reset to the default first, so the limit depends only on the given memory class. Devices
        // below MIN_RAM megabytes run one download at a time.
        this.maxSimultaneouslyTasks = DEFAULT_MAX_SIMULTANEOUSLY_TASKS;
        if (memClass < MIN_RAM) {
            maxSimultaneouslyTasks = 1;
        }
    }

    /**
     * Attaches the handler of {@code newTask} to an already running or waiting
     * task for the same identifier, starts it if fewer than the maximum number
     * of downloads are running, or otherwise puts it onto the waiting
     * {@link Stack}.
     * 
     * @param newTask
     *            {@link BitmapDownloadParams} of the download to be run when
     *            possible
     */
    private void enqueueSetBitmapTask(BitmapDownloadParams newTask) {
        // Running, waiting and new requests are all matched by the sized identifier. The same URL
        // at different sizes is therefore downloaded separately.
        String url = createSizedIdentifier(newTask);
        if (downloadingTasks.containsKey(url)) {
            BitmapDownloadParams db = downloadingTasks.get(url);
            // A duplicate request starts no second download; its handler joins the running one.
            db.addHandler(newTask.getHandler());
        } else if (waitingTasks.containsKey(url)) {
            BitmapDownloadParams db = waitingTasks.get(url);
            db.addHandler(newTask.getHandler());
        } else {
            // Starting directly is allowed only while fewer than maxSimultaneouslyTasks downloads
            // are registered. retrieveBitmap adds the new entry to downloadingTasks.
            if (downloadingTasks.size() < maxSimultaneouslyTasks) {
                retrieveBitmap(newTask);
            } else {
                // The map and the stack are always filled together. removeFinishedTask relies on
                // the popped identifier being present in waitingTasks.
                waitingTasks.put(url, newTask);
                // Stack order is last in, first out. The most recently requested image starts
                // first, which suits scrolling lists where the newest views are the visible ones.
                waitingIdentifiers.push(url);
            }
        }
    }

    /**
     * Sets up the image cache and needed data containers
     * @param context needed for memory class
     * @param lowMemory	if true the memory share is set to LOW_MEMORY_SHARE
     * @param memShare memory share of whole assigned memory to this application
     * that the image cache can allocate
     */
    private void initImageCache(Context context, boolean lowMemory, double memShare) {

        // The task containers are created before any fetch can reach enqueueSetBitmapTask.
        this.waitingIdentifiers = new Stack<String>();
        this.waitingTasks = new HashMap<String, BitmapDownloadParams>();
        this.downloadingTasks = new HashMap<String, BitmapDownloadParams>(maxSimultaneouslyTasks);

        int memClass = ImageCache.getMemoryClass(context);
        // Sets maxSimultaneouslyTasks from the device memory class.
        calculateNumberOfTasks(memClass);

        double memoryShare = memShare;
        // lowMemory overrides whatever memShare was passed.
        if (lowMemory) {
            memoryShare = LOW_MEMORY_SHARE;
        }
        // calculateMaxMemory returns bytes, and initLruCache expects bytes.
        int maxBytes = ImageCache.calculateMaxMemory(memoryShare, memClass);
        initLruCache(maxBytes);
    }

    /**
     * initialize new {@link LruCache} with given capacity
     * @param maxSize maximum volume of {@link LruCache} in byte
     */
    private void initLruCache(int maxSize) {
        DebugingUtils.log(getClass().getSimpleName(), "Created new image cache with memory " + maxSize);

        // Entry sizing is defined by BitmapCache, and maxSize is measured in the same unit.
        this.imageCache = new BitmapCache(maxSize);
    }

    /**
     * Removes a {@link BitmapDownloadParams} after finished execution from
     * {@link #downloadingTasks} and enqueues the task of the top entry
     * (image identifier) from {@link #waitingIdentifiers}
     * 
     * @param params  finished task's parameters
     */
    private void removeFinishedTask(BitmapDownloadParams params) {
        String id = createSizedIdentifier(params);
        // Frees a download slot before a waiting task is started, so the size check in
        // enqueueSetBitmapTask sees the reduced count.
        downloadingTasks.remove(id);
        // executes next image task
        if (!waitingTasks.isEmpty()) {
            // Pops the newest waiting identifier and removes its params in the same step, keeping
            // the stack and the map in step. Going through enqueueSetBitmapTask applies the
            // concurrency limit again.
            enqueueSetBitmapTask(waitingTasks.remove(waitingIdentifiers.pop()));
        }
    }

    /**
     * protected by synchronizing adds a new {@link Bitmap} to {@link #imageCache}
     * under {@code identifier}
     * 
     * @param identifier
     *            the generated identifier for a {@link Bitmap} whose download
     *            has completed
     * @param img
     *            the fetched {@link Bitmap} to use
     */
    protected void addBitmapToCache(String identifier, Bitmap img) {
        if (img != null) {
            // Locks on the cache object so the check and the put happen as one step.
            synchronized (imageCache) {
                // The first bitmap stored under an identifier is kept; a later result for the same
                // key is dropped rather than replacing it.
                if (imageCache.get(identifier) == null) {
                    imageCache.put(identifier, img);
                }
            }
        }
    }

    /**
     * Generates a complete URL from the base given via {@link #setUrlBase(String)} and
     * {@code url}.
     * 
     * @param url
     *            URL portion
     * @return the complete URL
     */
    protected String getCompleteUrl(String url) {
        // Every public entry point passes URLs through here, so cache keys depend on the urlBase
        // current at the time of the call.
        return UrlUtils.generateUrl(urlBase, url);
    }

    /**
     * Enqueues the download described by {@code bitMapParams}. If its URL is
     * empty or it has no context, the handler is notified right away without
     * adding an image to the cache.
     * 
     * @param external
     *            true if the request is marked as external
     * @param paramsMap
     *            a map with more params for the download
     * @param bitMapParams Parameter for download
     */
    protected void getImage(boolean external, Map<String, String> paramsMap, BitmapDownloadParams bitMapParams) {
        // Invalid requests never enter the queue.
        if (StringUtils.isEmpty(bitMapParams.getUrl()) || bitMapParams.getContext() == null) {
            Handler handler = bitMapParams.getHandler();
            // dispatchMessage handles the message synchronously on the calling thread instead of
            // posting it. The message carries the default what value of 0.
            handler.dispatchMessage(handler.obtainMessage());
            DebugingUtils.e(getClass().getSimpleName(), "Message dispatched to handler without adding an image to the cache!");
        } else {
            if (external) {
                // Marks the request as external through a parameter on the params object that is
                // passed to the fetcher.
                bitMapParams.addParameter("external", true);
            }
            if (paramsMap != null) {
                bitMapParams.setParams(paramsMap);
            }
            enqueueSetBitmapTask(bitMapParams);
        }
    }

    /**
     * Starts an asynchronous task that tries to cache an image: The
     * {@link Handler} {@code handler} provided as a parameter is notified
     * when the request has finished.
     * 
     * @param url
     *            the network source of the desired {@link Bitmap} [http://...]
     * @param context
     *            needed to retrieve the {@link DataFetcher}
     * @param handler
     *            a {@link Handler} that can be notified e.g. to refresh
     *            a ListView when an image has been cached (only if not null)
     * @param width
     *            (Integer) width of {@link Bitmap} in cache, may be null if the dimension is set later
     * @param height
     *            (Integer) height of {@link Bitmap} in cache,  may be null if the dimension is set later
     * @param external
     *            true if the request is marked as external
     * @param paramsMap
     *            a map with more params for the download
     */
    protected void getImage(String url, Context context, Handler handler, Integer width, Integer height, boolean external, Map<String, String> paramsMap) {
        // The URL is completed once here, so the params carry the full URL from then on.
        BitmapDownloadParams bitMapParams = new BitmapDownloadParams(getCompleteUrl(url), context, handler, width, height);
        getImage(external, paramsMap, bitMapParams);
    }

    /**
     * Returns the {@link DataFetcher} of the application
     * @param context needed for Application cast
     * @return the {@link DataFetcher} associated with this application
     */
    protected DataFetcher getDataFetcher(Context context) {
        return ((KwNetworkApp) context.getApplicationContext()).getDataFetcher();
    }

    /**
     * Executes {@link DataFetcher#fetchData(BitmapDownloadParams)} with given parameters
     * if the {@link Bitmap} is not cached yet.
     * 
     * @param downloadBitmapParams
     *            holds needed parameters for the desired {@link Bitmap}
     */
    protected void retrieveBitmap(final BitmapDownloadParams downloadBitmapParams) {
        final Handler handler = downloadBitmapParams.getHandler();

        // Checks the cache again, because a waiting task may be started after another request has
        // already cached the same image.
        Bitmap img = getImageFromCache(downloadBitmapParams.getUrl(), downloadBitmapParams.getWidth(), 
                downloadBitmapParams.getHeight());
        if (img == null) {
            final String identifier = createSizedIdentifier(downloadBitmapParams);
            // Registered before fetchData is called, so requests arriving during the download
            // attach to this entry instead of starting a duplicate.
            downloadingTasks.put(identifier, downloadBitmapParams);

            DataFetcher dataFetcher = getDataFetcher(downloadBitmapParams.getContext());

            downloadBitmapParams.setFinishedListener(new FetchDataFinishedListener() {

                @Override
                public void onFetchDataFinished(CommunicationEvent resultEvent) {
                    // Frees the slot and starts the next waiting task before the result is cached
                    // and the handler is notified.
                    removeFinishedTask(downloadBitmapParams);
                    if (CommunicationEvent.isUsable(resultEvent, Bitmap.class)) {
                        Bitmap newBitmap = (Bitmap) resultEvent.getResult();
                        // The identifier is rebuilt from the same params used for the
                        // registration, so it matches the key removed and stored.
                        addBitmapToCache(createSizedIdentifier(downloadBitmapParams), newBitmap);
                    }
                    if (handler != null) {
                        // Sends 1 on completion whether or not a usable bitmap arrived. Receivers
                        // check the cache to learn whether the download succeeded.
                        handler.sendEmptyMessage(1);
                    }
                }
            });
            dataFetcher.fetchData(downloadBitmapParams);
        } else {
            if (handler != null) {
                // Already cached: notifies at once with no download.
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Decodes a {@link Bitmap} that has been saved into a file before
     * 
     * @param filepath  path of the file, used for logging
     * @return the decoded {@link Bitmap} or null
     */
    private Bitmap loadImage(final String filepath, final BitmapDownloadParams bitMapParams, File imageFile) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imageFile);

            ImageParser parser = new ImageParser();
            DownloadResult result = new DownloadResult(bitMapParams);
            result.setDataInputStream(fis);
            parser.parseData(result);
            CommunicationEvent resultEvent = result.getResultEvent();
            // A parse result that is missing or not usable ends in null.
            if (CommunicationEvent.isUsable(resultEvent)) {
                return (Bitmap) resultEvent.getResult();
            }
        } catch (FileNotFoundException e) {
            DebugingUtils.log(getClass().getSimpleName(), "Could not find image file ( (path: " + filepath + " )", e);
        } finally {
            // Closes the stream on every path; closeQuietly accepts null when opening the file
            // failed.
            IOUtils.closeQuietly(fis);
        }
        return null;
    }

}
