package com.mineren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Comments for each line number follow, most important first; the first comment sits above the
 * class declaration.
 */
@SuppressLint("SimpleDateFormat")
public class Activity_NewContact extends Activity {

	// variables for ListView of contacts from newContactsList
	private ArrayAdapter<String[]> mArrayAdapter;
	private TextView topText, topLikes;
	private ListView contactList;
	private Button saveButton, yesButton, noButton;

	//Application specific information
	private String mUserName, mUserNumber, mDateTime;

	// variable to keep track of what contacts have been selected
	private List<String[]> checkedList;

	//connect to db_handler class
	DB_ContactsHandler ContactsHandler = new DB_ContactsHandler(this);
	DB_ContactTableHandler ContactTableHandler = new DB_ContactTableHandler(this);
	DB_ThreadsHandler ThreadsHandler = new DB_ThreadsHandler(this);
	DB_GroupFilesHandler GroupFilesHandler = new DB_GroupFilesHandler(this);
	DB_GroupMembersHandler GroupMembersHandler = new DB_GroupMembersHandler(this);
	SQLiteDatabase GeneralDB;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);

		//These variables keep track of application specific information, which is used in some operations
		mUserName = ((Application_Globals) this.getApplication()).getUserName();
		mUserNumber = ((Application_Globals) this.getApplication()).getUserNumber();

		// Identify UI components
		topLikes = (TextView) findViewById(R.id.dialog_likes);
		topText = (TextView) findViewById(R.id.dialog_top);

		// Get ListView object from xml file
		contactList = (ListView) findViewById(R.id.dialog_list);

		// identify the save button; its listener is assigned below
		saveButton = (Button) findViewById(R.id.dialog_save_button);


		//Set various time stamp variables
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		// Taken once when the activity is created. Every accept, delete and activity time written
		// from this screen uses this value, not the click time. The text ends in a zone offset,
		// such as +0000.
		mDateTime = dateFormat.format(new Date());

		// call method that gets contacts and displays them in list
		getContactsList();

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each unanswered row gets its own dialog. Nothing is saved or uploaded until
				// every row has been answered.
				boolean isOkay = true;
				for (int c=0; c < checkedList.size(); c++){
					String[] wasSelected = checkedList.get(c);
					if (wasSelected[0].toString().equals("false")){
						isOkay = false;
						String message;
						if (wasSelected[3].toString().equals("1")){
							message = "Please make a choice for " + wasSelected[1] + " Group, which includes " + wasSelected[4];
						}
						else{
							message = "Please make a choice for " + wasSelected[1] + " at " + wasSelected[2];
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(Activity_NewContact.this);
						builder.setTitle("Missed One")
						.setMessage(message)
						.setNeutralButton("Okay", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {}
						});
						builder.create();
						builder.show();
					}
				}
				if (isOkay){
					// The contacts file is rebuilt from the database before the cloud check and
					// before leaving for the contacts list.
					updateContactsLists();
					Intent intentServiceFiles = new Intent(getApplicationContext(), IntentService_Network.class);
					intentServiceFiles.putExtra("cloudAction", "CheckCloudForFiles");
					startService(intentServiceFiles);
					Intent intent = new Intent(getApplicationContext(), Activity_ContactsList.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}	
		});
	}   

	public void getContactsList(){

		//inflate simpleviews defined in xml
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.simple_list_item_2_dialog, null );
		yesButton = (Button) findViewById(R.id.dialog_yes_button);
		noButton = (Button) findViewById(R.id.dialog_no_button);

		//get array list of contact info passed in with the intent
		ArrayList<String> newContactList = getIntent().getExtras().getStringArrayList("contactInfo");

		// Convert the array list to a list of name number arrays needed for List Adapter
		final List<String[]> nameList = new LinkedList<String[]>();
		checkedList = new LinkedList<String[]>();
		for (int x =0; x<newContactList.size(); x++){
			nameList.add(new String[]{newContactList.get(x)});
			// Every row is tracked from the start, so save asks about rows not yet drawn too.
			// Tracked entry layout: [0] "false"/"true" answered flag, [1] name, [2] formatted
			// number, [3] isGroup, [4] groupNames. The save handler and buttonSelected rely on
			// this order.
			String[] splitInfo = newContactList.get(x).split("\\|");
			checkedList.add(new String[]{"false", splitInfo[0], PhoneNumberUtils.formatNumber(splitInfo[1]), splitInfo[7], splitInfo[8]});
		}

		// Create ArrayAdapter using the name list.
		mArrayAdapter = new ArrayAdapter<String[]>(this, R.layout.simple_list_item_2_dialog, android.R.id.text1, nameList){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Inflating here means super.getView reuses this view. That makes the buttons
				// found in convertView the ones on the returned row.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.simple_list_item_2_dialog, null);
				}

				// Gets the individual record (single string array/number) that corresponds to the current line
				// Then splits it into its component name/number pieces
				View view = super.getView(position, convertView, parent);
				final int checkedPosition = position;
				String[] entry = nameList.get(position);
				// Each contactInfo line must hold at least 13 pipe-separated fields, or the reads
				// below throw. The pipe is escaped because split takes a regex. Trailing empty
				// fields are dropped by split, so an empty last field shortens the array.
				String[] splitEntry = entry[0].split("\\|");
				final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
				final TextView text2 = (TextView) view.findViewById(android.R.id.text2);

				//ID and assign variables for rest of ID's in list
				final String contactName = splitEntry[0];
				final String contactNumber = splitEntry[1];
				final String dateAdded = splitEntry[2];
				final String accepted = splitEntry[3];
				final String dateAccepted = splitEntry[4];
				final String deleted = splitEntry[5];
				final String dateDeleted = splitEntry[6];
				final String isGroup = splitEntry[7];
				final String groupNames = splitEntry[8];
				final String groupNumbers = splitEntry[9];
				final String sentTo = splitEntry[10];
				final String receivedFrom = splitEntry[11];
				final String lastActivity = splitEntry[12];

				final Button yesButton = (Button) convertView.findViewById(R.id.dialog_yes_button);
				final Button noButton = (Button) convertView.findViewById(R.id.dialog_no_button);

				// set color for each dialog button and text background
				view.setBackgroundColor(getResources().getColor(R.color.paleyellow));
				yesButton.setBackgroundColor(getResources().getColor(R.color.green));  
				noButton.setBackgroundColor(getResources().getColor(R.color.red));

				// format the number for display
				String formattedNumber = PhoneNumberUtils.formatNumber(contactNumber);

				//special formatting for groups
				if (isGroup.toString().equals("1")){
					text1.setText("");
					text1.append(contactName);
					String groupWord = "- Group";
					SpannableString gWord = SpannableString.valueOf(groupWord);
					// Shrinks "- Group" to three quarters of the name's size. text1 is cleared and
					// appended to so the span is kept.
					gWord.setSpan(new RelativeSizeSpan(0.75f), 0, groupWord.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					text1.append(gWord);
					text2.setText(groupNames);
				}
				else{
					text1.setText(contactName);
					text2.setText(formattedNumber);
				}
				// set onClick listener for the green button
				yesButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						text1.setBackgroundColor(getResources().getColor(R.color.green)); 
						text2.setBackgroundColor(getResources().getColor(R.color.green));   
						buttonSelected(checkedPosition);
						String innerInfo;

						//When added to contact DB, update groups files if user said yes
						if (isGroup.toString().equals("1")){
							boolean contactExists = ContactsHandler.doesContactExistGroup(contactNumber);
							// innerInfo is the 13 incoming fields plus "1" and mDateTime, 15
							// fields in all. makeGroupTables reads [0] name, [1] number, [8] names
							// and [9] numbers from it.
							innerInfo = contactName+"|"+contactNumber+"|"+dateAdded+"|"+accepted+"|"+dateAccepted+"|"+deleted+"|"+dateDeleted+"|"+isGroup+"|"+groupNames+"|"+groupNumbers+"|"+sentTo+"|"+receivedFrom+"|"+lastActivity+"|1|"+mDateTime;
							if (contactExists){									

								SQLiteDatabase groupDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
								ContentValues args = new ContentValues();
								args.put("accepted", 1);
								args.put("date_accepted", mDateTime);
								args.put("deleted", 0);
								args.put("date_deleted", "0");
								args.put("self_deleted", 0);
								args.put("self_deleted_date", "0");
								String where = "phone_number=?";
								String[] whereArgs = new String[] {contactNumber};
								groupDB.update("contacts", args, where, whereArgs);
								groupDB.close();

								makeGroupTables("Yes", innerInfo);
							}
							else {
								SQLiteDatabase inDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
								ContentValues insertValues = new ContentValues();
								insertValues.put("name", contactName);
								insertValues.put("phone_number", contactNumber);
								insertValues.put("date_added", dateAdded);
								insertValues.put("accepted", 1);
								insertValues.put("date_accepted", mDateTime);
								insertValues.put("deleted", 0);
								insertValues.put("date_deleted", "0");
								insertValues.put("is_group", 1);
								insertValues.put("group_names", groupNames);
								insertValues.put("group_numbers", groupNumbers);
								insertValues.put("sent_to", 0);
								insertValues.put("received_from", 1);
								insertValues.put("last_activity", mDateTime);
								insertValues.put("self_deleted", 0);
								insertValues.put("self_deleted_date", "0");
								inDB.insert("contacts", null, insertValues);
								inDB.close();

								makeGroupTables("Yes", innerInfo);

							}							
							//write the group update file and send it to each group member
							String groupMembersFile = contactName+"|"+mUserName+"|"+mUserNumber+"|"+"1"+"|"+mDateTime+"|"+"0"+"|"+"0"+"|"+"0"+"|"+"0"+"|"+mDateTime+"\n";
							updateMyInfoForGroup(contactNumber, groupMembersFile, groupNumbers);
							// The per-contact table is named "mineren" plus the number and is
							// created only if absent.
							if (!(doesTableExist("mineren"+contactNumber))){
								ContactTableHandler.createContactsTable(contactNumber);
							}

						}
						else{
							boolean contactExists = ContactsHandler.doesContactExist(contactNumber);
							if (contactExists){								

								SQLiteDatabase singleDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
								ContentValues args = new ContentValues();
								args.put("accepted", 1);
								args.put("date_accepted", mDateTime);
								args.put("deleted", 0);
								args.put("date_deleted", "0");
								args.put("self_deleted", 0);
								args.put("self_deleted_date", "0");
								String where = "phone_number=?";
								String[] whereArgs = new String[] {contactNumber};
								singleDB.update("contacts", args, where, whereArgs);
								singleDB.close();
							}
							else {
								SQLiteDatabase inDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
								ContentValues insertValues = new ContentValues();
								insertValues.put("name", contactName);
								insertValues.put("phone_number", contactNumber);
								insertValues.put("date_added", dateAdded);
								insertValues.put("accepted", 1);
								insertValues.put("date_accepted", mDateTime);
								insertValues.put("deleted", 0);
								insertValues.put("date_deleted", "0");
								insertValues.put("is_group", 0);
								insertValues.put("group_names", "0");
								insertValues.put("group_numbers", "0");
								insertValues.put("sent_to", 0);
								insertValues.put("received_from", 1);
								insertValues.put("last_activity", mDateTime);
								insertValues.put("self_deleted", 0);
								insertValues.put("self_deleted_date", "0");
								inDB.insert("contacts", null, insertValues);
								inDB.close();
							}							
							//send my updated info to the contact that was selected "yes"
							String myUpdatedInfo = mUserName+"|"+mUserNumber+"|"+dateAdded+"|"+"1"+"|"+mDateTime+"|"+"0"+"|"+"0"+"|"+"0"+"|"+"0"+"|"+"0"+"|"+"0"+"|"+"0"+"|"+mDateTime+"|"+"0"+"|"+"0";
							updateMyInfoForIndividual(myUpdatedInfo, contactNumber);
							if (!(doesTableExist("mineren"+contactNumber))){
								ContactTableHandler.createContactsTable(contactNumber);
							}
						}
					}
				});

				// set onClick listener for the red button
				noButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						text1.setBackgroundColor(getResources().getColor(R.color.red));  
						text2.setBackgroundColor(getResources().getColor(R.color.red));
						buttonSelected(checkedPosition);
						// Built before the branch so it is ready for makeGroupTables on the group
						// path.
						String innerInfo = contactName+"|"+contactNumber+"|"+dateAdded+"|"+accepted+"|"+dateAccepted+"|"+deleted+"|"+dateDeleted+"|"+isGroup+"|"+groupNames+"|"+groupNumbers+"|"+sentTo+"|"+receivedFrom+"|"+lastActivity+"|1|"+mDateTime;

						boolean contactExists;
						String rowNumber;
						if (isGroup.toString().equals("1")){
							contactExists = ContactsHandler.doesContactExistGroup(contactNumber);
							rowNumber = contactNumber;
							// For groups, the member tables are set up with this user marked
							// deleted before the contacts row changes.
							makeGroupTables("No", innerInfo);
						}
						else{
							contactExists = ContactsHandler.doesContactExist(contactNumber);
							rowNumber = contactNumber;
						}
						//if record in db exists, mark it deleted and self deleted
						if (contactExists){
							SQLiteDatabase inDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
							ContentValues args = new ContentValues();
							args.put("deleted", 1);
							args.put("date_deleted", mDateTime);
							args.put("self_deleted", 1);
							args.put("self_deleted_date", mDateTime);
							String where = "phone_number=?";
							String[] whereArgs = new String[] {rowNumber};
							inDB.update("contacts", args, where, whereArgs);
							inDB.close();
						}
						//if NOT, make a db record with accepted =0 and deleted =1
						else{
							SQLiteDatabase inDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
							ContentValues insertValues = new ContentValues();
							insertValues.put("name", contactName);
							insertValues.put("phone_number", contactNumber);
							insertValues.put("date_added", dateAdded);
							insertValues.put("accepted", 0);
							insertValues.put("date_accepted", "0");
							insertValues.put("deleted", 1);
							insertValues.put("date_deleted", mDateTime);
							insertValues.put("is_group", isGroup);
							insertValues.put("group_names", groupNames);
							insertValues.put("group_numbers", groupNumbers);
							insertValues.put("sent_to", 0);
							insertValues.put("received_from", 0);
							insertValues.put("last_activity", mDateTime);
							insertValues.put("self_deleted", 1);
							insertValues.put("self_deleted_date", mDateTime);
							inDB.insert("contacts", null, insertValues);
							inDB.close();
						}
						if (isGroup.toString().equals("1")){
							//write the group update file and send it to each group member
							String groupMembersFile = contactName+"|"+mUserName+"|"+mUserNumber+"|"+"0"+"|"+"0"+"|"+"1"+"|"+mDateTime+"|"+"0"+"|"+"0"+"|"+mDateTime+"\n";
							updateMyInfoForGroup(contactNumber, groupMembersFile, groupNumbers);
						}
						else{
							//send my updated info to the contact that was selected "no"
							String myUpdatedInfo = mUserName+"|"+mUserNumber+"|"+dateAdded+"|"+"0"+"|"+"0"+"|"+"1"+"|"+mDateTime+"|"+"0"+"|"+"0"+"|"+"0"+"|"+"0"+"|"+"0"+"|"+mDateTime+"|"+"1"+"|"+mDateTime;
							updateMyInfoForIndividual(myUpdatedInfo, contactNumber);
						}
					}
				});
				return view;
			}
		};
		// assign the adapter to the ListView
		contactList.setAdapter(mArrayAdapter);
	}

	/**
	 * Marks a row answered once. Later taps, yes or no, leave the flag "true" without rewriting
	 * the entry.
	 */
	private void buttonSelected(int checkedPosition) {
		String[] wasChecked = checkedList.get(checkedPosition);
		if (wasChecked[0].toString().equals("false")){
			checkedList.set(checkedPosition, new String[]{"true",wasChecked[1],wasChecked[2],wasChecked[3],wasChecked[4]});
		}		
	}

	/**
	 * yesNo is compared against "Yes" exactly; any other value takes the decline path. contactInfo
	 * must be the 15-field innerInfo line.
	 */
	protected void makeGroupTables(String yesNo, String contactInfo) {

		//Create group members table, add members, fill threads table and create group files table
		String[] splitInfo = contactInfo.split("\\|");
		// make group members table, set record for all group members, create group files table, make threads entry
		if (!(doesTableExist(splitInfo[1]))){						
			GroupMembersHandler.createGroupMembersTable(splitInfo[1]);
			// Names are comma-separated and numbers colon-separated. The loop runs over the
			// numbers, so there must be at least as many names as numbers.
			String[] memberName = splitInfo[8].split(",");
			String[] memberNumber = splitInfo[9].split(":");
			GeneralDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
			//add each member of the group to GroupMembers table
			for (int x=0; x<memberNumber.length; x++){
				ContentValues memberValues = new ContentValues();
				memberValues.put("group_name", splitInfo[0]);
				// trim removes spaces left around the commas.
				memberValues.put("member_name", memberName[x].trim());
				memberValues.put("member_number", memberNumber[x]);
				memberValues.put("accepted", 0);
				memberValues.put("accepted_date", "0");
				memberValues.put("deleted", 0);
				memberValues.put("deleted_date", "0");
				memberValues.put("sent_to", 0);
				memberValues.put("received_from", 0);
				memberValues.put("last_activity", "0");
				GeneralDB.insert(splitInfo[1], null, memberValues);
			}
			if (yesNo.toString().equals("Yes")){
				// The starter number is the text before the first 'g' with every 'v' removed. For
				// example, "v123g4" gives "v123", then "123".
				String groupStarter = splitInfo[1].split("g")[0].replace("v", "");
				GroupMembersHandler.setMemberAccepted(splitInfo[1], groupStarter);
				// On acceptance, both the group's starter and this user are marked accepted.
				GroupMembersHandler.setMemberAccepted(splitInfo[1], mUserNumber);
			}
			else{
				GroupMembersHandler.setMemberDeleted(splitInfo[1], mUserNumber);
			}
			GeneralDB.close();

			//make sure a threads entry exists (if new group, it won't)
			boolean entryExists = ThreadsHandler.checkThreadsTableGroup(splitInfo[1]);
			// A new group has no threads entry yet, so one is added with the group name, number
			// and mDateTime.
			if (!entryExists){				
				ThreadsHandler.addThreads(new DB_Threads(splitInfo[0], splitInfo[1], mDateTime.toString(), 0, "0",0,0,0));
			}
		}
		//make group files table if it doesn't exist
		if (!(doesTableExist(splitInfo[1].replace("g", "f")))){
			GroupFilesHandler.createGroupFilesTable(splitInfo[1].replace("g", "f"));
		}
	}

	// Method used to confirm that checks for tables before creating them
	private boolean doesTableExist(String table) {
		boolean exists = false;
		String tableNames = "";	        
		GeneralDB = openOrCreateDatabase("mineRen", Context.MODE_PRIVATE, null);
		Cursor showtablesCursor = GeneralDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		while(showtablesCursor.moveToNext()) {
			tableNames = tableNames + showtablesCursor.getString(0) + "|";
		}
		showtablesCursor.close();
		GeneralDB.close();
		// Each name in the joined list is enclosed by "|", so only an exact name matches.
		if (("|" + tableNames).contains("|" + table + "|")){
			exists = true;
		}
		return exists;
	}

	//send my updated info to a single contact through the network service
	protected void updateMyInfoForIndividual(String myUpdatedInfo, String toNumber) {

		Intent intentServiceWifi3 = new Intent(getBaseContext(), IntentService_Network.class);
		intentServiceWifi3.putExtra("cloudAction", "UpdateOthersContacts");
		intentServiceWifi3.putExtra("contactsList", toNumber);
		intentServiceWifi3.putExtra("myInformationForOthers",myUpdatedInfo);
		startService(intentServiceWifi3);		
	}
	//send my updated group member status to the group members
	protected void updateMyInfoForGroup(String groupMembersTable, String groupMemberInfo, String toNumbers) {

		// write the updated groupMembersInfo contents to a file (update_<table>.txt) in the mineRen folder on SD card
		File updatedFile = new File(Environment.getExternalStorageDirectory() + File.separator + "mineRen" + File.separator + "update_"+groupMembersTable+".txt");
		try {
			// If writing fails, the upload is not requested and nothing is reported.
			FileUtils.writeStringToFile(updatedFile, groupMemberInfo);
			Intent intentServiceGroupMembers = new Intent(getApplicationContext(), IntentService_Network.class);
			intentServiceGroupMembers.putExtra("cloudAction", "UploadGroupMemberFiles");
			intentServiceGroupMembers.putExtra("contactsList",toNumbers);
			intentServiceGroupMembers.putExtra("fileName", "update_"+groupMembersTable+".txt");
			startService(intentServiceGroupMembers);

		} catch (IOException e) {
		}

	}
	/**
	 * Rewrites Contacts.txt from the whole contacts table, one line per row, 15 pipe-separated
	 * fields in query order. With an empty table, an empty file is written and the upload is still
	 * requested.
	 */
	protected void updateContactsLists() {
		String contactsList = "";
		//pull contacts records one by one from contacts db table
		GeneralDB = openOrCreateDatabase("mineRen", Context.MODE_PRIVATE, null);
		Cursor updateContactsFileCursor = GeneralDB.rawQuery("SELECT name, phone_number, date_added, accepted, date_accepted, deleted, date_deleted, is_group, group_names, group_numbers, sent_to, received_from, last_activity, self_deleted, self_deleted_date FROM contacts", null);
		while(updateContactsFileCursor.moveToNext()) {			
			// Integer columns are read with getInt and text columns with getString, in the same
			// order as the SELECT.
			contactsList = contactsList + updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("name")) +"|"+ updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("phone_number")) +"|"+ updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("date_added")) +"|"+ updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("accepted")) +"|"+ updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("date_accepted"))+"|"+ updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("deleted")) +"|"+ updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("date_deleted")) +"|"+ updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("is_group")) +"|"+ updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("group_names"))+"|"+ updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("group_numbers")) +"|"+ updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("sent_to")) +"|"+ updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("received_from"))+"|"+ updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("last_activity")) +"|"+ updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("self_deleted"))+"|"+ updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("self_deleted_date")) +"\n";
		}
		updateContactsFileCursor.close();
		GeneralDB.close();

		// write Contacts file to SD card in it's own mineRen folder
		File ContactsFile = new File(Environment.getExternalStorageDirectory() + File.separator + "mineRen" + File.separator + "Contacts.txt");
		try {
			// write the text to the contacts file, then ask the network service to upload it
			FileUtils.writeStringToFile(ContactsFile, contactsList);
			Intent intentServiceWifi = new Intent(getApplicationContext(), IntentService_Network.class);
			intentServiceWifi.putExtra("cloudAction", "UpdateMyContacts");
			startService(intentServiceWifi);

		} catch (IOException e1) {
		}

	}
}
