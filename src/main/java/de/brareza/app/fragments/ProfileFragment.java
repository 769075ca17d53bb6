/*
 * Shows the signed-in user's profile screen: a name label plus buttons that open account
 * sub-screens or log the user out. When the view is created, the widgets are wired up and a
 * UserDataTask fetches the user's name, while onResume fills the label at once from cached
 * UserInfo. Each navigation button disables every button, builds an app URI and starts
 * LottoSubactivity with it. Logout blanks the stored credentials and loads the logout page in a
 * hidden WebView. When that page finishes, fails or redirects home, finishLogout resets the
 * session and leaves the screen. The static isLocked flag lets that step run once until onResume
 * clears it.
 */
package de.brareza.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.activities.MainActivity;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.models.login.LoginManager;
import de.brareza.app.models.login.UserCredentials;
import de.brareza.app.models.login.UserInfo;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.screens.Lotto24ScreenType;
import de.brareza.app.security.KeyStoreHandlerException;
import de.brareza.app.tasks.UserDataTask;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.uri.handlers.Lotto24UriHandler;
import de.brareza.app.utilities.ApptentiveAnalytics;
import de.brareza.app.utilities.DialogUtils;
import de.brareza.app.utilities.GoogleAnalytics;
import de.brareza.app.utilities.ReloginUtils;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.log.L;
import de.brareza.app.utilities.network.ConnectionManager;

/**
 * The Profile fragment.
 */
public class ProfileFragment extends Lotto24Fragment {
    private static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Loader id for the (hidden) Web View used to log the user out.
     */
    private static final int WEB_VIEW_LOADER = 1792;
    /**
     * Determines if the logout is being executed.
     */
    private static boolean isLocked = false;

    private Button benachrichtigungButton;
    private Button gespielteScheineButton;
    /**
     * Created only when logout starts and destroyed in onPause; a later logout builds a fresh one.
     */
    private WebView logOutWebView;
    private Button logoutButton;
    private Button personlicheButton;
    /**
     * Holds the UserDataTask started in setUserName so onPause can cancel it.
     */
    private AsyncTask profileTask;
    private Button pushNotificationButton;
    private Button spielkontoButton;
    private TextView userName;
    private Button zahlungsdatenButton;

