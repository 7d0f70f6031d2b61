/*
 * Shows the help screen: onCreate adds one action-bar tab and sets the help layout, and tapping
 * that tab again opens a dialog holding the help text. Building and handling the options menu is
 * left to SharedMenu_mineRen. The lifecycle overrides only call through to the superclass.
 */
package com.mineren;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class Activity_Help extends Activity implements ActionBar.TabListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Set Up Help Navigation Bar version
		final ActionBar actionbar = getActionBar();
		// Tabs mode is needed before addTab; the single tab becomes selected when added, which
		// goes to the empty onTabSelected, so only later taps reach onTabReselected.
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.Tab tab = actionbar.newTab()
				.setText(R.string.NavBar_Help)
				.setTabListener(this);
		actionbar.addTab(tab);
	    
	    setContentView(R.layout.activity_help);
	    
	}
	
	// Load menu items
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The shared builder gets the application context rather than the activity, and returning
		// true below keeps the menu displayed.
		SharedMenu_mineRen.onCreateOptionsMenu(menu,getApplicationContext());

	    return true;
	}
	
	  // On Click Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared handler acts on each selected item, and the superclass result is passed back
        // unchanged.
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
	 * A plain TextView is the dialog body so its padding, 13sp text size and black colour can be
	 * set; the Close button cancels the dialog.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction arg1) {
		// Show the help dialog
		TextView myView = new TextView(getApplicationContext());
		myView.setText(R.string.dialog_help_help);
		myView.setPadding(10, 0, 10, 0);
		myView.setTextSize(13);
		
		// Set text color to black
		myView.setTextColor(
				this.getResources().getColorStateList (android.R.color.black));
		// Set up Alert Dialog
		AlertDialog.Builder helpbuilder = new AlertDialog.Builder(this);
		
		// Chain together various setter methods to set the dialog characteristics
		helpbuilder.setView(myView)
		       .setTitle("mineRen Help")
		       .setNeutralButton("Close",new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Close the dialog
		        	   dialog.cancel();
		           }
		       });
		AlertDialog helpalertDialog = helpbuilder.create();
		helpalertDialog.show(); 
		
	}


	/**
	 * No state is held here, so resume and the later lifecycle callbacks need nothing beyond the
	 * superclass call.
	 */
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
