/*
 * Lists the user's conversation threads from the threads table, sorted by a choice kept in the
 * account table, and lets the user open a thread or delete it. onCreate builds the tab, the sort
 * spinner and the list. Picking a sort option stores it, reads it back and rebuilds the adapter
 * through getThreadsList, which loads rows with getItemsFromDatabase. Each row's delete button
 * carries a pipe-joined tag. On confirmation the handler removes the thread's local video,
 * thumbnail and status files and rewrites each status record. It then starts IntentService_Network
 * uploads, marks the thread and its rows deleted, and reloads the adapter. The app database is
 * opened and closed around each use, and the GeneralDB and ContactTableDB fields are reassigned by
 * whichever method runs.
 */
package com.mineren;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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
 * The formatters below are built without a locale, so they use the device default; the annotation
 * silences lint's warning about that.
 */
@SuppressLint("SimpleDateFormat")
public class Activity_AllThreads extends Activity implements ActionBar.TabListener {
	
	public final static String TAG = "Activity_AllThreads";
	/**
	 * Replaced on every getThreadsList call; the delete handler clears and refills whichever
	 * instance is current.
	 */
	private ArrayAdapter<String[]> mAdapter;
	/**
	 * Assigned only in getThreadsList, not in onCreate directly.
	 */
	private ListView mVidMailsList;
	/**
	 * onCreate declares a local Spinner of the same name, so this field is set only when
	 * getThreadsList runs.
	 */
	private Spinner mSortSpinner;
	/**
	 * Neither handle stays open between calls; every method reopens the database and closes it
	 * before returning.
	 */
	SQLiteDatabase GeneralDB, ContactTableDB;
	/**
	 * Sort choice as digit text, read from account.sort_vidmails; getSortOrder maps it to an ORDER
	 * BY column and direction.
	 */
	public String SpinnerPosition;
	/**
	 * Timestamp in the yyyy-MM-dd HH:mm:ss.SSSZ pattern, written into every deletion date field
	 * and update line.
	 */
	private String mDateTime;
	/**
	 * Static, set in onCreate; the delete handler compares stored numbers with mUserNumber to tell
	 * whether the user sent or received an entry.
	 */
	public static String mUserName;
	public static String mUserNumber;
	
	/**
	 * Field initialisers run before onCreate, so each handler gets this activity as its context
	 * before any view exists.
	 */
	DB_ContactsHandler ContactsHandler = new DB_ContactsHandler(this);
	DB_ContactTableHandler ContactTableHandler = new DB_ContactTableHandler(this);
	DB_GroupFilesHandler GroupFilesHandler = new DB_GroupFilesHandler(this);
	DB_GroupMembersHandler GroupMembersHandler = new DB_GroupMembersHandler(this);
	
	/**
	 * Raised on each spinner selection and reset to 0 when it reaches 2, so it alternates between
	 * 1 and 2; no other code here reads it.
	 */
	public int spinnerCycle;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	final ActionBar actionbar = getActionBar();
    	// Only one tab is ever added, so any further tap on it arrives at onTabReselected, which
    	// shows the help dialog.
    	actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    	Tab tab = actionbar.newTab().setText(R.string.NavBar_vidMails)
                .setTabListener(this);
    	actionbar.addTab(tab);
	    setContentView(R.layout.activity_vidmails);
	    
	    // A deletion takes the time again when it is confirmed. getView parses the same pattern
	    // back.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
	    mDateTime = sdf.format(new Date());
	    
	    // Both values come from the application object and are fixed for the life of the activity.
	    mUserName = ((Application_Globals) this.getApplication()).getUserName();	    
	    mUserNumber = ((Application_Globals) this.getApplication()).getUserNumber();	    
	    
	    spinnerCycle = 0;
	    
		Spinner mSortSpinner = (Spinner)findViewById(R.id.vidMails_spinner); 
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
									R.array.sort_contacts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSortSpinner.setAdapter(adapter);
		// The stored position must be read before setSelection; it must be numeric text or
		// Integer.parseInt throws NumberFormatException.
		updateSpinnerPosition();
		mSortSpinner.setSelection(Integer.parseInt(SpinnerPosition));
		// getThreadsList assigns mVidMailsList, so it must run before the click listener is
		// attached below. Otherwise the field is still null.
		getThreadsList();
		mSortSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
				// The counter changes but never affects the reload below, which runs on every
				// selection.
				spinnerCycle += 1;
				
