/*
 * Shows the message thread with one contact or group and lets the user view or delete its items.
 * onCreate reads a "name|number" pair from the "ThreadInfo" extra, and getItemsFromDatabase loads
 * the rows whose deleted_local is 0 from the quoted "mineren"+number table as 15-field arrays. The
 * adapter's getView colors each row by its read and deleted flags, and for group rows it also
 * queries a per-group member table to shade each member's name. Tapping a row or its watch icon
 * opens Activity_View with the row's pipe-joined fields. The delete icon updates the database,
 * writes a status file, starts IntentService_Network, removes the local files and reloads the
 * list.
 */
package com.mineren;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Every SimpleDateFormat in this class is built without a Locale, so it uses the device default,
 * and month names in the shown dates follow the device language.
 */
@SuppressLint("SimpleDateFormat")
public class Activity_ContactThread extends Activity implements  ActionBar.TabListener  {

	/**
	 * Both handlers are built with this activity as context when the object is created. The delete
	 * dialog is the only code that uses them: ContactsHandler supplies a group's member numbers,
	 * and GroupFilesHandler records a member's deletion.
	 */
	DB_ContactsHandler ContactsHandler = new DB_ContactsHandler(this);
	DB_GroupFilesHandler GroupFilesHandler = new DB_GroupFilesHandler(this);
	/**
	 * Shared handle. getItemsFromDatabase and the group branch of getView each open it and close
	 * it before they finish, so it is open only while one of those runs.
	 */
	SQLiteDatabase GeneralDB;
	
	public String mUserName, mLastLogin;
	private ListView mThreadsList;	
	/**
	 * Static, so every instance of this activity shares it, and the latest onCreate sets it. A row
	 * whose from_number equals it is treated as sent by the user, both when drawing and when
	 * deleting.
	 */
	public static String mUserNumber;
	private ArrayAdapter<String[]> mAdapter;
	/**
	 * mNumber is appended to "mineren" to name the table the list reads. mDateTime uses the same
	 * pattern as date_sent, and it is reset to the current time whenever a delete is confirmed.
	 */
	private  String mName, mNumber, mDateTime;
	/**
	 * getView resets it to false for every row and sets it to true only for group rows whose
	 * member query gets through. The help dialog therefore sees the state of the most recently
	 * bound row.
	 */
	private boolean isGroup;
	@SuppressWarnings("unused")
	private ImageView  mDeleteItem;


	/**
	 * Builds the whole screen in one pass: the tab, the user details, the list listeners, and the
	 * adapter that holds all row binding and delete handling.
	 */
	@SuppressLint("NewApi")
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionbar = getActionBar();	

		// Tab mode is needed because the only interactive tab behavior, the help legend, runs from
		// onTabReselected.
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		//Get the contact name and number from the intent
		Intent intentIN = getIntent();
		
		// The extra is expected as "name|number". If it is missing, mName and mNumber stay null,
		// and the tab title and table name are built from the text "null".
		String isIntent = intentIN.getStringExtra("ThreadInfo");
		if (isIntent != null){
			String ThreadInfo = intentIN.getStringExtra("ThreadInfo");		
			// The pipe is escaped because split takes a regular expression. For "Sam|42", index 0
			// is "Sam" and index 1 is "42".
			String [] editSeparated = ThreadInfo.split("\\|");


			mName = editSeparated[0];
			mNumber = editSeparated[1];
		}
		
		ActionBar.Tab tab = actionbar.newTab()
				.setText(mName+"'s Thread")
				.setTabListener(this);
		actionbar.addTab(tab);

		setContentView(R.layout.activity_thread);


		//Get the user details from the application
		mUserName = ((Application_Globals) this.getApplication()).getUserName();
		// mUserNumber must be set before the adapter binds rows, because getView and the delete
		// handler compare from_number against it.
		mUserNumber = ((Application_Globals) this.getApplication()).getUserNumber();
		mLastLogin = ((Application_Globals) this.getApplication()).getLastLogin();

		
		mThreadsList = (ListView) findViewById(R.id.thread_listView);

		SimpleDateFormat dateFormat = new SimpleDateFormat(
			    "yyyy-MM-dd HH:mm:ss.SSSZ");
		// The pattern matches the one getView uses to parse date_sent and read dates. Z writes the
		// zone as a numeric offset.
		mDateTime = dateFormat.format(new Date()); // Find todays date		
		
		
        
        // The long press shows the Thread_Message text in a dialog. getView builds that text as
        // the "Sent:" line, plus any "Viewed" and "Deleted by" lines.
        mThreadsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	TextView message = (TextView) view.findViewById(R.id.Thread_Message);
				String messageInfo = message.getText().toString();
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
	 

				alertDialogBuilder.setTitle("Details");
				alertDialogBuilder.setMessage(messageInfo);

