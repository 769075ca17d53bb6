/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (a closed push service, not rebuilt): the
 * data payload of one push, as the push host hands it to FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> data;

	/**
	 * Built from a map here, whereas Firebase's RemoteMessage is built from a Bundle.
	 */
	public RemoteMessage(Map<String, String> data) {
		this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
	}

	public Map<String, String> getData() {
		return data;
	}
}