				// Store first, then read back, so SpinnerPosition matches the table. Picking index
				// 0 stores 0, reads "0", and the list sorts by contact_name ASC.
				updateSpinnerSelection(pos);
				updateSpinnerPosition();
				if (spinnerCycle == 2) {
					spinnerCycle = 0;
				}
				getThreadsList();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
    	});
		// A row tap reads the name and number from the row's own TextViews, set in getView, and
		// opens Activity_ContactThread.
		mVidMailsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView text1 = (TextView) view.findViewById(android.R.id.text1);
				TextView text2 = (TextView) view.findViewById(android.R.id.text2);
				TextView ContactName = (TextView) view.findViewById(R.id.vidMails_Names);
				TextView PhoneNumber = (TextView) view.findViewById(R.id.vidMails_Numbers);
				
				// Both text lines turn green before the next activity starts, as feedback for the
				// tap.
				text1.setBackgroundColor(getResources().getColor(R.color.gogreen));
				text2.setBackgroundColor(getResources().getColor(R.color.gogreen));
				String name = ContactName.getText().toString();
				String number = PhoneNumber.getText().toString();

				Intent myintent = new Intent(getApplicationContext(), Activity_ContactThread.class);
				// The receiver gets a single "name|number" string, so both parts travel in one
				// extra.
				myintent.putExtra("ThreadInfo", name + "|" + number);
				startActivity(myintent);
			}
		});

    }
    
    /**
     * Reads sort_vidmails from every account row, so the last row returned wins; with no rows the
     * default "2" (last_activity DESC) stays.
     */
    private void updateSpinnerPosition() {
    	GeneralDB = openOrCreateDatabase("mineRen", Context.MODE_PRIVATE, null);
    	Cursor updateSpinnerPositionCursor = GeneralDB.rawQuery("SELECT rowid _id, sort_vidmails FROM account", null);
    	SpinnerPosition = "2";
        while (updateSpinnerPositionCursor.moveToNext()) {
        	SpinnerPosition = updateSpinnerPositionCursor.getString(updateSpinnerPositionCursor.getColumnIndex("sort_vidmails"));
        }
        updateSpinnerPositionCursor.close();
        GeneralDB.close();
    }
    
    /**
     * update with a null where clause writes pos into every row of account.
     */
    private void updateSpinnerSelection(int pos) {
    	GeneralDB = openOrCreateDatabase("mineRen", Context.MODE_PRIVATE, null);
       	ContentValues args = new ContentValues();
    	args.put("sort_vidmails", pos);
    	GeneralDB.update("account",  args, null, null);
    	GeneralDB.close();
    }
    
	/**
	 * Returns "column|direction" for getItemsFromDatabase to split. "3" gives "sent_to|DESC", and
	 * any unknown value falls back to "last_activity|DESC".
	 */
	public String getSortOrder(String spinnerPosition) {
		String sortInfo = "last_activity|DESC";
	    if (spinnerPosition.equals("0")) {sortInfo = "contact_name|ASC";
	    } else if (spinnerPosition.equals("1"))  {sortInfo = "contact_name|DESC";
	    } else if (spinnerPosition.equals("2"))  {sortInfo = "last_activity|DESC";
	    } else if (spinnerPosition.equals("3"))  {sortInfo = "sent_to|DESC";
	    } else if (spinnerPosition.equals("4"))  {sortInfo = "received_from|DESC";
	    }
	    return sortInfo;
	}
	
	public void getThreadsList() {
		LayoutInflater mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated view is not kept; rows are inflated again inside getView.
		mInflater.inflate(R.layout.simple_list_item_2_allthreads, null);
		
		mVidMailsList = (ListView)findViewById(R.id.vidMails_text);
		mSortSpinner = (Spinner)findViewById(R.id.vidMails_spinner);
	    
		// getView reads entries by position from this final list, captured once when the adapter
		// is built.
		final List<String[]> nameList = getItemsFromDatabase();
		
	    
		// Each item is a String[] row. ArrayAdapter would show its toString in text1, so getView
		// overwrites text1 on every bind.
		mAdapter = new ArrayAdapter<String[]> (this, R.layout.simple_list_item_2_allthreads,android.R.id.text1, nameList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
					
				// Giving super.getView a non-null convertView makes it reuse that view, so view
				// and convertView are the same object below.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.simple_list_item_2_allthreads, null);
				}
				
				View view = super.getView(position, convertView, parent);
				// Entry layout: [0] _id, [1] contact_name, [2] contact_number, [3] last_activity,
				// [4] new_unviewed, [5] sent_to, [6] received_from.
				final String[] entry = nameList.get(position);
				
				TextView text1 = (TextView) view.findViewById(android.R.id.text1);
				TextView text2 = (TextView) view.findViewById(android.R.id.text2);
				TextView mNewUnViewed = (TextView) view.findViewById(R.id.vidMails_NewUnViewed);
				TextView mNameList = (TextView) view.findViewById(R.id.vidMails_Names);
				TextView mNumberList = (TextView) view.findViewById(R.id.vidMails_Numbers);
				
				SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
				Date dateObj = null;
				try {
					// last_activity is expected in the same pattern that mDateTime is written in.
					dateObj = curFormater.parse(entry[3]);
				} catch (ParseException ignore) {
				}
				// The display form is abbreviated month, day, year, then 12-hour time with an
				// AM/PM marker.
				SimpleDateFormat postFormater = new SimpleDateFormat("MMM d, y h:mm a");
                String newDateStr = postFormater.format(dateObj);
				
                final ImageView deletebutton = (ImageView) convertView.findViewById(R.id.vidMails_deleteButton);
				
                text2.setText(newDateStr);

				// Rows are recycled, so the badge is set visible or invisible on every bind.
				// entry[4] must be empty or numeric text for parseInt.
				if ((!(entry[4].isEmpty())) && (Integer.parseInt(entry[4]) >= 1)) {
					mNewUnViewed.setVisibility(View.VISIBLE);
					mNewUnViewed.setText(entry[4]);
				}
				else {
					mNewUnViewed.setVisibility(View.INVISIBLE);
				}
				view.setBackgroundColor(getResources().getColor(R.color.white));
				
				// Group threads have a contact number starting with "v"
				if (entry[2].toString().startsWith("v")) {
					text1.setText(""); // Cleared first since append() adds to any existing text
					text1.append(entry[1]); 
					String groupWord = "- Group";
					SpannableString str = SpannableString.valueOf(groupWord);
					// Only the "- Group" suffix is drawn at three quarters of the name's size.
					str.setSpan(new RelativeSizeSpan(0.75f), 0, groupWord.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					text1.append(str);
					
					// Only the first " ," in the group names is removed before they go into the
					// tag.
					String groupNames = ContactsHandler.getGroupNames(entry[2]);
					// The tag carries id|name|number|names, so the click listener reads the row it
					// was bound to. Non-group rows use "0" as the fourth part.
					deletebutton.setTag(entry[0] + "|" + entry[1] + "|" + entry[2] + "|" + groupNames.replaceFirst(" ,", ""));
					
				}
				else {
					text1.setText(entry[1]);
					deletebutton.setTag(entry[0] + "|" + entry[1] + "|" + entry[2] + "|0");
				}
			    // Hidden copies that the row click listener in onCreate reads.
			    mNameList.setText(entry[1]); 
				mNumberList.setText(entry[2]);
								
				// A new listener is attached on each bind, replacing the one from the row's
				// previous use.
				deletebutton.setOnClickListener(new OnClickListener() {
					
			        public void onClick(final View v) {
			            // Parts used: [1] name, [2] number, [3] group names or "0".
			            String[] deleteSeparated = v.getTag().toString().split("\\|");
			            
			            final String deletecontactName = deleteSeparated[1];
			            final String deletecontactNumber = deleteSeparated[2];
			            String deleteGroupNames = deleteSeparated[3]; 

			            String formatedphone = deletecontactNumber;
						// Only a single number is formatted; a value containing any comma is shown
						// as stored.
						if ((!(deletecontactNumber.toString().equals(","))) && (!(deletecontactNumber.toString().contains(",")))) {
							formatedphone = PhoneNumberUtils.formatNumber(deletecontactNumber);
						}
						
						
			            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
			            alertDialogBuilder.setTitle("Delete " + deletecontactName);					

						LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.dialog_deletecontact, (ViewGroup) findViewById(R.id.delete_this_contact));
						TextView deletenameBox = (TextView) layout.findViewById(R.id.delete_this_contact);
						
						// This branch tests the entry captured at bind time rather than the tag.
						if (entry[2].toString().startsWith("v")) {
							deletenameBox.setText("Are you sure you want to delete " + deletecontactName + " for " + deleteGroupNames + " and all associated vidMails?");
						}
						else {
							deletenameBox.setText("Are you sure you want to delete " + deletecontactName + " at " + formatedphone + " and all associated vidMails?");
						}
						
						// Not cancelable, so only the Yes or No button closes the dialog.
						alertDialogBuilder
						.setView(layout)
			            .setCancelable(false)
			            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			                
			            	// A new Yes listener is created for each delete click, so this
			            	// accumulator starts empty for every dialog.
			            	String deleteString = "";
			            	
						    public void onClick(DialogInterface dialog,int id) {
						        dialog.cancel();
						        // One fresh timestamp is shared by every deletion date written
						        // during this confirmation.
						        mDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").format(new Date());
						        
						        // If the query throws, deleteString stays empty. It then splits to
						        // a single "" that the length check skips, so no files are
						        // touched.
						        try{
						        	ContactTableDB = openOrCreateDatabase("mineRen", MODE_PRIVATE, null);
						        	// Each contact has its own table, named "mineren" plus the
						        	// contact number. The collected file names are joined with a
						        	// trailing "|".
						        	Cursor onClickDeleteCursor = ContactTableDB.rawQuery("SELECT file_name FROM mineren" + deletecontactNumber + " WHERE deleted_local = 0", null);
						        	while (onClickDeleteCursor.moveToNext()) {
						        		deleteString += (onClickDeleteCursor.getString(onClickDeleteCursor.getColumnIndex("file_name")) + "|");
						        	}
						        	onClickDeleteCursor.close();
						        	ContactTableDB.close();
						        	}
						        catch (SQLException e) {
						        }
						        
						        // String.split drops trailing empty parts, so "a.mp4|b.mp4|" gives
						        // two names.
						        String[] splitDeleteList = deleteString.split("\\|");
						        for (int x = 0; x < splitDeleteList.length; x++) {
						        	
						        	// Names of two characters or fewer, including the empty
						        	// string, are skipped.
						        	if (splitDeleteList[x].length() > 2) {
						        		
							        	// The video file is deleted from the app folder on
							        	// external storage; delete returns false on a missing file
							        	// and the loop carries on.
							        	String deleteFilePath = Environment.getExternalStorageDirectory() + File.separator + "mineRen" + File.separator + splitDeleteList[x];
							        	File deleteFile = new File(deleteFilePath);
							        	deleteFile.delete();
							        	
							        	// The thumbnail name drops ".mp4" and adds
							        	// "_thumbnail.jpg", so "clip.mp4" maps to
							        	// "clip_thumbnail.jpg".
							        	String deleteThumbPath = Environment.getExternalStorageDirectory() + File.separator + "mineRen" + File.separator + splitDeleteList[x].toString().replace(".mp4", "") + "_thumbnail.jpg";
							        	File deleteThumb = new File(deleteThumbPath);
							        	deleteThumb.delete();
	
										// The status record sits beside the video with a .txt
										// extension, so "clip.mp4" maps to "clip.txt".
										String dataFileName = splitDeleteList[x].toString().replace(".mp4", ".txt");										
										String dataFileInfo = "";


										ContactTableDB = openOrCreateDatabase("mineRen", MODE_PRIVATE, null);
					                	// Fifteen columns are joined in fixed order. Indexes: 0
					                	// to_name, 1 to_number, 2 from_name, 3 from_number, 4
					                	// date_sent, 5 file_read, 6 file_read_date, 7
					                	// deleted_by_recip, 8 deleted_by_recip_date, 9
					                	// deleted_by_sender, 10 deleted_by_sender_date, 11
					                	// is_group, 12 file_name, 13 thumbnail, 14 add_a_link. If
					                	// several rows match, the last wins.
					                	Cursor layoutCursor = ContactTableDB.rawQuery("SELECT to_name, to_number, from_name, from_number, date_sent, file_read, file_read_date, deleted_by_recip, deleted_by_recip_date, deleted_by_sender, deleted_by_sender_date, is_group, file_name, thumbnail, add_a_link FROM mineren" + deletecontactNumber + " WHERE (file_name = ?) AND (deleted_local = 0)", new String[] {splitDeleteList[x]});
					                	while (layoutCursor.moveToNext()) {
					                		dataFileInfo = (layoutCursor.getString(layoutCursor.getColumnIndex("to_name")) + "|" + layoutCursor.getString(layoutCursor.getColumnIndex("to_number")) + "|" + 
					                				layoutCursor.getString(layoutCursor.getColumnIndex("from_name")) + "|" + layoutCursor.getString(layoutCursor.getColumnIndex("from_number")) + "|" + 
					                				layoutCursor.getString(layoutCursor.getColumnIndex("date_sent")) + "|" + layoutCursor.getInt(layoutCursor.getColumnIndex("file_read")) + "|" + 
					                				layoutCursor.getString(layoutCursor.getColumnIndex("file_read_date")) + "|" + layoutCursor.getInt(layoutCursor.getColumnIndex("deleted_by_recip")) + "|" + 
					                				layoutCursor.getString(layoutCursor.getColumnIndex("deleted_by_recip_date")) + "|" + layoutCursor.getInt(layoutCursor.getColumnIndex("deleted_by_sender")) + "|" + 
					                				layoutCursor.getString(layoutCursor.getColumnIndex("deleted_by_sender_date")) + "|" + layoutCursor.getInt(layoutCursor.getColumnIndex("is_group")) + "|" + 
					                				layoutCursor.getString(layoutCursor.getColumnIndex("file_name")) + "|" + layoutCursor.getString(layoutCursor.getColumnIndex("thumbnail")) + "|" + 
					                				layoutCursor.getString(layoutCursor.getColumnIndex("add_a_link")));
					                	}
					                	layoutCursor.close();
					                	ContactTableDB.close();
					                	
					                	// A limit of -1 keeps trailing empty fields, so an empty
					                	// add_a_link still leaves index 14 in place.
					                	final String[] splitFileStatus = dataFileInfo.split("\\|", -1);
					    				
					                	String newFileStatus;
					                	
					                	// Sent by the user: mark deleted by sender, otherwise deleted by recipient
					                	if (splitFileStatus[3].toString().equals(mUserNumber)) {
						                    // Fields 9 and 10 become "1" and mDateTime; the other
						                    // thirteen fields are copied unchanged.
						                    newFileStatus = (splitFileStatus[0] + "|" + splitFileStatus[1] + "|" + splitFileStatus[2] + "|" + splitFileStatus[3] + "|" + splitFileStatus[4] + "|" +
						                    		splitFileStatus[5] + "|" + splitFileStatus[6] + "|" + 
						                    		splitFileStatus[7] + "|" + splitFileStatus[8] + "|" + "1" + "|" + mDateTime + "|" + 
						                			splitFileStatus[11] + "|" + splitFileStatus[12] + "|" + splitFileStatus[13] + "|" + splitFileStatus[14]);
					                	}
										else {
											// Fields 7 and 8 become "1" and mDateTime instead,
											// keeping the same fifteen-field order.
											newFileStatus = (splitFileStatus[0] + "|" + splitFileStatus[1] + "|" + splitFileStatus[2] + "|" + splitFileStatus[3] + "|" + splitFileStatus[4] + "|" +
						                    		splitFileStatus[5] + "|" + splitFileStatus[6] + "|" + "1" + "|" + mDateTime + "|" +
						                    		splitFileStatus[9] + "|" + splitFileStatus[10] + "|" + splitFileStatus[11] + "|" + splitFileStatus[12] + "|" +
						                    		splitFileStatus[13] + "|" + splitFileStatus[14]);
										}
					                
										try {
											// The status file is overwritten with the new record;
											// an IOException is ignored and the upload below still
											// starts.
											FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory() + File.separator + "mineRen" + File.separator + dataFileName), newFileStatus);
										} catch (IOException e) {
										}
										
				        				// is_group "0" is a one-to-one entry: the counterpart is
				        				// told of the deletion through the network service.
				        				if (splitFileStatus[11].toString().equals("0")) {

						                    Intent intentServiceWifi = new Intent(getApplicationContext(), IntentService_Network.class);
						                    intentServiceWifi.putExtra("cloudAction", "UpdatevidMailStatus");
						                    intentServiceWifi.putExtra("fileName", dataFileName);
						                    intentServiceWifi.putExtra("dataFileInfo", newFileStatus);
				        					
				        					// If to_number is the user, the update goes to
				        					// from_number as "selfDeleted"; otherwise it goes to
				        					// to_number as "deleted".
				        					if (splitFileStatus[1].toString().equals(mUserNumber)) {
								                    intentServiceWifi.putExtra("contactsList", splitFileStatus[3]);
								                    intentServiceWifi.putExtra("updateAction", "selfDeleted");
				        					}
				        					else {
								                    intentServiceWifi.putExtra("contactsList", splitFileStatus[1]);
								                    intentServiceWifi.putExtra("updateAction", "deleted");
				        					}
					                		startService(intentServiceWifi); 
					                		
				        				}
				        				// is_group "1": to_number holds the group key. Every "g"
				        				// in it becomes "f" to name the group files record and its
				        				// update file.
				        				if (splitFileStatus[11].toString().equals("1")) {

				        					GroupFilesHandler.setMemberDeletedFile(splitFileStatus[1].toString().replace("g", "f"), splitFileStatus[12], mUserNumber); 

				        					// Each update is one line: file name, user name, user
				        					// number, then fixed fields and the deletion time. Lines
				        					// are appended, so one upload carries every file's line.
				        					String groupFilesData = (splitFileStatus[12] + "|" + mUserName + "|" + mUserNumber + "|0|0|1|" + mDateTime + "\n");
											try {
												// The true flag appends, so the update file grows by
												// one line per deleted group entry until it is
												// replaced elsewhere.
												FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory() + File.separator + "mineRen" + File.separator + "update_"+ splitFileStatus[1].toString().replace("g", "f") +".txt"), groupFilesData, true);
											} catch(IOException e) {}
				        					// Both group uploads below go to the same recipient
				        					// list from the group's numbers.
				        					String toNumberList = ContactsHandler.getGroupNumbers(splitFileStatus[1]);      					
						                    Intent intentServiceGroupFiles = new Intent(getApplicationContext(), IntentService_Network.class);
						                    intentServiceGroupFiles.putExtra("cloudAction", "UploadGroupMemberFiles");
						                    intentServiceGroupFiles.putExtra("contactsList", toNumberList); 
						                    intentServiceGroupFiles.putExtra("fileName", "update_"+ splitFileStatus[1].toString().replace("g", "f") +".txt");
				        					startService(intentServiceGroupFiles);  
				        					
					        				try{
						        				GeneralDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
					        					ContentValues updateValues = new ContentValues();
					        					updateValues.put("deleted", 1);
					        					updateValues.put("deleted_date", mDateTime);					
					        					String where = "member_number=?";
					        					String[] whereArgs = new String[] {mUserNumber};
					        					// The table named by to_number holds the group's
					        					// members; only the user's own member row is flagged
					        					// deleted.
					        					GeneralDB.update(splitFileStatus[1], updateValues, where, whereArgs);
					        					GeneralDB.close();
						        			}
					        				catch (SQLException e) {
					        				}

						        			
						        			// A ten-field member line ending in the deletion time
						        			// twice. This file is written without append, so it
						        			// holds only the latest line.
						        			String groupMembersFile = (splitFileStatus[0] + "|" + mUserName + "|" + mUserNumber + "|0|0|1|" + mDateTime + "|0|0|" + mDateTime + "\n");
											try {
												FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory() + File.separator + "mineRen" + File.separator + "update_"+ splitFileStatus[1].toString() +".txt"), groupMembersFile);
											} catch(IOException e) {}
				        					
						                    Intent intentServiceGroupMembers = new Intent(getApplicationContext(), IntentService_Network.class);
						                    intentServiceGroupMembers.putExtra("cloudAction", "UploadGroupMemberFiles");
						                    intentServiceGroupMembers.putExtra("contactsList", toNumberList); 
						                    intentServiceGroupMembers.putExtra("fileName", "update_"+ splitFileStatus[1].toString() +".txt");
				        					startService(intentServiceGroupMembers);  
				        					
				        				}	
				        				
							        	}
							        // Runs on every pass of the loop, including names skipped by
							        // the length check.
							        ContactTableHandler.createContactsTable(deletecontactNumber); 		
						        }

				        		// The thread row is flagged, not removed, so getItemsFromDatabase
				        		// filters it out through thread_deleted = 0.
				        		SQLiteDatabase delDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, SQLiteDatabase.OPEN_READWRITE);
								ContentValues args = new ContentValues();
								args.put("thread_deleted", 1);
								args.put("date_deleted", mDateTime);					
								String where = "contact_number=?";
								String[] whereArgs = new String[] {deletecontactNumber};
								delDB.update("threads", args, where, whereArgs);			
								// Its vidMails are deleted here too, so a conversation that comes
								// back lists only new ones.
								ContentValues vidMailArgs = new ContentValues();
								vidMailArgs.put("deleted_local", 1);
								vidMailArgs.put("deleted_local_date", mDateTime);
								// Only rows still at deleted_local = 0 are updated, so earlier
								// deletion dates are kept.
								delDB.update("mineren" + deletecontactNumber, vidMailArgs, "deleted_local = 0", null);
						        delDB.close();
						        
								// The same adapter is refilled in place with the current sort
								// order, so the list keeps its listeners.
								mAdapter.clear();
								mAdapter.addAll(getItemsFromDatabase());
						        mAdapter.notifyDataSetChanged();
			                }

			            }); 
						// No only closes the dialog; nothing has been changed before this point.
						alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
			            AlertDialog alertDialog = alertDialogBuilder.create();
			            alertDialog.show();
	        
			        }
					

			    });			
				return view;
			} 
		};
		
		mVidMailsList.setAdapter(mAdapter);
	}
	
	/**
	 * Builds one String[] per live thread in the order described in getView. An empty threads
	 * table gives an empty list.
	 */
	private List<String[]> getItemsFromDatabase() {
		final List<String[]> nameList = new LinkedList<String[]>();

        // SpinnerPosition "1" splits into contact_name and DESC, giving ORDER BY contact_name
        // DESC.
        String [] SortOrder = getSortOrder(SpinnerPosition).split("\\|");
        
		GeneralDB = openOrCreateDatabase("mineRen", MODE_PRIVATE, null);
        Cursor getThreadsListCursor = GeneralDB.rawQuery("SELECT rowid _id, contact_name, contact_number, last_activity, new_unviewed, sent_to, received_from FROM threads WHERE thread_deleted = 0 ORDER BY " + SortOrder[0] + " " + SortOrder[1], null);
        while (getThreadsListCursor.moveToNext()) {
			nameList.add(new String[]{getThreadsListCursor.getString(getThreadsListCursor.getColumnIndex("_id")), 
					getThreadsListCursor.getString(getThreadsListCursor.getColumnIndex("contact_name")), 
					getThreadsListCursor.getString(getThreadsListCursor.getColumnIndex("contact_number")),
					getThreadsListCursor.getString(getThreadsListCursor.getColumnIndex("last_activity")), 
					getThreadsListCursor.getString(getThreadsListCursor.getColumnIndex("new_unviewed")),
					getThreadsListCursor.getString(getThreadsListCursor.getColumnIndex("sent_to")), 
					getThreadsListCursor.getString(getThreadsListCursor.getColumnIndex("received_from"))});
        }
        getThreadsListCursor.close();
        GeneralDB.close();
        
        return nameList;
	}
	
   @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items come from SharedMenu_mineRen; returning true shows the menu.
        super.onCreateOptionsMenu(menu);
        SharedMenu_mineRen.onCreateOptionsMenu(menu, this.getApplicationContext());
        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shared handler acts on the item, and the superclass result is returned either way.
		SharedMenu_mineRen.onOptionsItemSelected(item, this);
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
		
		// The help text view is built in code with small side padding and black 13sp text.
		TextView myView = new TextView(getApplicationContext());
		myView.setText(R.string.dialog_help_vidmails);
		myView.setPadding(10,0,10,0);
		myView.setTextSize(13);
		myView.setTextColor(getResources().getColorStateList(android.R.color.black));

		AlertDialog.Builder helpbuilder = new AlertDialog.Builder(this);
		helpbuilder
		.setView(myView)
		.setTitle("About Your vidMails")
		.setNeutralButton("Close",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		  });		
		
		AlertDialog helpalertDialog = helpbuilder.create();
		helpalertDialog.show();	
	}

	/**
	 * Selecting the single tab needs no work, since onCreate already set the content view.
	 */
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		
	}

	/**
	 * No state depends on the tab losing focus.
	 */
	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}
	 
    /**
     * These lifecycle overrides only call super; nothing here holds state across pause or stop.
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
