/*
 * Decides, for each link that a page in a fragment's WebView tries to open, whether the app acts
 * on it or the WebView loads it. shouldOverrideUrlLoading first asks WebLink.fromString to
 * classify the URL. A match runs that constant's handle, which starts mail, dial, sub-screen,
 * login or home activities or records analytics, and its return value tells the WebView whether to
 * stop. Unclassified URLs carrying the app's own prefix go to the shared Lotto24UriHandler, and
 * anything else loads normally. The fragment given to the constructor supplies the activity for
 * every action.
 */
package de.brareza.app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adjust.sdk.Adjust;

import de.brareza.app.Lotto24Application;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.activities.MainActivity;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.uri.handlers.Lotto24UriHandler;
import de.brareza.app.utilities.ApptentiveAnalytics;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.log.L;

import java.util.regex.Pattern;

public class Lotto24WebClient extends WebViewClient {
    private static final String TAG = Lotto24WebClient.class.getSimpleName();
    /**
     * Set once by the constructor; every handler reaches its activity through this fragment.
     */
    private Lotto24Fragment lottoFragment = null;

    public Lotto24WebClient(Lotto24Fragment lottoFragment) {
        this.lottoFragment = lottoFragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // true means the WebView does not load the URL. It starts true, so a classified link whose
        // fragment is absent or detached is dropped without any action rather than loaded.
        boolean urlOverriden = true;
        AppLog.d(TAG, "shouldOverrideUrlLoading: " + url);
        WebLink linkType = shouldHandleUrl(url);
        if (linkType != null) {
            AppLog.d(TAG, "Handing special case: " + linkType);
            if (lottoFragment != null && lottoFragment.isAdded()) {
                // Handlers that return false, such as the two analytics ones, let the WebView go
                // on loading the same URL.
                urlOverriden = linkType.handle(lottoFragment, url);
            } else {
                L.e(String.format("Fragment is currently not available. WebLink action for url: %s not taken.", url));
            }
        } else {
            // Only reached when no WebLink matched.
            urlOverriden = openAction(url);
        }
        return urlOverriden;
    }

    /**
     * True only inside the profile screen for a URL containing the native-view action for the
     * login/register screen. openAction then returns false, so the WebView loads that URL itself
     * instead of opening the native screen.
     */
    private boolean logoutIntercepted(String stringURL) {
        String logoutRedirect = Lotto24UriAction.OPEN_NATIVE_VIEW.getName() + "?name=" + Lotto24Screen.LOGIN_REGISTER.getName();
        return lottoFragment instanceof ProfileFragment && stringURL.contains(logoutRedirect);
    }

    /**
     * Returns true for any non-null URL with the app prefix, whether handleUri succeeded, threw,
     * or had no activity to use. It returns false for all other URLs and for the intercepted
     * logout, so only those reach the WebView.
     */
    private boolean openAction(String url) {
        boolean urlOverriden = false;
        LottoActivity lottoActivity = (LottoActivity) lottoFragment.getActivity();
        // The prefix test is case-sensitive and applies to the raw, undecoded URL.
        if (url != null && url.startsWith("de.brareza.app")) {
            try {
                if (logoutIntercepted(url)) {
                    L.d("Logout Intercepted.");
                    return urlOverriden;
                }
                if (lottoActivity != null) {
                    try {
                        Lotto24UriHandler.getInstance().handleUri(Uri.parse(url), lottoActivity, null);
                    } catch (IllegalArgumentException e) {
                        L.e("onLoadResource IllegalArgumentException: " + Log.getStackTraceString(e));
                    }
                } else {
                    L.e("Null LottoActivity");
                }
            } catch (UnsupportedOperationException ee) {}
            // Set after the try block, so exceptions caught above still leave the URL counted as
            // handled.
            urlOverriden = true;
        }
        return urlOverriden;
    }

    private  WebLink shouldHandleUrl(String url) {
        return WebLink.fromString(url);
    }

