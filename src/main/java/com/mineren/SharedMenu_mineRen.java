/*
 * Shared options menu for the app's activities: onCreateOptionsMenu adds six items under the MENU_
 * constants, and onOptionsItemSelected maps those same ids to the activity each one starts.
 * Callers forward their own menu callbacks here, so an id added in one method needs a matching
 * case in the other.
 */
package com.mineren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

public class SharedMenu_mineRen {

	public final static String TAG = "SharedMenu";
       
	  /**
	   * Ids returned by getItemId. They are not the display order, which is the third argument to
	   * menu.add.
	   */
	  public static final int MENU_NEWVIDMAIL = 1;
	  public static final int MENU_VIDMAILS = 2;
	  public static final int MENU_CONTACTS = 3;
	  public static final int MENU_SETTINGS = 4;
	  public static final int MENU_ABOUT =5;
	  public static final int MENU_HELP =6;
	  
	public static void onCreateOptionsMenu(Menu menu, Context ctx) {  
		  
		  // The first three items always show in the action bar; the later IF_ROOM items move to
		  // the overflow when space runs out.
		  menu.add(0, MENU_NEWVIDMAIL, 1, ctx.getString(R.string.ActionBar_New))  
		  	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); 
		  
		  menu.add(0, MENU_VIDMAILS, 2, ctx.getString(R.string.ActionBar_vidMails))  //"vidMails"  
		  	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);     
		  
		  menu.add(0, MENU_CONTACTS, 3, ctx.getString(R.string.ActionBar_Contacts))  
		  	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);  
		  
		  menu.add(0, MENU_SETTINGS, 4, ctx.getString(R.string.ActionBar_Settings))  
		  	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);  
		  
		  // Order 5 places Help before About (order 6), even though MENU_HELP is 6 and MENU_ABOUT
		  // is 5.
		  menu.add(0, MENU_HELP, 5, ctx.getString(R.string.ActionBar_Help))  
		  	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);  
		  
		  menu.add(0, MENU_ABOUT, 6, ctx.getString(R.string.ActionBar_About))  
		  	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);  		  
	}  
	  
	  public static boolean onOptionsItemSelected(MenuItem item, Activity caller) 
	  { 
	    Intent menuIntent;
	       
		      switch (item.getItemId())
		      {
		      case MENU_NEWVIDMAIL:
		          menuIntent = new Intent(caller, Activity_NewvidMail.class);
		          // ContactInfo carries six pipe-separated fields, all "0" except the last, which
		          // is "SharedMenu".
		          menuIntent.putExtra("ContactInfo", "0|0|0|0|0|SharedMenu");
		          caller.startActivity(menuIntent);
		      return true;	
		      
		      case MENU_VIDMAILS:
		          menuIntent = new Intent(caller, Activity_AllThreads.class);
		          caller.startActivity(menuIntent);
		      return true;	       
		          
		      case MENU_CONTACTS:
		          menuIntent = new Intent(caller, Activity_ContactsList.class);
		          caller.startActivity(menuIntent);
		      return true;
		          
		      case MENU_SETTINGS:
		          menuIntent = new Intent(caller, Activity_Settings.class);
		          caller.startActivity(menuIntent);
		      return true; 
	
		      case MENU_HELP:
		          menuIntent = new Intent(caller, Activity_Help.class);
		          caller.startActivity(menuIntent);
		          
		      return true;   
		      
		      case MENU_ABOUT:
		          menuIntent = new Intent(caller, Activity_About.class);
		          caller.startActivity(menuIntent);
	
		      return true;
		      }
	
		      // False for ids not listed above, so the caller can pass the item on to its default
		      // handling.
		      return false; 
	  }
}
