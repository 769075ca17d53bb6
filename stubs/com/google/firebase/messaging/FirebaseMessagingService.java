/*
 * Stand-in for Firebase Cloud Messaging's receiving service (a closed push service, not
 * rebuilt): the push host calls onMessageReceived with each message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
