package com.mineren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's broadcasts (RECEIVE and REGISTRATION) and hands each to
 * GCMIntentService.
 */
public class BroadcastReceiver_GCM extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GCMIntentService.runIntentInService(context, intent);
	}
}
