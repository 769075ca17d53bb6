/*
 * Fetches the basket item count in the background and shows it on a basket view. onPreExecute
 * claims the view by setting its tag to this task, then registers and starts a loading id with the
 * activity's observer. doInBackground picks a session id (stored user cookies first, else a
 * temporary session), queries the content resolver with it and reads the count from the cursor.
 * onPostExecute writes the count only if the task was not cancelled and the view still carries
 * this task's tag, then clears the tag, refreshes the options menu and finishes the loading id.
 */
package de.brareza.app.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import de.brareza.app.BasketBadge;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.models.login.LoginManager;
import de.brareza.app.models.login.UserCredentials;
import de.brareza.app.models.login.UserInfo;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.security.KeyStoreHandlerException;
import de.brareza.app.utilities.LoadingObserver;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.views.BasketView;

import java.lang.ref.WeakReference;

public class BasketBadgeTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Shown when the background step delivers a null count.
     */
    public static final int INVALID_VALUE = 0;
    private static final String TAG = BasketBadgeTask.class.getSimpleName();
    /**
     * Loader id that onPreExecute registers and starts and onPostExecute finishes on the shared
     * loading observer.
     */
    private static final int SYNC_BADGE = 0x600;
    private LottoActivity lottoActivity = null;
    /**
     * Held weakly so a pending task does not keep the view alive; if it has been collected,
     * onPostExecute skips the view update but still finishes loading.
     */
    private WeakReference<BasketView> basketViewRef = null;
    private LoadingObserver loadingObserver = null;

    public BasketBadgeTask(LottoActivity lottoActivity, BasketView view) {
        this.lottoActivity = lottoActivity;
        basketViewRef = new WeakReference<BasketView>(view);
        this.loadingObserver = lottoActivity.getLoadingObserver();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        final String sessionid = getSessionIdForRequest();

        ContentResolver contentResolver = lottoActivity.getContentResolver();
        Cursor cursor = contentResolver.query(
            Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/34"), null, null, new String[] { sessionid }, null);
        BasketBadge basketBadge = BasketBadge.fromCursor(cursor,LottoStorage.SimpleRESTRequestType.BADGE);
        cursor.close();

        return basketBadge.getCount();
    }

    private String getSessionIdForRequest()
    {
        // Stays empty when neither a cookie nor a temporary session exists, or when reading
        // credentials throws KeyStoreHandlerException, which is only logged here.
        String sessionid = "";
        try {
            UserCredentials credentials = LoginManager.getStoredCredentials();
            // A non-empty stored cookie string takes precedence over any temporary session.
            if (credentials.getCookies() != null && credentials.getCookies().length() > 0) {
                sessionid = credentials.getCookies();
                AppLog.d(TAG, "Using user session");
            } else if (UserInfo.hasTemporarySession()) {
                sessionid = UserInfo.getTemporarySession();
                AppLog.d(TAG, "Using temp session");
            }
        } catch (KeyStoreHandlerException e) {
            AppLog.e(TAG, "Error:", e);
        }
        return sessionid;
    }

    @Override
    protected void onPostExecute(Integer orderCount) {
        BasketView basketView = basketViewRef.get();
        if (basketView != null) {
            // A later task's onPreExecute replaces the tag, so a result from a task that no longer
            // owns the view is dropped.
            if (!isCancelled() && basketView.getTag() == this) {
                if (orderCount != null) {
                    basketView.setValue(orderCount);
                } else{
                    basketView.setValue(INVALID_VALUE);
                }
            }
            // Runs whether or not the value was applied.
            lottoActivity.supportInvalidateOptionsMenu();
            basketView.setTag(null);
        }
        // Reached even when the view is gone, so the loading id does not stay pending.
        loadingObserver.loadingFinished(SYNC_BADGE);
    }

    @Override
    protected void onPreExecute() {
        BasketView basketView = basketViewRef.get();
        if (basketView != null) {
            basketView.setTag(this);
        }
        loadingObserver.addLoaderId(SYNC_BADGE);
        loadingObserver.loadingStarted(SYNC_BADGE, false);
    }
}
