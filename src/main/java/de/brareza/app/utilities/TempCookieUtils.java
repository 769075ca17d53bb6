package de.brareza.app.utilities;

import android.content.Context;
import android.content.Intent;

import de.brareza.app.utilities.log.AppLog;

/**
 * Sends explicit broadcasts to TempCookieReceiver to start or stop the reset cycle.
 */
public class TempCookieUtils {

    private TempCookieUtils() {
        // Prevent instances
    }

    /**
     * Initiate request for periodic automatic temporary cookie reset
     *
     * @param context Application context
     */
    public static void startTemporaryCookieResetAlarm(final Context context) {
        AppLog.d("TempCookieUtils", "startTemporaryCookieResetAlarm");
        Intent intent = new Intent(context, TempCookieReceiver.class);
        intent.setAction(TempCookieReceiver.ACTION_START_RESET_ALARM);
        // Starting again only re-arms the single alarm, because the pending intent is replaced.
        context.sendBroadcast(intent);
    }

    /**
     * Stop periodic automatic temporary cookie reset
     *
     * @param context Application context
     */
    public static void stopTemporaryCookieResetAlarm(final Context context) {
        AppLog.d("TempCookieUtils", "stopTemporaryCookieResetAlarm");
        Intent intent = new Intent(context, TempCookieReceiver.class);
        intent.setAction(TempCookieReceiver.ACTION_STOP_RESET_ALARM);
        // The stop action cancels the pending reset alarm.
        context.sendBroadcast(intent);
    }

}
