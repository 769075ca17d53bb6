/*
 * Tracks which activity instances are resumed and derives one app-wide OPEN or CLOSE state from
 * them, calling every registered AppStateCallback only when that state changes. Resume adds an
 * entry and evaluates at once. Stop removes the instance's entries and evaluates one second later,
 * so a stop closely followed by another activity's resume reports no close. AppStateHandler does
 * the evaluation under a shared ReentrantLock, and the state starts as CLOSE so the first resume
 * reports an open.
 */
package com.zenleren.sdk.services.appactivity;

import android.app.Activity;
import android.os.Handler;

import com.zenleren.sdk.utils.D360Logger;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class AppActivityWatcher {

    private AppState mAppState = AppState.CLOSE;
    private ReentrantLock mLock;
    private Handler mHandler;
    /**
     * Holds one "class@identityHash" entry per resume call, duplicates included; the app counts as
     * open whenever the list is non-empty at evaluation time.
     */
    private ArrayList<String> mOpenedActivities;
    private ArrayList<AppStateCallback> mAppStateCallbacks;
    private static final String LOG_TAG = "AppActivityWatcher";

    public AppActivityWatcher() {
        mLock = new ReentrantLock();
        // Bound to the looper of the thread that builds the watcher, so delayed checks run on that
        // thread.
        mHandler = new Handler();
        mOpenedActivities = new ArrayList<>();
        mAppStateCallbacks = new ArrayList<>();
    }

    public void addAppStateCallback(AppStateCallback appStateCallback) {
        mAppStateCallbacks.add(appStateCallback);
    }

    public void onResume(Activity activity) {
        String activityName = activity.getClass().getName() + "@" + System.identityHashCode(activity);
        mOpenedActivities.add(activityName);
        notifyCallbacks(false);
    }

    public void onStop(Activity activity) {
        String activityName = activity.getClass().getName() + "@" + System.identityHashCode(activity);
        // Removes every entry for this activity instance; other instances of the same class
        // stay on the list.
        removeActivity(activityName);
        notifyCallbacks(true);
    }

    private void removeActivity(String activityName) {
        for (int i = 0; i < mOpenedActivities.size(); i++) {
            String name = mOpenedActivities.get(i);
            if (name.equals(activityName)) {
                mOpenedActivities.remove(i);
                //decrement to avoid shift due to remove
                i--;
            }
        }
    }

    private void notifyCallbacks(boolean useDelay) {
        mLock.lock();
        try {
            Runnable runnable = new AppStateHandler();
            if (useDelay) {
                // Posted runnables travel as messages with code 0, so this cancels a pending check
                // and restarts the wait: two stops 400 ms apart give one evaluation, a second
                // after the later stop.
                mHandler.removeMessages(0);
                mHandler.postDelayed(runnable, 1000);
            } else {
                // Runs on the calling thread while the lock is held; run() locks again, which a
                // ReentrantLock allows.
                runnable.run();
            }
        } finally {
            mLock.unlock();
        }
    }

    private class AppStateHandler implements Runnable {
        @Override
        public void run() {
            mLock.lock();
            try {
                AppState appState;
                if (mOpenedActivities.size() > 0) {
                    appState = AppState.OPEN;
                } else {
                    appState = AppState.CLOSE;
                }
                if (mAppState != appState) {
                    D360Logger.d("[AppActivityWatcher.AppStateHandler#run()] Switching the app state: " +
                        mAppState + " -> " + appState);
                    mAppState = appState;
                    notifyAppState(mAppState);
                }
            } finally {
                mLock.unlock();
            }
        }

        private void notifyAppState(AppState appState) {
            for (AppStateCallback appStateCallback : mAppStateCallbacks) {
                switch (appState) {
                    case OPEN:
                        appStateCallback.onAppOpened();
                        break;
                    case CLOSE:
                        appStateCallback.onAppClosed();
                        break;
                }
            }
        }
    }

    private enum AppState {
        OPEN, CLOSE
    }
}
