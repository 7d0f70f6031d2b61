package com.mineren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class Activity_AlertDialog extends Activity 
{

	public Context context;
	public static String mUserNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The alert shows over the lock screen and keeps the screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON );
		setContentView(R.layout.activity_alert_dialog);
		
		// Static field, so each new instance overwrites the one value shared by all.
		mUserNumber = ((Application_Globals)this.getApplication()).getUserNumber();
		
		// Get Intent extras
		Intent intentIN = getIntent();
		String intentName = intentIN.getStringExtra("Name");
		String intentThumb = intentIN.getStringExtra("Thumb");
		
		// Close the alert on any touch
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.activity_alert_dialog_layout);
		mLayout.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			       // Any touch closes the alert; returning false leaves the event unconsumed.
			       finish();
			        return false; // transfer further
			    }

			}); 
		
		mLayout.offsetLeftAndRight(200);
		mLayout.offsetTopAndBottom(200);
		mLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		mLayout.bringToFront();
		
		// Show the thumbnail and the sender's name
		ImageView thumbnailView = (ImageView) findViewById(R.id.newvidmailalert_thumbnail);
		TextView nameBox = (TextView) findViewById(R.id.newvidmailalert_name_box);
		// Path is external storage, then mineRen, then the Thumb extra; a missing extra is
		// concatenated as the text "null".
		thumbnailView.setImageURI(Uri.parse(
				Environment.getExternalStorageDirectory()+File.separator+
				"mineRen"+File.separator+intentThumb));
		nameBox.setText(intentName);
	}

	@Override
	protected void onResume() {
	  super.onResume();

	}

	@Override
	protected void onPause() {
	  super.onPause();
	}

	@Override
	protected void onStop() {
	  super.onStop();
	}

	@Override
	protected void onDestroy() {
	  super.onDestroy();
	}

}
