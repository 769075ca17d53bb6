/*
 * Schedules and performs a periodic reset of the temporary login session using AlarmManager. A
 * start request sets a one-shot wake-up alarm 20 minutes ahead, which delivers ACTION_RESET back
 * to this receiver. Handling the reset clears the temporary session and sets the next alarm, which
 * is how the cycle repeats. A stop request cancels pending alarms for both the start and reset
 * actions.
 */
package de.brareza.app.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import de.brareza.app.models.login.UserInfo;
import de.brareza.app.utilities.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TempCookieReceiver extends WakefulBroadcastReceiver {

    public static final String ACTION_START_RESET_ALARM = "de.brareza.app.utilities.ACTION_START_RESET_ALARM";
    public static final String ACTION_STOP_RESET_ALARM = "de.brareza.app.utilities.ACTION_STOP_RESET_ALARM";
    public static final String ACTION_RESET = "de.brareza.app.utilities.ACTION_RESET";

    private static final int RESET_INTERVAL_VALUE = 12;
    private static final int RESET_INTERVAL = 20;

    public static final String TAG = TempCookieReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.d(TAG, "Received intent: " + intent);
        String action = intent.getAction();
        // Intents without an action are ignored, and unknown actions are only logged.
        if (action != null) {
            switch (action) {
                case ACTION_RESET:
                    handleActionReset(context);
                    break;
                case ACTION_START_RESET_ALARM:
                    handleActionStartAlarm(context);
                    break;
                case ACTION_STOP_RESET_ALARM:
                    handleActionStopAlarm(context);
                    break;
                default:
                    AppLog.d(TAG, "Cannot recognize action: " + action);
                    break;
            }
        }
    }

    private void handleActionReset(Context context) {
        UserInfo.clearTemporarySession();
        setNextAlarm(context);
    }

    private void handleActionStartAlarm(Context context) {
        setNextAlarm(context);
    }

    /**
     * Recreates the PendingIntents with the same component, action and request code 0 that were
     * used when scheduling, because AlarmManager cancels by matching PendingIntent. The reset one
     * removes the alarm set in setNextAlarm.
     */
    private void handleActionStopAlarm(Context context) {
        AppLog.d(TAG, "cancelNextAlarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, TempCookieReceiver.class);
        alarmIntent.setAction(ACTION_START_RESET_ALARM);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pi);

        Intent resetIntent = new Intent(context, TempCookieReceiver.class);
        resetIntent.setAction(ACTION_RESET);
        pi = PendingIntent.getBroadcast(context, 0, resetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pi);
    }

    private void setNextAlarm(Context context) {
        AppLog.d(TAG, "setNextAlarm");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar resetDate = Calendar.getInstance();
        // Sets the trigger time to now plus RESET_INTERVAL minutes, so a call at 10:00 fires at
        // 10:20 wall-clock time.
        resetDate.add(Calendar.MINUTE, RESET_INTERVAL);

        AppLog.d(TAG, "Next alarm: " + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(resetDate.getTime()));

        Intent resetIntent = new Intent(context, TempCookieReceiver.class);
        resetIntent.setAction(ACTION_RESET);
        AppLog.d(TAG, "Temp Cookie reset intent: " + resetIntent);

        // Request code 0 and ACTION_RESET yield the same PendingIntent on each call, so set
        // replaces any earlier pending reset alarm rather than adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, resetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AppLog.d(TAG, "Temp Cookie reset pending intent : " + pi);

        alarmManager.set(AlarmManager.RTC_WAKEUP, resetDate.getTimeInMillis(), pi);
    }

}
