package net.selsavik.android.lib.datadownloading;

import android.content.Context;
import android.net.Uri;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.selsavik.android.lib.datadownloading.cache.FileCache;
import net.selsavik.android.lib.datadownloading.downloader.HttpClientDownloader;
import net.selsavik.android.lib.datadownloading.downloader.KwMultiPartEntity;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;
import net.selsavik.android.lib.datadownloading.utils.file.FilenameUtils;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.type.TypeReference;

/**
 * Value object, which contains all necessary data to call a web-service. Can be
 * also used to get a unique identifier of a url to save this url + data in a
 * database.
 */
@SuppressWarnings("unchecked")
public class DownloadParameters {

    /**
     * Key under which the backing map may hold an ETag option; nothing in this class reads it.
     */
    public static final String USE_ETAG = "use_etag";

    /**
     * Not insert header
     */
    public final static String NOT_INSERT_HEADER_KEY = "not insert header";

    /**
     * Multi part form data
     */
    public final static String MULTI_PART_FORM_DATA_KEY = "multi part form data";

    /**
     * Key of the backing-map entry read by getProgressListener; a value of any other type is
     * treated as no listener.
     */
    public final static String PROGRESS_LISTENER_KEY = "Progress Listener";

    public final static String DATA_FETCHER = "data fetcher";

    /**
     * Needed only when a multipart value is a Uri: setStreamData opens it through this context's
     * content resolver, so it must be set first.
     */
    private Context context = null;

    /**
     * Listener to deliver the download result.
     */
    private FetchDataFinishedListener finishedListener = null;

    /**
     * Subclasses overwrite both method fields in their constructors; getRequest and setJSONBody
     * decide by httpMethodName, not httpMethod.
     */
    protected String httpMethod = "GET";

    protected String httpMethodName = "GET";

    /**
     * Query parameters handed to dataFetcher.generateUrl. setParams replaces null with an empty
     * map, so after any factory this is non-null.
     */
    private Map<String, String> params;

    private FileCache fileCache;

    /**
     * Complete target-url which is called
     */
    private String targetUrl;

    /**
     * URL-String which was set by setUrl. The generateUrl method can
     * change the targetUrl, but not the originalUrl!
     */
    private String originalUrl;

    /**
     * Parsers keyed by mimetype. addParsers never replaces an existing entry, so parsers added
     * first win.
     */
    private HashMap<String, KwDataParser> parserMap;

    /**
     * Target-Class for the parsers
     */
    private Class<? extends Object> targetClass = null;

    /**
     * Target-Class for the parsers of error responses
     */
    private Class<? extends Object> errorTargetClass;

    /**
     * When true, getUniqueIdentifier hashes the url without its query string, so urls differing
     * only in query share one identifier.
     */
    private boolean ignoreUniqueIdentUrlParams = false;

    /**
     * Set once generateUrl has run. It is copied by the copy constructor, so a copy of a generated
     * object will not regenerate.
     */
    private boolean generated;

    /**
     * Collect parameters, which will add some special functionality.
     */
    private HashMap<String, Object> backingMap = new HashMap<String, Object>();

    /**
     * Object containing JSONData.
     */
    private String jsonBody;

    private HashMap<String, String> headers;

