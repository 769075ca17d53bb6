package net.selsavik.android.lib.datadownloading;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;
import com.selsavik.androidstdlib.utils.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import net.selsavik.android.lib.datadownloading.cache.DataCache;
import net.selsavik.android.lib.datadownloading.cache.FileCache;
import net.selsavik.android.lib.datadownloading.cache.KwCache;
import net.selsavik.android.lib.datadownloading.downloader.Downloader;
import net.selsavik.android.lib.datadownloading.downloader.DownloaderFactory;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;
import net.selsavik.android.lib.datadownloading.utils.NetworkStatus;
import net.selsavik.android.lib.datadownloading.utils.UrlUtils;

import org.codehaus.jackson.type.TypeReference;

/**
 * Convenient class for downloading data. It provides functionality to
 * 
 * 
 * <ul>
 * <li>prevent already running downloads from just being executed, every running download has the notifyOnFinishedListener continued</li>
 * <li>prevent downloads that fail from just repeating forever with an increasing backoff some failed downloads will not be repeated</li>
 * <li>middleware to mix in the cache, the downloader and the deserializing</li>
 * <li>manager for null pointers on download params and the context</li>
 * </ul>
 * 
 * 
 * 
 */
public class DataFetcher {

    /**
     * Key that specifies whether a datafetching task shold redownload from its url failed downloads.
     */
    public static final String IGNORE_FAILED_DOWNLOADS_KEY = "ignoreFailedDownloads";

    /**
     * Parameter key whose Boolean value, when true, makes shouldNotParse return true; a missing or
     * non-Boolean value counts as false.
     */
    public static final String SHOULD_NOT_PARSE = "should_not_parse";

    /**
     * Cache setting for a standart timeout of 30 seconds for a cache very often used.
     */
    public static final long SHORT = 1000 * 30;
    /**
     * Cache setting for a standard timeout. Good for data that does not have to be up to date but has to be up to date within at least 2
     * minutes.
     */
    public static final long MEDIUM = 1000 * 60 * 2;
    /**
     * Cache setting for a very very long timeout of 15 minutes, for data that hardly if ever changing
     */
    public static final long LONG = 1000 * 60 * 15;
    /**
     * Cache setting for a forced refresh from the internet/downloader
     */
    public static final long FORCE_REFRESH = 0;
    /**
     * Cache setting for a forced reload from caches
     */
    public static final long RELOAD = 4;

    /**
     * Constant String value for indicator in log where data is downloading from
     */
    public static final String LOG_DOWNLOADING_TAG = "Downloading: ";

    /**
     * Prefix of the error log written when a download is skipped because its backoff has not yet
     * run out.
     */
    private static final String DOWNLOAD_FAILED_BEFORE = "Not downloading, download failed previously. ";

    /**
     * Stored as the application context by setContext; prepareDownloadTask throws
     * IllegalStateException while it is still null.
     */
    protected Context context;

    /**
     * Identifier made a datafetcher unique. Only relevant if to datafetchers are using the same file cache.
     * Then the assigned identifiers makes sure that both don't interfere with each other
     */
    private String apiIdentifier = null;

    /**
     * Logging output will be shown if this is set to true.
     */
    private boolean logging = false;

    /**
     * Standard header that are put on every request
     */
    private HashMap<String, String> headers;

    /**
     * Standard timeout for cache intervals.
     */
    private long stdInterval = MEDIUM;

    /**
     * Baseurl for all requests
     */
    private String baseUrl;

    /**
     * Filled lazily in prepareParams with the last DataCache in caches, so a DataCache added after
     * the first download is only picked up if none was found before.
     */
    private DataCache memoryCache;

    /**
     * Filled lazily by getFileCache with the first FileCache in caches; shutDown only closes it
     * once it has been looked up.
     */
    private FileCache fileCache;

    /**
     * Every cache in this list is asked first before downloading the data again
     */
    private LinkedList<KwCache> caches = new LinkedList<KwCache>();

    /**
     * connects content types with parsers
     */
    private LinkedHashMap<String, KwDataParser> parsers = new LinkedHashMap<String, KwDataParser>();

    /**
     * Standard parameters that are being set with every request
     */
    private HashMap<String, String> stdParams = new LinkedHashMap<String, String>();

    /**
     * Class that holds all registered downloaders and returns the best downloader for a specific task
     */
    private DownloaderFactory downloaderFactory = new DownloaderFactory();

