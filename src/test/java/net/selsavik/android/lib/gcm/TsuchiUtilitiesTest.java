/*
 * Tests TsuchiUtilities' push registration calls against a MockWebServer that acts as the HTTP
 * proxy, since the library always calls the fixed tsuchi.example URL. setUp points the JVM proxy
 * properties at the server and makes AsyncTasks run where they are started, and tearDown clears
 * the properties. Each callback sets Calls.result to its own name, await pumps the main looper
 * until one has run, and take checks the next recorded request's method. Because requests pass
 * through a proxy, each recorded path is the full absolute URL.
 */
package net.selsavik.android.lib.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.net.ProxySelector;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.selsavik.android.lib.gcm.models.Consumer;
import net.selsavik.android.lib.gcm.tasks.GetConsumerCallback;
import net.selsavik.android.lib.gcm.tasks.SimpleTsuchiCallback;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The tsuchi server can't be had: the library's fixed http://tsuchi.example URL reaches a local
 * MockWebServer through the JVM's proxy settings (http.proxyHost/http.proxyPort).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = TsuchiUtilitiesTest.ShadowProxyAwareHttpClient.class)
public class TsuchiUtilitiesTest {

    /**
     * The served DefaultHttpClient plans its routes without the JVM's proxy settings; with this
     * shadow it takes them, as its SystemDefaultHttpClient does.
     */
    @Implements(AbstractHttpClient.class)
    public static class ShadowProxyAwareHttpClient {
        /**
         * Robolectric injects here the client instance this shadow stands in for.
         */
        @RealObject
        private AbstractHttpClient client;

        /**
         * Replaces the client's route planner with one that asks ProxySelector.getDefault for each
         * route. The default selector reads http.proxyHost and http.proxyPort, so requests go to
         * the mock server.
         */
        @Implementation
        protected HttpRoutePlanner createHttpRoutePlanner() {
            return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
        }
    }

    /**
     * One object serves both callback interfaces. result stays null until a callback runs, and the
     * last callback to run wins.
     */
    private static class Calls extends SimpleTsuchiCallback implements GetConsumerCallback {
        String result;
        Consumer consumer;

        @Override
        public void onRegister() {
            result = "register";
        }

        @Override
        public void onUpdate() {
            result = "update";
        }

        @Override
        public void onUnregister() {
            result = "unregister";
        }

        @Override
        public void onFailure() {
            result = "failure";
        }

        @Override
        public void onSuccess(Consumer consumer) {
            this.consumer = consumer;
            result = "consumer";
        }
    }

    /**
     * A proxied request names the absolute URL in its request line, so getPath returns this whole
     * string, not just /api/v1/consumer.json.
     */
    private static final String URL = "http://tsuchi.example/api/v1/consumer.json";

