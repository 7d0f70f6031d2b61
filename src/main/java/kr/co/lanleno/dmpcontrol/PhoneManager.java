/*
 * Static wrappers: Debug and Error forward tag, message and any throwable to the platform log, and
 * the getters return the build's brand and model; getBrand ignores its context.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Log lines and the device facts the ad requests carry.
 */
public class PhoneManager {

	public static void Debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void Error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void Error(String tag, String msg, Throwable throwable) {
		Log.e(tag, msg, throwable);
	}

	public static String getBrand(Context context) {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}
}
