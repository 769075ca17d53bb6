/*
 * Builds DataFetcher instances with a fixed setup: the application context and base URL from the
 * constructor, a memory cache and a file cache, parsers keyed by extension and content type, two
 * downloader builders, and ApiAnswer as the error class. The api identifier and logging flag are
 * read only inside createFetcher, so they must be set before that call to affect the next fetcher.
 */
package net.selsavik.android.lib.datadownloading;

import android.content.Context;

import com.selsavik.androidstdlib.utils.StringUtils;

import net.selsavik.android.lib.datadownloading.cache.DataCache;
import net.selsavik.android.lib.datadownloading.cache.FileCache;
import net.selsavik.android.lib.datadownloading.downloader.HttpClientDownloader;
import net.selsavik.android.lib.datadownloading.downloader.UrlConnectionDownloader;
import net.selsavik.android.lib.datadownloading.model.ApiAnswer;
import net.selsavik.android.lib.datadownloading.parser.ImageParser;
import net.selsavik.android.lib.datadownloading.parser.JacksonParser;
import net.selsavik.android.lib.datadownloading.parser.SimpleXmlParser;

public class DefaultDataFetcherFactory implements DataFetcherFactory {

    public static final String CONTENT_TYPE_CXML = "application/cxml";

    private String apiIdentifier;
    private Context context;
    private String baseUrl;

    private boolean logging;

    /**
     * Keeps the application context rather than the one passed in; a null context fails here with
     * a NullPointerException.
     */
    public DefaultDataFetcherFactory(Context context, String baseUrl) {
        this.context = context.getApplicationContext();
        this.baseUrl = baseUrl;
    }

    @Override
    public DataFetcher createFetcher() {
        DataFetcher dataFetcher = new DataFetcher();
        // setContext also registers a connectivity receiver on each new fetcher, which stays
        // registered until that fetcher's shutDown is called.
        dataFetcher.setContext(context);
        dataFetcher.setBaseUrl(baseUrl);

        // Caches are asked in the order they are added, so the memory cache is checked before the
        // file cache.
        dataFetcher.addCache(new DataCache());
        // The file cache limit is 20 * 1024 * 1024 = 20,971,520 bytes (20 MiB).
        dataFetcher.addCache(new FileCache(context, FileCache.TWENTY_MEG_FILE_CACHE, true));
        // Keys mix file extensions and content-type strings; one parser instance is registered
        // under each spelling it serves.
        dataFetcher.addParser(".json", new JacksonParser());

        SimpleXmlParser simpleXmlParser = new SimpleXmlParser();

        dataFetcher.addParser(CONTENT_TYPE_CXML, simpleXmlParser);
        dataFetcher.addParser("text/cxml", simpleXmlParser);
        dataFetcher.addParser(".cxml", simpleXmlParser);
        dataFetcher.addParser("text/cxml; charset=utf-8", simpleXmlParser);
        dataFetcher.addParser(".xml", simpleXmlParser);

        ImageParser imageParser = new ImageParser();
        dataFetcher.addParser(".png", imageParser);
        dataFetcher.addParser(".jpg", imageParser);
        dataFetcher.addParser(".jpeg", imageParser);
        dataFetcher.addParser("image/png", imageParser);
        dataFetcher.addParser("image/jpg", imageParser);
        dataFetcher.addParser("image/jpeg", imageParser);

        dataFetcher.addDataDownloader(new HttpClientDownloader.Builder());
        dataFetcher.addDataDownloader(new UrlConnectionDownloader.Builder());
        dataFetcher.setLogging(logging);

        // An empty or null identifier is skipped, leaving the fetcher's apiIdentifier null.
        if (StringUtils.isNotEmpty(apiIdentifier)) {
            dataFetcher.setApiIdentifier(apiIdentifier);
        }
        dataFetcher.setErrorClass(ApiAnswer.class);
        return dataFetcher;
    }

    public void setApiIdentifier(String apiIdentifier) {
        this.apiIdentifier = apiIdentifier;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

}