    private MockWebServer server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Set before any request, so every client built in the test routes through the server.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        context = RuntimeEnvironment.getApplication();
        // Each call runs to its end where it is started, so no call or retry outlives its test
        // and reaches a later test's server or goes out with the proxy settings cleared.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that later tests stop using a server that is about to shut down.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /**
     * Does not fail on timeout: result then stays null, and the caller's assertEquals reports it.
     */
    private static void await(Calls calls) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (calls.result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    private RecordedRequest take(String method) throws Exception {
        // Waits up to 10 seconds and returns null if nothing came, which the assertion turns into
        // a failure naming the method.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no " + method + " request came", request);
        assertEquals(method, request.getMethod());
        return request;
    }

    @Test
    public void registerPostsDeviceAsJson() throws Exception {
        // An empty 200 response is enough for a successful register.
        server.enqueue(new MockResponse());
        Calls calls = new Calls();

        TsuchiUtilities.register(context, "reg-1", "client-1", calls);
        await(calls);

        assertEquals("register", calls.result);
        RecordedRequest request = take("POST");
        assertEquals(URL, request.getPath());
        // The device goes out as a JSON object in the body. Registering with a callback, as here,
        // must send no custom_id field.
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("reg-1", body.getString("token"));
        assertEquals("client-1", body.getString("client"));
        assertEquals("android_gcm.", body.getString("platform"));
        assertEquals(TimeZone.getDefault().getID(), body.getString("timezone"));
        assertFalse(body.has("custom_id"));
    }

    @Test
    public void loadConsumerReadsItBack() throws Exception {
        // Channels are objects with a "channels" key for the name and an "on" flag. The test
        // expects their order and flags to carry over.
        server.enqueue(new MockResponse().setBody("{\"client\":\"client-1\",\"platform\":\"android_gcm.\",\"token\":\"reg-1\","
                + "\"consumer_id\":\"c-9\",\"channels\":[{\"channels\":\"jackpot\",\"on\":true},{\"channels\":\"news\",\"on\":false}]}"));
        Calls calls = new Calls();

        TsuchiUtilities.loadConsumer("reg-1", "client-1", calls);
        await(calls);

        // The token and client travel as query parameters of the GET.
        Uri sent = Uri.parse(take("GET").getPath());
        assertEquals("reg-1", sent.getQueryParameter("token"));
        assertEquals("client-1", sent.getQueryParameter("client"));
        assertEquals("consumer", calls.result);
        assertEquals("c-9", calls.consumer.getConsumerId());
        assertFalse(calls.consumer.usesCustomId());
        assertEquals("jackpot", calls.consumer.getChannels().get(0).getName());
        assertTrue(calls.consumer.getChannels().get(0).isEnabled());
        assertFalse(calls.consumer.getChannels().get(1).isEnabled());
    }

    @Test
    public void updateChannelsPutsValidJson() throws Exception {
        server.enqueue(new MockResponse());
        Calls calls = new Calls();

        // Only the added list is checked: its names are expected to be joined with ", " into one
        // string under channels.add.
        TsuchiUtilities.updateChannels(context, "reg-1", "client-1", Arrays.asList("jackpot", "news"), Arrays.asList("quiz"), calls);
        await(calls);

        assertEquals("update", calls.result);
        JSONObject channels = new JSONObject(take("PUT").getBody().readUtf8()).getJSONObject("channels");
        assertEquals("jackpot, news", channels.getString("add"));
    }

    @Test
    public void unregisterSendsItsParams() throws Exception {
        server.enqueue(new MockResponse());
        Calls calls = new Calls();

        TsuchiUtilities.unregister(context, "reg-1", "client-1", calls);
        await(calls);

        assertEquals("unregister", calls.result);
        Uri sent = Uri.parse(take("DELETE").getPath());
        assertEquals("reg-1", sent.getQueryParameter("token"));
        assertEquals("client-1", sent.getQueryParameter("client"));
    }

    @Test
    public void serverErrorsReportFailure() throws Exception {
        // Queued in call order: the 500 answers update and the 404 answers loadConsumer.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(404));
        Calls update = new Calls();
        Calls load = new Calls();

        TsuchiUtilities.update(context, "reg-1", "client-1", null, null, update);
        await(update);
        TsuchiUtilities.loadConsumer("reg-1", "client-1", load);
        await(load);

        assertEquals("failure", update.result);
        assertEquals("failure", load.result);
        assertNull(load.consumer);
    }

    @Test
    public void registerWithoutCallbackRetriesAfterFailure() throws Exception {
        // Two 503s, then a success. With no callback to wait for, the loop waits until the server
        // has seen three requests, that is, two retries.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse());

        TsuchiUtilities.register(context, "reg-1", "client-1", true);
        long end = System.currentTimeMillis() + 10000;
        while (server.getRequestCount() < 3 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }

        assertEquals(3, server.getRequestCount());
        // take returns the first of the three POSTs, so even the first attempt must carry
        // custom_id equal to getCustomId for this context.
        assertEquals(TsuchiUtilities.getCustomId(context), new JSONObject(take("POST").getBody().readUtf8()).getString("custom_id"));
    }

    @Test
    public void emptyRegistrationIdFailsWithoutRequest() throws Exception {
        Calls calls = new Calls();

        // No await: the failure is expected to be reported before register returns, with no
        // request made.
        TsuchiUtilities.register(context, "", "client-1", calls);

        assertEquals("failure", calls.result);
        assertEquals(0, server.getRequestCount());
    }
}
