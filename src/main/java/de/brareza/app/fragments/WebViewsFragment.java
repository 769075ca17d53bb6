/*
 * Shows a web page in a WebView, building its address from fragment arguments, a base URL, a
 * session id and a partner id, and reloading or logging in again when the fragment resumes.
 * onCreateView inflates the layout, wires the tracking opt-out switch and calls setUpWebView. That
 * method configures the view and installs a client that drives the loading overlay, analytics
 * events and network-error callbacks, then runs setUpUrl and loads the result. The url field is
 * shared: setUpUrl writes it, and the resume, reload, screen-matching and relogin-timer logic read
 * it, so setUpUrl must run before any of them. The isReloading flag, set when a REQUEST_RELOAD
 * result arrives, makes the next resume rebuild and reload the page, with quick-tip targets
 * redirected to the basket.
 */
package de.brareza.app.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.MainActivity;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.models.login.LoginManager;
import de.brareza.app.models.login.UserCredentials;
import de.brareza.app.models.login.UserInfo;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.security.KeyStoreHandlerException;
import de.brareza.app.tasks.LoginTask;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.uri.handlers.Lotto24UriHandler;
import de.brareza.app.utilities.ApptentiveAnalytics;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.ReloginUtils;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.log.L;
import de.brareza.app.views.Switch;

import java.lang.reflect.Constructor;

/**
 * Fragment that shows a Lotto24 web page in a WebView.
 */
public class WebViewsFragment extends Lotto24Fragment {
    /**
     * Request code for activities started for a result; when its result comes back,
     * onActivityResult marks the page for reload on the next resume.
     */
    public static final int REQUEST_RELOAD = 256;
    /**
     * Id under which this fragment's page loads are reported to the shared loadingObserver; it is
     * registered in onCreate and used by the web client's start, finish and error callbacks.
     */
    private static final int WEB_VIEW_LOADER = 1024;

    private static final String TAG = WebViewsFragment.class.getSimpleName();

    private WebView webView = null;
    /**
     * Full address built by setUpUrl; it stays null until setUpWebView has run, and urlBelongsTo
     * and shouldGoToHomeScreen call contains on it.
     */
    private String url = null;
    /**
     * Set by onActivityResult and cleared by handleReloadAfterResume; while true, getQueryPart
     * sends quick-tip targets to the basket instead.
     */
    private boolean isReloading = false;
    private MenuItem loadingMenuItem;
    private View overlay;
    private Switch optoutSwitch;
    private View trackingLayout;

