/*
 * Drives DataFetcher and the app's ImageCache under Robolectric against a MockWebServer that each
 * test starts afresh. Every fetch goes through fetch, which starts the request and then runs the
 * main looper until the Capture listener holds a CommunicationEvent. newFetcher gives each fetcher
 * the server's base URL. A second fetcher starts without the first one's memory cache but finds
 * what the file cache kept. The tests cover parsing into Item, headers, ETag revalidation, verbs
 * and bodies, error answers, retry, backoff, offline fallback and an unreachable server.
 */
package net.selsavik.android.lib.datadownloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import net.selsavik.android.lib.datadownloading.core.KwNetworkApp;
import net.selsavik.android.lib.datadownloading.imagedownloading.ImageCache;
import net.selsavik.android.lib.datadownloading.model.ApiAnswer;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.parser.DebuggableJacksonParser;
import net.selsavik.android.lib.datadownloading.utils.UrlUtils;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * TestApp is made the application so that RuntimeEnvironment.getApplication returns a
 * KwNetworkApp, which the image test casts the context to in order to reach the image cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataFetcherTest.TestApp.class)
public class DataFetcherTest {

    /** The library's application base, as an app using the image cache has it. */
    public static class TestApp extends KwNetworkApp {
        @Override
        protected DataFetcherFactory getDataFetcherFactory() {
            // The tests' fetchers don't come from here: newFetcher gives each one the mock
            // server's URL instead of this base.
            return new DefaultDataFetcherFactory(this, "http://localhost/");
        }
    }

    /**
     * The fetcher is expected to fill the public fields name and count from the JSON keys of the
     * same names.
     */
    public static class Item {
        public String name;
        public int count;
    }

    /**
     * Holds the event its fetch ends with. event stays null until the listener runs, and fetch
     * polls for that, so each fetch needs a new Capture.
     */
    private static class Capture implements FetchDataFinishedListener {
        CommunicationEvent event;

        @Override
        public void onFetchDataFinished(CommunicationEvent resultEvent) {
            event = resultEvent;
        }
    }

    private static final String ITEM = "{\"name\":\"Lotto\",\"count\":6}";

    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a fresh factory and fetcher on every call, based at the server's root URL, so the
     * path items.json goes out as GET /items.json, as the first test checks.
     */
    private DataFetcher newFetcher() {
        return new DefaultDataFetcherFactory(context, server.url("/").toString()).createFetcher();
    }