    /**
     * Downloads that are currently running.
     */
    private HashMap<String, DownloadParameters> runningDownloads = new HashMap<String, DownloadParameters>();

    /**
     * After the caches this can be set to indicate that these downloads can be at any point in time
     */
    private LinkedList<DownloadParameters> nonImportantDownloads = new LinkedList<DownloadParameters>();

    /**
     * Failed Downloads stored here with a backoff date and count to retry
     */
    private HashMap<String, DownloadResult> failedDownloads = new HashMap<String, DownloadResult>();

    /**
     * Maximum number of simultaneously running downloads.
     */
    private static final int MAX_SIMUL_DOWNLOADS = 25;

    /**
     * Handed to every download in prepareParams, so error responses can be parsed into this class.
     */
    private Class<? extends Object> errorTargetClass;

    /**
     * Connectivity receiver registered in setContext on the application context.
     */
    private BroadcastReceiver networkStateReceiver;

    /**
     * This listener is just used if several same downloads are started.
     * If this is the first download it uses the notifiers that are passed with the first download
     * aka the finished listener of the downloadparams stored in running download parameters.
     * If there are more downlods coming a joinListener is created which wraps
     * the listener of the first downloadparams
     * if this download also runs the finished listener of the params in the join is notified
     * if there are more downloads they are added to the join aswell
     */
    private class JoinFetchDataListener implements FetchDataFinishedListener {

        /**
         * Guarded by synchronizing on the list itself, so adding a listener and finishing cannot
         * interleave.
         */
        private LinkedList<FetchDataFinishedListener> listeners;
        /**
         * Once true, late listeners are called at once with the stored result instead of being
         * queued.
         */
        private boolean finished;
        private CommunicationEvent result;

        /**
         * The first listener may be null; onFetchDataFinished skips null entries.
         */
        public JoinFetchDataListener(FetchDataFinishedListener finishedListener) {
            listeners = new LinkedList<FetchDataFinishedListener>();
            listeners.add(finishedListener);
        }

        /**
         * Null listeners are dropped. A listener added after finishing is called on the caller's
         * thread while the lock is held.
         */
        public void addListener(FetchDataFinishedListener finishedListener) {
            if (finishedListener == null) {
                return;
            }
            synchronized (listeners) {
                // The download may already have finished; in that case the listener is notified directly.
                if (finished) {
                    finishedListener.onFetchDataFinished(result);
                } else {
                    listeners.add(finishedListener);
                }
            }
        }

        /**
         * Iterates over a copy, so a listener that adds another listener to this join does not
         * change the list mid-loop. The result is kept for listeners that join later.
         */
        @Override
        public void onFetchDataFinished(CommunicationEvent resultEvent) {
            synchronized (listeners) {
                ArrayList<FetchDataFinishedListener> tmpListeners = new ArrayList<FetchDataFinishedListener>();
                tmpListeners.addAll(listeners);
                for (FetchDataFinishedListener listener : tmpListeners) {
                    if (listener != null) {
                        listener.onFetchDataFinished(resultEvent);
                    }
                }
                finished = true;
                this.result = resultEvent;
            }
        }

    }

    /**
     * <p>
     * Gets the data from the downloader and waits for the result beeing downloaded.
     * 1. Fetches an instance of a downloader that is fitting to the given task
     * 2. And invoke the downloader to download the data defined in the downloaerparams
     * parses it
     * returns it
     * </p>
     * 
     */
    public final class GetDataTask extends AsyncTask<DownloadParameters, Integer, DownloadResult> {

        private DownloadParameters downloadTask;

        /**
         * Runs on a worker thread and covers both download and parsing. Returns null when no
         * params are given or the downloader returns null; onPostExecute then frees the slot.
         */
        @Override
        protected DownloadResult doInBackground(DownloadParameters... params) {
            if (params.length < 1) {
                return null;
            }
            downloadTask = params[0];
            DownloadResult downloadResult = downloadData(downloadTask);
            if (downloadResult == null) {
                return null;
            }

            return handleResultStream(downloadResult);
        }

        /**
         * Runs on the UI thread, so the bookkeeping in dataRetrieved and all listener calls happen
         * there.
         */
        @Override
        protected void onPostExecute(DownloadResult result) {
            if (result == null && downloadTask != null) {
                synchronized (runningDownloads) {
                    runningDownloads.remove(downloadTask.getUniqueIdentifier());
                }
            }
            dataRetrieved(result);
        }
    }

