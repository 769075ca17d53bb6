package de.brareza.app.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.login.LoginReceiver;
import de.brareza.app.models.login.LoginManager;
import de.brareza.app.models.login.UserCredentials;
import de.brareza.app.models.login.UserInfo;
import de.brareza.app.security.KeyStoreHandlerException;
import de.brareza.app.utilities.LoadingObserver;
import de.brareza.app.utilities.TempCookieUtils;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.log.L;

import java.io.IOException;

/**
 * Login service task
 * It checks if user is logged in. If yes then it creates new session and logs in user
 * If user is not logged in, the task will just finish.
 * If error happened then callback is triggered with error.
 * If success happened then callback is triggered with success.
 *
 */

public class LoginTask extends AsyncTask<Object, Void, Boolean> {

    public static final int LOGIN_TASK_ID = 0x300;
    private final String TAG = LoginTask.class.getSimpleName();
    private LoginTaskListener loginTaskListener;
    private LoadingObserver loadingObserver;
    private final LottoActivity lottoActivity;
    private boolean hasError = false;
    private Throwable lastError = null;

    public interface LoginTaskListener {
        /**
         * Callback of LoginTask.
         * onSuccess() Event is fired when LoginTask
         * finds user is logged in and whose login
         * was successful
         */
        void onSuccess();

        /**
         * Callback of LoginTask.
         * onFail() Event is fired when LoginTask
         * finds not logged in user or with error on logging part
         */
        void onFail();

        /**
         * Callback of LoginTask.
         * onError(Throwable t) Event is fired when LoginTask
         * finds problem while searching for credentials
         */
        void onError(Throwable t);
    }

    public LoginTask(LottoActivity activity, LoginTaskListener loginTaskListener) {
        this.lottoActivity = activity;
        loadingObserver = activity.getLoadingObserver();
        this.loginTaskListener = loginTaskListener;
    }

    @Override
    protected Boolean doInBackground(Object... arg0) {
        AppLog.d(TAG, "Beginning login procedure");
        Boolean result = false;
        try {
            if (LoginManager.hasUserCredentialsStored()) {
                AppLog.d(TAG, "Credentials found");
                UserCredentials userCredentials = LoginManager.getStoredCredentials();
                LoginManager manager = LoginManager.newInstance(userCredentials);
                String cookies = manager.logIn();
                AppLog.d(TAG, "Cookie received: " + (cookies != null));
                // logIn signals a network failure by returning the IOException simple name in
                // place of a cookie, so this check must run before the value is stored as a
                // cookie.
                if (IOException.class.getSimpleName().equals(cookies)) {
                    hasError = true;
                    lastError = new IOException("Network problems");
                    result = false;
                } else {
                    manager.updateCookie(cookies);
                    // A null cookie counts as a failed login, but it is still passed to
                    // updateCookie and UserInfo.
                    result = cookies != null;

                    UserInfo.getInstance().setCookie(cookies);
                    resetTemporarySession(result);
                }
            }
        } catch (KeyStoreHandlerException exception) {
            L.e("" + "KeyStoreHandlerException Exception: " + Log.getStackTraceString(exception));
            setErrorHappened(exception);
        } finally {
            // We failed to renew the session. There's no point in keeping any old credentials which fail
            // to login. Cleaning up...
            if (result == null || result.equals(Boolean.FALSE)) {
                try {
                    LoginManager.saveCredentials(new UserCredentials(null, null, null));
                } catch (KeyStoreHandlerException e) {
                    AppLog.d(TAG, "Problem with resetting credentials after unsuccessful login", e);
                    setErrorHappened(e);
                }
            }
        }
        AppLog.d(TAG, "Result of loginTaskListener task is: " + result);
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        AppLog.d(TAG, "onPostExecute:" + result);

        loadingObserver.loadingFinished(LOGIN_TASK_ID);

        // The loader is always finished before this early return. A cancelled task, such as one
        // cancelled after a keystore error in onPreExecute, notifies no listener.
        if (isCancelled() || result == null) {
            return;
        }

        // Errors take precedence over the boolean result. A keystore failure during cleanup
        // reports onError even though the result is false.
        if (hasError) {
            if (loginTaskListener != null) {
                loginTaskListener.onError(lastError);
            }
        } else {
            if (result.equals(Boolean.TRUE)) {
                if (loginTaskListener != null) {
                    loginTaskListener.onSuccess();
                }
                // Only after a successful login are the relogin alarm started and the temporary
                // session and its reset alarm dropped.
                startReloginAlarm();
                UserInfo.clearTemporarySession();

                TempCookieUtils.stopTemporaryCookieResetAlarm(Lotto24Application.getStaticApplicationContext());
            } else if (result.equals(Boolean.FALSE)) {
                if (loginTaskListener != null) {
                    loginTaskListener.onFail();
                }
            }
        }

    }

    @Override
    protected void onPreExecute() {
        AppLog.d(TAG, "onPreExecute");
        // The id is always registered, but the loading state is started only when credentials
        // exist, so loadingFinished may run for a loader that was never started.
        loadingObserver.addLoaderId(LOGIN_TASK_ID);

        try {
            // show fade loader only when user is logged in
            if (LoginManager.hasUserCredentialsStored()) {
                AppLog.d(TAG, "Have credentials: " + LoginManager.getStoredCredentials());
                View overlay = lottoActivity.findViewById(R.id.fadeOverlay);
                loadingObserver.setOverlayView(overlay);
                loadingObserver.loadingStarted(LOGIN_TASK_ID, true);
            }
        } catch (KeyStoreHandlerException e) {
            AppLog.d(TAG, "Problem with accessing keystore", e);
            setErrorHappened(e);
            // cancel this task because we have security problem
            cancel(false);
        }
    }

    /**
     * Reset the temporary session i.e. if login is successful then remove it
     *
     * @param result
     */
    private void resetTemporarySession(final Boolean result) {
        if (result.equals(Boolean.TRUE)) {
            UserInfo.clearTemporarySession();
        }
    }

    private void setErrorHappened(Throwable e) {
        hasError = true;
        lastError = e;
    }

    private void startReloginAlarm() {
        AppLog.d(TAG, "Sending relogin broadcast");
        Intent intent = new Intent(lottoActivity, LoginReceiver.class);
        // The receiver is targeted explicitly; the action string selects what it does.
        intent.setAction("de.brareza.app.login.ACTION_START_RELOGIN_ALARM");
        AppLog.d(TAG, "relogin alarm intent: " + intent);
        lottoActivity.sendBroadcast(intent);
    }
}
