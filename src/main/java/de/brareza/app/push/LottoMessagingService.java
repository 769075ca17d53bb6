/*
 * Receives data messages from Firebase Cloud Messaging and hands every non-empty data map to the
 * 360 SDK before deciding whether the user sees anything. A message is shown only when its
 * "channels" value contains the name of a channel the user has switched on, as stored through
 * PushUtils. If the application reports an active activity, the title, content and url go to the
 * app as a LottoPushEvent on the default EventBus. Otherwise a system notification is posted whose
 * tap opens the main activity with the same three values as dialog extras.
 */
package de.brareza.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenleren.sdk.D360;

import de.greenrobot.event.EventBus;
import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.events.LottoPushEvent;
import de.brareza.app.utilities.LottoIntentHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LottoMessagingService extends FirebaseMessagingService {

    private static final long VIBRATING_TIME = 500;
    private static final String DIALOG360 = "d360";
    /**
     * Keys read from the message's data map, so they must match the field names the sender uses.
     */
    static final String CHANNELS = "channels";
    private static final String CONTENT = "content";
    private static final String TITLE = "title";
    private static final String URL = "url";

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // A message whose data map is empty is dropped here, so it reaches neither the SDK nor the
        // app.
        if (!remoteMessage.getData().isEmpty()) {
            JSONObject json = new JSONObject(remoteMessage.getData());
            try {
                // Replace the payload string with its parsed JSON object
                json.put(DIALOG360, new JSONObject(json.optString(DIALOG360)));
            } catch (JSONException e) {
                // If the "d360" value is missing or is not valid JSON, parsing throws, the field
                // keeps its original string, and the map is still passed to the SDK below.
                e.printStackTrace();
            }
            // Handles the payload:
            D360.push().handlePushPayload(json, "PushProvider.onMessageReceived");

            // The SDK has already seen the payload at this point, whether or not anything is shown
            // to the user.
            if (shouldShowNotification(remoteMessage)) {
                if (isAppInForeground(getApplicationContext())) {
                    sendEventToActivity(remoteMessage);
                } else {
                    showLottoNotification(getApplicationContext(), remoteMessage);
                }
            }
        }
    }

    /**
     * Matching is a substring test on the raw channels string: for example,
     * "lotto.jackpot.10,ejp.result" passes when "ejp.result" is subscribed. A missing or empty
     * value, or no subscribed channels at all, gives false.
     */
    boolean shouldShowNotification(final RemoteMessage remoteMessage) {
        String channels = remoteMessage.getData().get(CHANNELS);
        if (!TextUtils.isEmpty(channels)) {
            List<String> subscribedChannelsList = PushUtils.getAllSubscribedChannelsList();
            for (String channel : subscribedChannelsList) {
                if (channels.contains(channel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The notification uses the default sound, lights and vibration, shows the full content in
     * big-text style, and disappears when tapped.
     */
    private Notification buildLottoNotification(final Context applicationContext, final RemoteMessage remoteMessage) {
        String message = remoteMessage.getData().get(CONTENT);
        String title = remoteMessage.getData().get(TITLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(applicationContext);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ic_launcher));
        notificationBuilder.setSmallIcon(R.drawable.icon_notification);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title));
        notificationBuilder.setContentIntent(buildPendingIntentForNotification(applicationContext, message, title, remoteMessage.getData().get(URL)));
        notificationBuilder.setAutoCancel(true);
        // Vibration pattern: wait 0 ms, then vibrate for VIBRATING_TIME, which is 500 ms.
        long[] longPattern = new long[] {0, VIBRATING_TIME};
        notificationBuilder.setVibrate(longPattern);
        return notificationBuilder.build();
    }

    /**
     * The message, title and url travel to the main activity as string extras under the keys
     * "dialog.text", "dialog.title" and "dialog.url".
     */
    private PendingIntent buildPendingIntentForNotification(final Context applicationContext, final String message, final String title, final String url) {
        Intent activityIntent = LottoIntentHelper.createStartMainActivityIntent(applicationContext);
        Bundle dialogContent = new Bundle();
        dialogContent.putString("dialog.text", message);
        dialogContent.putString("dialog.title", title);
        dialogContent.putString("dialog.url", url);
        activityIntent.putExtras(dialogContent);

        // Request code 0 and FLAG_UPDATE_CURRENT make every new notification update the earlier
        // intent's extras, so older notifications open with the newest dialog extras.
        return PendingIntent.getActivity(applicationContext, 0 /* Request code */, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The cast requires the application object to be a Lotto24Application; any other Application
     * subclass throws ClassCastException.
     */
    private boolean isAppInForeground(final Context applicationContext) {
        return ((Lotto24Application) applicationContext.getApplicationContext()).hasActiveActivity();
    }

    private void sendEventToActivity(final RemoteMessage remoteMessage) {
        EventBus.getDefault().post(new LottoPushEvent(remoteMessage.getData().get(TITLE), remoteMessage.getData().get(CONTENT), remoteMessage.getData().get(URL)));
    }

    private void showLottoNotification(final Context applicationContext, final RemoteMessage remoteMessage) {
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag and id together identify the notification: the tag is the channels string and the id
        // is always 0. A later message with the same channels value replaces the one on screen,
        // while a different value adds a separate notification.
        notificationManager.notify(remoteMessage.getData().get(CHANNELS), 0, buildLottoNotification(applicationContext, remoteMessage));
    }
}