    @SuppressWarnings("deprecation")
    public static String getDefaultUserAgentString(Context context) {
        String defaultUserAgent;
        if (Build.VERSION.SDK_INT >= 17) {
            defaultUserAgent = NewApiWrapper.getDefaultUserAgent(context);
        } else {
            try {
                Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                constructor.setAccessible(true);
                try {
                    WebSettings settings = constructor.newInstance(context, null);
                    defaultUserAgent = settings.getUserAgentString();
                } finally {
                    // Runs whether newInstance succeeds or throws, so the constructor's
                    // accessibility is restored either way.
                    constructor.setAccessible(false);
                }
            } catch (Exception e) {
                defaultUserAgent = new WebView(context).getSettings().getUserAgentString();
            }
        }
        return defaultUserAgent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked; resultCode and data are ignored, so any result,
        // including a cancel, marks the page for reload.
        if (requestCode == REQUEST_RELOAD) {
            this.isReloading = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader id is registered before any view exists, so page-load callbacks reported
        // later are counted by the observer.
        setUpLoadingObserver();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_home_screen, menu);
        loadingMenuItem = menu.findItem(R.id.action_loading);
        // The loading item starts hidden; handing it to loadingObserver lets the observer toggle
        // it as loads start and finish.
        loadingMenuItem.setVisible(false);

        loadingObserver.setMenuItem(loadingMenuItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.d(TAG, "onCreateView");

        ((LottoActivity) getActivity()).setRightMenuItemViewVisibility(false);

        final Lotto24Application app = (Lotto24Application) getActivity().getApplication();
        View v = inflater.inflate(R.layout.web_view_fragment, null, false);
        overlay = v.findViewById(R.id.basket_loading_overlay);
        this.trackingLayout = v.findViewById(R.id.trackingLayout);
        optoutSwitch = (Switch) v.findViewById(R.id.optout_switch);
        // The switch starts from the app's stored tracking flag; each toggle stores the new value
        // and resumes or pauses Adjust tracking to match.
        optoutSwitch.setChecked(app.isTrackingEnable());
        optoutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.setTrackingEnable(isChecked);

                if (isChecked) {
                    Adjust.onResume(getActivity());
                } else {
                    Adjust.onPause();
                }
            }
        });
        // Must come after the findViewById calls above, because setUpWebView runs setUpUrl, whose
        // getQueryPart shows or hides trackingLayout.
        setUpWebView(v);
        setUpLoadingObserverOverlay(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // A pending relogin takes priority over a pending reload. In that case the page
            // reloads only after login succeeds, and isReloading stays set, so getQueryPart still
            // sees it then.
            if (UserInfo.getInstance().getRelogin()
                    && LoginManager.hasUserCredentialsStored()) {
                handleReloginAfterResume();

            } else if (isReloading) {
                handleReloadAfterResume();
            }

        } catch (KeyStoreHandlerException e) {
            e.printStackTrace();
            AppLog.e("WebView", "KeyStoreHandlerException ex: " + e);
        }

        // Matched against the current url, so only played-ticket, ticket-detail and history pages
        // show the basket icon.
        if (urlBelongsTo(new Lotto24Screen[]{ Lotto24Screen.GESPIELTE_SCHEINE, Lotto24Screen.GESPIELTE_SCHEINE_DETAILS, Lotto24Screen.HISTORIE_SCHEINE })) {
            showBasketIcon();
        }

        // Runs on every resume, so the timer is restarted each time one of the listed screens
        // comes back to the foreground.
        updateReloginTimer();
    }

    /**
     * Shows the overlay and spins its progress image; paired with stopCircleAnimation, which the
     * web client calls on page finish and on error.
     */
    protected void startCircleAnimation(){
        this.overlay.setVisibility(View.VISIBLE);
        ImageView ki2game = (ImageView) this.overlay.findViewById(R.id.circle_progress_bar);

        Animation an = AnimationUtils.loadAnimation(Lotto24Application.getStaticApplicationContext(), R.anim.rotate_around_center_point);
        ki2game.startAnimation(an);
    }

    protected void stopCircleAnimation(){
        ImageView ki2game = (ImageView) this.overlay.findViewById(R.id.circle_progress_bar);
        ki2game.clearAnimation();
        this.overlay.setVisibility(View.GONE);
    }

    /**
     * Acts only when the raw target names the register, basket or quick-tip screen. The separator
     * is chosen from the builder, not from the target: "&" if it already holds "?", else "?".
     * Example: target "a?b=1" has already been copied as "...a;jsessionid=S?b=1", so
     * "&partnerId=P" follows.
     */
    private void addPartnerId(StringBuilder sb, String url) {
        if(urlLeadsToAnyOfScreens(url, new Lotto24Screen[]{Lotto24Screen.REGISTER, Lotto24Screen.BASKET, Lotto24Screen.QUICKTIPP})) {

            String questionmark = "?";
            String partnerId = "";
            if(sb.toString().contains("?")) {
                questionmark = "&";
            }
            partnerId = this.getActivity().getResources().getString(R.string.partner_id);
            sb.append(questionmark).append("partnerId=").append(partnerId);
        }

    }

    /**
     * Stored credential cookies take priority over a temporary session. The ";jsessionid=" path
     * parameter is appended even when the keystore fails or neither session exists.
     */
    private void addUserSessionIdToURL(StringBuilder sb) {
        String sessionid = "";
        try {
            UserCredentials userCredentials = LoginManager.getStoredCredentials();
            if (userCredentials.getCookies() != null && userCredentials.getCookies().length() > 0) {
                sessionid = userCredentials.getCookies();
                AppLog.d(TAG, "Using user session");

            } else if (UserInfo.hasTemporarySession()) {
                sessionid = UserInfo.getTemporarySession();
                AppLog.d(TAG, "Using temp session");
            }
        } catch (KeyStoreHandlerException e) {
            AppLog.e(TAG, "Error:", e);
        }

        sb.append(";jsessionid=").append(sessionid);
    }

    /**
     * Returns the path, possibly with its own query, that setUpUrl appends to the base URL. As a
     * side effect it shows trackingLayout for privacy pages and hides it otherwise, so
     * trackingLayout must already be bound.
     */
    private String getQueryPart() {
        String targetUrl = getArguments().getString("extra.url");
        boolean fromHomescreen = getArguments().getBoolean("from homescreen", false);
        boolean doRelogin = UserInfo.getInstance().getRelogin();

        // Stored credentials are checked only when the relogin flag is set; if the keystore
        // throws, doRelogin keeps the flag's true value.
        if(doRelogin) {
            try {
                doRelogin = UserInfo.getInstance().getRelogin() && LoginManager.hasUserCredentialsStored();
            } catch (KeyStoreHandlerException e) {
                e.printStackTrace();
            }
        }


        AppLog.d(TAG, "Target URL: " + targetUrl);
        AppLog.d(TAG, "isReloading: " + isReloading);
        AppLog.d(TAG, "getRelogin: " + doRelogin);
        AppLog.d(TAG, "fromHomescreen: " + fromHomescreen);

        if (targetUrl.contains("privacy.htm")) {
            trackingLayout.setVisibility(View.VISIBLE);
        } else {
            trackingLayout.setVisibility(View.GONE);
        }

        String queryPart;

        // Example: isReloading is true and the target contains the quick-tip name, so the basket
        // name is used instead. Opened from the home screen with only a relogin due, the target is
        // kept.
        if ((isReloading || (doRelogin && !fromHomescreen)) && targetUrl.contains(Lotto24Screen.QUICKTIPP.getName())) {
            AppLog.d(TAG, "webpage is reloading");

            queryPart = Lotto24Screen.BASKET.getName();

        } else {
            queryPart = getArguments().getString("extra.url");
        }

        AppLog.d(TAG, "Query part: " + queryPart);

        return queryPart;
    }

    /**
     * Rebuilds url, then loads it. The exception is a played-tickets page with no stored
     * credentials: there a not-logged-in dialog appears, and its OK opens the native home screen
     * through an OPEN_NATIVE_VIEW URI.
     */
    private void handleReloadAfterResume() {
        setUpUrl();

        if (shouldGoToHomeScreen()) {
            DialogUtils.displayLottoDialog(getActivity(), getString(R.string.not_loggedin_warning), new DialogUtils.OkClickListener() {
                @Override
                public void onOkClick() {
                    Lotto24UriBuilder lotto24UriBuilder = new Lotto24UriBuilder();
                    lotto24UriBuilder.setAction(Lotto24UriAction.OPEN_NATIVE_VIEW);
                    lotto24UriBuilder.addQueryParameter("name", Lotto24Screen.HOME.getName());
                    Lotto24UriHandler.getInstance().handleUri(lotto24UriBuilder.build(), (LottoActivity) getActivity(), null);
                }
            });
        } else {
            webView.loadUrl(url);
        }

        // Cleared only after setUpUrl, because getQueryPart reads the flag when choosing the
        // target.
        isReloading = false;
    }

    /**
     * Stops the current load and asks the activity to log in. On success, it rebuilds and loads
     * the url, then clears the relogin flag. onError delegates to onFail, whose dialog OK wipes
     * the stored login state and restarts MainActivity.
     */
    private void handleReloginAfterResume() {
        AppLog.d(TAG, "Need relogin!!!!");
        webView.stopLoading();
        ((LottoActivity) getActivity()).triggerLogin(new LoginTask.LoginTaskListener() {
            @Override
            public void onSuccess() {
                AppLog.d(TAG, "Relogin success! reloading url");
                setUpUrl();
                webView.loadUrl(url);
                // Cleared after the load is issued; until then getQueryPart still treats a relogin
                // as due.
                UserInfo.getInstance().setRelogin(false);
            }

            @Override
            public void onFail() {
                AppLog.d(TAG, "relogin failed");
                DialogUtils.displayLottoDialog(getActivity(), getString(R.string.relogin_failed), new DialogUtils.OkClickListener() {
                    @Override
                    public void onOkClick() {
                        AppLog.d(TAG, "relogin failed dialog dismissed");
                        Intent mainIntent = new Intent(Lotto24Application.getStaticApplicationContext(), MainActivity.class);
                        // CLEAR_TOP finishes activities above an existing MainActivity; NEW_TASK
                        // accompanies the intent built on the application context.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            // Overwrites stored credentials with all-null fields; a keystore
                            // failure here is ignored and the reset continues.
                            LoginManager.saveCredentials(new UserCredentials(null, null, null));
                        } catch (KeyStoreHandlerException ignore) {
                        }

                        UserInfo.getInstance().reset();
                        UserInfo.clearTemporarySession();

                        AppLog.d(TAG, "starting main activity after unsuccessful relogin");
                        startActivity(mainIntent);
                    }
                });
            }

            @Override
            public void onError(Throwable exception) {
                AppLog.e(TAG, "relogin had error: ", exception);
                onFail();
            }
        });
    }

    private void setUpLoadingObserver() {
        loadingObserver.addLoaderId(WEB_VIEW_LOADER);
    }

    private void setUpLoadingObserverOverlay(View v) {
        loadingObserver.setOverlayView(v.findViewById(R.id.fadeOverlay));
    }

    /**
     * The session id must sit between path and query. Example: target "a?b=1" becomes base +
     * "a;jsessionid=S?b=1". Without "?", the id follows the path, except when the target contains
     * the WIDERRUFSRECHT name. The partner id comes next, then any "params.url" text.
     */
    private void setUpUrl() {
        String queryPart = getQueryPart();
        String skipParams = getArguments().getString("params.url");
        StringBuilder redirectURL = new StringBuilder(Lotto24Constants.getBaseUrl());

        int qmIndex = queryPart.indexOf("?");
        if (qmIndex >= 0) {
            String queryPartWithoutGet = queryPart.substring(0, qmIndex);
            String getQueryString = queryPart.substring(qmIndex, queryPart.length());
            redirectURL.append(queryPartWithoutGet);
            addUserSessionIdToURL(redirectURL);
            redirectURL.append(getQueryString);
            addPartnerId(redirectURL, queryPart);
        }
        else {
            redirectURL.append(queryPart);
            if(!queryPart.contains(Lotto24Screen.WIDERRUFSRECHT.getName())) {
                addUserSessionIdToURL(redirectURL);
            }
            addPartnerId(redirectURL, queryPart);
        }

        if (skipParams != null) {
            // Appended verbatim with no separator added, after the partner id.
            redirectURL.append(skipParams);
        }

        url = redirectURL.toString();

        // the url carries the session id, so only the query part is logged
        AppLog.d(TAG, "Setting url for:" + queryPart);
    }

    private void setUpWebView(View rootView) {

        AppLog.d(TAG, "setUpWebView");
        webView = (WebView) rootView.findViewById(R.id.web_view);
        // Kept invisible until onPageFinished or onReceivedError makes it visible.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setLoadWithOverviewMode(true);
        setWidePort(webView);
        setZoomSupport(webView);
        // Replaces whatever user agent the settings held with the platform default from
        // getDefaultUserAgentString.
        webView.getSettings().setUserAgentString(getDefaultUserAgentString(getActivity()));
        webView.setWebViewClient(new Lotto24WebClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                stopCircleAnimation();
                webView.setVisibility(View.VISIBLE);

                // A late page finish may arrive after the activity is gone, so analytics and
                // surveys run only while it is attached and not finishing; loadingFinished is
                // reported regardless.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Substring matches on the finished URL pick the event. Basket pages, lotto
                    // results and Eurojackpot results each send their event and show that event's
                    // survey.
                    if (url.contains("webshop/basket/basket.")) {
                        ApptentiveAnalytics.send(getActivity(), ApptentiveAnalytics.Event.BASKET);
                        ApptentiveAnalytics.showSurvey(getActivity(), ApptentiveAnalytics.Event.BASKET);
                    } else if (url.contains("webshop/product/lottonormal/result")) {
                        ApptentiveAnalytics.send(getActivity(),
                                ApptentiveAnalytics.Event.LOTTO_6_OF_49_RESULTS);
                        ApptentiveAnalytics.showSurvey(
                                getActivity(), ApptentiveAnalytics.Event.LOTTO_6_OF_49_RESULTS);
                    } else if (url.contains("webshop/product/eurojackpot/result")) {
                        ApptentiveAnalytics.send(getActivity(),
                                ApptentiveAnalytics.Event.LOTTO_EUROJACKPOT_RESULTS);
                        ApptentiveAnalytics.showSurvey(
                                getActivity(), ApptentiveAnalytics.Event.LOTTO_EUROJACKPOT_RESULTS);
                    }
                }
                loadingObserver.loadingFinished(WEB_VIEW_LOADER);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Only quick-tip pages get the circle overlay, but every page start is reported to
                // the observer.
                if (url.contains(Lotto24Screen.QUICKTIPP.getName())) {
                    startCircleAnimation();
                }
                loadingObserver.loadingStarted(WEB_VIEW_LOADER, false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                L.e("RECEIVED WEBVIEW ERROR ### " + "DESC: " + description + " CODE: " + Integer.toString(errorCode) + " URL: " + failingUrl);

                stopCircleAnimation();
                webView.setVisibility(View.VISIBLE);

                // Unsupported-scheme errors leave the page as it is and report no finish. Any
                // other error blanks the page and passes 1 (top screen) or 2 (sub screen) to
                // nCallback. It then ends the load for the observer.
                switch (errorCode) {
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                    case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                        // do nothing
                        break;

                    default:
                        webView.loadData("", "text/html", "charset=UTF-8");

                        switch (getScreenMode()) {

                            case TOP_SCREEN:
                                nCallback.onNetworkStatusChanged(1);
                                break;
                            case SUB_SCREEN:
                                nCallback.onNetworkStatusChanged(2);
                                break;
                            default:
                        }
                        loadingObserver.loadingFinished(WEB_VIEW_LOADER);
                }
            }
        });

        webView.requestFocus(View.FOCUS_DOWN);
        // JavaScript is enabled before the first load below.
        webView.getSettings().setJavaScriptEnabled(true);

        // url must be set before loadUrl; this reads the fragment arguments and touches
        // trackingLayout.
        setUpUrl();

        webView.loadUrl(url);
    }

    private void setWidePort(WebView webview) {
        // Wide viewport is enabled only on API 11 and above.
        webview.getSettings().setUseWideViewPort(Utils.hasApiLevel(11));
    }

    private void setZoomSupport(WebView webview) {
        // Built-in zoom controls and zoom support are turned on only below API 13; from 13 on, the
        // defaults are kept.
        if (!Utils.hasApiLevel(13)) {
            L.d("Setting WebView Zoom support for API < 13.");
            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setSupportZoom(true);
        }
    }

    /**
     * True only when the current url is a played-tickets page and no credentials are stored; a
     * keystore failure counts as no credentials.
     */
    private boolean shouldGoToHomeScreen() {
        boolean hasUserCredentials = false;
        try {
            hasUserCredentials = LoginManager.hasUserCredentialsStored();
        } catch (KeyStoreHandlerException ignore) {
        }

        return url.contains(Lotto24Screen.GESPIELTE_SCHEINE.getName()) && !hasUserCredentials;
    }

    /**
     * Starts the relogin timer when the current url contains any of the account, payment, ticket
     * or quick-tip screen names listed.
     */
    private void updateReloginTimer() {
        if (urlBelongsTo(new Lotto24Screen[]{ Lotto24Screen.GESPIELTE_SCHEINE,
                Lotto24Screen.GESPIELTE_SCHEINE_DETAILS, Lotto24Screen.HISTORIE_SCHEINE,
                Lotto24Screen.CREDITCARD, Lotto24Screen.BANKDATA,
                Lotto24Screen.QUICKTIPP, Lotto24Screen.MEIN_SPIELKONTO,
                Lotto24Screen.PERSONLICHE_DATEN, Lotto24Screen.PAY_IN,
                Lotto24Screen.PAY_OUT, Lotto24Screen.ZAHLUNGSDATEN,
                Lotto24Screen.BENARICHTIGUNGEN, Lotto24Screen.ACTIVATION_CODE,
                Lotto24Screen.AVS_INFO,
                Lotto24Screen.POPUP_PRODUCT_TICKET_DETAILS})) {

            ReloginUtils.startReloginTimer(Lotto24Application.getStaticApplicationContext());
        }
    }

    /**
     * Checks screens in order against the url field and stops at the first whose name is a
     * substring, logging it; url must not be null.
     */
    private boolean urlBelongsTo(Lotto24Screen[] screens) {
        boolean belongsTo = false;
        for (Lotto24Screen screen : screens) {
            if(url.contains(screen.getName())) {
                belongsTo = true;
                AppLog.d(TAG, "Screen is: " + screen);
                break;
            }
        }
        return belongsTo;
    }

    /**
     * Same substring test as urlBelongsTo without logging, run on a given string; addPartnerId
     * passes the raw target rather than the built url.
     */
    private boolean urlLeadsToAnyOfScreens(String url, Lotto24Screen[] screens) {
        boolean leadsTo = false;
        for (Lotto24Screen screen : screens) {
            if(url.contains(screen.getName())) {
                leadsTo = true;
                break;
            }
        }
        return leadsTo;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static class NewApiWrapper {
        static String getDefaultUserAgent(Context context) {
            return WebSettings.getDefaultUserAgent(context);
        }
    }

}
