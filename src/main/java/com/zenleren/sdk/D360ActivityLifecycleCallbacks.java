/*
 * Routes activity lifecycle events into the D360 facade. Starts report a VIEW intent's data as an
 * opened deep link, resumes forward to D360.onResume and pass the intent's extras to the push
 * handler, and stops forward to D360.onStop. The other callbacks do nothing.
 */
package com.zenleren.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zenleren.sdk.utils.D360Logger;

public class D360ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * For logging purposes
     */
    private static final String LOG_PREFIX = "D360ActivityLifecycleCallbacks";

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();

        // Reporting a deep link opened through a VIEW intent
        if (intent != null && intent.getAction() != null && Intent.ACTION_VIEW.contentEquals(intent.getAction()) && intent.getData() != null) {
            // The activity keeps its intent across restarts unless it is replaced, so each start
            // of the same activity reports the link again.
            D360.urls().reportDeepLinkOpened(intent.getData().toString());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        D360Logger.i("[" + LOG_PREFIX + "] Activity resumed: " + activity.getClass().getName());
        // D360.onResume only logs an error when the SDK is not yet initialized.
        D360.onResume(activity);

        Intent intent = activity.getIntent();
        // The extras are handed over on every resume, not only on the first one.
        if(intent != null && intent.getExtras() != null) {
            // Forwarding the extras to treat them to find any event to track
            D360.push().handlePushPayload(intent.getExtras(), "Activity.getIntent");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        D360Logger.i("[" + LOG_PREFIX + "] Activity stopped: " + activity.getClass().getName());
        D360.onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