    /**
     * Hook method can be overwritten by subclass to customise the behaviour of a dataFetcher
     * 
     * @param result
     */
    protected boolean shouldNotParse(DownloadResult result) {
        // Returns true only when the SHOULD_NOT_PARSE parameter is a Boolean set to true. Any
        // other value, or no params at all, means the result is parsed.
        DownloadParameters params = result.getParams();
        if (params != null && params.getParameter(DataFetcher.SHOULD_NOT_PARSE) != null
                && params.getParameter(DataFetcher.SHOULD_NOT_PARSE) instanceof Boolean) {
            boolean shouldNotParse = (Boolean) params.getParameter(DataFetcher.SHOULD_NOT_PARSE);
            return shouldNotParse;
        }
        return false;
    }

    /**
     * Null params are only logged. A null listener is skipped. The listener receives the result
     * event, not the DownloadResult.
     */
    private static void notifyFetchDataListener(DownloadResult downloadResult, DownloadParameters downloadParams) {
        if (downloadParams == null) {
            DebugingUtils.e(DataFetcher.class.getSimpleName(),
                    "No params so no one gets notified about finished download");
            return;
        }

        FetchDataFinishedListener finishedListener = downloadParams.getFinishedListener();
        if (finishedListener != null) {
            finishedListener.onFetchDataFinished(downloadResult.getResultEvent());
        }
    }

    /**
     * This method is used as a hook method so subclasses can precess the result, when an update from downloads comes in. For example parsing
     * large data foo lots of clients during insert or other tasks.
     * 
     * By default this method parses the object from the result stream.
     * 
     * @param result
     */
    public DownloadResult handleResultStream(final DownloadResult result) {
        // Runs on the background thread of GetDataTask and also synchronously from getData, so
        // overrides must not touch the UI.
        return KwDataParser.ParserUtils.parseObjectFromStream(result);
    }

    /**
     * Method to cancel Downloads that Fail. As long as an entry is in failedDownloads no more connection atempts are made
     * to load the same data.
     */
    private void addFailedDownload(DownloadResult failedDownloadResult) {
        // Stores a copy with its stream, response and connection cleared, so the failed entry does
        // not hold network resources.
        DownloadResult failedResult = new DownloadResult(failedDownloadResult);
        failedResult.setDataInputStream(null);
        failedResult.setResponse(null);
        failedResult.setConnection(null);

        // The listener is cleared so a later skipped request does not notify the first caller
        // again. This changes the params object returned by the copy; whether it is shared with
        // the caller depends on the DownloadResult copy constructor.
        DownloadParameters params = failedResult.getParams();
        params.setFinishedListener(null);

        // Keyed by unique identifier; a new failure for the same identifier replaces the old
        // entry.
        failedDownloads.put(failedDownloadResult.getParams().getUniqueIdentifier(), failedResult);
    }

    /**
     * Adds a new download to the running downloads if non exceeds {@link #MAX_SIMUL_DOWNLOADS} and if it is not running. If it is running the
     * state is returned.
     * 
     * @param newDownload the download that governs if a new download starts or not
     * @return true if download is 'running' already or has been queued as non important, else false
     */
    private boolean addtoRunningDownloads(DownloadParameters newDownload) {
        // Returning true means the caller must not start a download: either the same identifier is
        // already running and the new listener joins it, or the request was queued.
        synchronized (runningDownloads) {
            // prevent running downloads
            DownloadParameters runningDownload = runningDownloads.get(newDownload.getUniqueIdentifier());
            boolean isRunningAlready = runningDownload != null;
            if (isRunningAlready) {
                // Already running, but new listener want to be notified when download is finished
                final FetchDataFinishedListener finishedListener = runningDownload.getFinishedListener();
                // The first duplicate wraps the original listener in a join; later duplicates are
                // added to that join.
                if (finishedListener instanceof JoinFetchDataListener) {
                    ((JoinFetchDataListener) finishedListener).addListener(newDownload.getFinishedListener());
                } else {
                    JoinFetchDataListener newFinishedListener = new JoinFetchDataListener(finishedListener);
                    newFinishedListener.addListener(newDownload.getFinishedListener());
                    runningDownload.setFinishedListener(newFinishedListener);
                }
            } else {
                // there are already to be many downloads
                if (runningDownloads.size() > MAX_SIMUL_DOWNLOADS) {
                    // so this download is not important
                    nonImportantDownloads.add(newDownload);
                    return true;
                }
                // Registered before the cache lookup starts, so duplicates that arrive while the
                // cache is being read also join.
                runningDownloads.put(newDownload.getUniqueIdentifier(), newDownload);
            }
            return isRunningAlready;
        }
    }