    private static CommunicationEvent fetch(DataFetcher fetcher, DownloadParameters params, Capture capture) throws Exception {
        fetcher.fetchData(params);
        // Waits at most 10 seconds. Each round runs the tasks due on the main looper, where the
        // listener call can be posted, then sleeps 5 ms so the download threads get time.
        long end = System.currentTimeMillis() + 10000;
        while (capture.event == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertNotNull("listener not called", capture.event);
        return capture.event;
    }

    private CommunicationEvent get(DataFetcher fetcher, String path) throws Exception {
        Capture capture = new Capture();
        return fetch(fetcher, DownloadParameters.createDownloadParams(fetcher, path, capture, Item.class, DataFetcher.SHORT), capture);
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    @Test
    public void fetchesJsonIntoModelWithResponseHeaders() throws Exception {
        server.enqueue(json(200, ITEM).setHeader("X-Draw", "Samstag"));

        CommunicationEvent event = get(newFetcher(), "items.json");

        assertTrue(CommunicationEvent.isUsable(event, Item.class));
        assertEquals("Lotto", ((Item) event.getResult()).name);
        assertEquals(6, ((Item) event.getResult()).count);
        assertEquals("Samstag", event.getResponseHeaders().get("X-Draw"));
        RecordedRequest request = server.takeRequest();
        assertEquals("GET /items.json HTTP/1.1", request.getRequestLine());
        assertNotNull(request.getHeader("Accept-Language"));
    }

    @Test
    public void secondFetcherRevalidatesCachedCopyByEtag() throws Exception {
        // The first response gives ETag "v1" and a body. The 304 answers the second fetch and has
        // no body, so the Item it yields can only come from the stored copy.
        server.enqueue(json(200, ITEM).setHeader("ETag", "\"v1\""));
        server.enqueue(new MockResponse().setResponseCode(304));
        get(newFetcher(), "items.json");

        // a new fetcher has an empty memory cache, so the file cache and the server decide
        CommunicationEvent event = get(newFetcher(), "items.json");

        server.takeRequest();
        assertEquals("\"v1\"", server.takeRequest().getHeader("If-None-Match"));
        assertEquals(304, event.getStatus());
        assertEquals("Lotto", ((Item) event.getResult()).name);
    }

    @Test
    public void postsJsonBodyAsUtf8() throws Exception {
        server.enqueue(json(200, ITEM));
        DataFetcher fetcher = newFetcher();
        Capture capture = new Capture();
        DownloadParameters params = DownloadParameters.createPostParams(fetcher, "orders.json", capture, Item.class, DataFetcher.FORCE_REFRESH);
        // The body holds non-ASCII letters and the euro sign. They only survive the round trip if
        // the fetcher encodes the body as UTF-8, the charset readUtf8 decodes with.
        params.setJSONBody("{\"name\":\"Jürgen €\"}");

        CommunicationEvent event = fetch(fetcher, params, capture);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("application/json", request.getHeader("Content-type"));
        assertEquals("{\"name\":\"Jürgen €\"}", request.getBody().readUtf8());
        assertEquals("Lotto", ((Item) event.getResult()).name);
    }

    @Test
    public void putAndDeleteSendTheirVerbs() throws Exception {
        server.enqueue(json(200, ITEM));
        server.enqueue(json(200, ITEM));
        DataFetcher fetcher = newFetcher();
        Capture put = new Capture();
        PutParameter putParams = DownloadParameters.createPutParams("items.json", put, Item.class, null, DataFetcher.FORCE_REFRESH);
        putParams.setJSONBody("{\"count\":7}");
        Capture delete = new Capture();
        // The map becomes the query string, so the DELETE goes to items.json?id=7.
        DeleteParameter deleteParams = DownloadParameters.createDeleteParams("items.json", delete, Item.class,
                Collections.singletonMap("id", "7"), DataFetcher.FORCE_REFRESH);

        fetch(fetcher, putParams, put);
        fetch(fetcher, deleteParams, delete);

        RecordedRequest putRequest = server.takeRequest();
        assertEquals("PUT /items.json HTTP/1.1", putRequest.getRequestLine());
        assertEquals("{\"count\":7}", putRequest.getBody().readUtf8());
        assertEquals("DELETE /items.json?id=7 HTTP/1.1", server.takeRequest().getRequestLine());
        assertTrue(CommunicationEvent.isUsable(delete.event, Item.class));
    }

    @Test
    public void fetchesImageIntoMemoryCacheEvenWithoutHandler() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));
        ImageCache imageCache = ((KwNetworkApp) context).getImageCache();
        String url = server.url("/logo.png").toString();
        // An array, so the anonymous handler can store the message. It stores a copy because the
        // looper recycles the original once handleMessage returns.
        final Message[] done = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = Message.obtain(msg);
            }
        };

        // Both calls for one URL are made before the looper runs. The test expects one server
        // request, one handler message with what 1, and the bitmap in the memory cache.
        imageCache.fetchImage(url, context, null);
        imageCache.fetchImage(url, context, handler);
        long end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }

        assertEquals(1, done[0].what);
        assertNotNull(imageCache.getImageFromCache(url));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void debuggableParserParsesUrlConnectionResults() throws Exception {
        server.enqueue(json(200, ITEM));
        DataFetcher fetcher = newFetcher();
        // Adds DebuggableJacksonParser under ".json". The test then expects an ordinary 200 result
        // parsed into Item from items.json.
        fetcher.addParser(".json", new DebuggableJacksonParser());

        CommunicationEvent event = get(fetcher, "items.json");

        assertEquals(200, event.getStatus());
        assertEquals("Lotto", ((Item) event.getResult()).name);
    }

    @Test
    public void queryParamIsAddedUnlessTheQueryHoldsIt() {
        // The path's query has userid but no id, so id=7 is appended after an &.
        assertEquals("http://h/a.json?userid=5&id=7",
                UrlUtils.generateUrl("http://h/", "a.json?userid=5", Collections.singletonMap("id", "7")));
        // The query already holds id=5, so the map's id=7 is left out and the path is kept as
        // given.
        assertEquals("http://h/a.json?id=5", UrlUtils.generateUrl("http://h/", "a.json?id=5", Collections.singletonMap("id", "7")));
    }

    @Test
    public void serverErrorParsesApiAnswerWithValidations() throws Exception {
        // An error body in the ApiAnswer shape. With status 500, the result is expected to be an
        // ApiAnswer rather than an Item, and isUsable to be false.
        server.enqueue(json(500, "{\"_id\":\"Api::Error\",\"title\":\"Fehler\",\"message\":\"Bitte später\","
                + "\"validations\":[{\"field\":\"email\",\"message\":\"ungültig\"}]}"));

        CommunicationEvent event = get(newFetcher(), "items.json");

        assertEquals(500, event.getStatus());
        assertFalse(CommunicationEvent.isUsable(event));
        assertEquals("Bitte später", ((ApiAnswer) event.getResult()).getMessage());
    }

    @Test
    public void refreshAfterCutOffDownloadShowsTheItem() throws Exception {
        // The first response drops the connection partway through its body, and the second is a
        // full copy. The first get's event is not checked, only that one arrives.
        server.enqueue(json(200, ITEM).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.enqueue(json(200, ITEM));
        DataFetcher fetcher = newFetcher();
        get(fetcher, "items.json");

        Capture capture = new Capture();
        CommunicationEvent event = fetch(fetcher, DownloadParameters.createDownloadParams(fetcher, "items.json", capture,
                Item.class, DataFetcher.FORCE_REFRESH), capture);

        assertEquals(200, event.getStatus());
        assertEquals("Lotto", ((Item) event.getResult()).name);
    }

    @Test
    public void failedFetchIsNotRepeatedWithinBackoff() throws Exception {
        // Only one response is queued. The second get for the same path must answer 404 without
        // reaching the server, as the request count of 1 shows.
        server.enqueue(new MockResponse().setResponseCode(404));
        DataFetcher fetcher = newFetcher();

        assertEquals(404, get(fetcher, "missing.json").getStatus());
        assertEquals(404, get(fetcher, "missing.json").getStatus());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void offlineServesExpiredCopyFromFileCache() throws Exception {
        // Expires lies in the past, so the stored copy is stale from the start.
        server.enqueue(json(200, ITEM).setHeader("Expires", "Thu, 01 Jan 2015 00:00:00 GMT"));
        get(newFetcher(), "items.json");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        DataFetcher fetcher = newFetcher();
        CommunicationEvent event = get(fetcher, "items.json");
        // With no listener and no network, this must send nothing; the request count below stays
        // at 1.
        fetcher.fetchDataIfOnWifi(DownloadParameters.createDownloadParams(fetcher, "other.json", null, Item.class, DataFetcher.SHORT));
        ShadowLooper.idleMainLooper();

        // The stale stored copy comes back with status 304 instead of an error.
        assertEquals(304, event.getStatus());
        assertEquals("Lotto", ((Item) event.getResult()).name);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void unreachableServerGivesClientError() throws Exception {
        DataFetcher fetcher = newFetcher();
        // Shutting down first makes the connection fail, so the event is a client-side error with
        // its cause kept and no result.
        server.shutdown();

        CommunicationEvent event = get(fetcher, "items.json");

        assertEquals(CommunicationEvent.CLIENT_ERROR, event.getStatus());
        assertNotNull(event.getErrorCause());
        assertNull(event.getResult());
    }
}
