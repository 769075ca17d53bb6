package com.zenleren.sdk.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtil {

    /**
     * All three flag bits are cleared. The byte value is all or nothing; individual bits are never
     * set separately.
     */
    private static final byte TYPE_DISABLED = 0; // 000
    private static final byte TYPE_ENABLED = 7; // 111

    /**
     * Get the app notification options
     * @param context context used to reach the notification manager
     * @return TYPE_ENABLED if notifications are enabled, TYPE_DISABLED otherwise
     */
    public static byte areNotificationsEnabled(Context context) {
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        byte notificationsFlags = TYPE_DISABLED;

        // This reflects the app-level notification switch only.
        if (managerCompat.areNotificationsEnabled()) {
            notificationsFlags = TYPE_ENABLED;
        }

        return notificationsFlags;
    }
}