    /**
     * Creates a object for delete data.
     *
     * @param finishedListener Listener to get the result of the async task
     * @param targetClass      Target class to map the http response. If you want to pass the
     *                         data back as-it-is set it to Null
     * @param urlExtension     Extension of the url, will be rendered by generateUrl from the
     *                         webservice.
     */
    public static DeleteParameter createDeleteParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, long memoryCacheInterval) {
        // Passes null params, which setParams later turns into an empty map.
        return createDeleteParams(dataFetcher, urlExtension, finishedListener, targetClass, null, memoryCacheInterval);
    }

    @Deprecated
    public static DeleteParameter createDeleteParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, String> params, long memoryCacheInterval) {
        // The dataFetcher argument is dropped; delete parameters never read standard parameters
        // from it.
        return createDeleteParams(urlExtension, finishedListener, targetClass, params, memoryCacheInterval, null);
    }

    /**
     * Creates a object for delete data.
     *
     * @param finishedListener   Listener to get the result of the async task
     * @param targetClass        Target class to map the http response. If you want to pass the
     *                           data back as-it-is set it to Null
     * @param params             parameters to call the url
     * @param urlExtension       Extension of the url, will be rendered by generateUrl from the
     *                           webservice.
     * @param memoryCacheInterval validation time of the cache
     */
    public static DeleteParameter createDeleteParams(String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, String> params, long memoryCacheInterval) {
        return createDeleteParams(urlExtension, finishedListener, targetClass, params, memoryCacheInterval, null);
    }

    /**
     * Creates a object for delete data.
     *
     * @param finishedListener   Listener to get the result of the async task
     * @param targetClass        Target class to map the http response. If you want to pass the
     *                           data back as-it-is set it to Null
     * @param params             parameters to call the url
     * @param urlExtension       Extension of the url, will be rendered by generateUrl from the
     *                           webservice.
     * @param memoryCacheInterval validation time of the cache
     */
    @Deprecated
    public static DeleteParameter createDeleteParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, String> params, long memoryCacheInterval, TypeReference<? extends Object> typeReference) {
        return createDeleteParams(urlExtension, finishedListener, targetClass, params, memoryCacheInterval, typeReference);
    }


    /**
     * Creates a object for delete data.
     *
     * @param finishedListener   Listener to get the result of the async task
     * @param targetClass        Target class to map the http response. If you want to pass the
     *                           data back as-it-is set it to Null
     * @param params             parameters to call the url
     * @param urlExtension       Extension of the url, will be rendered by generateUrl from the
     *                           webservice.
     * @param memoryCacheInterval validation time of the cache
     */
    public static DeleteParameter createDeleteParams(String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, String> params, long memoryCacheInterval, TypeReference<? extends Object> typeReference) {
        DeleteParameter deleteParameter = new DeleteParameter();
        // The listener, target class and cache interval go through the shared fill step. Params
        // are set again afterwards, overriding the null passed here.
        fillDownloadParams(finishedListener, targetClass, memoryCacheInterval, typeReference, urlExtension, null, deleteParameter);
        deleteParameter.setParams(params);
        return deleteParameter;
    }

    /**
     * Creates a object for data inquiry. Handles target class!
     *
     * @param finishedListener   Listener to get the result of the async task
     * @param targetClass        Target class to map the http response. If you want to pass the
     *                           data back as-it-is set it to Null
     * @param urlExtension       Extension of the url, will be rendered by generateUrl from the
     *                           webservice.
     * @param memoryCacheInterval validation time of the cache
     */
    public static DownloadParameters createDownloadParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, long memoryCacheInterval) {
        return createDownloadParams(dataFetcher, urlExtension, finishedListener, targetClass, null, memoryCacheInterval);
    }

    /**
     * Creates a object for data inquiry. Handles target class!
     *
     * @param finishedListener   Listener to get the result of the async task
     * @param targetClass        Target class to map the http response. If you want to pass the
     *                           data back as-it-is set it to Null
     * @param requestParameters  Parameter which will be used by generateUrl
     * @param urlExtension       Extension of the url, will be rendered by generateUrl from the
     *                           webservice. The cache interval is taken from the set
     *                           dataFetcher.
     */
    public static DownloadParameters createDownloadParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, String> requestParameters) {
        // Reads the interval from dataFetcher, so dataFetcher must not be null here.
        return createDownloadParams(dataFetcher, urlExtension, finishedListener, targetClass, requestParameters, dataFetcher.getCacheInterval());
    }

    /**
     * Creates a object for data inquiry. Handles target class!
     *
     * @param dataFetcher        WebService which handles the object.
     * @param finishedListener   Listener to get the result of the async task
     * @param targetClass        Target class to map the http response. If you want to pass the
     *                           data back as-it-is set it to Null
     * @param requestParameters  Parameter which will be used by generateUrl
     * @param urlExtension       Extension of the url, will be rendered by generateUrl from the
     *                           webservice.
     * @param memoryCacheInterval validation time of the cache
     */
    public static DownloadParameters createDownloadParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, String> requestParameters, long memoryCacheInterval) {
        return createDownloadParams(dataFetcher, urlExtension, finishedListener, targetClass, requestParameters, memoryCacheInterval, null);
    }

    /**
     * Creates a object for data inquiry. Handles target class!
     *
     * @param dataFetcher        WebService which handles the object.
     * @param finishedListener   Listener to get the result of the async task
     * @param targetClass        Target class to map the http response. If you want to pass the
     *                           data back as-it-is set it to Null
     * @param requestParameters  Parameter which will be used by generateUrl
     * @param urlExtension       Extension of the url, will be rendered by generateUrl from the
     *                           webservice.
     * @param memoryCacheInterval interval in which the downloaded data is valid.
     * @param typeReference      Reference of a class, if it is needed to map HashMaps or lists
     *                           to objects.
     */
    public static DownloadParameters createDownloadParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, String> requestParameters, long memoryCacheInterval, TypeReference<? extends Object> typeReference) {
        // Builds a plain DownloadParameters, so the method stays GET.
        return fillDownloadParams(dataFetcher, finishedListener, targetClass, memoryCacheInterval,
                typeReference, urlExtension, requestParameters);
    }

    /**
     * Creates a object for data inquiry, handling lists as target
     *
     * @param finishedListener  Listener to get the result of the async task
     * @param requestParameters Parameter which will be used by generateUrl
     * @param urlExtension      Extension of the url, will be rendered by generateUrl from the
     *                          webservice. The cache interval is taken from the set
     *                          dataFetcher.
     * @param typeReference     Reference of a class, if it is needed to map HashMaps or lists
     *                          to objects.
     */
    public static DownloadParameters createDownloadParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Map<String, String> requestParameters, TypeReference<? extends Object> typeReference) {
        // A null target class means the typeReference, stored in the backing map, drives the
        // mapping.
        return createDownloadParams(dataFetcher, urlExtension, finishedListener, null, requestParameters, dataFetcher.getCacheInterval(), typeReference);
    }

    /**
     * Creates a object for data inquiry, handling lists as target
     *
     * @param finishedListener Listener to get the result of the async task
     * @param urlExtension     Extension of the url, will be rendered by generateUrl from the
     *                         webservice. The cache interval is taken from the set
     *                         dataFetcher.
     * @param typeReference    Reference of a class, if it is needed to map HashMaps or lists
     *                         to objects.
     */
    public static DownloadParameters createDownloadParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, TypeReference<? extends Object> typeReference) {
        return createDownloadParams(dataFetcher, urlExtension, finishedListener, null, null, dataFetcher.getCacheInterval(), typeReference);
    }

    /**
     * Creates a object for data inquiry, handling lists as target
     *
     * @param dataFetcher        WebService which handles the object.
     * @param finishedListener   Listener to get the result of the async task
     * @param urlExtension       Extension of the url, will be rendered by generateUrl from the
     *                           webservice.
     * @param cacheInterval       interval in which the downloaded data is valid.
     * @param typeReference      Reference of a class, if it is needed to map HashMaps or lists
     *                           to objects.
     */
    public static DownloadParameters createDownloadParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, TypeReference<? extends Object> typeReference, long cacheInterval) {
        return createDownloadParams(dataFetcher, urlExtension, finishedListener, null, null, cacheInterval, typeReference);
    }

    /**
     * Creates a object for data inquiry. Handles target class!
     */
    public static DownloadParameters createPostParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, long memoryCacheInterval) {
        return createPostParams(dataFetcher, urlExtension, finishedListener, targetClass, null, memoryCacheInterval);
    }

    /**
     * Creates a object for data inquiry. Handles target class!
     * The cache interval is taken from the set dataFetcher.
     *
     * @param multipartFormData data which will be transmitted by http-post
     * @see PostParameter
     */
    public static DownloadParameters createPostParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, ? extends Object> multipartFormData) {
        return createPostParams(dataFetcher, urlExtension, finishedListener, targetClass, multipartFormData, dataFetcher.getCacheInterval(), null);
    }

    /**
     * Creates a object for data inquiry. Handles target class!
     *
     * @param multipartFormData data which will be transmitted by http-post
     * @see PostParameter
     */
    public static DownloadParameters createPostParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, ? extends Object> multipartFormData, long cacheInterval, TypeReference<? extends Object> typeReference) {
        PostParameter postParameter = new PostParameter();
        // Passes null params so that the next lines fill both the form data and postParams from
        // multipartFormData.
        fillDownloadParams(finishedListener, targetClass, cacheInterval, typeReference, urlExtension, null, postParameter);
        // Merges the dataFetcher's standard parameters under the caller's values; on an equal key
        // the caller's value wins because it is put later.
        postParameter.setMultipartFormData(dataFetcher, multipartFormData);
        // Also copies the form data into postParams as strings, which
        // PostParameter.getUniqueIdentifier combines into the identifier.
        postParameter.setParams(multipartFormData);
        return postParameter;
    }

    /**
     * Creates a object for data inquiry. Handles target class!
     *
     * @param dataFetcher      WebService which handles the object.
     * @param finishedListener Listener to get the result of the async task
     * @param targetClass      Target class to map the http response. If you want to pass the
     *                         data back as-it-is set it to Null
     * @param multipartFormData  data which will be transmitted by http-post
     * @param urlExtension     Extension of the url, will be rendered by generateUrl from the
     *                         webservice.
     */
    public static DownloadParameters createPostParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, String> multipartFormData, long memoryCacheInterval) {
        return createPostParams(dataFetcher, urlExtension, finishedListener, targetClass, multipartFormData, memoryCacheInterval, null);
    }

    /**
     * Legacy Method
     */
    public static DownloadParameters createPostParms(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, long memoryCacheInterval) {
        // Same as createPostParams with no form data; kept under the misspelled name for existing
        // callers.
        return createPostParams(dataFetcher, urlExtension, finishedListener, targetClass, null, memoryCacheInterval);
    }

    /**
     * Creates a object for data inquiry. Handles target class!
     *
     * @param dataFetcher      WebService which handles the object.
     * @param finishedListener Listener to get the result of the async task
     * @param targetClass      Target class to map the http response. If you want to pass the
     *                         data back as-it-is set it to Null
     * @param urlExtension     Extension of the url, will be rendered by generateUrl from the
     *                         webservice.
     */
    public static PutParameter createPutParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, long memoryCacheInterval) {
        return createPutParams(dataFetcher, urlExtension, finishedListener, targetClass, null, memoryCacheInterval);
    }

    /**
     * Creates a object for data inquiry. Handles target class!
     *
     * @param dataFetcher      WebService which handles the object.
     * @param finishedListener Listener to get the result of the async task
     * @param targetClass      Target class to map the http response. If you want to pass the
     *                         data back as-it-is set it to Null
     * @param requestParameters  Parameter which will be used by generateUrl
     * @param urlExtension     Extension of the url, will be rendered by generateUrl from the
     *                         webservice.
     */
    @Deprecated
    public static PutParameter createPutParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, String> requestParameters, long memoryCacheInterval) {
        // The dataFetcher argument is ignored.
        return createPutParams(urlExtension, finishedListener, targetClass, requestParameters, memoryCacheInterval, null);
    }

    /**
     * Creates a object for data inquiry. Handles target class!
     *
     * @param finishedListener   Listener to get the result of the async task
     * @param targetClass        Target class to map the http response. If you want to pass the
     *                           data back as-it-is set it to Null
     * @param requestParameters  Parameter which will be used by generateUrl
     * @param urlExtension       Extension of the url, will be rendered by generateUrl from the
     *                           webservice.
     * @param memoryCacheInterval validation time of the cache
     */
    public static PutParameter createPutParams(String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, String> requestParameters, long memoryCacheInterval) {
        return createPutParams(urlExtension, finishedListener, targetClass, requestParameters, memoryCacheInterval, null);
    }

    /**
     * Creates a object for data inquiry. Handles target class!
     *
     * @param dataFetcher        WebService which handles the object.
     * @param finishedListener   Listener to get the result of the async task
     * @param targetClass        Target class to map the http response. If you want to pass the
     *                           data back as-it-is set it to Null
     * @param requestParameters  Parameter which will be used by generateUrl
     * @param urlExtension       Extension of the url, will be rendered by generateUrl from the
     *                           webservice.
     * @param memoryCacheInterval validation time of the cache
     * @param typeReference      Reference of a class, if it is needed to map HashMaps or lists
     *                           to objects.
     */
    @Deprecated
    public static PutParameter createPutParams(DataFetcher dataFetcher, String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, String> requestParameters, long memoryCacheInterval, TypeReference<? extends Object> typeReference) {
        return createPutParams(urlExtension, finishedListener, targetClass, requestParameters, memoryCacheInterval, typeReference);
    }

    /**
     * Creates a object for data inquiry. Handles target class!
     *
     * @param finishedListener   Listener to get the result of the async task
     * @param targetClass        Target class to map the http response. If you want to pass the
     *                           data back as-it-is set it to Null
     * @param requestParameters  Parameter which will be used by generateUrl
     * @param urlExtension       Extension of the url, will be rendered by generateUrl from the
     *                           webservice.
     * @param memoryCacheInterval validation time of the cache
     * @param typeReference      Reference of a class, if it is needed to map HashMaps or lists
     *                           to objects.
     */
    public static PutParameter createPutParams(String urlExtension, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, Map<String, String> requestParameters, long memoryCacheInterval, TypeReference<? extends Object> typeReference) {
        PutParameter putParameter = new PutParameter();
        fillDownloadParams(finishedListener, targetClass, memoryCacheInterval, typeReference, urlExtension, null, putParameter);
        putParameter.setParams(requestParameters);
        return putParameter;
    }

    /**
     * Only String elements become pairs. Other elements are skipped silently, and a list of
     * strings repeats its key once per element.
     */
    private static void addListParams(List<NameValuePair> postParams, Object key, Object object) {
        for (Object o : (List<Object>) object) {
            if (o instanceof String) {
                postParams.add(new BasicNameValuePair((String) key, (String) o));
            }
        }
    }

    /**
     * Pairs are added only for String keys whose value is a String or a List; anything else is
     * left out of the url-encoded form.
     */
    private static void addNameValuePairs(Map<String, Object> multipartFormData, List<NameValuePair> postParams, Object key) {
        if (key instanceof String) {
            Object value = multipartFormData.get(key);
            if (value instanceof String) {
                postParams.add(new BasicNameValuePair((String) key, (String) value));
            } else if (value instanceof List<?>) {
                DownloadParameters.addListParams(postParams, key, value);
            }
        }
    }

    protected static DownloadParameters fillDownloadParams(DataFetcher dataFetcher, FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, long memoryCacheInterval, TypeReference<? extends Object> typeReference,
                                                           String urlExtension, Map<String, String> requestParameters) {
        DownloadParameters downloadParameters = new DownloadParameters();
        return fillDownloadParams(finishedListener, targetClass, memoryCacheInterval, typeReference, urlExtension, requestParameters, downloadParameters);
    }

    /**
     * Shared by all factories. Memory Cache Interval is always stored in the backing map, and Type
     * reference only when one is given.
     */
    protected static DownloadParameters fillDownloadParams(FetchDataFinishedListener finishedListener, Class<? extends Object> targetClass, long memoryCacheInterval, TypeReference<? extends Object> typeReference,
                                                           String urlExtension, Map<String, String> requestParameters, DownloadParameters downloadParameters) {
        downloadParameters.setUrl(urlExtension);
        downloadParameters.setFinishedListener(finishedListener);
        downloadParameters.addParameter("Memory Cache Interval", Long.valueOf(memoryCacheInterval));
        downloadParameters.setTargetClass(targetClass);
        downloadParameters.setParams(requestParameters);
        if (typeReference != null) {
            downloadParameters.addParameter("Type reference", typeReference);
        }
        return downloadParameters;
    }

    public DownloadParameters() {
    }

    /**
     * Copy constructor. Headers, parsers and the backing map get new maps but share their values.
     * params, jsonBody, httpMethodName and ignoreUniqueIdentUrlParams are not copied, so they keep
     * their defaults.
     */
    public DownloadParameters(DownloadParameters template) {
        this();
        context = template.context;
        errorTargetClass = template.errorTargetClass;
        fileCache = template.fileCache;
        finishedListener = template.finishedListener;
        generated = template.generated;
        headers = new HashMap<String, String>();
        if (template.headers != null)
            headers.putAll(template.headers);
        httpMethod = template.httpMethod;
        originalUrl = template.originalUrl;
        parserMap = new HashMap<String, KwDataParser>();
        if (template.parserMap != null)
            parserMap.putAll(template.parserMap);
        targetClass = template.targetClass;
        targetUrl = template.targetUrl;
        backingMap.putAll(template.backingMap);
    }

    /**
     * Adds items in the defined string map to the headers of these download parameters.
     *
     * @param inHeaders
     *     headers map to set
     */
    public void addHeaders(Map<String, String> inHeaders) {
        // A null or empty input still leaves headers non-null.
        if (headers == null)
            headers = new HashMap<String, String>();
        if (inHeaders != null && !inHeaders.isEmpty())
            headers.putAll(inHeaders);
    }

    /**
     * Adds objects to the internal map
     */
    public void addParameter(String key, Object parameter) {
        backingMap.put(key, parameter);
    }

    public void addParsers(LinkedHashMap<String, KwDataParser> parsers) {
        if (parsers != null && !parsers.isEmpty()) {
            if (parserMap == null) {
                parserMap = new HashMap<String, KwDataParser>();
            }
            for (String mimetype : parsers.keySet()) {
                if (!parserMap.containsKey(mimetype)) {
                    parserMap.put(mimetype, parsers.get(mimetype));
                }
            }
        }
    }

    /**
     * Chooses the body type. Without a progress listener and with only String and List values, a
     * UTF-8 url-encoded form is used. Otherwise a multipart entity is built.
     * multipartFormData must not be null.
     */
    public HttpEntity createPostEntity(AbortDownloadListener abort, HttpUriRequest request) {
        HttpEntity reqEntity = null;
        KwMultiPartEntity.ProgressListener progressListener = getProgressListener();
        Map<String, Object> multipartFormData = getMultiPartFormData();
        if (progressListener == null) {
            boolean isNameValuePair = true;
            boolean containsList = false;
            Iterator<?> iterator = multipartFormData.values().iterator();
            // Stops at the first value that is neither a String nor a List
            while (iterator.hasNext()) {
                Object object = iterator.next();
                if (!(object instanceof String)) {
                    isNameValuePair = false;
                    if (object instanceof List<?>) {
                        containsList = true;
                        continue;
                    }
                    containsList = false;
                    break;
                }
            }
            // When url encoding fails, reqEntity stays null and the code falls through to
            // multipart.
            if (isNameValuePair || containsList) {
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                iterator = multipartFormData.keySet().iterator();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    addNameValuePairs(multipartFormData, postParams, key);
                }
                try {
                    reqEntity = new UrlEncodedFormEntity(postParams, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    DebugingUtils.e(HttpClientDownloader.class.getSimpleName(), "Unsupported encoding");
                }
            }
        }
        if (reqEntity == null) {
            reqEntity = getKwMultiPartEntity(multipartFormData, progressListener, abort, request);
        }
        return reqEntity;
    }

    /**
     * Generates from the unmodified url a new one. If this method has been
     * called before, this method won't do anything.
     */
    public void generateUrl(DataFetcher dataFetcher) {
        // generated is set even on the first call, so a second call with another dataFetcher
        // changes nothing.
        if (!generated) {
            targetUrl = dataFetcher.generateUrl(targetUrl, params);
        }
        generated = true;
    }

    public Context getContext() {
        return context;
    }

    public Class<? extends Object> getErrorClass() {
        return errorTargetClass;
    }

    public FileCache getFileCache() {
        return fileCache;
    }

    public FetchDataFinishedListener getFinishedListener() {
        return finishedListener;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * Returns the http method of this parameters.
     *
     * @return Returns the http method. Defaults here to GET
     */
    public String getHttpMethod() {
        return httpMethod;
    }

    /**
     * Name of the HTTP method. For example: GET, POST, PUT, DELETE,...
     */
    public String getHttpMethodName() {
        return httpMethodName;
    }

    /**
     * Returns the multipart form data stored in the parameters.
     *
     * @return Returns the form data, or {@code null} if none is set.
     */
    public Map<String, Object> getMultiPartFormData() {
        // Because of type erasure, this cast cannot fail on a wrong map type; it fails only when
        // the stored value is not a Map at all. A wrong map type surfaces later as a
        // ClassCastException where the values are used.
        Object object = getParameter(DownloadParameters.MULTI_PART_FORM_DATA_KEY);
        Map<String, Object> multiPartFormData = null;
        try {
            multiPartFormData = (Map<String, Object>) object;
        } catch (ClassCastException e) {
            DebugingUtils.e(HttpClientDownloader.class.getSimpleName(), "Can not get multi part form data.");
        }
        return multiPartFormData;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    /**
     * Gives the handle of the added download parameter.
     */
    public Object getParameter(String parameterIdentifier) {
        return backingMap.get(parameterIdentifier);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public HashMap<String, KwDataParser> getParserMap() {
        return parserMap;
    }

    public KwMultiPartEntity.ProgressListener getProgressListener() {
        Object tmp = getParameter(PROGRESS_LISTENER_KEY);
        final KwMultiPartEntity.ProgressListener progressListener;
        if (tmp != null && tmp instanceof KwMultiPartEntity.ProgressListener) {
            progressListener = (KwMultiPartEntity.ProgressListener) tmp;
        } else
            progressListener = null;
        return progressListener;
    }

    /**
     * Gets the request.
     *
     * @return
     *     A HttpGet for GET, otherwise a HttpPost
     */
    public HttpUriRequest getRequest() {
        // Every method other than GET, DELETE and PUT included, becomes a POST here.
        return httpMethodName.equals("GET") ? new HttpGet(URI.create(targetUrl)) : new HttpPost(URI.create(targetUrl));
    }

    /**
     * Get the parameters to add to the request.
     *
     * @return
     *     The parameters as a {@link Map}, or an empty {@link Map} if there are no parameters.
     */
    public Map<String, String> getRequestParams() {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        return params;
    }

    public Class<? extends Object> getTargetClass() {
        return targetClass;
    }

    /**
     * Returns an unique url identifier. It is the same as from the filename utils,
     * but it checks if the params "{@code ignoreUniqueIdentUrlParams}" are true.
     * if this params are set to true the method returns the same identifier, like from
     * {@link DownloadParameters#getUniqueIdentifierIgnoreQueryParams()}
     */
    public String getUniqueIdentifier() {
        return ignoreUniqueIdentUrlParams ? getUniqueIdentifierIgnoreQueryParams() : FilenameUtils.getUniqueUrlIdentifier(targetUrl);
    }

    /**
     * Returns an unique url identifier. Cuts the query params and
     * calculates with the substring the identifier.
     */
    public String getUniqueIdentifierIgnoreQueryParams() {
        String identifier = targetUrl;
        int index = identifier.indexOf("?");
        String hash = null;
        if (index == -1) {
            hash = FilenameUtils.getUniqueUrlIdentifier(targetUrl);
        } else {
            identifier = identifier.substring(0, index);
            hash = FilenameUtils.getUniqueUrlIdentifier(identifier);
        }
        return hash;
    }

    public String getUrl() {
        return targetUrl;
    }

    public boolean isIgnoreUniqueIdentUrlParams() {
        return ignoreUniqueIdentUrlParams;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setErrorClass(Class<? extends Object> errorTargetClass) {
        this.errorTargetClass = errorTargetClass;
    }

    public void setFileCache(FileCache cache) {
        fileCache = cache;
    }

    /**
     * Listener to deliver the download result.
     */
    public void setFinishedListener(FetchDataFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    /**
     * Ignore or not the url params for creation of the unique identifier (this
     * is for database entry). So e.g. "http://www.google.de?param1=value1" is
     * also written in the database as "http://www.google.de".
     */
    public void setIgnoreUniqueIdentUrlParams(boolean ignoreUniqueIdentUrlParams) {
        this.ignoreUniqueIdentUrlParams = ignoreUniqueIdentUrlParams;
    }

    /**
     * Merges into any existing form data. The dataFetcher's standard parameters are added only
     * when no map exists yet, so they come in once and later calls can override them.
     */
    public void setMultipartFormData(DataFetcher dataFetcher, Map<? extends String, ? extends Object> multipartFormData) {
        Object data = backingMap.get(DownloadParameters.MULTI_PART_FORM_DATA_KEY);
        Map<String, Object> mapData = null;
        if (data != null) {
            mapData = (Map<String, Object>) data;
        } else {
            mapData = new HashMap<String, Object>();
            Map<String, String> standardParameter = null;
            if (dataFetcher != null) {
                standardParameter = dataFetcher.getStdParams();
            }
            if (standardParameter != null && !standardParameter.isEmpty()) {
                mapData.putAll(standardParameter);
            }
        }
        if (multipartFormData != null) {
            mapData.putAll(multipartFormData);
        }
        backingMap.put(DownloadParameters.MULTI_PART_FORM_DATA_KEY, mapData);
    }

    public void setJSONBody(String body) {
        // Must be called after the method is fixed, meaning on a PostParameter or a subclass that
        // sets PUT. Otherwise it throws.
        if (HttpPost.METHOD_NAME.equals(getHttpMethodName()) || HttpPut.METHOD_NAME.equals(getHttpMethodName())) {
            jsonBody = body;
        } else {
            throw new UnsupportedOperationException("this HttpMethod - " + getHttpMethod() + " - is not supported. Only HttpPost and HttpPut can use a JSON body");
        }
    }

    public String getJSONBody() {
        return jsonBody;
    }

    /**
     * null is stored as an empty map, so callers of getParams never see null after this runs.
     */
    public void setParams(Map<String, String> params) {
        if (params == null) {
            this.params = new HashMap<String, String>();
        } else {
            this.params = params;
        }
    }

    /**
     * Define the target class for this call. Can be null.
     */
    public void setTargetClass(Class<? extends Object> targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * Sets the url to be called. Sets also the original url. If you want change
     * the parameter of this url, take only {@link DownloadParameters#generateUrl(DataFetcher)} !
     */
    public void setUrl(String url) {
        // Resets targetUrl but not generated, so after generateUrl has run, a new url is not
        // passed through the fetcher.
        originalUrl = url;
        targetUrl = url;
    }

    /**
     * Converts a HashMap with elements of mixed types into an HttpEntity suitable for a post request.
     */
    private KwMultiPartEntity getKwMultiPartEntity(Map<String, Object> multipartFormData, KwMultiPartEntity.ProgressListener progressListener, AbortDownloadListener abort, HttpUriRequest request) {
        // Each part is added in its own try, so one failing part is logged and skipped and the
        // rest are still sent. null values are skipped without a log.
        KwMultiPartEntity reqEntity = new KwMultiPartEntity(HttpMultipartMode.STRICT, progressListener);
        Set<String> keySet = multipartFormData.keySet();
        for (String key : keySet) {
            Object data = multipartFormData.get(key);
            try {
                if (data instanceof String) {
                    reqEntity.addPart(key, new StringBody(data.toString()));
                } else if (data instanceof File) {
                    File file = (File) data;
                    reqEntity.addPart(key, new FileBody(file));
                } else if (data instanceof Uri) {
                    InputStreamBody streamPart = setStreamData(data);
                    if (streamPart != null) {
                        reqEntity.addPart(key, streamPart);
                    }
                } else if (data != null) {
                    DebugingUtils.log("Downloading: ", "Can not send object '" + data.getClass().getSimpleName() + "' with multipart. Only types 'String', 'File' and 'Stream' are possible");
                }
            } catch (Exception ex) {
                DebugingUtils.log("Downloading: ", ex.getMessage(), ex);
            }
        }
        reqEntity.setAbortListener(abort);
        reqEntity.setRequest(request);
        return reqEntity;
    }

    private InputStreamBody setStreamData(Object data) throws FileNotFoundException {
        InputStreamBody inputStreamBody;
        Uri imageUri = (Uri) data;
        // A null context throws a NullPointerException here. It is not a FileNotFoundException, so
        // it is caught only by the caller's generic catch.
        InputStream imageInputStream = getContext().getContentResolver().openInputStream(imageUri);
        if (imageInputStream != null) {
            InputStream is = new BufferedInputStream(imageInputStream);
            String lastPathSegment = imageUri.getLastPathSegment();
            if (lastPathSegment == null) {
                // A Uri without path segments gets the fallback filename "image".
                lastPathSegment = "image";
            }
            inputStreamBody = new InputStreamBody(is, lastPathSegment);
        } else {
            inputStreamBody = null;
        }
        return inputStreamBody;
    }
}
