package de.brareza.app.utilities.network;

import android.content.Context;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.ResponseHandler;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.conn.ClientConnectionManager;
import ch.boye.httpclientandroidlib.conn.params.ConnManagerParams;
import ch.boye.httpclientandroidlib.conn.params.ConnPerRoute;
import ch.boye.httpclientandroidlib.conn.routing.HttpRoute;
import ch.boye.httpclientandroidlib.conn.scheme.PlainSocketFactory;
import ch.boye.httpclientandroidlib.conn.scheme.Scheme;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.conn.ssl.SSLSocketFactory;
import ch.boye.httpclientandroidlib.impl.client.AbstractHttpClient;
import ch.boye.httpclientandroidlib.impl.client.BasicResponseHandler;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpRequestRetryHandler;
import ch.boye.httpclientandroidlib.impl.conn.tsccm.ThreadSafeClientConnManager;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;
import ch.boye.httpclientandroidlib.protocol.HttpContext;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import de.brareza.app.R;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.models.login.UserInfo;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.log.L;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds one shared HttpClient for the whole app; every request method goes through getClient(), so
 * settings changed on it (retry handler, cookie policy) affect all callers.
 */
public class RequestManager {

    /** Log tag */
    private static final String TAG = RequestManager.class.getSimpleName();

    /** Retry condition */
    public static final boolean RETRY_MODE = true;

    /** Max. retry */
    public static final int RETRY_MAX = 3;

    /** Max. Connection timeout */
    public static final int CONN_TIMEOUT = 5000;

    /** Max. routes */
    public static final int MAX_ROUTES = 10;

    /** Lock */
    private static final Object lock = new Object();

    /**
     * Singleton instance
     */
    private static RequestManager instance = null;

    /**
     * HttpClient
     */
    private static HttpClient client = null;

    /** Default retry handler */
    private static DefaultHttpRequestRetryHandler
        defaultHttpRequestRetryHandler = new DefaultHttpRequestRetryHandler(
            RETRY_MAX,
            RETRY_MODE
    ){
        // Delegates to handleRetryRequest, whose own limit of 3 decides, not the RETRY_MAX passed
        // to the constructor.
        @Override
        public boolean retryRequest(IOException exception,
                                    int executionCount, HttpContext context) {
            return handleRetryRequest(exception, executionCount, context);
        }
    };

    /** Http Request NoRetry */
    private static DefaultHttpRequestRetryHandler httpRequestNoRetryHandler =
        new DefaultHttpRequestRetryHandler(1, false) {
            // Despite the name, this still delegates to handleRetryRequest, so an IOException is
            // retried until executionCount reaches 3, the same as the default handler.
            @Override
            public boolean retryRequest(IOException exception,
                                        int executionCount,
                                        HttpContext context) {
                return handleRetryRequest(exception, executionCount, context);
            }
        };

