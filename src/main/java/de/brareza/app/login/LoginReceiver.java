/*
 * Broadcast receiver driving a timed relogin. A start broadcast schedules one wall-clock wakeup
 * alarm, WAKEUP_INTERVAL minutes ahead, that sends ACTION_RELOGIN back to this receiver. A stop
 * broadcast cancels it. On relogin, UserInfo is marked for relogin and the stored credentials are
 * saved again with login and password only and a null third argument. The relogin path does not
 * schedule a new alarm, so another start broadcast is needed for each cycle.
 */
package de.brareza.app.login;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import de.brareza.app.models.login.LoginManager;
import de.brareza.app.models.login.UserCredentials;
import de.brareza.app.models.login.UserInfo;
import de.brareza.app.security.KeyStoreHandlerException;
import de.brareza.app.utilities.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoginReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = LoginReceiver.class.getSimpleName();

    public static final String ACTION_RELOGIN = "de.brareza.app.login.ACTION_RELOGIN";
    public static final String ACTION_START_RELOGIN_ALARM = "de.brareza.app.login.ACTION_START_RELOGIN_ALARM";
    public static final String ACTION_STOP_RELOGIN_ALARM = "de.brareza.app.login.ACTION_STOP_RELOGIN_ALARM";

    private static final int WAKEUP_INTERVAL_VALUE = 12;
    /**
     * Minutes added to the current time when the alarm is scheduled.
     */
    private static final int WAKEUP_INTERVAL = 25;

    private PowerManager.WakeLock wakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.d(TAG, "onReceive: " + intent);
        if (intent != null) {
            String action = intent.getAction();
            // Unknown actions are only logged.
            switch (action) {
                case ACTION_START_RELOGIN_ALARM: {
                    handleStartReloginAlarm(context);
                    break;
                }
                case ACTION_STOP_RELOGIN_ALARM: {
                    handleStopReloginAlarm(context);
                    break;
                }
                case ACTION_RELOGIN: {
                    handleRelogin(context);
                    break;
                }
                default: {
                    AppLog.e(TAG, "Unknown action: " + action);
                }
            }
        }
    }

    /**
     * Each PendingIntent is built with this receiver, the same action and request code 0, the
     * fields Android compares, so it matches any alarm registered for that action and cancels it.
     */
    private void cancelNextAlarm(Context context) {
        AppLog.d(TAG, "cancelNextAlarm");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent setAlarmIntent = new Intent(context, LoginReceiver.class);
        setAlarmIntent.setAction(ACTION_START_RELOGIN_ALARM);
        PendingIntent setAlarmPendingIntent = PendingIntent.getBroadcast(context, 0, setAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(setAlarmPendingIntent);

        Intent reloginIntent = new Intent(context, LoginReceiver.class);
        reloginIntent.setAction(ACTION_RELOGIN);
        PendingIntent reloginPendingIntent = PendingIntent.getBroadcast(context, 0, reloginIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(reloginPendingIntent);
    }

    private void handleRelogin(Context context) {
        AppLog.d(TAG, "handleRelogin");

        // Set before the credentials are rewritten, so the flag stays true even when the keystore
        // step below fails.
        UserInfo.getInstance().setRelogin(true);

        try {
            UserCredentials userCredentials = LoginManager.getStoredCredentials();
            // Only login and password are kept, and the third field is replaced by null.
            LoginManager.saveCredentials(new UserCredentials(userCredentials.getLogin(), userCredentials.getPassword(), null));
        } catch (KeyStoreHandlerException e) {
            AppLog.e(TAG, "Keystore error:", e);
        }
    }

    private void handleStartReloginAlarm(Context context) {
        AppLog.d(TAG, "handleStartReloginAlarm");

        setNextAlarm(context, WAKEUP_INTERVAL);
    }

    private void handleStopReloginAlarm(Context context) {
        AppLog.d(TAG, "handleStopReloginAlarm");

        cancelNextAlarm(context);
    }

    /**
     * Example: called at 10:00 with 25 minutes, the alarm is set for 10:25 local time.
     */
    private void setNextAlarm(Context context, int additionalTimeForWakeUp) {
        AppLog.d(TAG, "setNextAlarm");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar wakeUpTime = Calendar.getInstance();
        wakeUpTime.add(Calendar.MINUTE, additionalTimeForWakeUp);

        AppLog.d(TAG, "Next alarm: " + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(wakeUpTime.getTime()));

        Intent reloginIntent = new Intent(context, LoginReceiver.class);
        reloginIntent.setAction(ACTION_RELOGIN);
        AppLog.d(TAG, "Relogin intent: " + reloginIntent);
        // The same action and request code as in cancelNextAlarm, so that method can cancel this
        // alarm. Scheduling again with an equal PendingIntent replaces the earlier alarm instead
        // of adding a second one.
        PendingIntent reloginPendingIntent = PendingIntent.getBroadcast(context, 0, reloginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AppLog.d(TAG, "Relogin pending : " + reloginPendingIntent);
        // RTC_WAKEUP uses wall-clock time and wakes the device. set() is a one-shot alarm, and
        // from API 19 the system may deliver it later than requested.
        alarmManager.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), reloginPendingIntent);
    }
}
