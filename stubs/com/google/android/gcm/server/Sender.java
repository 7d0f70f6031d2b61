/*
 * Plain stand-in for the push server's sender (the served gcm-server jar posts to a fixed
 * outside address, which no run may contact). It sends nothing: it logs each message it would
 * push, with the registration id and the data, under the tag "Sender".
 */
package com.google.android.gcm.server;

import android.util.Log;

import java.io.IOException;

public class Sender {

	public Sender(String key) {
	}

	public void sendNoRetry(Message message, String registrationId) throws IOException {
		Log.i("Sender", "push to " + registrationId + ": " + message);
	}
}