    /**
     * Disabling the buttons first blocks a second tap from starting a second logout. When offline,
     * the dialog's OK re-enables them so the user can retry. If saving the blank credentials
     * throws, only the error is logged and no WebView logout is started.
     */
    private final View.OnClickListener logoutButtonClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setButtonsEnabled(false);
        ConnectionManager connectionManager = ConnectionManager.getInstance(getActivity());
        if (connectionManager.isNetworkConnected()) {
          try {
            AppLog.d(TAG, "Logging out user!");
            // Saving credentials whose three fields are all null overwrites the stored login. This
            // happens before the remote logout so the saved login is gone even if the page never
            // loads.
            LoginManager.saveCredentials(new UserCredentials(null, null, null));
            logoutInWebView();
          } catch (KeyStoreHandlerException e) {
            AppLog.e(TAG, "Problem with deleting credentials", e);
          }
        } else {
          DialogUtils.displayLottoDialog(getActivity(), getString(
              R.string.network_error_handling_popup_title), new DialogUtils.OkClickListener() {
            @Override
            public void onOkClick() {
              setButtonsEnabled(true);
            }
          });
        }
      }
    };
    /**
     * Each navigation listener follows the same pattern: disable all buttons to swallow repeated
     * taps, then goToScreen, which re-enables them after launching the sub-activity.
     */
    private final View.OnClickListener spielkontoButtonClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setButtonsEnabled(false);
        goToScreen(Lotto24Screen.MEIN_SPIELKONTO);
      }
    };
    private final View.OnClickListener personlicheButtonClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setButtonsEnabled(false);
        goToScreen(Lotto24Screen.PERSONLICHE_DATEN);
      }
    };
    private final View.OnClickListener zahlungsdatenButtonClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setButtonsEnabled(false);
        goToScreen(Lotto24Screen.ZAHLUNGSDATEN);
      }
    };
    private final View.OnClickListener benachrichtigungButtonClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setButtonsEnabled(false);
        goToScreen(Lotto24Screen.BENARICHTIGUNGEN);
      }
    };

    private final View.OnClickListener pushNotificationButtonClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setButtonsEnabled(false);
        goToScreen(Lotto24Screen.PUSH_NOTIFICATIONS);
      }
    };

    private final View.OnClickListener gespielteScheineButtonClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setButtonsEnabled(false);
        goToScreen(Lotto24Screen.GESPIELTE_SCHEINE);
      }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The loading item starts hidden and is handed to loadingObserver. Registering
        // WEB_VIEW_LOADER lets the logout WebView's start and finish callbacks toggle it.
        inflater.inflate(R.menu.fragment_home_screen, menu);
        MenuItem item = menu.findItem(R.id.action_loading);
        item.setVisible(false);
        loadingObserver.setMenuItem(item);
        loadingObserver.addLoaderId(WEB_VIEW_LOADER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no parent and attachToRoot false, the container adds the view itself.
        final View view = inflater.inflate(R.layout.profile_screen, null,
                false);
        setUpWidgets(view);
        setUpOverlay(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (profileTask != null) {
            L.d("Stopping Profile AsyncTask");
            // Passing true lets the task's thread be interrupted, so a user-data request still
            // running stops updating a paused screen.
            profileTask.cancel(true);
        }
        if (logOutWebView != null) {
            // A logout page still loading is abandoned with the WebView, so its finish callbacks
            // may not run after this.
            logOutWebView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        preloadUserInfo();
        getActivity().setTitle(R.string.profile_screen_title);
        showBasketIcon();
        GoogleAnalytics.send(getActivity(), GoogleAnalytics.Event.PROFIL);
        // Clearing the static lock here allows a new logout after the screen returns. Being
        // static, it is shared by every ProfileFragment instance.
        isLocked = false;
    }

  @Override
  public void onStart() {
    super.onStart();
    // The Handler posts to the thread running onStart, here the main thread. After the 500 ms
    // delay the fragment may be detached, so getActivity is checked before sending the event and
    // possibly showing a survey.
    final Handler h = new Handler();
    h.postDelayed(new Runnable() {
      @Override
      public void run() {
        final Activity activity = getActivity();
        if (activity != null) {
          ApptentiveAnalytics.send(activity, ApptentiveAnalytics.Event.MY_DATA);
          ApptentiveAnalytics.showSurvey(activity, ApptentiveAnalytics.Event.MY_DATA);
        }
      }
    }, 500);
  }

  @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, and the loading indicator and
        // WEB_VIEW_LOADER registration are skipped.
        setHasOptionsMenu(true);
    }

    /**
     * Cancels the relogin timer alarm.
     */
    private void cancelReloginAlarm() {
        // Uses the static application context, so it works even when this fragment has no
        // activity.
        ReloginUtils.stopReloginTimer(Lotto24Application.getStaticApplicationContext());
    }

    /**
     * Finishes processing the logout, it will reset the login state in MainActivity and redirect the user to the Login screen.
     */
    private void finishLogout() {
        // finishLogout can be reached several times for one logout: from shouldOverrideUrlLoading,
        // a real page finish and onReceivedError. Only the first call proceeds.
        if (isLocked) {
            AppLog.e(TAG, "Logout already triggered.");
            return;
        }
        isLocked = true;
        UserInfo.getInstance().reset();
        cancelReloginAlarm();
        UserInfo.clearTemporarySession();
        // Inside MainActivity, its adapter entry is switched to the log-in label and target, and
        // the login screen opens in place. Any other host activity is simply finished. With no
        // activity, only the session state is reset.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateUserDataInAdapter(getString(R.string.log_in), Lotto24Screen.LOGIN_REGISTER, false);
            goToLoginScreen();

        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void goToLoginScreen() {
        Lotto24UriBuilder lotto24UriBuilder = new Lotto24UriBuilder();
        // Builds an OPEN_NATIVE_VIEW URI naming the login/register screen with TOP_SCREEN mode,
        // and hands it to the shared handler. The host activity must be a LottoActivity for the
        // cast to work.
        lotto24UriBuilder.setAction(Lotto24UriAction.OPEN_NATIVE_VIEW)
            .addQueryParameter("name", Lotto24Screen.LOGIN_REGISTER.getName())
            .addQueryParameter("screen_mode_extra", Lotto24ScreenMode.TOP_SCREEN.getName());
        Lotto24UriHandler.getInstance().handleUri(lotto24UriBuilder.build(), (LottoActivity) getActivity(),
            null);
    }

    private void goToScreen(Lotto24Screen screen) {
        Lotto24UriBuilder lotto24UrlBuilder = new Lotto24UriBuilder();
        // The screen type picks both the action and the parameter key. A NATIVE screen gives
        // OPEN_NATIVE_VIEW with name=<screen name>. Any other type gives OPEN_WEB_VIEW with
        // content=<screen name>. Both add screen_mode_extra=SUB_SCREEN.
        lotto24UrlBuilder
                .setAction(screen.getType().equals(Lotto24ScreenType.NATIVE) ? Lotto24UriAction.OPEN_NATIVE_VIEW
                        : Lotto24UriAction.OPEN_WEB_VIEW)
                .addQueryParameter(screen.getType().equals(Lotto24ScreenType.NATIVE) ? "name" : "content",
                        screen.getName())
                .addQueryParameter("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName());
        final Intent screenIntent = new Intent(getActivity(), LottoSubactivity.class);
        final Bundle bundle = new Bundle();
        // LottoSubactivity receives the whole URI as a string under "url.extra".
        bundle.putString("url.extra", lotto24UrlBuilder.build().toString());
        screenIntent.putExtras(bundle);
        startActivity(screenIntent);
        // The buttons are re-enabled right after launch because this fragment stays underneath and
        // must be usable on return.
        setButtonsEnabled(true);
    }

    private void logoutInWebView() {
        logOutWebView = new WebView(getActivity());
        // The WebView is kept GONE and is not added to a layout here, so the logout page loads
        // without being shown. JavaScript is enabled so the logout page's scripts can run.
        logOutWebView.setVisibility(View.GONE);
        logOutWebView.getSettings().setJavaScriptEnabled(true);
        // Hidden client that finishes the logout once the logout page has loaded or failed
        logOutWebView.setWebViewClient(new Lotto24WebClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                AppLog.d(TAG, "onPageFinished: " + url);
                super.onPageFinished(view, url);
                // The loader is marked finished before finishLogout so the indicator and overlay
                // clear even when the fragment is about to be left.
                loadingObserver.loadingFinished(WEB_VIEW_LOADER);
                finishLogout();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingObserver.loadingStarted(WEB_VIEW_LOADER, false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                AppLog.d(TAG, "onReceivedError: " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadingObserver.loadingFinished(WEB_VIEW_LOADER);
                finishLogout();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A redirect to the webshop home page is treated as a completed logout. It is
                // routed through onPageFinished, and returning true stops the WebView from loading
                // that page.
                if (url.contains("/webshop/home.htm")) {
                    AppLog.d(TAG, "Logout redirected to home page -> login successful");
                    onPageFinished(view, url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }
        });
        // For example, with a cookie present the URL becomes base URL + logout screen name +
        // ";jsessionid=" + cookie, a path parameter carrying the session. Without a cookie it is
        // only the first two parts.
        StringBuilder sb = new StringBuilder(Lotto24Constants.getBaseUrl());
        sb.append(Lotto24Screen.LOGOUT.getName());
        if (UserInfo.getInstance().getCookie() != null) {
            sb.append(";jsessionid=").append(UserInfo.getInstance().getCookie());
        }
        // The session id is left out of the log
        AppLog.d(TAG, "Running logout url: " + Lotto24Constants.getBaseUrl() + Lotto24Screen.LOGOUT.getName());
        logOutWebView.loadUrl(sb.toString());
    }

    private void preloadUserInfo() {
        // Preload immediately with cached data
        if (UserInfo.getInstance().hasData()) {
            // Shows "<name> <surname>" from cached data before the UserDataTask answers; without
            // cached data the label keeps its layout text.
            userName.setText(String.format("%s %s", UserInfo.getInstance().getName(),
                    UserInfo.getInstance().getSurname()));
        }
    }

    private void setButtons(View v) {
        spielkontoButton = (Button) v.findViewById(R.id.mein_spielkonto_btn);
        gespielteScheineButton = (Button) v.findViewById(R.id.gespielte_scheine_btn);
        personlicheButton = (Button) v.findViewById(R.id.personliche_daten_btn);
        zahlungsdatenButton = (Button) v.findViewById(R.id.zahlungsdaten_btn);
        benachrichtigungButton = (Button) v.findViewById(R.id.notifications_btn);
        logoutButton = (Button) v.findViewById(R.id.logout_btn);
        pushNotificationButton = (Button) v.findViewById(R.id.push_btn);
    }

    private void setButtonsEnabled(boolean enabled) {
        // Null entries are skipped, so this is harmless before setButtons has run.
        View[] buttons = { spielkontoButton, gespielteScheineButton, personlicheButton, zahlungsdatenButton, benachrichtigungButton, logoutButton };
        for (View button : buttons) {
            if (button != null) {
                button.setEnabled(enabled);
            }
        }
    }

    private void setListeners() {
        // Requires setButtons to have run on a layout containing all seven ids; a missing view
        // here throws NullPointerException.
        spielkontoButton.setOnClickListener(spielkontoButtonClickListener);
        gespielteScheineButton.setOnClickListener(gespielteScheineButtonClickListener);
        personlicheButton.setOnClickListener(personlicheButtonClickListener);
        zahlungsdatenButton.setOnClickListener(zahlungsdatenButtonClickListener);
        benachrichtigungButton.setOnClickListener(benachrichtigungButtonClickListener);
        logoutButton.setOnClickListener(logoutButtonClickListener);
        pushNotificationButton.setOnClickListener(pushNotificationButtonClickListener);
    }

    private void setUpOverlay(View v) {
        View f = v.findViewById(R.id.fadeOverlay);
        AppLog.d(TAG, "Fade: " + f);
        // loadingObserver uses this overlay view while a registered loader is busy.
        loadingObserver.setOverlayView(f);
    }

    private void setUpWidgets(View v) {
        // Order matters: the buttons must be found before setListeners attaches to them.
        // setUserName also starts the profile request.
        setButtons(v);
        setUserName(v);
        setListeners();
    }

    private void setUserName(View v) {
        userName = (TextView) v.findViewById(R.id.profile_user_name);
        // A new task starts each time the view is created. The activity cast assumes a
        // LottoActivity host.
        profileTask = new UserDataTask((LottoActivity) getActivity(), true,
                new UserDataTask.UserDataTaskListener() {
                    @Override
                    public void onError(Throwable error) {
                      // The error dialog and fallback name appear only while attached, since
                      // getString and getActivity need an activity.
                      Activity activity = getActivity();
                      if (activity != null) {
                        DialogUtils.displayLottoDialog(getActivity(), getString(R.string.cannot_get_user_data), null);
                        onFail();
                      }
                    }

                    @Override
                    public void onFail() {
                        // Falls back to the default profile name text; this path calls getActivity
                        // without a null check.
                        userName.setText(getActivity().getString(
                                R.string.default_profile_user_name));
                    }

                    @Override
                    public void onSucces(UserInfo result) {
                        // A result without data leaves the label unchanged and is only logged.
                        if (result.hasData()) {
                            userName.setText(String.format("%s %s", result.getName(),
                                    result.getSurname()));
                        } else {
                            L.e("UserInfo contains no data for name / surname");
                        }
                    }

                });
        // AsyncTask runs on its default executor; the null array means no parameters.
        profileTask.execute((Void[]) null);
    }
}
