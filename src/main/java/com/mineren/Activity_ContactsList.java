/*
 * Shows the user's contacts and groups from the contacts table of the mineRen database, lets the
 * user add, rename and soft-delete them, and opens Activity_NewvidMail when a row is tapped.
 * getItemsFromDatabase reads the rows in the order picked by the sort spinner, whose index is kept
 * in the account table. getContactsList wraps those rows in an adapter whose getView colours each
 * row and wires its edit and delete buttons. Each add, rename, restore and delete goes through
 * updateContactsFile, which rewrites Contacts.txt and asks IntentService_Network to upload it.
 * New, restored and deleted contacts also get this user's own record through sendMyInfoToOthers.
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
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public final class Activity_ContactsList extends Activity implements ActionBar.TabListener {
	// Shared handle that updateContactsFile, updateSpinnerPosition, getItemsFromDatabase,
	// updateSpinnerSelection and the group branch of getView each reopen and then close, so any
	// new code that uses it must open it first.
	SQLiteDatabase GeneralDB;
	// The add and delete handlers set this again just before use, so the database row and the
	// record sent to others carry the same time.
	private String mDateTime;
	// Copied from Application_Globals in onCreate, and it becomes the first field of the record
	// sent through sendMyInfoToOthers.
	public String mUserName;
	// Built by getContactsList, and each entry is the eight-string array from
	// getItemsFromDatabase; the spinner handler empties and refills it in place.
	private ArrayAdapter<String[]> mArrayAdapter;
	private ListView mContactList;
	private TextView mLocalID;
	private ImageView mEditContact;
	private ImageView mDeleteContact;
	private String uriForContactsFile;
	// Static, so it is shared by every instance of this activity; onCreate overwrites it from
	// Application_Globals, and it fills the second field of the record sent to others.
	public static String mUserNumber;
	private Button mNewContactsButton;
	private Button mGetContactsFromPhoneButton;
	// Sort index as a string, "0" to "4", which updateSpinnerPosition reads from
	// account.sort_contacts and getSortOrder turns into an ORDER BY clause; it must be set before
	// getItemsFromDatabase runs.
	public String SpinnerPosition;
	public int spinnerCycle;
	private Spinner mSortSpinner;
	List<String> ContactsArray = new LinkedList<String>();
	DB_GroupMembersHandler GroupMembersHandler = new DB_GroupMembersHandler(this);
	
	// Sets up the single Contacts tab, loads the user's name and number, restores the saved sort
	// order, builds the list and then attaches listeners. The order matters: updateSpinnerPosition
	// must fill SpinnerPosition before setSelection parses it and before getContactsList queries,
	// and getContactsList assigns mSortSpinner, mNewContactsButton and mContactList, which the
	// listeners below dereference.
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionbar = getActionBar();
        actionbar.setHomeButtonEnabled(true);
		// Tab navigation makes onTabReselected reachable, and that callback shows the help dialog.
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.Tab tab;
		tab = actionbar.newTab().setTabListener(this).setText(R.string.NavBar_Contacts);
		actionbar.addTab(tab);
        setContentView(R.layout.activity_contacts_list);

		mUserName = ((Application_Globals) this.getApplication()).getUserName();
		mUserNumber = ((Application_Globals) this.getApplication()).getUserNumber();

		// Contacts.txt sits under a mineRen folder on external storage. updateContactsFile
		// overwrites it in full on every change.
		uriForContactsFile = Environment.getExternalStorageDirectory() + File.separator + "mineRen" + File.separator + "Contacts.txt";
	
		// Every date written from this screen (added, accepted, deleted, last_activity) carries
		// this pattern, with milliseconds and zone offset; adding and deleting take the time again.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		mDateTime = dateFormat.format(new Date());
		mGetContactsFromPhoneButton = (Button) findViewById(R.id.getContactsFromPhone);
		spinnerCycle = 0;
		// This is the same view that getContactsList later stores in mSortSpinner; the adapter
		// goes on here so that setSelection has entries to pick from.
		Spinner spinner = (Spinner) findViewById(R.id.SortContacts);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sort_contacts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		updateSpinnerPosition();
		// Integer.parseInt needs a numeric string; updateSpinnerPosition falls back to "0" when
		// the account table has no rows.
		spinner.setSelection(Integer.parseInt(SpinnerPosition));
		getContactsList();

		// The handler saves the new index to the account table first and then reads it back into
		// SpinnerPosition, so getItemsFromDatabase sees the new order; the adapter is then emptied
		// and refilled rather than rebuilt.
		mSortSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
    		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row ){
				spinnerCycle++;
				updateSpinnerSelection(pos);
				updateSpinnerPosition();
				if (spinnerCycle == 2) {
					spinnerCycle = 0;
				}
	        	mArrayAdapter.clear();
				mArrayAdapter.addAll(getItemsFromDatabase());
				mArrayAdapter.notifyDataSetChanged();
    		}
			public void onNothingSelected(AdapterView<?> v){
    		}
  		});

	    // Opens Activity_GetContacts without asking for a result.
	    mGetContactsFromPhoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent getcontactsintent = new Intent(Activity_ContactsList.this, Activity_GetContacts.class);
				startActivity(getcontactsintent);
			}
		}); 
        
        // Opens a non-cancelable add dialog with the soft keyboard shown, so only its own Save and
        // Cancel buttons can close it.
        mNewContactsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
				alertDialogBuilder.setTitle("Add A New Contact");
				LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.dialog_addnew, (ViewGroup) findViewById(R.id.name_box));
				final EditText nameBox = (EditText) layout.findViewById(R.id.name_box);
				final EditText phoneBox = (EditText) layout.findViewById(R.id.phone_box);
				Button SaveNewContactsButton = (Button) layout.findViewById(R.id.newContactsButton_Save);
				Button CancelNewContactsButton = (Button) layout.findViewById(R.id.newContactsButton_Cancel);
				alertDialogBuilder.setView(layout).setCancelable(false);
				final AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				alertDialog.show();
				// Save checks the name first and then the number, and only a non-blank name with a
				// number that libphonenumber accepts as valid reaches the database; each failure
				// shows a toast at the top and leaves the dialog open.
				SaveNewContactsButton.setOnClickListener(new OnClickListener() {
					private SQLiteDatabase inDB ;
					@Override
					public void onClick(View v) {
						final String phoneNumberFromBox = phoneBox.getText().toString();
						PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
						Phonenumber.PhoneNumber userPhoneNumberProto = null;
						try {
						  // The number is parsed against the country of the device locale, so a
						  // number typed without a country code is read as a local one; a parse
						  // error leaves the proto null.
						  userPhoneNumberProto = phoneUtil.parse(phoneNumberFromBox, getResources().getConfiguration().locale.getCountry());
						} catch (NumberParseException e) {
						}
						// Uses the E.164 form without the plus, so a number whose E.164 form is
						// +12025550147 is stored and matched as 12025550147; an unparsed number
						// becomes the text "null".
						final String phoneNumberForProfile = userPhoneNumberProto == null ? "null"
								: phoneUtil.format(userPhoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164).toString().replace("+", "");
						if (nameBox.getText().toString().trim().length() == 0) {
							Toast toast = Toast.makeText(getApplicationContext(), "You forgot a name.", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP, 0, 150);
							toast.show();
						} else {
							if (userPhoneNumberProto != null && phoneUtil.isValidNumber(userPhoneNumberProto) == true) { 
								mDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").format(new Date());
								String CurrentUser = "";
								String CurrentID = "id";
								String CurrentNumber = "";
								String CurrentDeleted = "";
								String CurrentSelfDeleted = "";
								String [] CurrentUserSeparated;
								// Default used when no row matches: its first field "id" is the
								// marker the insert branch tests for, and the other three
								// placeholders keep the split below at four fields.
								String infoin = "id|num|del|sdel";
								String infoout = null;
								boolean isNotDuplicate = true;
								inDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
								// get this contact information if it exists
								Cursor onClickSaveCursor = inDB.rawQuery("SELECT rowid _id, phone_number, deleted, self_deleted FROM contacts WHERE phone_number= " + phoneNumberForProfile, null);
								// If several rows share the number, the last row read wins.
								while (onClickSaveCursor.moveToNext()) {
									infoout = (onClickSaveCursor.getString(onClickSaveCursor.getColumnIndex("_id")));
									if (infoout != null) {
										infoout = (onClickSaveCursor.getString(onClickSaveCursor.getColumnIndex("_id"))) + 
											"|" + (onClickSaveCursor.getString(onClickSaveCursor.getColumnIndex("phone_number"))) + 
											"|" + (onClickSaveCursor.getString(onClickSaveCursor.getColumnIndex("deleted"))) + 
											"|" + (onClickSaveCursor.getString(onClickSaveCursor.getColumnIndex("self_deleted")));
										infoin = infoout;
									}
								}
								onClickSaveCursor.close();
								CurrentUser = infoin;
								CurrentUserSeparated = CurrentUser.split("\\|");
								CurrentID = CurrentUserSeparated[0].trim();
								CurrentNumber = CurrentUserSeparated[1].trim();
								CurrentDeleted = CurrentUserSeparated[2].trim();
								CurrentSelfDeleted = CurrentUserSeparated[3].trim();
								// if the number does not yet exist in the database then add it
								if (CurrentID.equalsIgnoreCase("id") && !phoneNumberForProfile.toString().equals("null")) {
									ContentValues insertValues = new ContentValues();
									insertValues.put("name", nameBox.getText().toString());
									insertValues.put("phone_number", phoneNumberForProfile);
									insertValues.put("date_added", mDateTime);
									insertValues.put("accepted", Integer.valueOf(0));
									insertValues.put("date_accepted", "0");
									insertValues.put("deleted", Integer.valueOf(0));
									insertValues.put("date_deleted", "0");
									insertValues.put("is_group", Integer.valueOf(0));
									insertValues.put("group_names", "0");
									insertValues.put("group_numbers", "0");
									insertValues.put("sent_to", Integer.valueOf(0));
									insertValues.put("received_from", Integer.valueOf(0));
									insertValues.put("last_activity", "0");
									insertValues.put("self_deleted", Integer.valueOf(0));
									insertValues.put("self_deleted_date", "0");
									inDB.insert("contacts", null, insertValues);
									DB_ContactTableHandler ContactTableHandler = new DB_ContactTableHandler(v.getContext());
									ContactTableHandler.createContactsTable(phoneNumberForProfile);
									ContactTableHandler.close();
									updateContactsFile();
								} else if (CurrentNumber.toString().trim().equalsIgnoreCase(phoneNumberForProfile.toString().trim()) &&
										CurrentDeleted.toString().trim().equalsIgnoreCase("1") && 
										CurrentSelfDeleted.toString().trim().equalsIgnoreCase("1") && 
										!phoneNumberForProfile.toString().equals("null")) {
									// restore a contact you had deleted
									ContentValues args = new ContentValues();
									// Restoring needs both deleted and self_deleted at 1, as the
									// delete handler sets them. The row keeps its rowid, takes the
									// name now typed, and has its acceptance reset.
									args.put("name", nameBox.getText().toString());
									args.put("accepted", Integer.valueOf(0));
									args.put("date_accepted", "0");
									args.put("deleted", Integer.valueOf(0));
									args.put("date_deleted", "0");
									args.put("self_deleted", Integer.valueOf(0));
									args.put("self_deleted_date", "0");
									String where = "_id=?";
									String whereArgs[] = { CurrentID.trim() };
									inDB.update("contacts", args, where, whereArgs);
									updateContactsFile();
								} else {
									// A number that already exists and is not self-deleted counts
									// as a duplicate: nothing is written or sent, no message is
									// shown, and the dialog still closes below.
									isNotDuplicate = false;
								}
								// if it's a new or restored contact then send them your information
								if (isNotDuplicate) {
									// build the contact information to send to others
									String myUpdatedInfo = 
										mUserName + "|" + mUserNumber + "|" + mDateTime + "|" + "1" + "|" + mDateTime + "|" + "0" + "|" + "0" + "|" + "0" + "|" + "0" +
										"|" + "0" + "|" + "0" + "|" + "0" + "|" + mDateTime + "|" + "0" + "|" + "0";
									// The record has 15 pipe-separated fields in the same column
									// order as the Contacts.txt rows. It marks this user as
									// accepted, sets date_added, date_accepted and last_activity
									// to now and every other field to 0, and goes to the single
									// new number.
									sendMyInfoToOthers(myUpdatedInfo, phoneNumberForProfile);
								}	
								// The database is closed only after both branches finish, and then
								// the list is rebuilt so a new or restored row shows.
								inDB.close();
								alertDialog.cancel();
								getContactsList();	
							} else {
								Toast toast = Toast.makeText(getApplicationContext(), "Please enter a valid phone number.", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.TOP, 0, 150);
								toast.show();
							}
						}
					}
				});
				CancelNewContactsButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					alertDialog.cancel();
					}
				});
			}
		});
		
		// Tapping a row turns its two text lines green and passes six pipe-separated fields to
		// Activity_NewvidMail: the name, then the number (or, for a group, the hidden id text),
		// then is_group, the group names, the group numbers and the fixed tag ContactsList.
		mContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      		@SuppressLint("InflateParams")
      		@Override
      		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The values are read back from the row's views, which getView filled, and not
				// from the adapter list.
				TextView text1 = (TextView) view.findViewById(android.R.id.text1);
				TextView text2 = (TextView) view.findViewById(android.R.id.text2);
				TextView mGroupID = (TextView) view.findViewById(R.id.ContactsList_LocalID);
				TextView mIsGroup = (TextView) view.findViewById(R.id.ContactsList_IsGroup);
				TextView mGroupNames = (TextView) view.findViewById(R.id.ContactsList_GroupNames);
				TextView mGroupNumbers = (TextView) view.findViewById(R.id.ContactsList_GroupNumbers);
				text1.setBackgroundColor(getResources().getColor(R.color.gogreen));
				text2.setBackgroundColor(getResources().getColor(R.color.gogreen));
				String name = text1.getText().toString();
				// For a single contact this is the displayed text, which getView produced with
				// PhoneNumberUtils.formatNumber, so it may contain separators.
				String number = text2.getText().toString();
				String sGroupID = mGroupID.getText().toString();
				String sIsGroup = mIsGroup.getText().toString();
				String sGroupNames = mGroupNames.getText().toString();
				String sGroupNumbers = mGroupNumbers.getText().toString();
				String contactInfo;
				// A group's second field is the hidden text that getView set to the group's
				// phone_number value, which also names the group's member table.
				if (sIsGroup.toString().equals("1")) {
					contactInfo = name + "|" + sGroupID + "|" + sIsGroup + "|" + sGroupNames + "|" + sGroupNumbers + "|" + "ContactsList";
				} else {
					contactInfo = name + "|" + number + "|" + sIsGroup + "|" + sGroupNames + "|" + sGroupNumbers + "|" + "ContactsList";
				}
				Intent myintent = new Intent(getApplicationContext(), Activity_NewvidMail.class);
				myintent.putExtra("ContactInfo", contactInfo);			
				startActivity(myintent);
      		}
    	});
    }

	// Rewrites Contacts.txt with one line per contacts row, self-deleted rows included, each as 15
	// pipe-separated fields ending in a newline, and then asks IntentService_Network to upload it.
	// With no rows the file is written empty, and a text column read as NULL is written as the
	// word null by the string concatenation.
	private void updateContactsFile() {
		String contactsList = "";
		GeneralDB = openOrCreateDatabase("mineRen",MODE_PRIVATE,null);
		Cursor updateContactsFileCursor = GeneralDB.rawQuery("SELECT name, phone_number, date_added, accepted, date_accepted, deleted, date_deleted, is_group, " + 
						"group_names, group_numbers, sent_to, received_from, last_activity, self_deleted, self_deleted_date FROM contacts", null);
        // The field order here sets the Contacts.txt layout, and the records built for
        // sendMyInfoToOthers follow the same order.
        while (updateContactsFileCursor.moveToNext()) {
			contactsList = contactsList + (updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("name"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("phone_number"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("date_added"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("accepted"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("date_accepted"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("deleted"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("date_deleted"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("is_group"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("group_names"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("group_numbers"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("sent_to"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("received_from"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("last_activity"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("self_deleted"))) + "|";
			contactsList = contactsList + (updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("self_deleted_date"))) + "\n";
		}
		updateContactsFileCursor.close();
		GeneralDB.close();
		// On a write failure no sync is asked for, so a missing file is never uploaded.
		try {
			// FileUtils.writeStringToFile replaces any earlier content with this one string and
			// creates the mineRen folder if it is missing.
			FileUtils.writeStringToFile(new File(uriForContactsFile), contactsList);
		} catch (IOException e) { return; }
		// let the network service update my contacts
		Intent intentServiceWifi = new Intent(this, IntentService_Network.class);
		intentServiceWifi.putExtra("cloudAction", "UpdateMyContacts");
		startService(intentServiceWifi);
	}

	// Loads the saved sort index from account.sort_contacts into SpinnerPosition. It starts at
	// "0", so an empty account table gives name A-Z, and with several account rows the last row
	// read wins.
	private void updateSpinnerPosition() {
		GeneralDB = openOrCreateDatabase("mineRen",MODE_PRIVATE,null);
		Cursor updateSpinnerPositionCursor = GeneralDB.rawQuery("SELECT rowid _id, sort_contacts FROM account",null);
        SpinnerPosition = "0";
		while (updateSpinnerPositionCursor.moveToNext()) {
			SpinnerPosition = (updateSpinnerPositionCursor.getString(updateSpinnerPositionCursor.getColumnIndex("sort_contacts")));
		}
		updateSpinnerPositionCursor.close();
		GeneralDB.close();
	}
	
	@SuppressLint("InflateParams")
	public void getContactsList() {
		LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// buttonView is a detached row used only to fill mEditContact and mDeleteContact; getView
		// finds the real buttons separately for each row.
		View buttonView = inflater.inflate(R.layout.simple_list_item_2_contactslist, null);
		mNewContactsButton = (Button) findViewById(R.id.newContactsButton);
		mContactList = (ListView) findViewById(R.id.ContactList_text);
		mLocalID = (TextView) findViewById(R.id.ContactsList_LocalID);
		mEditContact = (ImageView) buttonView.findViewById(R.id.editButton);
		mDeleteContact = (ImageView) buttonView.findViewById(R.id.deleteButton);
		mSortSpinner = (Spinner) findViewById(R.id.SortContacts);
		// nameList is final so that getView can read the entry for a position directly.
		final List<String[]> nameList = getItemsFromDatabase();
		mArrayAdapter = new ArrayAdapter<String[]>(this,R.layout.simple_list_item_2_contactslist, android.R.id.text1, nameList) {
        	@SuppressLint("InflateParams")
        	@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
				// Because the custom row is inflated here, super.getView reuses it, so view and
				// convertView below are the same object and lookups on either find the same
				// children.
				if (convertView == null) {
            		LayoutInflater inflater = (LayoutInflater) Activity_ContactsList.this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.simple_list_item_2_contactslist, null);
       			}
        		View view = super.getView(position, convertView, parent);
        		String [] entry =  nameList.get(position);
        		TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        		TextView text2 = (TextView) view.findViewById(android.R.id.text2);
        		TextView mGroupID = (TextView) convertView.findViewById(R.id.ContactsList_LocalID);
				TextView mIsGroup = (TextView) view.findViewById(R.id.ContactsList_IsGroup);
				TextView mGroupNames = (TextView) view.findViewById(R.id.ContactsList_GroupNames);
				TextView mGroupNumbers = (TextView) view.findViewById(R.id.ContactsList_GroupNumbers);
        		// Entry layout from getItemsFromDatabase: 0 rowid, 1 name, 2 phone_number, 3
        		// accepted, 4 is_group, 5 group_names, 6 group_numbers, 7 deleted.
        		String contactName = entry[1];
        		String contactNumber = entry[2]; 
        		String accepted = entry[3];
        		String isGroup = entry[4];
        		String groupNames = entry[5];
        		String groupNumbers = entry[6];
        		String deleted = entry[7];
        		ImageView editbutton = (ImageView) convertView.findViewById(R.id.editButton);
				ImageView deletebutton = (ImageView) convertView.findViewById(R.id.deleteButton);
        		// For single contacts the colour checks run in this order, so a later match
        		// overrides an earlier one: accepted 1 with deleted 1 ends red, 1 with 0 is green,
        		// and 0 with 0 is pale yellow. Every 0/1 pair sets a colour, which matters because
        		// a recycled row keeps its old background.
        		if (accepted.toString().equalsIgnoreCase("1") && isGroup.toString().equals("0")) {
					view.setBackgroundColor(getResources().getColor(R.color.green));
				}
        		if (deleted.toString().equalsIgnoreCase("1") && isGroup.toString().equals("0")) {
					view.setBackgroundColor(getResources().getColor(R.color.red));
				}
        		if (accepted.toString().equalsIgnoreCase("0") && deleted.toString().equalsIgnoreCase("0") && isGroup.toString().equals("0")) {
					view.setBackgroundColor(getResources().getColor(R.color.paleyellow));
				}
        		// individual contact name
        		if (isGroup.toString().equals("0")) {
        			text1.setText(contactName);
        			String formattedNumber = PhoneNumberUtils.formatNumber(contactNumber); 
        			text2.setText(formattedNumber);
        			// pass name and number variables into edit and delete buttons
        			editbutton.setTag(entry[0] + "|" + contactName + "|" + contactNumber); 
        			deletebutton.setTag(entry[0] + "|" + contactName + "|" + contactNumber + "|" + groupNumbers);
					// The hidden id text holds the number for contacts too, but the row click
					// handler reads it only for groups.
					mGroupID.setText(contactNumber);
        		// group name
        		} else {
        			// A group row shows its name followed by a "- Group" suffix at three quarters
        			// size, and its second line lists members instead of a number.
        			text1.setText("");
					text1.append(contactName); 
					String groupWord = "- Group";
					SpannableString gWord = SpannableString.valueOf(groupWord);
					gWord.setSpan(new RelativeSizeSpan(.75f), 0, groupWord.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					text1.append(gWord);
					// For groups the second tag field is group_names, so the edit and delete
					// dialogs show the member names where a number would be.
					editbutton.setTag(entry[0] + "|" + contactName + "|" + groupNames);
					deletebutton.setTag(entry[0] + "|" + contactName + "|" + groupNames + "|" + groupNumbers);
					view.setBackgroundColor(getResources().getColor(R.color.white));
					// pass the group name into a hidden textview
					mGroupID.setText(contactNumber);
					// Each group has its own table named by the group's phone_number value and
					// quoted with quoteIdentifier; members are read in name order.
					try {
						List<String[]> groupList = new LinkedList<String[]>();
						GeneralDB = openOrCreateDatabase("mineRen",MODE_PRIVATE,null);
						Cursor memberCursor = GeneralDB.rawQuery("SELECT " + "member_name, accepted, deleted" + 
							" FROM " + quoteIdentifier(contactNumber) + " ORDER BY member_name ASC", null);
		        		while (memberCursor.moveToNext()) {
							groupList.add(new String[] { (memberCursor.getString(memberCursor.getColumnIndex("member_name"))), 				
										(memberCursor.getString(memberCursor.getColumnIndex("accepted"))),
										(memberCursor.getString(memberCursor.getColumnIndex("deleted")))
							});
						}
				 		memberCursor.close();
						GeneralDB.close();
						text2.setText(""); 
						for (int z=0; z<groupList.size(); z++) {
							String [] memberEntry =  groupList.get(z);
							// Each member's background follows the help dialog's colours: yellow
							// when neither accepted nor deleted, green when accepted, and red when
							// deleted whether or not accepted. A pair outside 0/1 is skipped.
							if (memberEntry[1].toString().equals("0") && memberEntry[2].toString().equals("0")) {
								// The comma goes in only when text2 already has content, so the
								// first member shown gets none.
								if (text2.length() == 0) {
									String groupMembers = memberEntry[0]; 
									SpannableString str = SpannableString.valueOf(groupMembers);
									str.setSpan(new BackgroundColorSpan(0xFFFFFF99), 0, groupMembers.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(str);
								} else {
									text2.append(", ");
									String groupMembers = memberEntry[0]; 
									SpannableString str = SpannableString.valueOf(groupMembers);
									str.setSpan(new BackgroundColorSpan(0xFFFFFF99), 0, groupMembers.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(str);
								}
							} else if (memberEntry[1].toString().equals("1") && memberEntry[2].toString().equals("0")) {
								if (text2.length() == 0) {
									String groupMembers = memberEntry[0]; 
									SpannableString str = SpannableString.valueOf(groupMembers);
									str.setSpan(new BackgroundColorSpan(0xFFC1FFC1), 0, groupMembers.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(str);
								} else {
									text2.append(", ");
									String groupMembers = memberEntry[0]; 
									SpannableString str = SpannableString.valueOf(groupMembers);
									str.setSpan(new BackgroundColorSpan(0xFFC1FFC1), 0, groupMembers.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(str);
								}
								
							} else if (memberEntry[1].toString().equals("0") && memberEntry[2].toString().equals("1")) {
								if (text2.length() == 0) {
									String groupMembers = memberEntry[0]; 
									SpannableString str = SpannableString.valueOf(groupMembers);
									str.setSpan(new BackgroundColorSpan(0xFFFFE4E1), 0, groupMembers.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(str);
								} else {
									text2.append(", ");
									String groupMembers = memberEntry[0]; 
									SpannableString str = SpannableString.valueOf(groupMembers);
									str.setSpan(new BackgroundColorSpan(0xFFFFE4E1), 0, groupMembers.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(str);
								}
								
							} else if (memberEntry[1].toString().equals("1") && memberEntry[2].toString().equals("1")) {
								if (text2.length() == 0) {
									String groupMembers = memberEntry[0]; 
									SpannableString str = SpannableString.valueOf(groupMembers);
									str.setSpan(new BackgroundColorSpan(0xFFFFE4E1), 0, groupMembers.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(str);
								} else {
									text2.append(", ");
									String groupMembers = memberEntry[0]; 
									SpannableString str = SpannableString.valueOf(groupMembers);
									str.setSpan(new BackgroundColorSpan(0xFFFFE4E1), 0, groupMembers.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									text2.append(str);
								}
							}
						}
					} catch (SQLiteException e) {
						// Any SQLite error, such as a missing member table, leaves the member line
						// empty, and the handle is closed here only if the failure left it open.
						text2.setText("");
						if (GeneralDB.isOpen() == true) {
							GeneralDB.close();
						} 
					}
				}
        		// These hidden fields carry is_group and the group lists to the row click handler.
        		mIsGroup.setText(isGroup);
        		mGroupNames.setText(groupNames);
        		mGroupNumbers.setText(groupNumbers);
        		// edit contacts alert
				editbutton.setOnClickListener(new OnClickListener(){
 					public void onClick(View v){
						String [] editSeparated = v.getTag().toString().split("\\|");
						final String userID = editSeparated[0];
						final String contactName = editSeparated[1];
						final String contactNumber = editSeparated[2];
						String formatedphone = contactNumber;
						// Formatting is skipped only when the number is exactly a single comma;
						// every other value goes through PhoneNumberUtils.formatNumber.
						if (contactNumber.toString().equals(",") && contactNumber.toString().contains(",")) {
						} else {
							formatedphone = PhoneNumberUtils.formatNumber(contactNumber); 
						}
        	    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
        	    		alertDialogBuilder.setTitle("Edit " + contactName);
		        		LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
						final View layout = inflater.inflate(R.layout.dialog_editcontact, (ViewGroup) findViewById(R.id.edit_name_box));
						final EditText editnameBox = (EditText) layout.findViewById(R.id.edit_name_box);
						final TextView editphoneBox = (TextView) layout.findViewById(R.id.edit_phone_box);
						editnameBox.setText(contactName);
						editphoneBox.setText(formatedphone);
						Button SaveEditContactsButton = (Button) layout.findViewById(R.id.editContactsButton_Save);
						Button CancelEditContactsButton = (Button) layout.findViewById(R.id.editContactsButton_Cancel);
						alertDialogBuilder.setView(layout).setCancelable(false);
						final AlertDialog editalertDialog = alertDialogBuilder.create();
						editalertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						editalertDialog.show();
						SaveEditContactsButton.setOnClickListener(new OnClickListener(){
							private SQLiteDatabase editDB ;
  							@Override
							public void onClick(View v){
								// The phone field is a TextView, so only the name can be changed.
								editDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, SQLiteDatabase.OPEN_READWRITE);
								ContentValues args = new ContentValues();
								args.put("name", editnameBox.getText().toString());
								String where = "_id=?";
								String whereArgs[] = {userID.trim()};
								// Only the name column of the row with this rowid changes; after
								// that the file is rewritten and the list rebuilt.
								editDB.update("contacts", args, where, whereArgs);
								editDB.close();
								updateContactsFile();
								editalertDialog.cancel();
								getContactsList();	
   							}
  						});
						CancelEditContactsButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								editalertDialog.cancel();
							}
						});
					}
				});
				// delete contacts alert
				deletebutton.setOnClickListener(new OnClickListener(){
 					// Delete asks for confirmation, and the message says "at" for a contact and
 					// "for" for a group.
 					public void onClick(View v){
						String [] deleteSeparated = v.getTag().toString().split("\\|");
						final String userID = deleteSeparated[0];
						final String deletecontactName = deleteSeparated[1];
						final String deletecontactNumber = deleteSeparated[2];
						// The fourth tag field is group_numbers, which becomes the recipient list
						// when a group is deleted.
						final String deleteGroupNumbers = deleteSeparated[3];
						String formatedphone = deletecontactNumber;
						if (deletecontactNumber.toString().equals(",") && deletecontactNumber.toString().contains(",")) {
						} else {
							formatedphone = PhoneNumberUtils.formatNumber(deletecontactNumber); 
						}
        	    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
        	    		alertDialogBuilder.setTitle("Delete " + deletecontactName);
		        		LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
						final View layout = inflater.inflate(R.layout.dialog_deletecontact, (ViewGroup) findViewById(R.id.delete_this_contact));
						final TextView deletenameBox = (TextView) layout.findViewById(R.id.delete_this_contact);
						if (isGroup.toString().equals("0")) {
							deletenameBox.setText("Are you sure you want to delete " + deletecontactName + " at " + formatedphone);
						} else {
							deletenameBox.setText("Are you sure you want to delete " + deletecontactName + " for " + formatedphone);
						}
						alertDialogBuilder.setView(layout).setCancelable(false).
						setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							private SQLiteDatabase delDB ;
    						public void onClick(DialogInterface dialog, int id) {
								// Deletion is soft: the row stays, with deleted and self_deleted
								// set to 1 and both dates set to one fresh timestamp.
								// getItemsFromDatabase then hides it, and the add dialog can
								// restore it.
								dialog.cancel();
								mDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").format(new Date());
								delDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, SQLiteDatabase.OPEN_READWRITE);
								ContentValues args = new ContentValues();
								args.put("deleted", Integer.valueOf(1));
								args.put("date_deleted", mDateTime);
								args.put("self_deleted", Integer.valueOf(1));
								args.put("self_deleted_date", mDateTime);
								String where = "_id=?";
								String whereArgs[] = {userID};
								delDB.update("contacts", args, where, whereArgs);
								delDB.close();
								getContactsList();
								updateContactsFile();
								// build the contact information to send to your others contacts
								String myUpdatedInfo = 
									mUserName + "|" + mUserNumber + "|" + "0" + "|" + "0" + "|" + "0" + "|" + "1" + "|" + mDateTime + "|" + "0" + 
									"|" + "0" + "|" + "0" + "|" + "0" + "|" + "0" + "|" + mDateTime + "|" + "1" + "|" + mDateTime;
								// The record keeps the same 15-field order, marks this user as
								// deleted and self-deleted, and puts the fresh timestamp in
								// date_deleted, last_activity and self_deleted_date. A single
								// contact receives it at its number with dashes removed, and a
								// group at its group_numbers value.
								if (isGroup.toString().equals("0")) {
									sendMyInfoToOthers(myUpdatedInfo, deletecontactNumber.replace("-",""));
								} else {
									sendMyInfoToOthers(myUpdatedInfo, deleteGroupNumbers);
								}	
							}
						})
						.setNegativeButton("No",new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int id) {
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
		mContactList.setAdapter(mArrayAdapter);
	}

	// Reads every row whose self_deleted is 0, sorted by the column and direction that
	// getSortOrder gives for SpinnerPosition, and returns each row as an eight-string array in the
	// order getView expects. The ORDER BY text comes only from getSortOrder's fixed choices, and
	// an empty table gives an empty list.
	private List<String[]> getItemsFromDatabase() {
		String [] SortOrder = getSortOrder(SpinnerPosition).split("\\|");
		List<String[]> nameList = new LinkedList<String[]>();
		GeneralDB = openOrCreateDatabase("mineRen", MODE_PRIVATE, null);
		Cursor getContactsListCursor = GeneralDB.rawQuery("SELECT rowid _id, name, phone_number, accepted, deleted, is_group, group_names, group_numbers, sent_to, received_from, last_activity, self_deleted FROM contacts WHERE self_deleted = 0" + " ORDER BY " + SortOrder[0] + " " + SortOrder[1], null);
		while (getContactsListCursor.moveToNext()) {
			nameList.add(new String[] { (getContactsListCursor.getString(getContactsListCursor.getColumnIndex("_id"))), 				
					(getContactsListCursor.getString(getContactsListCursor.getColumnIndex("name"))),
					(getContactsListCursor.getString(getContactsListCursor.getColumnIndex("phone_number"))),
					(getContactsListCursor.getString(getContactsListCursor.getColumnIndex("accepted"))),
					(getContactsListCursor.getString(getContactsListCursor.getColumnIndex("is_group"))),
					(getContactsListCursor.getString(getContactsListCursor.getColumnIndex("group_names"))),
					(getContactsListCursor.getString(getContactsListCursor.getColumnIndex("group_numbers"))),
					(getContactsListCursor.getString(getContactsListCursor.getColumnIndex("deleted")))
			});
		}
		getContactsListCursor.close();
		GeneralDB.close();
		return nameList;
	}
	
	// Wraps a name in double quotes and doubles any quote inside it, the SQL rule for a quoted
	// identifier, so a group number such as 12"34 becomes "12""34" and is read as one table name.
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	// Maps the stored index to column|direction: 0 gives name A-Z and 1 gives name Z-A, while 2, 3
	// and 4 give last_activity, sent_to and received_from, all descending. Any other text falls
	// back to name|ASC.
	public String getSortOrder(String spinnerPosition) {
		String sortInfo = "name|ASC";
		if (spinnerPosition.equals("0")) {
			sortInfo = "name|ASC";
		} else if (spinnerPosition.equals("1")) {
			sortInfo = "name|DESC";
		} else if (spinnerPosition.equals("2")) {
			sortInfo = "last_activity|DESC";
		} else if (spinnerPosition.equals("3")) {
			sortInfo = "sent_to|DESC";
		} else if (spinnerPosition.equals("4")) {
			sortInfo = "received_from|DESC";
		}
		return sortInfo;
	}

	// Saves the chosen index to sort_contacts; with no where clause every account row is updated,
	// which keeps it in step with updateSpinnerPosition reading whichever row comes last.
	private void updateSpinnerSelection(int pos) {
		GeneralDB = openOrCreateDatabase("mineRen",MODE_PRIVATE,null);
		ContentValues args = new ContentValues();
		args.put("sort_contacts", Integer.valueOf(pos));
		GeneralDB.update("account", args, null, null);
		GeneralDB.close();
	}
	
	// SharedMenu_mineRen supplies the menu items, and returning true shows the menu.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		SharedMenu_mineRen.onCreateOptionsMenu(menu, getApplicationContext());
		return true;
	}

	// SharedMenu_mineRen handles the item first, then the default handling runs and supplies the
	// return value.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        SharedMenu_mineRen.onOptionsItemSelected(item, this);
		return super.onOptionsItemSelected(item);
	}
	
	// Asks IntentService_Network to send this user's record, passing contactNumber as the
	// recipient list, which is either one number or a group's group_numbers text.
	private void sendMyInfoToOthers(String myInfo, String contactNumber) {
		Intent intentServiceWifi = new Intent(this, IntentService_Network.class);
		intentServiceWifi.putExtra("cloudAction", "UpdateOthersContacts");
		intentServiceWifi.putExtra("contactsList", contactNumber);
		intentServiceWifi.putExtra("myInformationForOthers", myInfo);
		startService(intentServiceWifi);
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
    protected void onDestroy()
	{   
		super.onDestroy();   
	}

	
	// help shown when the tab is reselected

	@Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The help text explains the three row colours with the same span colours that getView
		// uses for group members.
		TextView myView = new TextView(getApplicationContext());
		String helpText = "\nYour Contacts List allows you to add, edit and delete contacts from your mineRen app.\n" +
			"\nOr just select a contact to send a new mineRen." +
			"\n\nYou can also sort your contacts by Name (A-Z or Z-A), Most Recent, Most Sent To or Most Received From." +
			"\n\nThe sort order you select will be how your contacts are displayed in the Contacts drop down when you create a new mineRen.\n";
		myView.append(helpText);
		helpText = "People with a yellow background have yet to place you among their contacts. If you send them a mineRen, it will be waiting for them.\n\n";
		SpannableString yellowHelp = SpannableString.valueOf(helpText);
		yellowHelp.setSpan(new BackgroundColorSpan(0xFFFFFF99), 0, helpText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		myView.append(yellowHelp);
		helpText = "People with a green background have added you as a contact.\n\n";
		SpannableString greenHelp = SpannableString.valueOf(helpText);
		greenHelp.setSpan(new BackgroundColorSpan(0xFFC1FFC1), 0, helpText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		myView.append(greenHelp);
		helpText = "People with a red background have deleted or refused you as a contact.\n";
		SpannableString redHelp = SpannableString.valueOf(helpText);
		redHelp.setSpan(new BackgroundColorSpan(0xFFFFE4E1), 0, helpText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		myView.append(redHelp);
		myView.setPadding(10, 0, 10, 0); // padding left, top, right, bottom
		myView.setTextSize(13);
		myView.setTextColor(getResources().getColorStateList(android.R.color.black));
		AlertDialog.Builder helpbuilder = new AlertDialog.Builder(this);
		helpbuilder.setView(myView).setTitle("About Your Contacts List").setNeutralButton("Close",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
		    	dialog.cancel();
			}
		});
		AlertDialog helpalertDialog = helpbuilder.create();
		helpalertDialog.show();
	}

    // Selecting or leaving the only tab needs no action; only reselecting it does something.
    @Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {}
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	
}
