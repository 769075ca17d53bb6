/*
 * Loads user info in the background from the stored credentials and reports the outcome to the
 * listener on the main thread. Keystore, IO and runtime exceptions are recorded rather than
 * thrown. The recorded error takes priority: onError if one occurred, onSucces for non-null info,
 * onFail otherwise, and nothing at all if the task was cancelled.
 */
package de.brareza.app.tasks;

import android.os.AsyncTask;
import android.util.Log;

import de.brareza.app.activities.LottoActivity;
import de.brareza.app.models.login.LoginManager;
import de.brareza.app.models.login.UserInfo;
import de.brareza.app.security.KeyStoreHandlerException;
import de.brareza.app.utilities.log.L;

import java.io.IOException;

public class UserDataTask extends AsyncTask<Void, Void, UserInfo> {

    private static final String TAG = UserDataTask.class.getSimpleName();
    private LottoActivity lottoActivity;
    private UserDataTaskListener listener;
    private boolean displayFadeOverlay = false;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background writes
     * visible to the main thread.
     */
    private boolean hasError = false;
    private Throwable lastError = null;

    public interface UserDataTaskListener {

        /**
         * Called when the user info data was loaded
         *
         * @param userInfo
         */
        void onSucces(UserInfo userInfo);

        void onError(Throwable t);

        void onFail();
    }

    public UserDataTask(LottoActivity lottoActivity, boolean displayFadeOverlay, UserDataTaskListener listener) {
        this.lottoActivity = lottoActivity;
        this.listener = listener;
        this.displayFadeOverlay = displayFadeOverlay;
    }

    @Override
    protected UserInfo doInBackground(Void... params) {
        UserInfo userInfo = null;

        try {
            LoginManager manager = LoginManager.newInstance(LoginManager.getStoredCredentials());
            userInfo = manager.getUserInfo();
        } catch (KeyStoreHandlerException | IOException | RuntimeException e) {
            L.e("" + "UserInfo AsyncTask  Exception: " + Log.getStackTraceString(e));
            setLastError(e);
        }

        return userInfo;
    }

    @Override
    protected void onPostExecute(UserInfo userInfo) {
        if (!isCancelled()) {
            // Checked before the null test because userInfo is also null after an exception.
            if (hasError) {
                if (listener != null) {
                    listener.onError(lastError);
                }
            } else if (userInfo != null) {
                if (listener != null) {
                    listener.onSucces(userInfo);
                }
            } else {
                if (listener != null) {
                    listener.onFail();
                }
            }
        }
    }

    private void setLastError(Throwable e) {
        hasError = true;
        lastError = e;
    }
}