    /**
     * If a download failed before and no new download shall be executed.
     * 
     * @param downloadParams the params that define the download,
     * consisting of necessary (all created in prepare downloadtask:) downloadparams with context set, url set
     * @return true if download will not be executed because it failed before, else false.
     */
    private boolean checkIfFailedDownload(DownloadParameters downloadParams) {
    
        // The cast to Boolean throws ClassCastException if this key holds a non-Boolean value. A
        // memory cache interval of FORCE_REFRESH (0) also bypasses the backoff.
        Object ignoreFailedDls = downloadParams.getParameter(DataFetcher.IGNORE_FAILED_DOWNLOADS_KEY);
        Object cacheTime = downloadParams.getParameter("Memory Cache Interval");
        if ((ignoreFailedDls != null && (Boolean) ignoreFailedDls) || (cacheTime instanceof Long && ((Long) cacheTime) == DataFetcher.FORCE_REFRESH)) {
            DebugingUtils.d(DataFetcher.LOG_DOWNLOADING_TAG, "Ignoring failed downloads as specified by download params " 
                + downloadParams.getUrl());
            return false;
        }
        
        DownloadResult downloadResult = failedDownloads.get(downloadParams.getUniqueIdentifier());
    
        // Within the backoff the caller is notified with the stored failed result. Once the
        // backoff has passed the entry stays, and the download is tried again.
        if (downloadResult != null && System.currentTimeMillis() < downloadResult.getEarliestRetry()) {
            DebugingUtils.e(DataFetcher.LOG_DOWNLOADING_TAG, DOWNLOAD_FAILED_BEFORE + downloadResult.getBackOff() + " "
                + downloadParams.getUrl());
            notifyFetchDataListener(downloadResult, downloadParams);
            return true;
        }
        return false;
    }


