/*
 * Shows the app's about screen: onCreate builds a single action-bar tab and fills the email text
 * view with linkified text in the link colour. Reselecting that tab opens a dialog with the about
 * text, and the options menu is handed to SharedMenu_mineRen. noteView is shared state: onClick
 * tints it green and onResume clears it back to transparent.
 */
package com.mineren;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class Activity_About extends Activity implements ActionBar.TabListener{
	public TextView noteView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Set Up About Navigation Bar version
		final ActionBar actionbar = getActionBar();
		// Tabs mode has to be set before the tab is added; with only one tab, later taps on it can
		// only reach onTabReselected.
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.Tab tab = actionbar.newTab()
				.setText(R.string.NavBar_About)
				.setTabListener(this);
		actionbar.addTab(tab);
	    
	    setContentView(R.layout.activity_about_mineren);
	    // The view exists only after setContentView, so this lookup must follow it; onClick and
	    // onResume depend on noteView being set here.
	    noteView = (TextView) findViewById(R.id.About_Email_Text);
	    noteView.setText(R.string.About_email);
	    
	    // Make links blue
	    noteView.setLinkTextColor(getResources().getColor(R.color.linkblue));
	    // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
	    // text into tappable links, drawn in the colour set above.
	    Linkify.addLinks(noteView, Linkify.ALL);
	}

	public void onClick(View view)
	{
	  // The green background stays until onResume next runs and resets it.
	  noteView.setBackgroundColor(getResources().getColor(R.color.green));
	}

	// Load menu items
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		SharedMenu_mineRen.onCreateOptionsMenu(menu,getApplicationContext());

	    return true;
	}
	
	  // On Click Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared handler runs for every item, then the superclass result is returned
        // unchanged, so the item is not reported as handled here.
        SharedMenu_mineRen.onOptionsItemSelected(item,this);

        return super.onOptionsItemSelected(item);
    }
    		
	// Action bar onTabListeners
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction arg1) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
		
	}

	/**
	 * The only tab is selected when it is added, so a tap on it arrives here and opens the about
	 * dialog; the selected and unselected callbacks do nothing.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction arg1) {
		// Show the about dialog
		TextView myView = new TextView(getApplicationContext());
		myView.setText(R.string.dialog_help_mineren);
		myView.setPadding(10, 0, 10, 0);
		myView.setTextSize(13);
		
		// Set text color to black
		myView.setTextColor(
				this.getResources().getColorStateList (android.R.color.black));
		// Set up Alert Dialog
		AlertDialog.Builder helpbuilder = new AlertDialog.Builder(this);
		
		// Chain together various setter methods to set the dialog characteristics
		helpbuilder.setView(myView)
		       .setTitle("About mineRen")
		       .setNeutralButton("Close",new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Close the dialog
		        	   dialog.cancel();
		           }
		       });
		AlertDialog helpalertDialog = helpbuilder.create();
		helpalertDialog.show(); 

	}

	@Override
	protected void onResume() {
	  super.onResume();
	  // Removes any green tint left by onClick each time the activity comes back to the
	  // foreground.
	  noteView.setBackgroundColor(Color.TRANSPARENT); 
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