				// Not cancelable, so the back key does not close it and only Okay dismisses it.
				alertDialogBuilder
					.setCancelable(false)
					.setNeutralButton("Okay",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}   
					});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

                // The long press is consumed, so the list does not also deliver the item click.
                return true;
            }
       });
        
 
       // A tap sends the row's full 15-field record, read back from the Thread_FileEntry view, to
       // Activity_View with "|one" appended. The watch icon sends the same record with "|many".
       mThreadsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	
				TextView FileEntry = (TextView) view.findViewById(R.id.Thread_FileEntry);
				
				// This color lasts only until the row is bound again, because getView resets the
				// row background on every bind.
				view.setBackgroundColor(getResources().getColor(R.color.gogreen));
				
				String fileEntry = FileEntry.getText().toString();
				
				Intent myintent = new Intent(getApplicationContext(), Activity_View.class);
				myintent.putExtra("VidInfo", fileEntry+"|one");
				startActivity(myintent);


            }

        });
       

		//Custom Layout
	    LayoutInflater li = (LayoutInflater)getBaseContext()
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = li.inflate(R.layout.simple_list_item_2_contactthread, null);
	    
	    mDeleteItem = (ImageView) view.findViewById(R.id.Thread_deleteButton);
 

		//Get the item list to display in the list view
		final List<String[]> nameList = getItemsFromDatabase();

		
		// super.getView fills text1 from the String[] itself, and the code below then overwrites
		// it with the formatted date.
		mAdapter = new ArrayAdapter<String[]>(this, R.layout.simple_list_item_2_contactthread, android.R.id.text1, nameList) {
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	
		    	// A view is inflated here when none is recycled, so the button lookups through
		    	// convertView below always have a view. ArrayAdapter reuses a non-null
		    	// convertView, so view and convertView are the same row.
		    	if (convertView == null) {
		            LayoutInflater inflater = (LayoutInflater) Activity_ContactThread.this.getBaseContext()
		                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            convertView = inflater.inflate(R.layout.simple_list_item_2_contactthread, null);
		        }
		    	isGroup = false;

		        View view = super.getView(position, convertView, parent);
		        // Index order follows the SELECT column order in getItemsFromDatabase. Index 0 is
		        // to_name, 11 is is_group, and 14 is add_a_link.
		        String[] entry = nameList.get(position);

		        final String df_ToName = entry[0];
		        final String df_ToNumber = entry[1];
				final String df_FromName = entry[2];
				final String df_FromNumber = entry[3];
				final String df_DateSent = entry[4];
				final String df_FileRead = entry[5];
				final String df_FileReadDate = entry[6];
				final String df_DeletedByRecip = entry[7];
				final String df_DeletedByRecipDate = entry[8];
				final String df_DeletedBySender = entry[9];
				final String df_DeletedBySenderDate = entry[10];
				final String df_IsGroup = entry[11];
				final String df_FileName = entry[12];
				final String df_Thumbnail = entry[13];
				final String df_AddALink = entry[14];

		        
				ImageView mThumbnail = (ImageView) view.findViewById(R.id.Thread_Thumbnail);

		        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
		        TextView text2 = (TextView) view.findViewById(android.R.id.text2);
		        
		        //If it's a group mineRen, get the list of recipients and change the viewed colors for each		        
		        if (df_IsGroup.toString().equals("1")) {
		        	// Group rows keep per-member status in a separate table. Its name is the
		        	// group's to_number with every "g" replaced by "f", so "g42" becomes "f42".
		        	isGroup = true;

		        	try{
		    	        List<String[]> groupList = new LinkedList<String[]>();
						GeneralDB = openOrCreateDatabase("mineRen", MODE_PRIVATE, null);
	
						// Table names cannot be bound as parameters, so the table name is quoted
						// with quoteIdentifier and file_name is bound with "?". Members come back
						// sorted by name.
						String query = "SELECT member_name, member_number, file_read, file_deleted, file_name FROM "+quoteIdentifier(df_ToNumber.replace("g", "f"))+" WHERE file_name = ? ORDER BY member_name ASC";	
					    Cursor c = GeneralDB.rawQuery(query, new String[] { String.valueOf(df_FileName) });
					    while(c.moveToNext())
					    {
							String df_MemberName = c.getString(c.getColumnIndex("member_name"));
							String df_MemberNumber = c.getString(c.getColumnIndex("member_number"));
							String df_MemberRead = c.getString(c.getColumnIndex("file_read"));
							String df_MemberDeleted = c.getString(c.getColumnIndex("file_deleted"));
							String df_MemberFileName = c.getString(c.getColumnIndex("file_name"));

							groupList.add(new String[] { df_MemberName, df_MemberNumber, df_MemberRead, df_MemberDeleted, df_MemberFileName});
							
						}
					   c.close();
					   GeneralDB.close();

		        	// Cleared because a recycled row may still hold names from another group.
		        	text2.setText("");

		        	// Each member gets a background based on file_read and file_deleted, using the
		        	// same colors as the help legend. 0/0 is yellow (not viewed), 1/0 is green
		        	// (viewed), 1/1 is light red (viewed then deleted), and 0/1 is darker red
		        	// (deleted unviewed). Any other value pair adds nothing. For example, members
		        	// A (1/0) and B (0/0) give "A, B", with A green and B yellow.
		        	for (int z=0; z<groupList.size(); z++){
		        		String[] memberEntry = groupList.get(z);
		        		
			        		if ((memberEntry[2].toString().equals("0")) && (memberEntry[3].toString().equals("0"))){
			        			// An empty text2 means no name has been appended yet, so the first
			        			// name gets no leading comma.
			        			if (text2.length() == 0){
			        				String groupMembers = memberEntry[0];
			        				
									SpannableString memberSpan = SpannableString.valueOf(groupMembers);
									// The span covers exactly the name, so the ", " separator
									// stays unshaded.
									memberSpan.setSpan(new BackgroundColorSpan(0xFFFFFF99), 0, groupMembers.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(memberSpan);
			        			}else{
			        				text2.append(", ");
			        				String groupMembers = memberEntry[0];
			        				
									SpannableString memberSpan = SpannableString.valueOf(groupMembers);
									memberSpan.setSpan(new BackgroundColorSpan(0xFFFFFF99), 0, groupMembers.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(memberSpan);
			        			}
			        		}else if ((memberEntry[2].toString().equals("1")) && (memberEntry[3].toString().equals("0"))){	
			        			if (text2.length() == 0){
			        				String groupMembers = memberEntry[0];
			        				
									SpannableString memberSpan = SpannableString.valueOf(groupMembers);
									memberSpan.setSpan(new BackgroundColorSpan(0xFFC1FFC1), 0, groupMembers.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(memberSpan);
			        			}else{
			        				text2.append(", ");
			        				String groupMembers = memberEntry[0];
			        				
									SpannableString memberSpan = SpannableString.valueOf(groupMembers);
									memberSpan.setSpan(new BackgroundColorSpan(0xFFC1FFC1), 0, groupMembers.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(memberSpan);
			        			}					        					        			
			        		}else if ((memberEntry[2].toString().equals("1")) && (memberEntry[3].toString().equals("1"))){
			        			if (text2.length() == 0){
			        				String groupMembers = memberEntry[0];
			        				
									SpannableString memberSpan = SpannableString.valueOf(groupMembers);
									memberSpan.setSpan(new BackgroundColorSpan(0xFFFFE4E1), 0, groupMembers.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(memberSpan);
			        			}else{
			        				text2.append(", ");
			        				String groupMembers = memberEntry[0];
			        				
									SpannableString memberSpan = SpannableString.valueOf(groupMembers);
									memberSpan.setSpan(new BackgroundColorSpan(0xFFFFE4E1), 0, groupMembers.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(memberSpan);
			        			}	
			        		}else if ((memberEntry[2].toString().equals("0")) && (memberEntry[3].toString().equals("1"))){
			        			if (text2.length() == 0){
			        				String groupMembers = memberEntry[0];
			        				
									SpannableString memberSpan = SpannableString.valueOf(groupMembers);
									memberSpan.setSpan(new BackgroundColorSpan(0xFFFF0000), 0, groupMembers.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(memberSpan);
			        			}else{
			        				text2.append(", ");
			        				String groupMembers = memberEntry[0];
			        				
									SpannableString memberSpan = SpannableString.valueOf(groupMembers);
									memberSpan.setSpan(new BackgroundColorSpan(0xFFFF0000), 0, groupMembers.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(memberSpan);
			        			}	
			        		}			        		

		        	}
	        		// The white background keeps the member colors readable, since the group row
	        		// itself is also drawn white further down.
	        		text2.setBackgroundColor(getResources().getColor(R.color.white));
		        	}catch(SQLiteException s){
		        		isGroup = false;
		        		if(GeneralDB.isOpen()){
		        			GeneralDB.close();
		        		}
		        	}
		        }else{
		        	// One-to-one rows have no member list, so the second line is removed from the
		        	// layout.
		        	text2.setVisibility(View.GONE);
		        }


					TextView message = (TextView) view.findViewById(R.id.Thread_Message);
					TextView mFileEntry = (TextView) view.findViewById(R.id.Thread_FileEntry);		
					
					ImageView mLeftSpace = (ImageView) view.findViewById(R.id.thread_left_space);
					ImageView mRightSpace = (ImageView) view.findViewById(R.id.thread_right_space);
					// Looked up through convertView, which is the same object as view, so these
					// listeners and tags belong to the row being returned.
					ImageView deletebutton = (ImageView) convertView.findViewById(R.id.Thread_deleteButton);
					ImageView watchbutton = (ImageView) convertView.findViewById(R.id.Thread_Watch_Stitch);
 					  
 					// The watch button is made invisible on the last row only.
 					if (position == (getCount()-1)){
 						watchbutton.setVisibility(View.INVISIBLE);
 					}else{
 						watchbutton.setVisibility(View.VISIBLE);
 					}					
					
					// Thumbnails are read from the mineRen folder at the root of external storage,
					// the same folder the delete handler removes files from.
					mThumbnail.setImageURI(Uri.parse(Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+df_Thumbnail));
					
					// Rows the user sent keep the left spacer and drop the right one. Rows from
					// the other party do the reverse.
					if (df_FromNumber.toString().equals(mUserNumber)){						
						mLeftSpace.setVisibility(View.VISIBLE);
						mLeftSpace.setBackgroundColor(getResources().getColor(R.color.white));
						mRightSpace.setVisibility(View.GONE);
					}else{
						mRightSpace.setVisibility(View.VISIBLE);
						mRightSpace.setBackgroundColor(getResources().getColor(R.color.white));
						mLeftSpace.setVisibility(View.GONE);
					}
					
					
					// Dates for friendly formatting
					SimpleDateFormat cur_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
					Date dt = null;
					try {
						// Parsed with the pattern it was stored in, then reformatted twice below
						// for display.
						dt = cur_format.parse(df_DateSent);
					} catch (ParseException e) {}
					SimpleDateFormat post_format = new SimpleDateFormat("MMM d, y h:mm a");
					String newDateStr = post_format.format(dt);

					// Same format as post_format, but with a newline and four spaces, so text1
					// shows the date with the time on an indented second line.
					SimpleDateFormat column_format = new SimpleDateFormat("MMM d, y\n    h:mm a");
					String newDateColumnStr = column_format.format(dt);
					text1.setText(newDateColumnStr);
					message.setText("Sent: "+ newDateStr);

					


					// The default is pale yellow (unviewed). The checks below run in order, and
					// each later match overrides the color and appends a line to the message. For
					// example, read=1, deleted_by_recip=1, deleted_by_sender=0 turns green, then
					// red, and ends with "Viewed" and "Deleted by <to_name>" lines.
					view.setBackgroundColor(getResources().getColor(R.color.paleyellow));
					if (df_FileRead.toString().equals("1")){
						view.setBackgroundColor(getResources().getColor(R.color.green));
						Date dRead = null;
						try {
							dRead = cur_format.parse(df_FileReadDate);
						} catch (ParseException e) {}
						String newDateStrRead = post_format.format(dRead);
						message.setText(message.getText()+"\nViewed: "+ newDateStrRead);

					}
					// "Not 0" rather than "is 1", so any file_read value except "0" counts as
					// viewed here. The read=0 case is handled separately below.
					if (df_DeletedByRecip.toString().equals("1") && !df_FileRead.toString().equals("0")){
						view.setBackgroundColor(getResources().getColor(R.color.red));
						Date dDeletedR = null;
						try {
							dDeletedR = cur_format.parse(df_DeletedByRecipDate);
						} catch (ParseException e) {}
						String newDateStrDeleted = post_format.format(dDeletedR);
						message.setText(message.getText()+"\nDeleted by "+df_ToName+": "+ newDateStrDeleted);											
					}
					if (df_DeletedBySender.toString().equals("1")){
						view.setBackgroundColor(getResources().getColor(R.color.red));
						Date dDeletedS = null;
						try {
							dDeletedS = cur_format.parse(df_DeletedBySenderDate);
						} catch (ParseException e) {}
						String newDateStrDeleted = post_format.format(dDeletedS);
						message.setText(message.getText()+"\nDeleted by "+df_FromName+": "+ newDateStrDeleted);											
					}if ((df_FileRead.toString().equals("0")) && (df_DeletedByRecip.toString().equals("1"))){
						view.setBackgroundColor(getResources().getColor(R.color.indianred));
						Date dDeletedR = null;
						try {
							dDeletedR = cur_format.parse(df_DeletedByRecipDate);
						} catch (ParseException e) {}
						String newDateStrDeleted = post_format.format(dDeletedR);
						message.setText(message.getText()+"\nDeleted by "+df_ToName+": "+ newDateStrDeleted);											
					}
					
					// Group rows always end white, because their per-member status is shown in
					// text2 instead.
					if (df_IsGroup.toString().equals("1")){
						view.setBackgroundColor(getResources().getColor(R.color.white));
					}
					
					

					// Six fields in this order: to name, to number, from name, from number, file
					// name, thumbnail. The delete handler splits them back by index 0 to 5.
					deletebutton.setTag(df_ToName+"|"+df_ToNumber+"|"+df_FromName+"|"+df_FromNumber+"|"+df_FileName+"|"+df_Thumbnail);

					// The full record, in the same order as the query columns, kept in the row so
					// the item click can read it back.
					mFileEntry.setText(df_ToName+"|"+df_ToNumber+"|"+df_FromName+"|"+df_FromNumber+"|"+df_DateSent+"|"+
							df_FileRead+"|"+df_FileReadDate+"|"+df_DeletedByRecip+"|"+df_DeletedByRecipDate+"|"+
							df_DeletedBySender+"|"+df_DeletedBySenderDate+"|"+df_IsGroup+"|"+
							df_FileName+"|"+df_Thumbnail+"|"+df_AddALink);
					// Identical to the item-click payload except for the "|many" suffix, which is
					// how Activity_View receives the two modes.
					watchbutton.setTag(mFileEntry.getText().toString()+"|many");

					// v is the watch icon itself, and findViewById on a view matches its own id,
					// so the tapped icon turns green before the viewer opens.
					watchbutton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							((ImageView) v.findViewById(R.id.Thread_Watch_Stitch)).setImageResource(R.drawable.ic_watch_green);

							String watchMany = v.getTag().toString();
							Intent myintentMany = new Intent(getApplicationContext(), Activity_View.class);
							myintentMany.putExtra("VidInfo", watchMany);
							startActivity(myintentMany);
							
						}
					});
					deletebutton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							
							// The tag split on pipes gives six fields. Index 3 is the sender's
							// number, and index 4 and 5 are the file and thumbnail names.
							String deleteTag = v.getTag().toString();
							String [] deleteSeparated = deleteTag.split("\\|");

							String deletecontactName="", deletecontactNumber="";
							// If the user sent the message (field 3 is the user's number), the
							// other party is the recipient in fields 0 and 1. Otherwise it is the
							// sender in fields 2 and 3. That party's number names the "mineren"
							// table to update.
							if (deleteSeparated[3].toString().equals(mUserNumber)){
								deletecontactName = deleteSeparated[0];
								deletecontactNumber = deleteSeparated[1];
							}else{
								deletecontactName = deleteSeparated[2];
								deletecontactNumber = deleteSeparated[3];
							}
							final String deleteFile = deleteSeparated[4];
							final String deleteThumb = deleteSeparated[5];
							
								if (deletecontactNumber.toString().equals(",") && (deletecontactNumber.toString().contains(","))){
								
								}else{
									PhoneNumberUtils.formatNumber(deletecontactNumber);	
								}

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());

							// The title names the other party, as chosen from the tag above.
							alertDialogBuilder.setTitle("Delete mineRen from " +deletecontactName);
							
						      LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						      View layout = inflater.inflate(R.layout.dialog_deletecontact, (ViewGroup) findViewById(R.id.delete_this_contact));

						      TextView deletenameBox = (TextView)layout.findViewById(R.id.delete_this_contact);
						      deletenameBox.setText("Are you sure you want to delete this mineRen?");
						      
						      // The other party's number, copied to a final local so the dialog
						      // listener can build the table name "mineren"+number from it.
						      final String delfolder = deletecontactNumber;

						      alertDialogBuilder.setView(layout)
								.setCancelable(false)
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				    				// Opened and closed within each confirm click. It is not kept
				    				// open between dialogs.
				    				private SQLiteDatabase delDB;

									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
										// The confirmation time goes into the database update, the
										// status record and the group update line, so all three
										// carry the same timestamp.
										mDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").format(new Date());

										// Whether the user sent the row decides which side's
										// deletion flags are set: deleted_by_sender here,
										// deleted_by_recip in the else branch.
										if (df_FromNumber.toString().equals(mUserNumber)){

											// Flag 0 is SQLiteDatabase.OPEN_READWRITE. The path is
											// the same "mineRen" database the list is read from.
											delDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null,  0);
	
											ContentValues args = new ContentValues();
											
												args.put("deleted_by_sender", 1);
												// mDateTime is the time the delete was confirmed.
												args.put("deleted_by_sender_date", mDateTime);
												args.put("deleted_local", 1);
												args.put("deleted_local_date", mDateTime);
										
												// Setting deleted_local to 1 is what removes this
												// row from the list, because getItemsFromDatabase
												// keeps only rows with deleted_local = 0.
												String where = "file_name=?";
												String[] whereArgs = { deleteFile };

	
											delDB.update(quoteIdentifier("mineren"+delfolder), args, where, whereArgs);
											delDB.close();											

											
											// The record in the same 15-field order as the row,
											// with fields 9 and 10 (deleted by sender and its
											// date) replaced by "1" and the confirmation time.
											String deleteFileData = df_ToName+"|"+df_ToNumber+"|"+df_FromName+"|"+df_FromNumber+"|"+df_DateSent+"|"+
													df_FileRead+"|"+df_FileReadDate+"|"+df_DeletedByRecip+"|"+df_DeletedByRecipDate+"|"+
													"1"+"|"+mDateTime+"|"+df_IsGroup+"|"+
													df_FileName+"|"+df_Thumbnail+"|"+df_AddALink;
											

											// One-to-one rows only. The status file is named after
											// the video with every "mp4" replaced by "txt", so
											// "clip.mp4" becomes "clip.txt". The upload service
											// starts only if writing that file throws no
											// IOException.
											if (df_IsGroup.toString().equals("0")){
												

												
												try {
													FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+deleteFile.replace("mp4", "txt")), deleteFileData);
													
													
													Intent intentServiceWifi = new Intent(getApplicationContext(), IntentService_Network.class);
													intentServiceWifi.putExtra("cloudAction", "UpdatevidMailStatus");
													// Inside this branch the outer test has already
													// held, so the recipient's number is the one passed.
													if (df_FromNumber.toString().equals(mUserNumber)){
														intentServiceWifi.putExtra("contactsList", df_ToNumber);
													}else{
														intentServiceWifi.putExtra("contactsList", df_FromNumber);
													}
													intentServiceWifi.putExtra("fileName", deleteFile.replace("mp4", "txt"));
													intentServiceWifi.putExtra("dataFileInfo", deleteFileData);
													intentServiceWifi.putExtra("updateAction", "deleted");
													startService(intentServiceWifi);
													

												} catch (IOException e) {}
											}
											
											// The video and its thumbnail are removed from the
											// mineRen folder whether or not the status upload
											// above succeeded.
											deleteLocalFile(deleteFile);
											deleteLocalFile(deleteThumb);

											// Group rows record the user's deletion in the member
											// table ("g" replaced by "f"). They then overwrite
											// update_<table>.txt with one line and ask the network
											// service to upload it to every number ContactsHandler
											// returns for the group.
											if (df_IsGroup.toString().equals("1")){

												GroupFilesHandler.setMemberDeletedFile(df_ToNumber.toString().replace("g", "f"), df_FileName, mUserNumber);
												// One newline-terminated line: file name, user name,
												// user number, then "0|0|1" and the confirmation
												// time.
												String groupFilesData = df_FileName+"|"+mUserName+"|"+mUserNumber+"|0|0|1|"+mDateTime+"\n";
												
												try {
													FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+"update_"+df_ToNumber.toString().replace("g", "f")+".txt"), groupFilesData);
													
													String toNumberList = ContactsHandler.getGroupNumbers(df_ToNumber);
													
													Intent intentServiceWifi = new Intent(getApplicationContext(), IntentService_Network.class);
													intentServiceWifi.putExtra("cloudAction", "UploadGroupMemberFiles");
													intentServiceWifi.putExtra("contactsList", toNumberList);
													intentServiceWifi.putExtra("fileName", "update_"+df_ToNumber.toString().replace("g", "f")+".txt");
													startService(intentServiceWifi);
												} catch (IOException e) {}
											}

										}else{												

											// Recipient side: the same steps as the sender branch,
											// but setting the deleted_by_recip fields instead.
											delDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null,  0);
	
											ContentValues args = new ContentValues();
											
												args.put("deleted_by_recip", 1);
												args.put("deleted_by_recip_date", mDateTime);
												args.put("deleted_local", 1);
												args.put("deleted_local_date", mDateTime);
										
												String where = "file_name=?";
												String[] whereArgs = { deleteFile };
	
										
											delDB.update(quoteIdentifier("mineren"+delfolder), args, where, whereArgs);
											delDB.close();

											// Here fields 7 and 8 (deleted by recipient and its
											// date) are replaced by "1" and the confirmation time.
											// The sender fields are kept as read.
											String deleteFileData = df_ToName+"|"+df_ToNumber+"|"+df_FromName+"|"+df_FromNumber+"|"+df_DateSent+"|"+
													df_FileRead+"|"+df_FileReadDate+"|"+
													"1"+"|"+mDateTime+"|"+
													df_DeletedBySender+"|"+df_DeletedBySenderDate+"|"+df_IsGroup+"|"+
													df_FileName+"|"+df_Thumbnail+"|"+df_AddALink;

											if (df_IsGroup.toString().equals("0")){

											
												try {
													FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+deleteFile.replace("mp4", "txt")), deleteFileData);
													
													Intent intentServiceWifi = new Intent(getApplicationContext(), IntentService_Network.class);
													intentServiceWifi.putExtra("cloudAction", "UpdatevidMailStatus");
													// Inside this branch the outer test has failed, so
													// the sender's number is the one passed.
													if (df_FromNumber.toString().equals(mUserNumber)){
														intentServiceWifi.putExtra("contactsList", df_ToNumber);
													}else{
														intentServiceWifi.putExtra("contactsList", df_FromNumber);
													}
													intentServiceWifi.putExtra("fileName", deleteFile.replace("mp4", "txt"));
													intentServiceWifi.putExtra("dataFileInfo", deleteFileData);
													intentServiceWifi.putExtra("updateAction", "deleted");
													startService(intentServiceWifi);
													

												} catch (IOException e) {}
											}





											// The local video and thumbnail are removed even if
											// the status file or upload step above failed.
											deleteLocalFile(deleteFile);
											deleteLocalFile(deleteThumb);

											if (df_IsGroup.toString().equals("1")){

												// Same group update as in the sender branch. The
												// user's own number is recorded as the member who
												// deleted.
												GroupFilesHandler.setMemberDeletedFile(df_ToNumber.toString().replace("g", "f"), df_FileName, mUserNumber);
												String groupFilesData = df_FileName+"|"+mUserName+"|"+mUserNumber+"|0|0|1|"+mDateTime+"\n";
												
												try {
													FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+"update_"+df_ToNumber.toString().replace("g", "f")+".txt"), groupFilesData);
													
													String toNumberList = ContactsHandler.getGroupNumbers(df_ToNumber);
													
													Intent intentServiceWifi = new Intent(getApplicationContext(), IntentService_Network.class);
													intentServiceWifi.putExtra("cloudAction", "UploadGroupMemberFiles");
													intentServiceWifi.putExtra("contactsList", toNumberList);
													intentServiceWifi.putExtra("fileName", "update_"+df_ToNumber.toString().replace("g", "f")+".txt");
													startService(intentServiceWifi);
												} catch (IOException e) {}
											}

										}
										
										// The list is re-queried instead of removing one row, so
										// the deleted row drops out because its deleted_local is
										// now 1.
										mAdapter.clear();
										mAdapter.addAll(getItemsFromDatabase());
										mAdapter.notifyDataSetChanged();	
									}
									// Only the file name is given. The path is always under the
									// mineRen folder on external storage.
									private void deleteLocalFile(String deleteFileName) {
										// Delete the file from the mineRen folder
										String deleteFilePath = Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+deleteFileName;
										// File.delete returns false when nothing is removed, and
										// that result is ignored, so a missing file does not
										// interrupt the delete.
										File deleteFile = new File(deleteFilePath);
										deleteFile.delete();										
									}
				    			})
								.setNegativeButton("No", new DialogInterface.OnClickListener() {
									// Declining only closes the dialog. Nothing in the database or
									// on storage changes.
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
									}
								});
		
								// The dialog is built and shown fresh on every delete tap, each
								// with its own listeners and captured row fields.
								AlertDialog alertDialog = alertDialogBuilder.create(); 
								alertDialog.show();	

						}
					});					
					
		        return view;
		    }
		};
		// Rows are sorted by date_sent ascending, so selecting the last index scrolls to the
		// newest item. An empty list passes -1.
		mThreadsList.setAdapter(mAdapter);	
		mThreadsList.setSelection(nameList.size()-1);

	}

	
	
	//Quote a table name for use in an SQL statement
	private static String quoteIdentifier(String name) {
		// Standard SQL identifier quoting: wrap the name in double quotes and double any embedded
		// quote. For example, ab"c becomes "ab""c". A number containing spaces or a plus sign
		// still names one table.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	//Get the items to display in the list view from the local database
	private List<String[]> getItemsFromDatabase() {
		// Returns one 15-field array per row. An empty table gives an empty list. A missing table
		// raises SQLiteException, which this method does not catch.
		List<String[]> nameList = new LinkedList<String[]>();
		GeneralDB = openOrCreateDatabase("mineRen", MODE_PRIVATE, null);

		// Only rows with deleted_local = 0 are read. Items the user deleted on this device stay in
		// the table but are no longer shown.
		String query = "SELECT to_name, to_number, from_name, from_number, date_sent, file_read, file_read_date, deleted_by_recip, deleted_by_recip_date, deleted_by_sender, deleted_by_sender_date, is_group, file_name, thumbnail, add_a_link FROM "+quoteIdentifier("mineren"+mNumber)+" WHERE deleted_local = 0 ORDER BY date_sent ASC";
		
	    Cursor c = GeneralDB.rawQuery(query, null);
	    while(c.moveToNext()){
			String df_ToName = c.getString(c.getColumnIndex("to_name"));
			String df_ToNumber = c.getString(c.getColumnIndex("to_number"));
			String df_FromName = c.getString(c.getColumnIndex("from_name"));
			String df_FromNumber = c.getString(c.getColumnIndex("from_number"));
			String df_DateSent = c.getString(c.getColumnIndex("date_sent"));
			String df_FileRead = c.getString(c.getColumnIndex("file_read"));
			String df_FileReadDate = c.getString(c.getColumnIndex("file_read_date"));
			String df_DeletedByRecip = c.getString(c.getColumnIndex("deleted_by_recip"));
			String df_DeletedByRecipDate = c.getString(c.getColumnIndex("deleted_by_recip_date"));

			String df_DeletedBySender = c.getString(c.getColumnIndex("deleted_by_sender"));
			String df_DeletedBySenderDate = c.getString(c.getColumnIndex("deleted_by_sender_date"));
			
			String df_IsGroup = c.getString(c.getColumnIndex("is_group"));
			String df_FileName = c.getString(c.getColumnIndex("file_name"));
			String df_Thumbnail = c.getString(c.getColumnIndex("thumbnail"));
			String df_AddALink = c.getString(c.getColumnIndex("add_a_link"));

			
			

			
		    // This array order is the contract with getView's entry indexes and with the pipe
		    // records built from them. Changing one means changing all of them.
		    nameList.add(new String[] { df_ToName, df_ToNumber, df_FromName, df_FromNumber, 
		    		df_DateSent, df_FileRead, df_FileReadDate, df_DeletedByRecip, 
		    		df_DeletedByRecipDate, df_DeletedBySender, df_DeletedBySenderDate, 
		    		df_IsGroup, df_FileName, df_Thumbnail, df_AddALink });
		    
		}
	   c.close();
	   GeneralDB.close();

		
		return nameList;
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The shared helper adds the app-wide menu items. Returning true shows the menu.
		super.onCreateOptionsMenu(menu);
		SharedMenu_mineRen.onCreateOptionsMenu(menu, getApplicationContext());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The helper handles the item, and super's result is returned whether or not the helper
		// acted on it.
		SharedMenu_mineRen.onOptionsItemSelected(item, this);
		return super.onOptionsItemSelected(item);
	}





	/**
	 * The activity has a single tab, so tapping it again opens this color legend. It explains the
	 * same four background colors getView uses.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        TextView myView = new TextView(getApplicationContext());
        
        myView.append("\n");
        
        String helpText = "";
        // isGroup reflects the last row getView bound, so the member wording appears only when
        // that row was a group row.
        if (isGroup){
        	helpText = "People with a green background have viewed the message and it is currently on the person's device.\n\n";
			SpannableString helpSpan1 = SpannableString.valueOf(helpText);
			helpSpan1.setSpan(new BackgroundColorSpan(0xFFC1FFC1), 0, helpText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			myView.append(helpSpan1);

        	helpText = "People with a yellow background have not yet viewed the message.\n\n";
			SpannableString helpSpan2 = SpannableString.valueOf(helpText);
			helpSpan2.setSpan(new BackgroundColorSpan(0xFFFFFF99), 0, helpText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			myView.append(helpSpan2);

        	helpText = "People with a light red background viewed and then deleted the message.\n\n";
			SpannableString helpSpan3 = SpannableString.valueOf(helpText);
			helpSpan3.setSpan(new BackgroundColorSpan(0xFFFFE4E1), 0, helpText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			myView.append(helpSpan3);

			helpText = "People with a darker red background deleted the message without viewing.\n\n";
			SpannableString helpSpan4 = SpannableString.valueOf(helpText);
			helpSpan4.setSpan(new BackgroundColorSpan(0xFFFF0000), 0, helpText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			myView.append(helpSpan4);


        }else{

			helpText = "Items with a green background have been viewed and are currently on the person's device.\n\n";
			SpannableString helpSpan1 = SpannableString.valueOf(helpText);
			helpSpan1.setSpan(new BackgroundColorSpan(0xFFC1FFC1), 0, helpText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			myView.append(helpSpan1);

			helpText = "Items with a yellow background have not yet been viewed.\n\n";
			SpannableString helpSpan2 = SpannableString.valueOf(helpText);
			helpSpan2.setSpan(new BackgroundColorSpan(0xFFFFFF99), 0, helpText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			myView.append(helpSpan2);

			helpText = "Items with a light red background were viewed and then deleted.\n\n";
			SpannableString helpSpan3 = SpannableString.valueOf(helpText);
			helpSpan3.setSpan(new BackgroundColorSpan(0xFFFFE4E1), 0, helpText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			myView.append(helpSpan3);

			helpText = "Items with a darker red background were deleted without being viewed.\n\n";
			SpannableString helpSpan4 = SpannableString.valueOf(helpText);
			helpSpan4.setSpan(new BackgroundColorSpan(0xFFFF0000), 0, helpText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			myView.append(helpSpan4);


        }
		helpText = "Long click on the item for more information.\n\n";
		myView.append(helpText);

		helpText = "Select an item to view that mineRen. You can also view the entire conversation or just part of it by selecting the \"view from here\" icon next to the message.\n(It's the play button turned 90 degrees.)";
		myView.append(helpText);

        

        // Bounds must be set before an ImageSpan can draw the drawable.
        Drawable d = getResources().getDrawable(R.drawable.ic_watch_dialog);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());        
        
        String imageWidth = "";
        // Builds one space per pixel of intrinsic width. For a width of 48, the string is 48
        // spaces plus a newline, and the image span replaces those 48 spaces.
        for (int x = 0; x<d.getIntrinsicWidth(); x++){
        	imageWidth +=" "; //For spacing before the image icon
        }                
                
        SpannableString ss = SpannableString.valueOf(imageWidth+"\n");
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        // The span ends at the width, which is inside the string because the newline makes it one
        // character longer.
        ss.setSpan(span, 0, d.getIntrinsicWidth(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        myView.append(ss);

        myView.append("");
        
        // The view is created in code, so padding, size and color are set here rather than in a
        // layout.
        myView.setPadding(10, 0, 10, 0);
        myView.setTextSize(13);
        myView.setTextColor(getResources().getColorStateList(android.R.color.black));
        
    	// Built on each reselection, so the legend always matches the current isGroup value.
    	AlertDialog.Builder helpbuilder = new AlertDialog.Builder(this);
	    helpbuilder
		.setView(myView)
		.setTitle("About Your vidMails")
		.setNeutralButton("Close",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		  });
		helpbuilder.create().show();
		
	}


	/**
	 * Nothing happens on first selection. The help appears only on reselection.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}


	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

		/**
		 * The lifecycle hooks only forward to the superclass. The list is built once in onCreate
		 * and reloaded only after a delete.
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