    /**
     * Adds Accept-Language from the context locale unless it is already set, so explicit values
     * are kept. Needs context, so calling it before setContext throws NullPointerException.
     */
    private void createHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        if (!headers.containsKey("Accept-Language")) {
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.toString();
            headers.put("Accept-Language", language);
            if (logging) {
                DebugingUtils.d(getClass().getSimpleName(), "Locale: " + language);
            }
        }
    }

    /**
     * Gets data from the list of caches statted in {@link #caches}
     * 
     * @param downloadParams the downloadparameters that define the download for the cache
     * @return a download result with the data or null, if no data in cache ahs been found or is valid
     */
    private DownloadResult deliverFromCaches(DownloadParameters downloadParams) {
        // The first non-null answer wins, in the order the caches were added.
        for (KwCache cache : caches) {
            DownloadResult fromCache = cache.getFromCache(downloadParams);
            if (fromCache != null) {
                return fromCache;
            }
        }
        return null;
    }

    /**
     * Calls {@link #deliverFromCaches(DownloadParameters)} from a different thread, to really make use of async method invocation
     *
     * @param downloadParams the parameters that define the download, prepared with context, url etc.
     * 
     * first check with {@link #checkIfFailedDownload(DownloadParameters)} if download should happen
     * then check if is running with {@link #addtoRunningDownloads(DownloadParameters)}
     * then run through all caches:
     * - abort next caches if cache found
     * if caches did not return anything the download will be started
     * 
     */
    private void handleDownloadTask(DownloadParameters downloadParams) {
        // The order matters. The failed check notifies and returns before registration, so a
        // skipped download never shows up in runningDownloads.
        prepareDownloadTask(downloadParams);
        boolean failed = checkIfFailedDownload(downloadParams);
        if (failed) {
            return;
        }
        boolean alreadyRunningOrQueued = addtoRunningDownloads(downloadParams);
        if (alreadyRunningOrQueued) {
            return;
        }
    
            // The cache lookup runs off the UI thread. cleanUpAfterDownload then runs on the UI
            // thread and either delivers the cached data or starts the network download.
            Task getData = new Task() {
    
                private DownloadResult downloadResults;
    
                @Override
                protected Void doInBackground(Void... params) {
                    downloadResults = deliverFromCaches(downloadParams);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    cleanUpAfterDownload(downloadParams, downloadResults);
                }
            };
            // The running-download slot is held until dataRetrieved or cleanUpAfterDownload
            // removes it.
            getData.execute();
            // get the next download from the backlog
            handleNonImportantDownloads();
        
    }

    /**
     * prepares the download task doing a few checks
     * 
     * @param downloadParams
     */
    private void prepareDownloadTask(DownloadParameters downloadParams) {
        // Fails fast before any state changes: null params throw IllegalArgumentException, and a
        // missing context throws IllegalStateException.
        if (downloadParams == null) {
            throw new IllegalArgumentException("Download params are not allowed to be null");
        }
        if (context == null) {
            throw new IllegalStateException("Context is not allowed to be null");
        }
        prepareParams(downloadParams);
        if (logging) {
            DebugingUtils.d(LOG_DOWNLOADING_TAG, downloadParams.getUrl());
        }
    }

    /**
     * Starts a task that actually does the download task.
     * 
     * @param downloadParams must not be null
     */
    @SuppressLint("NewApi")
    private void startDownloadingData(DownloadParameters downloadParams) {
        GetDataTask task = new GetDataTask();

        // From Honeycomb on, plain execute is serial, so the thread pool is used to run downloads
        // in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadParams);
        } else {
            task.execute(downloadParams);
        }
    }

    /**
     * <p> hook method when downloading is finished
     * 
     * the datafetcher does several things here:
     * #1 fill cache
     * #2 notify fetchdatafinishedListener
     * #3 next download from backlog will be executed, here the job of the data fetcher is done</p>
     * 
     * done with that also:
     * removing from runningDownloads
     * 
     * @param result
     */
    protected void dataRetrieved(DownloadResult result) {
        // A null result has no identifier; GetDataTask has already freed its slot, so only the
        // queue is advanced.
        if (result == null) {
            handleNonImportantDownloads();
            DebugingUtils.e(getClass().getSimpleName(), "argh retrieved a null result");
            return;
        }
    
        // Unusable results start a failure entry. A repeated failure doubles the stored backoff,
        // e.g. 1000 becomes 2000, then 4000.
        if (!CommunicationEvent.isUsable(result.getResultEvent())) {
            DownloadResult oldDownload = failedDownloads.get(result.getParams().getUniqueIdentifier());
            if (oldDownload != null) {
                oldDownload.setBackOff(oldDownload.getBackOff() * 2);
            } else {
                // Nothing failed before
                result.setBackOff(result.getBackOff());
                addFailedDownload(result);
            }
        }
        // Every result, failed ones included, is offered to all caches; each cache decides what to
        // keep.
        for (KwCache cache : caches) {
            cache.cacheData(result);
        }
    
        // The slot is freed before queued downloads are started, so one of them can take it.
        synchronized (runningDownloads) {
            runningDownloads.remove(result.getParams().getUniqueIdentifier());
            handleNonImportantDownloads();
        }
    
        // Notifies last, after the caches are filled and the slot is freed, so a listener that
        // fetches again sees the new state.
        notifyFetchDataListener(result, result.getParams());
    }

    /**
     * invokes the downloader that is appropriate for the particular download task.
     * The downloader is fetched from {@link #downloaderFactory}
     * 
     * @param downloadTask a task that has been prepared ideally by {@link #getData(DownloadParameters)}
     * @return null or valid download result
     */
    protected DownloadResult downloadData(DownloadParameters downloadTask) {
        // Whatever downloader the factory returns is called directly, with no null check.
        Downloader downloader = downloaderFactory.getDownloader(downloadTask);
        return downloader.downloadData(downloadTask);
    }

    /**
     * Returns null when there is no memory cache or no params.
     */
    protected DownloadResult getFromMemoryCache(DownloadParameters params) {
        if (memoryCache == null || params == null) {
            return null;
        }
        return memoryCache.getFromCache(params);
    }

    /**
     * Prepares the params for the download. Adds the context, parsers, headers, file cache, error class and url to the params
     * 
     * @param downloadParams
     */
    public void prepareParams(DownloadParameters downloadParams) {
        // Mutates the caller's params. The headers are added unless the "not insert header"
        // parameter is set.
        downloadParams.setContext(context);
        downloadParams.addParsers(parsers);
        if (downloadParams.getParameter("not insert header") == null) {
            downloadParams.addHeaders(headers);
        }
        if (memoryCache == null) {
            for (KwCache cache : caches) {
                if (cache instanceof DataCache) {
                    memoryCache = (DataCache) cache;
                }
            }
        }
        downloadParams.setFileCache(getFileCache());
        downloadParams.setErrorClass(errorTargetClass);
        // The url is built after parsers and headers are attached; generateUrl may use this
        // fetcher's base url and standard params.
        downloadParams.generateUrl(this);
        Object cacheInterval = downloadParams.getParameter("Memory Cache Interval");
        // equals works here because the interval is stored as a boxed Long, and FORCE_REFRESH is
        // boxed to a Long. A forced refresh wipes every backoff, not just this one.
        if (cacheInterval != null && cacheInterval.equals(FORCE_REFRESH)) {
            clearFailedDownloads();
        }
    }


    /**
     * Starts queued non important downloads as long as not too many downloads are running
     */
    protected void handleNonImportantDownloads() {
        // Takes from the end, so the most recently queued download starts first (LIFO). fetchData
        // can queue again, which is allowed because the lock is re-entrant.
        synchronized (nonImportantDownloads) {
            while (!nonImportantDownloads.isEmpty() && runningDownloads.size() <= MAX_SIMUL_DOWNLOADS) {
                DownloadParameters nonImportantDownload = nonImportantDownloads.removeLast();
                fetchData(nonImportantDownload);
            }
        }
    }

    /**
     * 
     * does several things like:
     * &nbsp; * sending out results from the caches to all concerned
     * &nbsp; * updating the caches
     * &nbsp; * starting the download if the caches had no data
     * 
     * @param downloadParams the parameters that define the download
     * @param downloadResults the data that has been retrieved from the caches, may be null
     */
    private void cleanUpAfterDownload(final DownloadParameters downloadParams, final DownloadResult downloadResults) {
        // A missing result or a missing event is a cache miss, and the identifier stays registered
        // during the network download.
        if (downloadResults == null || downloadResults.getResultEvent() == null) { // direct download
            DebugingUtils.d(getClass().getSimpleName(), "Could not get from Caches " + downloadParams.getUrl());
            startDownloadingData(downloadParams);
            return;
        }
        // On a cache hit the slot is freed at once, because no GetDataTask will reach
        // dataRetrieved.
        synchronized (runningDownloads) {
            runningDownloads.remove(downloadResults.getParams().getUniqueIdentifier());
        }
    
        notifyFetchDataListener(downloadResults, downloadParams);
        for (KwCache cache : caches) {
            cache.cacheData(downloadResults);
        }
    }

    /**
     * <p> The real work to get the data
     * All parameters should be checked and prepared
     * If the download failed before the failed result is returned.
     * Then caches check for data. If no data
     * Download will be made</p>
     * 
     * differences between the methods fetchdata and getdata:
     * &nbsp; * fetchdata forwards a few other parameters
     * &nbsp; * fetchdata is asynchronous
     * &nbsp; ** getData tries to get the data synchronously from all caches
     * &nbsp; ** if not the data is downloaded and parsed synchronously
     *
     * @param downloadParams the parameters that define the download, ulr, headers
     * @return result or null
     */
    public DownloadResult getData(DownloadParameters downloadParams) {
        // Blocking: cache lookup, download and parsing all run on the calling thread. It does not
        // join runningDownloads or record failures, and within the backoff it returns the stored
        // failed result.
        prepareDownloadTask(downloadParams);
        DownloadResult failedDownloadResult = failedDownloads.get(downloadParams.getUniqueIdentifier());
        if (failedDownloadResult != null && System.currentTimeMillis() < failedDownloadResult.getEarliestRetry()) {
            DebugingUtils.e(LOG_DOWNLOADING_TAG, DOWNLOAD_FAILED_BEFORE + failedDownloadResult.getBackOff() + " "
                + downloadParams.getUrl());
            return failedDownloadResult;
        }
        DownloadResult result = deliverFromCaches(downloadParams);
        if(result != null){
            DebugingUtils.d(getClass().getSimpleName(), "Deliviering from cache");
            return result;
        }

        result = downloadData(downloadParams);
        if (result == null) {
            return null;
        }
        return handleResultStream(result);
    }

    /***************************************************************************************************
     **************************** Getter and Setter **************************************************** 
     **************************************************************************************************/
    
    /**
     * Adds the cache to the handling. Every cache that is added here will be used for cacheing.
     * They also have no case in which the cache will will be ignored, so this method is a really
     * strong method.
     * <p>
     * The order in which the caches get asked is given when the caches are added. The
     * first added cache gets asked first for data.
     * </p>
     * @param cache the cache that shall be added.
     */
    public void addCache(KwCache cache) {
        // Order matters: earlier caches are asked first.
        if (cache == null) {
            throw new IllegalArgumentException("Cache is not allowed to be null");
        }
        caches.add(cache);
    }
    
    public void addDataDownloader(DownloaderFactory.DownloaderBuilder builder) {
        downloaderFactory.addDownloaderBuilder(builder);
    }
    
    /**
     * Add a general header to a request
     * @param headerName the name of the header
     * @param headerValue the value of the header
     */
    public void addGeneralHeader(String headerName, String headerValue) {
        // Creates the map and the default Accept-Language first, so needs context to be set.
        createHeaders();
        headers.put(headerName, headerValue);
    }

    /**
     * Adds general headers to the headers to be sent with a request
     * @param newHeaders
     */
    public void addGeneralHeaders(Map<String, String> newHeaders) {
        createHeaders();
        headers.putAll(newHeaders);
    }
    
    /**
     * Queued only. It starts when handleNonImportantDownloads next runs after another download.
     */
    public void addNonImportantDownload(DownloadParameters params) {
        synchronized (nonImportantDownloads) {
            nonImportantDownloads.add(params);
        }
    }
    
    /**
     * Adds a parser for this file extension.
     * @param fileExtension the file extension for which the parser is added.
     * @param parser the parser that shall be used
     */
    public void addParser(String fileExtension, KwDataParser parser) {
        if (parser == null) {
            throw new IllegalArgumentException("Parser is not allowed to be null");
        }
    
        if (fileExtension == null) {
            throw new IllegalArgumentException("Extension is not allowed to be null");
        }
    
        // Keys can be extensions or content types. A later parser for the same key replaces the
        // earlier one, and insertion order is kept.
        parsers.put(fileExtension, parser);
    }
    
    public void addStandardParameter(String key, String param) {
        stdParams.put(key, param);
    }
    
    /**
     * Delete all failed downloads so donwloads will be reloaded from the webservies
     * no matter if they failed before or not. This will not clear the already stored data
     */
    public void clearFailedDownloads() {
        // Not synchronized itself; the connectivity receiver wraps its call in a lock.
        failedDownloads.clear();
    }

    /**
     * This method fetchData data from the http location specified in downloadParams
     * 
     * @param downloadParams The params have to contain http location or url fragment
     * It is recommended to have at least a download finished listener.
     * Then the caller of fetchData will be information when the caching and downloading is done.
     */
    public void fetchData(DownloadParameters downloadParams) {
        handleDownloadTask(downloadParams);
    }

    /**
     * This method fetchData data from the http location specified in downloadParams
     * 
     * @param url the http location, the data is fetched from
     * @param listener the listener that gets notified when the data is done being fetched
     * @param targetClass Class in which the data gets parsed
     */
    public void fetchData(String url, FetchDataFinishedListener listener, Class<? extends Object> targetClass) {
        // Uses stdInterval as the memory cache interval at call time.
        DownloadParameters downloadParams = new DownloadParameters();
        downloadParams.setUrl(url);
        downloadParams.setFinishedListener(listener);
        downloadParams.setTargetClass(targetClass);
        downloadParams.addParameter("Memory Cache Interval", stdInterval);
        fetchData(downloadParams);
    }

    public void fetchData(String url, FetchDataFinishedListener listener, TypeReference typeReference) {
        DownloadParameters downloadParams = new DownloadParameters();
        downloadParams.setUrl(url);
        downloadParams.setFinishedListener(listener);
        downloadParams.addParameter("Type reference", typeReference);
        downloadParams.addParameter("Memory Cache Interval", stdInterval);
        fetchData(downloadParams);
    }
    
    /**
     * Silently does nothing when not on Wi-Fi; no listener is notified.
     */
    public void fetchDataIfOnWifi(DownloadParameters params) {
        if (NetworkStatus.isOnWifi(context)) {
            fetchData(params);
        }
    }
    
    /**
     * Caches the first FileCache found. If none exists yet, it returns null and searches again
     * next time.
     */
    public FileCache getFileCache() {
        if (fileCache == null) {
            for (KwCache cache : caches) {
                if (cache instanceof FileCache) {
                    fileCache = (FileCache) cache;
                    break;
                }
            }
        }
        return fileCache;
    }
    
    /**
     * Generates a full url merging in the predefined baseUrl & api
     * @return the generated url
     */
    public String generateUrl(String urlPart) {
        // Uses no params, so stdParams are not added here, unlike in the two-argument overload.
        return generateUrlWithParams(urlPart, new HashMap<String, String>(), apiIdentifier, baseUrl);
    }

    protected String generateUrlWithParams(String urlPart, HashMap<String, String> params,
            String finalApiIdentifier, String finalBaseUrl) {
        return UrlUtils.generateUrl(finalBaseUrl, finalApiIdentifier, urlPart, params);
    }

    public String generateUrl(String urlPart, Map<String, String> params) {
        // Standard params are added last, so they overwrite caller params with the same key.
        HashMap<String, String> newParams = new LinkedHashMap<String, String>();
        if (params != null) {
            newParams.putAll(params);
        }

        if (!stdParams.isEmpty()) {
            newParams.putAll(stdParams);
        }
        return generateUrlWithParams(urlPart, newParams, apiIdentifier, baseUrl);
    }
    
    public String getApiIdentifier() {
        return apiIdentifier;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public long getCacheInterval() {
        return stdInterval;
    }

    /**
     * @return The caches used by this data fetcher
     */
    public LinkedList<KwCache> getCaches() {
        return caches;
    }

    public DataCache getMemoryCache() {
        return memoryCache;
    }
    
    public long getStdInterval() {
        return stdInterval;
    }
    
    public HashMap<String, String> getStdParams() {
        return stdParams;
    }
    public void onLowMemory() {
        for (KwCache cache : caches) {
            cache.onLowMemory();
        }
    }

    /**
     * Application context that is used to make several important access to app resources and do make net work connections.
     * Also registers a receiver that resets failed downloads when the connectivity changes.
     * 
     * @param contextNotAllowedToBeNull
     * @throws IllegalArgumentException if the passed context is null
     */
    public void setContext(Context contextNotAllowedToBeNull) {
        // Each call replaces the previously registered receiver; shutDown unregisters it.
        if (contextNotAllowedToBeNull == null) {
            throw new IllegalArgumentException("Context is not allowed to be null in DataFetcher");
        }
        unregisterNetworkStateReceiver();
        this.context = contextNotAllowedToBeNull.getApplicationContext();
        networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A connectivity change without "noConnectivity" is read as the network coming
                // back, so all backoffs are cleared.
                boolean noConnection = intent.getBooleanExtra("noConnectivity", false);
                if (!noConnection) {
                    // Assuming that the network status changed because of a connectionn restoral
                    // the download retries are reset
                    synchronized (failedDownloads) {
                        clearFailedDownloads();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkStateReceiver, intentFilter);
        createHeaders();
    }

    /**
     * If errors happen then try to parse into this class.
     * 
     * @param errorTargetClass anything that has simple annotations
     */
    public void setErrorClass(Class<? extends Object> errorTargetClass) {
        this.errorTargetClass = errorTargetClass;
    }
    /**
     * Identifier for this class, mostly needed if this class is posting into a filecache to avoid conflics with other filecaches
     * @param identifier A unique identifier so this data fetcher is unique.
     */
    public void setApiIdentifier(String identifier) {
        // An empty identifier is logged, but the following assignment still stores the value
        // passed in.
        if (StringUtils.isEmpty(identifier)) {
            apiIdentifier = null;
            if (logging) {
                DebugingUtils.d(getClass().getSimpleName(), "Setting an empty api identifier is not very usefull");
            }
        }
        this.apiIdentifier = identifier;
    }

    /**
     * Defines the url all relativ urls are relative to.
     * @param newUrl the new url to be set
     */
    public void setBaseUrl(String newUrl) {
        // Checked before it is stored; an invalid url never replaces the old one.
        UrlUtils.checkBaseUrl(newUrl);
        baseUrl = newUrl;
    }

    /**
     * Set the logging option
     * @param logging enables info logging
     */
    public void setLogging(boolean logging) {
        this.logging = logging;
    }
    
    /**
     * The standard interval for all caches. How long can data be cached.
     * @param stdInterval large interval means old data can be stored for longer. A impossibly large interval means data will be stored
     * "forever"
     */
    public void setStdInterval(long stdInterval) {
        this.stdInterval = stdInterval;
    }

    public void shutDown() {
        unregisterNetworkStateReceiver();
        if (fileCache != null) {
            fileCache.close();
        }
    }

    private void unregisterNetworkStateReceiver() {
        if (networkStateReceiver != null && context != null) {
            context.unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
    }

}