    /**
     * Returns the instance of RequestManager.
     *
     * @return The instance of RequestManager
     */
    public static RequestManager getInstance(){
        AppLog.d(TAG, "getInstance");
        // Double-checked lock: the client is configured before the instance is published, so a
        // caller that sees a non-null instance also gets a configured client.
        if(instance == null){
            synchronized(lock){
                if(instance == null){
                    configureHttpClient();
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /** Set up Auto Retry connection */
    public static void setUpRetryConnection(AbstractHttpClient client) {

        client.setHttpRequestRetryHandler(defaultHttpRequestRetryHandler);

    }

    /**
     * Handles <code>HttpRequest</code> retry requests.
     *
     * @param exception
     *            The <code>Exception</code> related to the retry request.
     * @param executionCount
     *            The number of tries to execute the request again.
     * @param context
     *            The <code>HttpContext</code> for the more details about the
     *            retry request.
     */
    protected static boolean handleRetryRequest(IOException exception,
                                                int executionCount,
                                                HttpContext context) {
        // Retry cap used by both handlers; executionCount starts at 1, so attempts 1 and 2 may
        // retry and attempt 3 stops.
        final int requestMax = 3;
        L.d("Trying to connect... Attempt no. " + executionCount);
        if (executionCount >= requestMax) {
            L.d("Exceeded max number of tries to connect: " +
                executionCount);
            // Do not retry if over max retry count
            return false;
        }
        // The exception parameter is always an IOException, so this branch returns true for any
        // non-null exception and the request_sent check below is reached only when exception is
        // null.
        if (exception instanceof IOException) {
            L.d("IOException: " + exception.getMessage());
            return true;
        }
        // Context attribute set once the request has been fully sent.
        final String requested = "http.request_sent";
        // A missing attribute counts as not sent, so no retry is made.
        final boolean clientAborted =
            Boolean.TRUE.equals((Boolean) context.getAttribute(requested));
        if (!clientAborted) {
            L.d("Request success");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Configures the HttpClient.
     */
    private static void configureHttpClient() {
        AppLog.d(TAG, "configureHttpClient");
        // Guards against building a second client; getInstance calls this only inside the lock.
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            configureHttpProtocolParams(params);
            configureHttpConnectionParams(params);
            ClientConnectionManager cm = configureSchemeRegistry(params);
            client = new DefaultHttpClient(cm, params);
            // The cast holds because client was just created as a DefaultHttpClient.
            setUpRetryConnection((AbstractHttpClient) client);
            setUpCookiePolicy(client); // Ignore cookies
            AppLog.d(TAG, "Client params: " +
                client.getParams());
            AppLog.d(TAG, "Cookie policy: " +
                client.getParams().getParameter(
                "http.protocol.cookie-policy"));
        }
    }

    /**
     * Configures the HttpConnectionParams.
     *
     * @param params
     *            The params for the HttpClient.
     */
    private static void configureHttpConnectionParams(HttpParams params) {
        AppLog.d(TAG, "configureHttpConnectionParams");
        // Both the connect timeout and the socket read timeout are 5000 ms, so a stalled response
        // fails after 5 s of inactivity and then goes to the retry handler.
        HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, CONN_TIMEOUT);
    }

    /**
     * Configures the HttpProtocolParams.
     *
     * @param params
     *            The params for the HttpClient.
     */
    private static void configureHttpProtocolParams(HttpParams params) {
        AppLog.d(TAG, "configureHttpProtocolParams");
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // Default charset for bodies without an explicit one; login overrides this with UTF-8 for
        // its form entity.
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // With Expect: 100-continue the client waits for the server's go-ahead before sending a
        // POST body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        // Allows up to 10 pooled connections to any single host, independent of the route.
        ConnManagerParams.setMaxConnectionsPerRoute(
                params,
        new ConnPerRoute() {
            @Override
            public int getMaxForRoute(HttpRoute httpRoute) {
                // Maximum simultaneous connections of the same route
                return MAX_ROUTES;
            }
        });
    }

    /**
     * Configures the SchemeRegistry for the HttpClient.
     *
     * @param params
     *            The params for the HttpClient.
     * @return
     *        The <code>ClientConnectionManager</code> for the registry scheme.
     */
    private static ClientConnectionManager configureSchemeRegistry(
            HttpParams params) {
        AppLog.d(TAG, "configureSchemeRegistry");
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        registerHTTPScheme(schemeRegistry);
        registerHTTPSScheme(schemeRegistry);
        // Thread-safe manager needed because the single shared client can be used from several
        // threads at once.
        return new ThreadSafeClientConnManager(params, schemeRegistry);
    }

    /**
     * Configures the schema for SSL connections.
     *
     * @param schemeRegistry
     *            The scheme registry to configure for HTTPS.
     */
    private static void registerHTTPSScheme(SchemeRegistry schemeRegistry) {
        AppLog.d(TAG, "registerHTTPSScheme");
        schemeRegistry.register(new Scheme(Lotto24Constants.HTTPS_SCHEME,
                SSLSocketFactory.getSocketFactory(),
                Lotto24Constants.HTTPS_PORT));
    }

    /**
     * Configures the schema for regular connections.
     *
     * @param schemeRegistry
     *            The scheme registry to configure for HTTP.
     */
    private static void registerHTTPScheme(SchemeRegistry schemeRegistry) {
        AppLog.d(TAG, "registerHTTPScheme");
        schemeRegistry.register(new Scheme(Lotto24Constants.HTTP_SCHEME,
                PlainSocketFactory.getSocketFactory(),
                Lotto24Constants.HTTP_PORT));
    }

    /** Set up Cookie Policy */
    private static void setUpCookiePolicy(HttpClient client) {

        // With cookies ignored, the client keeps no session cookie; the login URL carries the
        // session id in its path instead.
        client.getParams().setParameter(
            "http.protocol.cookie-policy",
            "ignoreCookies"
        );

    }

    /**
     * The private constructor for singleton.
     */
    private RequestManager() {
        super();
    }

    /**
     * Executes the login request.
     *
     * @param loginData
     *            The data needed to perform the login request.
     * @return The response of the login request.
     * @throws IOException
     */
    public String executeLogin(String[] loginData) throws IOException {

        // Login credentials are form-encoded as UTF-8 rather than the ISO-8859-1 protocol default.
        final String charset = "UTF-8";

        ArrayList<NameValuePair> params = buildLoginParams(loginData);
        String loginUrl = buildLoginUrl();

        return postEncodedRequest(
            loginUrl,
            params,
            charset,
            new LoginResponseHandler()
        );

    }

    /**
     * Executes the update request type.
     *
     * @return The response of the update request.
     */
    public String executeRequest(LottoStorage.SimpleRESTRequestType requestType) {
        return executeRequest(requestType.getURL());
    }

    /** Executes ResultForDate request url */
    public String executeResultForDate(LottoStorage.SimpleRESTRequestType
                                           requestType,
                                       String[] args) throws IOException {

        // Expects at least three path segments in args; fewer throws
        // ArrayIndexOutOfBoundsException. Example: base URL "x" with args a, b, c gives "x/a/b/c".
        String customRequest = new StringBuilder(requestType.getURL())
            .append("/").append(args[0])
            .append("/").append(args[1])
            .append("/").append(args[2])
            .toString();

        L.d(customRequest);

        return getRequest(customRequest);
    }

    /** Executes version check */
    public String executeVersionCheckRequest(String customRequest) {

        return executeRequest(customRequest);
    }

    /** Fetches Basket Badge */
    public String fetchBasketBadge(String customRequest) throws IOException {
        return getRequest(
            customRequest,
            new BasketBadgeResponseHandler()
        );
    }

    /** Fetches the navigation menu */
    public String fetchNavigationMenu(Context context) {

        // Switch the shared client to the no-retry handler
        ((AbstractHttpClient) client).setHttpRequestRetryHandler(
                httpRequestNoRetryHandler);

        return executeRequest(context.getString(R.string.base_url_statics)
            + "/app_navi.xml");
    }

    /**
     * Gets the HttpClient.
     *
     * @return The HttpClient.
     */
    public synchronized HttpClient getClient() {
        return client;
    }

    /**
     * Gets a String response for the given URL using a HttpGet request.
     *
     * @param customRequest
     *            The url of the request.
     * @return
     *        The response of the HttpGet request for the given URL.
     * @throws IOException
     */
    public String getRequest(String customRequest) throws IOException {
        HttpGet getRequest = new HttpGet(customRequest);

        // A non-200 status is only logged; the body is still read and returned as if successful.
        HttpResponse httpResponse = getClient().execute(getRequest);
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        if(statusCode != HttpStatus.SC_OK) {
            L.d("Http Status: " + statusCode);
        }
        HttpEntity entity = httpResponse.getEntity();

        // A response with no entity makes this throw instead of returning null.
        String response = EntityUtils.toString(entity);

        // Releases the connection back to the pool; without it the 10 per-route connections can be
        // used up.
        EntityUtils.consume(entity);
        return response;
    }

    /**
     * Gets a <code>T</code> response for the given URL using a HttpGet request.
     *
     * @param customRequest
     *            The url of the request.
     * @param handler
     *            The ResponseHandler to handle the response of the request.
     * @param <T>
     *            The return type of the response.
     * @return The response of the HttpGet request for the given URL.
     * @throws IOException
     */
    public <T> T getRequest(String customRequest,
                            ResponseHandler<T> handler)
            throws IOException {
        HttpGet getRequest = new HttpGet(customRequest);
        HttpResponse httpResponse = getClient().execute(getRequest);
        // The response entity is released only if the handler consumes it.
        return handler.handleResponse(httpResponse);
    }

    /**
     * Executes HttpPost requests.
     *
     * The request can be encoded in a specific charset.
     *
     * @param customRequest
     *            The URL of the request.
     * @param data
     *            The data about the request to execute.
     * @param encoding
     *            The charset in which to encode the request.
     * @param handler
     *            The ResponseHandler to handle the response.
     * @param <T>
     *            The return type of the response.
     * @return The response of the request.
     * @throws IOException
     */
    public <T> T postEncodedRequest(String customRequest,
                                    ArrayList<NameValuePair> data,
                                    String encoding,
                                    ResponseHandler<T> handler) throws
            IOException {
        AppLog.d(TAG, "Object: postRequest encoded in " + encoding);
        HttpPost postRequest = new HttpPost(customRequest);
        HttpEntity entity;
        // Null encoding leaves the charset to UrlEncodedFormEntity's default.
        if(encoding == null) {
            entity = new UrlEncodedFormEntity(data);
        } else {
            entity = new UrlEncodedFormEntity(data, encoding);
        }
        postRequest.setEntity(entity);
        HttpResponse httpResponse = getClient().execute(postRequest);
        return handler.handleResponse(httpResponse);
    }

    /**
     * Executes a HttpPost request.
     *
     * The publicly available method for
     * postEncodedRequest({@link #postRequest(String,
     * ArrayList, ResponseHandler)}).
     *
     * @param customRequest
     *            The URL of the request to execute.
     * @param data
     *            The data about the request to execute.
     * @return The response of the request.
     * @throws IOException
     */
    public String postRequest(String customRequest,
                              ArrayList<NameValuePair> data)
            throws IOException {
        AppLog.d(TAG, "postRequest");
        return postRequest(customRequest, data, new BasicResponseHandler());
    }

    /**
     * Executes a HttpPost request.
     *
     * The publicly available method for
     * postEncodedRequest({@link #postRequest(String, ArrayList, ResponseHandler)}).
     *
     * @param customRequest
     *            The URL of the request to execute.
     * @param data
     *            The data about the request to execute.
     * @param handler
     *            The ResponseHandler to handle the response.
     * @param <T>
     *            The return type of the response.
     * @return The response of the request.
     * @throws IOException
     */
    public <T> T postRequest(String customRequest,
                             ArrayList<NameValuePair> data,
                             ResponseHandler<T> handler) throws IOException {
        return postEncodedRequest(customRequest, data, null, handler);
    }

    /**
     * Executes an HttpRequest.
     *
     * @param request
     *            The request to execute.
     * @param handler
     *            The <code>ResponseHandler</code> to handle the request.
     * @param <T>
     *            The return type of the response.
     * @return
     *        The response of the request handled by the
     *        specific <code>ResponseHandler</code>.
     * @throws IOException
     */
    public <T> T sendRequest(HttpRequestBase request,
                             ResponseHandler<T> handler) throws IOException {
        HttpResponse httpResponse = getClient().execute(request);
        return handler.handleResponse(httpResponse);
    }

    /**
     * Clone is not supported.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Cannot clone RequestManager");
    }

    /** Builds the Login Params */
    private ArrayList<NameValuePair> buildLoginParams(String[] loginData) {

        // loginData must hold the username at index 0 and the password at index 1.
        ArrayList<NameValuePair> params = new ArrayList<>(2);
        params.add(new Pair("j_username", loginData[0]));
        params.add(new Pair("j_password", loginData[1]));
        return params;
    }

    /** Builds the Login Url with temporary session */
    private String buildLoginUrl() {
        StringBuilder loginUrlBuilder =
            new StringBuilder(Lotto24Constants.getBaseUrl());
        loginUrlBuilder.append("/webshop/j_acegi_security_check");
        // A temporary session id is added as a path parameter before the query string, e.g.
        // ".../j_acegi_security_check;jsessionid=ID?spring-security-redirect=...".
        if(UserInfo.hasTemporarySession()) {
            loginUrlBuilder.append(";jsessionid=")
                .append(UserInfo.getTemporarySession());
        }
        loginUrlBuilder.append("?")
            .append("spring-security-redirect=/common/profile/overview.htm");
        String loginUrl = loginUrlBuilder.toString();
        AppLog.d(TAG, "Login url is: " + loginUrl);
        return loginUrl;
    }

    /** Executes a GET request, returning null on failure */
    private String executeRequest(String customRequest) {

        // Returns null on any IOException or RuntimeException, so callers must check for null.
        String result = null;
        try {

            result = getRequest(customRequest);

        } catch (IOException | RuntimeException e) {

            L.e("executeRequest Exception: " + Log
                .getStackTraceString(e));
        }

        return result;
    }
}
