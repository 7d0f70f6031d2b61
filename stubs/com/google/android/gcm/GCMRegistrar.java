/*
 * Plain stand-in for the push client (not served), whose device push service can't be had
 * here. register gives this device a registration id and delivers it to the app's package as
 * that service does, in the com.google.android.c2dm.intent.REGISTRATION broadcast.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "push_service_stand_in";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** The id this device was given, or "" before register. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString("registration_id", "");
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = "APA91" + UUID.randomUUID().toString().replace("-", "");
		preferences(context).edit().putString("registration_id", registrationId).commit();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra("registration_id", registrationId);
		context.sendBroadcast(intent);
	}

	public static void onDestroy(Context context) {
	}
}
