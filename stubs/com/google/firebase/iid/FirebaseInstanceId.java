/*
 * Stand-in for Firebase's instance id (a closed push service, not rebuilt): the push token of
 * this installation, made once per process from a random UUID, since no push server issues one
 * here.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;
	private final String token = UUID.randomUUID().toString();

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	/**
	 * Never null here; the real getToken can return null before a token exists.
	 */
	public String getToken() {
		return token;
	}
}
