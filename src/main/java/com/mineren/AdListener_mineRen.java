package com.mineren;

import android.util.Log;

import com.google.ads.AdListener;
import com.google.ads.AdView;

/**
 * Logs what the ad spot of Activity_NewvidMail is told.
 */
public class AdListener_mineRen implements AdListener {

	@Override
	public void onFailedToReceiveAd(AdView ad, String error) {
		Log.i("AdListener_mineRen", "no ad: " + error);
	}
}
