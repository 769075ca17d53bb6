/*
 * Lazily created singleton that fetches the jackpot configuration and passes it to JackpotHunter.
 * The constructor builds a Retrofit client on OkHttp whose TLS trust comes only from a BKS
 * keystore bundled as an asset. A load runs the blocking request on an AsyncTask. On success, the
 * Lotto and EuroJackpot entries are set on the matching JackpotHunter jackpots before the callback
 * runs; on failure only the callback runs. The loading flag keeps a second request from starting
 * while one is in flight.
 */
package de.brareza.app.jackpot.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.squareup.okhttp.OkHttpClient;

import de.brareza.app.R;
import de.brareza.app.jackpot.JackpotHunter;
import de.brareza.app.jackpot.models.JackpotConfig;
import de.brareza.app.utilities.log.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

public class JackpotConfigurationLoader {

    private static final String TAG = JackpotConfigurationLoader.class.getSimpleName();
    /**
     * Created on the first getInstance call. The Context passed on later calls is ignored.
     */
    private static JackpotConfigurationLoader instance;
    private JackpotConfigService configService;

    public interface Callback<ResponseType> {
        public void onFailure();

        public void onSuccess(ResponseType response);
    }

    /**
     * True from the start of a request until onPostExecute. Any load call made during that time
     * returns at once, makes no request and never calls its callback.
     */
    private boolean loading = false;

    public static JackpotConfigurationLoader getInstance(Context context) {

        if (instance == null) {
            instance = new JackpotConfigurationLoader(context);
        }

        return instance;
    }

    private JackpotConfigurationLoader(Context context) {

        // The endpoint is read from a string resource, and the service appends
        // "/jackpot_config.json" to it.
        String baseUrl = context.getString(R.string.base_url_statics);

        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(baseUrl);
        builder.setClient(new OkClient(getHttpClient(context)));
        final RestAdapter restAdapter = builder.build();
        restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);

        this.configService = restAdapter.create(JackpotConfigService.class);
    }

    private static OkHttpClient getHttpClient(Context context) {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setSslSocketFactory(getSSLSocketFactory(context));

        return httpClient;
    }

    /**
     * Builds a TLS socket factory whose trust managers use only the certificates in the bundled
     * keystore. If any listed exception occurs, it is logged and null is returned.
     */
    private static SSLSocketFactory getSSLSocketFactory(Context context) {
        SSLContext sslContext = null;
        TrustManagerFactory tmf;
        SSLSocketFactory sf = null;

        try {
            KeyStore trusted = KeyStore.getInstance("BKS");
            initKeystore(context, trusted, "lottokupferwerk.bks");
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(trusted);

            sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is sent. A null SecureRandom leaves the
            // default source in place.
            sslContext.init(null, tmf.getTrustManagers(), null);

            sf = sslContext.getSocketFactory();
        } catch (IOException | CertificateException | KeyStoreException | NoSuchAlgorithmException | KeyManagementException e) {
            DebugingUtils.e(JackpotConfigurationLoader.class.getCanonicalName(), e.getMessage(), e);
        }

        return sf;
    }

    /**
     * Opens the named asset and loads it into the given keystore. The finally block closes the
     * stream even when load throws, and the exception still reaches the caller.
     */
    private static void initKeystore(Context context, KeyStore trusted, String assetName) throws IOException, NoSuchAlgorithmException, CertificateException {
        InputStream in = context.getAssets().open(assetName);
        try {
            trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
        } finally {
            in.close();
        }
    }

    /**
     * Starts a load only when JackpotHunter reports one is needed. The callbacks here only log the
     * outcome.
     */
    public void loadJackpotConfig() {
        if (JackpotHunter.getInstance().isLoadingNeccessary()) {
            loadJackpotConfig(new Callback<JackpotConfig>() {
                @Override
                public void onFailure() {
                    AppLog.d(TAG, "loading jackpotConfig.onFailure");
                }

                @Override
                public void onSuccess(JackpotConfig response) {
                    AppLog.d(TAG, "loading jackpotConfig.onSuccess");
                }
            });
        }
    }

    /**
     * The callback may be null, in which case the result is only applied to JackpotHunter.
     */
    public void loadJackpotConfig(final Callback<JackpotConfig> callback) {

        if (loading) return;
        loading = true;

        new AsyncTask<Void, Void, JackpotConfig>() {

            @Override
            protected JackpotConfig doInBackground(final Void... params) {
                JackpotConfig result;

                try {
                    // The Retrofit call blocks on this background thread. A network or conversion
                    // error throws RetrofitError, which becomes a null result and then onFailure.
                    result = configService.getJackpotConfig();
                } catch (RetrofitError e) {
                    AppLog.e(getClass().getSimpleName(), e.getMessage(), e);
                    result = null;
                }

                return result;
            }

            @Override
            protected void onPostExecute(final JackpotConfig response) {
                // Cleared on the main thread before any callback runs, so a callback can start a
                // new load.
                loading = false;

                if (response == null) {
                    if (callback != null) {
                        callback.onFailure();
                    }

                } else {

                    // Either lookup may return null when the configuration has no entry for that
                    // game, and null is then passed to setConfig.
                    JackpotHunter.getInstance().getJackpotForType(JackpotHunter.Type.Lotto6aus49).setConfig(response.getConfigForLotto());
                    JackpotHunter.getInstance().getJackpotForType(JackpotHunter.Type.EuroJackpot).setConfig(response.getConfigForEjp());

                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }
            }
        }.execute();
    }

}