    /**
     * Each constant pairs a URL pattern with the action taken for it, and handle returns whether
     * the WebView should stop loading the URL. Constants built from getName values embed those
     * values verbatim in their regular expressions.
     */
    enum WebLink {
        MAILTO("mailto:") {
            @Override
            boolean handle(Lotto24Fragment lotto24Fragment, String url) {
                LottoActivity lottoActivity = (LottoActivity) lotto24Fragment.getActivity();
                AppLog.d("MAILTO", "Handling link: " + url);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                try {
                    lottoActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    L.e("No activity found for link: " + url);
                }
                return true;
            }
        },
        TEL("tel:") {
            @Override
            boolean handle(Lotto24Fragment lotto24Fragment, String url) {
                LottoActivity lottoActivity = (LottoActivity) lotto24Fragment.getActivity();
                AppLog.d("TEL", "Handling link: " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    lottoActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    L.e("No activity found for link: " + url);
                }
                return true;
            }
        },
        /**
         * The \\? escapes the question mark for the regex pass in fromString. A URL containing the
         * open-web-view action followed by ?content=/webshop/... matches.
         */
        GENERIC_WEB_VIEW(Lotto24UriAction.OPEN_WEB_VIEW.getName() + "\\?content=/webshop") {
            @Override
            boolean handle(Lotto24Fragment lotto24Fragment, String url) {
                AppLog.d("HANDLING", "url: " + url);
                LottoActivity lottoActivity = (LottoActivity) lotto24Fragment.getActivity();
                Intent intent = new Intent(lottoActivity, LottoSubactivity.class);
                Bundle args = new Bundle();
                args.putString("url.extra", url);
                intent.putExtras(args);
                String pushParam = Uri.parse(url).getQueryParameter("push");
                // Only push=0 adds CLEAR_TOP, which closes the activities above an existing
                // sub-activity in the task before the intent is delivered. Any other value, or no
                // parameter, just stacks a new activity.
                if (pushParam != null && pushParam.equals(VIEW_DONT_PUSH)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                lottoActivity.startActivity(intent);
                return true;
            }
        },
        HISTORY_TICKETS(Lotto24UriAction.OPEN_WEB_VIEW.getName() + "\\?content=" + Lotto24Screen.HISTORIE_SCHEINE.getName()) {
            @Override
            boolean handle(Lotto24Fragment lotto24Fragment, String url) {
                LottoActivity lottoActivity = (LottoActivity) lotto24Fragment.getActivity();
                // Passes the URL unchanged to the shared URI handler, which chooses the native
                // screen; the WebView never loads it.
                Lotto24UriHandler.getInstance().handleUri(Uri.parse(url), lottoActivity, null);
                return true;
            }
        },
        ACTIVE_TICKETS(Lotto24UriAction.OPEN_WEB_VIEW.getName() + "\\?content=" + Lotto24Screen.GESPIELTE_SCHEINE.getName()) {
            @Override
            boolean handle(Lotto24Fragment lotto24Fragment, String url) {
                LottoActivity lottoActivity = (LottoActivity) lotto24Fragment.getActivity();
                // Same delegation as HISTORY_TICKETS, for the active tickets content name.
                Lotto24UriHandler.getInstance().handleUri(Uri.parse(url), lottoActivity, null);
                return true;
            }
        },
        /**
         * Matches result pages by path anywhere in the URL, for example
         * "/webshop/product/lotto/result?dateAndId=123". fromString tests it last in its regex
         * fallback.
         */
        DRAW_RESULTS("/webshop/product/[A-Za-z]+/result\\?dateAndId=[0-9]+") {
            @Override
            boolean handle(Lotto24Fragment lotto24Fragment, String url) {
                LottoActivity lottoActivity = (LottoActivity) lotto24Fragment.getActivity();
                Intent intent = new Intent(lottoActivity, LottoSubactivity.class);
                Bundle args = new Bundle();
                args.putString("url.extra", url);
                intent.putExtras(args);
                lottoActivity.startActivity(intent);
                return true;
            }
        },
        /**
         * Returns false for the profile screen, or when the fragment has no activity, so the
         * WebView loads the URL. Elsewhere it opens the login/register sub-activity for result
         * with request code 256. NO_HISTORY keeps that activity out of the back stack once the
         * user leaves it.
         */
        LOGIN_REGISTER_FROM_WEB(Lotto24UriAction.OPEN_NATIVE_VIEW.getName() + "\\?name=" + Lotto24Screen.LOGIN_REGISTER.getName()) {
            @Override
            boolean handle(Lotto24Fragment lotto24Fragment, String url) {
                boolean isHandled = false;
                if (!(lotto24Fragment instanceof ProfileFragment)) {
                    AppLog.d(TAG, "Opening login from webview!!!!");
                    LottoActivity lottoActivity = (LottoActivity) lotto24Fragment.getActivity();
                    if (lottoActivity != null) {
                        Intent intent = new Intent(lottoActivity, LottoSubactivity.class);
                        Bundle args = new Bundle();
                        args.putBoolean("opened_from_webview", true);
                        args.putString("url.extra", url);
                        intent.putExtras(args);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        AppLog.d(TAG, "Starting login for result");
                        lottoActivity.startActivityForResult(intent, 256);
                        isHandled = true;
                    }
                }
                return isHandled;
            }
        },
        /**
         * The $ anchor requires the screen name to end the decoded URL, so any parameter after it
         * makes this pattern fail.
         */
        LOGIN_FROM_WEB(Lotto24UriAction.OPEN_NATIVE_VIEW.getName() + "\\?name=" + Lotto24Screen.LOGIN.getName() + "$") {
            @Override
            boolean handle(Lotto24Fragment lotto24Fragment, String url) {
                AppLog.d(TAG, "Opening login from webview!!!!");
                LottoActivity lottoActivity = (LottoActivity) lotto24Fragment.getActivity();
                Intent intent = new Intent(lottoActivity, LottoSubactivity.class);
                Bundle args = new Bundle();
                args.putBoolean("opened_from_webview", true);
                args.putString("url.extra", url);
                intent.putExtras(args);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                AppLog.d(TAG, "Starting login_register for result");
                lottoActivity.startActivityForResult(intent, 256);
                return true;
            }
        },
        HOMESCREEN_FROM_WEB( Lotto24UriAction.OPEN_NATIVE_VIEW.getName() + "\\?name=" + Lotto24Screen.HOME.getName()) {
            @Override
            boolean handle(Lotto24Fragment lotto24Fragment, String url) {
                LottoActivity lottoActivity = (LottoActivity) lotto24Fragment.getActivity();
                Intent intent = new Intent(lottoActivity, MainActivity.class);
                // CLEAR_TOP closes the activities above an existing main activity in the task,
                // bringing the user back to home.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                lottoActivity.startActivity(intent);
                return true;
            }
        },
        /**
         * The (.*\\?) part demands a question mark directly before reg_succ=true somewhere after
         * the action name. For example, ...<action>/done?reg_succ=true matches, while
         * ...<action>/done?a=1&reg_succ=true does not.
         */
        REGISTRATION_SUCCEEDED("(.*)"+ Lotto24UriAction.ADJUST_REGISTRATION_SUCCEEDED.getName() + "(.*\\?)reg_succ=true") {
            @Override
            boolean handle(Lotto24Fragment lotto24Fragment, String url) {
                boolean isTrackingEnable = ((Lotto24Application) lotto24Fragment.getActivity().getApplication()).isTrackingEnable();
                if (isTrackingEnable) {
                    Adjust.trackEvent(Lotto24Constants.EVENT_REGISTRATION);
                }
                // Only tracks, then returns false so the WebView still loads the confirmation
                // page.
                return false;
            }
        },
        PURCHASE_SUCCEEDED(Lotto24UriAction.ADJUST_PURCHASE_SUCCEEDED.getName()) {
            @Override
            boolean handle(Lotto24Fragment lotto24Fragment, String url) {
                // Without an activity nothing is recorded; either way false lets the page load.
                if (lotto24Fragment.getActivity() != null) {
                    ApptentiveAnalytics.send(lotto24Fragment.getActivity(), ApptentiveAnalytics.Event.PURCHASE);
                    ApptentiveAnalytics.showSurvey(lotto24Fragment.getActivity(), ApptentiveAnalytics.Event.PURCHASE);
                    boolean isTrackingEnable = ((Lotto24Application) lotto24Fragment.getActivity().getApplication()).isTrackingEnable();
                    // Mode 0 is private mode. INITIAL_PURCHASE defaults to true, so the first
                    // purchase on an install takes the first branch, and commit writes the flag
                    // synchronously before any tracking.
                    SharedPreferences pref = lotto24Fragment.getActivity().getSharedPreferences("pref", 0);
                    boolean initial_purchase = pref.getBoolean("INITIAL_PURCHASE", true);
                    if (initial_purchase) {
                        SharedPreferences.Editor editor = pref.edit();
                        // Cleared even when tracking is off, so a first purchase made with
                        // tracking disabled is never reported as initial later.
                        editor.putBoolean("INITIAL_PURCHASE", false);
                        editor.commit();
                        if (isTrackingEnable) {
                            Adjust.trackEvent(Lotto24Constants.EVENT_INITIAL_PURCHASE);
                        }
                    } else {
                        if (isTrackingEnable) {
                            Adjust.trackEvent(Lotto24Constants.EVENT_PURCHASE);
                        }
                    }
                }
                return false;
            }
        };

        /**
         * Value of the push query parameter that makes GENERIC_WEB_VIEW add CLEAR_TOP.
         */
        private static final String VIEW_DONT_PUSH = "0";
        private static final String VIEW_PUSH = "1";

        /**
         * Read both as a literal prefix and as a regular expression, depending on which pass of
         * fromString tests it.
         */
        private final String type;

        WebLink(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Works in two passes. First, each constant's type is tested in declaration order as a
         * plain prefix of the lowercased URL; only the URL is lowercased, and a type containing
         * the \\? escape would need a literal backslash, so this pass suits plain prefixes such as
         * mailto: and tel:. Otherwise the percent-decoded URL is searched anywhere for each regex
         * in the fixed order below, and the first hit wins; MAILTO and TEL are not in that list.
         * null means no match.
         */
        static WebLink fromString(String url) {
            for (WebLink linkType : WebLink.values()) {
                if (url.toLowerCase().startsWith(linkType.getType())) {
                    return linkType;
                }
            }
            // The ticket patterns are tested before the generic webshop pattern, and
            // login/register before login, so when a URL matches several patterns the earlier
            // check decides.
            if (Pattern.compile(ACTIVE_TICKETS.getType()).matcher(Uri.decode(url)).find()) {
                return ACTIVE_TICKETS;
            } else if (Pattern.compile(HISTORY_TICKETS.getType()).matcher(Uri.decode(url)).find()) {
                return HISTORY_TICKETS;
            } else if (Pattern.compile(GENERIC_WEB_VIEW.getType()).matcher(Uri.decode(url)).find()) {
                return GENERIC_WEB_VIEW;
            } else if (Pattern.compile(HOMESCREEN_FROM_WEB.getType()).matcher(Uri.decode(url)).find()) {
                return HOMESCREEN_FROM_WEB;
            } else if (Pattern.compile(LOGIN_REGISTER_FROM_WEB.getType()).matcher(Uri.decode(url)).find()) {
                return LOGIN_REGISTER_FROM_WEB;
            } else if (Pattern.compile(LOGIN_FROM_WEB.getType()).matcher(Uri.decode(url)).find()) {
                return LOGIN_FROM_WEB;
            } else if (Pattern.compile(REGISTRATION_SUCCEEDED.getType()).matcher(Uri.decode(url)).find()) {
                return REGISTRATION_SUCCEEDED;
            }  else if (Pattern.compile(PURCHASE_SUCCEEDED.getType()).matcher(Uri.decode(url)).find()) {
                return PURCHASE_SUCCEEDED;
            } else if (Pattern.compile(DRAW_RESULTS.getType()).matcher(Uri.decode(url)).find()) {
                return DRAW_RESULTS;
            } else {
                return null;
            }
        }

        abstract boolean handle(Lotto24Fragment lotto24Fragment, String url);
    }
}
