package com.mineren;

import android.app.Activity;
import android.os.Bundle;

/**
 * The welcome screen shown while the start-up cloud check runs. It closes itself once the screen
 * that the check opens is in front.
 */
public class Activity_Splash extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
}
