/*
 * Turns a PushNotification into a system notification. A missing title is filled from the
 * application label and a missing body with an empty string. A tap intent is attached that opens
 * the app carrying any push payload, the icon name is resolved to a resource, and the result is
 * posted through NotificationManager under the notification's id. Creation stops with an error log
 * when there is neither a title nor an application label, or when the icon cannot be resolved.
 */
package com.zenleren.sdk.network.d360.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenleren.sdk.network.d360.push.models.PushNotification;
import com.zenleren.sdk.utils.ApplicationUtil;
import com.zenleren.sdk.utils.D360Logger;
import com.zenleren.sdk.utils.RandomUtil;

class NotificationService {
    private final String LOG_TAG = "NotificationService";

    private Context mContext;

    NotificationService(Context context) {
        mContext = context;
    }

    /**
     * Mutates the given PushNotification by writing back any defaulted title and body.
     */
    public void create(PushNotification n) {
        Notification.Builder notification = new Notification.Builder(mContext);
        ApplicationUtil appUtil = new ApplicationUtil(mContext);

        if (n.getTitle() == null) {
            String title = appUtil.getApplicationLabel();
            if(title == null || title.isEmpty()) {
                D360Logger.e("[NotificationService#create] The Notification couldn't be created. No title was found.");
                return;
            } else {
                n.setTitle(title);
            }
        }

        notification.setContentTitle(n.getTitle());

        if (n.getBody() == null) {
            n.setBody("");
        }

        notification.setContentText(n.getBody());

        PendingIntent contentIntent = setUpContentIntent(n);
        notification.setContentIntent(contentIntent);

        int iconId = appUtil.getIconIdentifier(n.getIcon());

        // Anything but a positive resource id stops creation here, before anything is posted.
        if (iconId > 0) {
            notification.setSmallIcon(iconId);
            notification.setAutoCancel(true);
        } else {
            D360Logger.e("[NotificationService#create] The Notification couldn't be created. The icon name is wrong.");
            return;
        }

        NotificationManager notificationManager = ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));

        // Builder.build() exists only from API level 16, so older devices use the deprecated
        // getNotification().
        if (Build.VERSION.SDK_INT < 16) {
            // Posting with an id that is already showing replaces that notification.
            notificationManager.notify(n.getId(), notification.getNotification());
            D360Logger.i("[NotificationService#create] Notification.getNotification...");
        } else {
            notificationManager.notify(n.getId(), notification.build());
            D360Logger.i("[NotificationService#create] Notification.build...");
        }
    }

    /**
     * Builds the tap action from the package's launch intent or, if there is none, an ACTION_MAIN
     * HOME intent limited to this package, with the payload JSON text in the d360 extra. Returns
     * null when no PackageManager is available.
     */
    private PendingIntent setUpContentIntent(PushNotification n) {
        PendingIntent pi = null;
        Intent intent = null;

        PackageManager pm = mContext.getPackageManager();
        if (pm != null) {
            intent = pm.getLaunchIntentForPackage(mContext.getPackageName());

            if(intent == null) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setPackage(mContext.getPackageName());
            }

            if(n.getPushPayload() != null) {
                intent.putExtra("d360", n.getPushPayload().toString());
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // CLEAR_TASK needs API level 11, so older versions fall back to CLEAR_TOP alongside
            // NEW_TASK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }

        if(intent != null) {
            // A random request code makes it unlikely that separate notifications share one
            // PendingIntent, and FLAG_CANCEL_CURRENT cancels any matching existing one so the new
            // extras take effect.
            pi = PendingIntent.getActivity(mContext, RandomUtil.getRandomNumber(), intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }

        return pi;
    }

}
