/*
 * Provides static entry points that ask LoginReceiver to start or stop the automatic re-login
 * alarm. Each method broadcasts an explicit intent to that receiver, and the two differ only in
 * the action string, so the receiver decides how the alarm is handled.
 */
package de.brareza.app.utilities;

import android.content.Context;
import android.content.Intent;

import de.brareza.app.login.LoginReceiver;
import de.brareza.app.utilities.log.AppLog;

public class ReloginUtils {

    private ReloginUtils() {
        // Prevent instances
    }

    /**
     * Initiate request for periodic automatic re-login
     *
     * @param context Application context
     */
    public static void startReloginTimer(final Context context) {
        AppLog.d("ReloginUtils", "startReloginTimer");
        Intent intent = new Intent(context, LoginReceiver.class);
        intent.setAction("de.brareza.app.login.ACTION_START_RELOGIN_ALARM");
        // The broadcast is asynchronous, so the method returns before the receiver has acted on
        // it.
        context.sendBroadcast(intent);
    }

    /**
     * Stop periodic automatic re-login
     *
     * @param context Application context
     */
    public static void stopReloginTimer(final Context context) {
        AppLog.d("ReloginUtils", "stopReloginTimer");
        Intent intent = new Intent(context, LoginReceiver.class);
        intent.setAction("de.brareza.app.login.ACTION_STOP_RELOGIN_ALARM");
        context.sendBroadcast(intent);
    }
}
