package com.mineren;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public final class Activity_GetContacts extends Activity implements TabListener {

	/**
	 * Selected contacts are kept as flat pairs: even index holds the name, the following odd index
	 * holds the displayed number. Every loop below steps by 2 and reads i + 1, so entries must
	 * always be added and removed two at a time.
	 */
	public String mUserName;
	public static String mUserNumber;
	private Button mClearContactsButton, mSelectAllContactsButton, mAddContactsButton;
	private ListView mContactList;
	SimpleCursorAdapter mAdapter;
	List<String> ContactsArray = new LinkedList<String>();
	SQLiteDatabase NumDB;
	String existingContacts;
	DB_ContactsHandler ContactsHandler = new DB_ContactsHandler(this);
	DB_ContactTableHandler ContactTableHandler = new DB_ContactTableHandler(this);
	private FileWriter newContactInfo, oldContactInfo;
	private File newContactsFile, oldContactsFile;
	private File mContactsFile, myvidMailDir, mCacheDir;
	private InputStream instream, instream2, instream3;
	private String mineRenDirPath, mDateTime, oldNumberList;
	private BufferedWriter newBuffWriter;
	Exception error;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// first step, create action bar creation
		ActionBar actionbar = getActionBar();
		// Single-tab navigation; reselecting this tab opens the help dialog in onTabReselected.
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.Tab tab = actionbar.newTab().setTabListener(this).setText(R.string.NavBar_GetContacts);
		actionbar.addTab(tab);

		setContentView(R.layout.activity_get_contacts);

		mUserName = ((Application_Globals) this.getApplication()).getUserName();
		mUserNumber = ((Application_Globals) this.getApplication()).getUserNumber();
		mClearContactsButton = (Button) findViewById(R.id.clearContactsButton);
		mSelectAllContactsButton = (Button) findViewById(R.id.selectAllContactsButton);
		mAddContactsButton = (Button) findViewById(R.id.addContactsButton);
		mContactList = (ListView) this.findViewById(R.id.text1);
		mCacheDir = getBaseContext().getCacheDir();

		mClearContactsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getCount is the adapter size; getChildCount is only the rows currently laid out.
				// They are equal only when every row is on screen.
				final int mainCount = mContactList.getCount();
				int childCount = mContactList.getChildCount();

				// if all children are shown (meaning all list has been
				// displayed) - then can look at whole array list
				if (mainCount == childCount) {
					for (int viewIndex = 0; viewIndex < childCount; viewIndex++) {
						View listItem = mContactList.getChildAt(viewIndex);

						TextView text1 = (TextView) listItem.findViewById(android.R.id.text1);
						TextView text2 = (TextView) listItem.findViewById(android.R.id.text2);
						text1.setBackgroundColor(getResources().getColor(R.color.white));
						text2.setBackgroundColor(getResources().getColor(R.color.white));
					}
				} else {
					for (int viewIndex = 0; viewIndex < mainCount; viewIndex++) {
						// A null convertView makes the adapter inflate a fresh row that is never
						// attached to the list, so colouring it has no visible effect; the list
						// background below carries the feedback instead.
						View listItem = mContactList.getAdapter().getView(viewIndex, null, null);
						TextView text1 = (TextView) listItem.findViewById(android.R.id.text1);
						TextView text2 = (TextView) listItem.findViewById(android.R.id.text2);
						text1.setBackgroundColor(getResources().getColor(R.color.white));
						text2.setBackgroundColor(getResources().getColor(R.color.white));

					}
					// set the whole list to clear - only clear when complete
					// list has
					// been checked
					mContactList.setBackgroundColor(getResources().getColor(R.color.white));
				}
				ContactsArray.clear();
			}
		});

		mSelectAllContactsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final int mainCount = mContactList.getCount();
				int childCount = mContactList.getChildCount();

				// if all children are shown (meaning all list has been
				// displayed) - then can look at whole array list
				if (mainCount == childCount) {
					View listItem;
					for (int viewIndex = 0; viewIndex < childCount; viewIndex++) {
						listItem = mContactList.getChildAt(viewIndex);

						TextView text1 = (TextView) listItem.findViewById(android.R.id.text1);
						TextView text2 = (TextView) listItem.findViewById(android.R.id.text2);
						text1.setBackgroundColor(getResources().getColor(
								R.color.green));
						text2.setBackgroundColor(getResources().getColor(
								R.color.green));

						String name = text1.getText().toString();
						String number = text2.getText().toString();

						// only add to the list if not already present
						if (ContactsArray.contains(number) == false) {
							ContactsArray.add(name);
							ContactsArray.add(number);
						}
					}
				} else {
					for (int viewIndex = 0; viewIndex < mainCount; viewIndex++) {
						View listItem = mContactList.getAdapter().getView(viewIndex, null, null);
						TextView text1 = (TextView) listItem.findViewById(android.R.id.text1);
						TextView text2 = (TextView) listItem.findViewById(android.R.id.text2);
						String name = text1.getText().toString();
						String number = text2.getText().toString();

						// only add to the list if not already present

						if (ContactsArray.contains(number) == false) {
							ContactsArray.add(name);
							ContactsArray.add(number);
						}
					}
					// set the whole list to green - only turn green when
					// complete list has been
					// checked
					mContactList.setBackgroundColor(getResources().getColor(
							R.color.green));
				}
			}
		});

		mAddContactsButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				String MyDownloadedContact[];

				// get date/time for current date
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
				Date date = new Date();
				mDateTime = dateFormat.format(date);

				// contacts file structure/positions ////////
				// Position / Item
				// 0-name
				// 1-phone_number
				// 2-date_added
				// 3-accepted
				// 4-date_accepted
				// 5-total_views
				// 6-date_last_transfer
				// 7-deleted
				// 8-date_deleted
				// 9-icon_last_used
				// 10-total_uploads
				// 11-total_downloads
				// 12-PGP
				// 13-self_deleted
				// 14-self_deleted_date

				oldNumberList = "";

				// if the 'Mineren' directory does not exist, create it.
				mineRenDirPath = android.os.Environment.getExternalStorageDirectory() + File.separator + "mineRen";
				// A missing directory means there is no Contacts.txt yet, so the old-number scan
				// is skipped and oldContactsFile stays null.
				if (!(new File(mineRenDirPath).exists())) {
					myvidMailDir = new File(mineRenDirPath);
					if (!myvidMailDir.exists()) {
						myvidMailDir.mkdirs();
					}
				}
				// if the contacts.txt file already exist - get all numbers and
				// info into string
				else {
					// if the contact.txt file exist - get all those numbers
					// already used
					try {
						instream = new FileInputStream(mineRenDirPath + File.separator + "Contacts.txt");

						if (instream != null) {
							// Old lines are copied to a cache file first because Contacts.txt is
							// truncated further down when it is reopened for writing.
							oldContactsFile = File.createTempFile("oldContacts", ".txt", mCacheDir);
							oldContactInfo = new FileWriter(oldContactsFile);
							InputStreamReader inputreader = new InputStreamReader(instream);
							BufferedReader buffreader = new BufferedReader(inputreader);

							String line;
							while ((line = buffreader.readLine()) != null) {
								MyDownloadedContact = line.split("\\|");

								// only keep numbers longer than one character
								// that are not self deleted; these may not be
								// added again
								if (MyDownloadedContact.length > 14 && hasNumericFields(MyDownloadedContact) && MyDownloadedContact[1].length() > 1
										&& MyDownloadedContact[13].toString().equals("0")) {
									// Numbers are joined with "|" and a trailing separator, e.g.
									// "15551234567|15557654321|"; membership is later tested by
									// substring.
									oldNumberList += MyDownloadedContact[1] + "|";

									// copy the line into the temp file of old
									// contacts
									oldContactInfo.append(line);
									oldContactInfo.append("\n");
									oldContactInfo.flush();
								}
							}

							buffreader.close();
							oldContactInfo.close();
						}

					} catch (Exception e) {
					} finally {
						try {
							if (instream != null) {
								instream.close();
							}
							if (oldContactInfo != null) {
								oldContactInfo.close();
							}
						} catch (IOException ignored) {
						}
					}

				}

				// now that old list of numbers collected, create a new temp
				// file
				try {
					newContactsFile = File.createTempFile("newContacts", ".txt", mCacheDir);
					newContactInfo = new FileWriter(newContactsFile);
					newBuffWriter = new BufferedWriter(newContactInfo);

				} catch (IOException e1) {
				}

				String Contacts = "";
				// create the list of contacts here
				for (int i = 0; i < ContactsArray.size(); i += 2) {
					// Displayed numbers come from PhoneNumberUtils.formatNumber, so dashes and
					// spaces are stripped to get back the stored digits. The result is
					// colon-joined with a trailing colon, e.g. "15551234567:15557654321:".
					Contacts += ContactsArray.get(i + 1).toString().replace("-", "").replace(" ", "") + ":";
				}

				// Same 15-field layout as Contacts.txt, with accepted set to 1 and date_accepted
				// set to now; only the first five fields vary.
				String myInformationForOthers = mUserName + "|" + mUserNumber + "|" + mDateTime + "|" + "1" + "|" + mDateTime + "|0|0|0|0|0|0|0|0|0|0\n";
				Intent intentServiceWifi = new Intent(view.getContext(), IntentService_Network.class);
				intentServiceWifi.putExtra("cloudAction", "UpdateOthersContacts");
				intentServiceWifi.putExtra("contactsList", Contacts);
				intentServiceWifi.putExtra("myInformationForOthers", myInformationForOthers);
				// Sent before the local file is rebuilt; only the number list and this profile
				// line are passed.
				startService(intentServiceWifi);

				for (int i = 0; i < ContactsArray.size(); i += 2) {

					// only add to the list if it has never been added before
					try {

						// Numbers already kept from the old file are skipped, so a contact is
						// never written twice.
						if (oldNumberList.toString().contains(ContactsArray.get(i + 1).toString().replace("-", "").replace(" ", "")) == false) {
							newBuffWriter.append(ContactsArray.get(i) + "|" + ContactsArray.get(i + 1).toString().replace("-", "").replace(" ", "") + "|"
									+ mDateTime + "|" + "0" + "|" + "0" + "|" + "0" + "|" + "0" + "|" + "0" + "|" + "0" + "|" + "0" + "|" + "0" + "|"
									+ "0" + "|" + "0" + "|" + "0" + "|" + "0" + "\n");

							// Flushed per line so the data is on disk before newContactsFile is
							// reopened for reading below.
							newBuffWriter.flush();

						}

					} catch (IOException ignored) {
					}
				}

				// define the Contacts.txt file
				mContactsFile = new File(mineRenDirPath, "Contacts.txt");
				try {
					mContactsFile.createNewFile();
				} catch (IOException e) {
				}

				InputStream oldContactsIn = null;
				InputStream newContactsIn = null;
				OutputStream out = null;

				try {
					newContactsIn = new FileInputStream(newContactsFile);
					// Opening the output stream truncates Contacts.txt; old lines are copied back
					// first, then new lines, so the file ends up as old entries followed by new
					// ones.
					out = new FileOutputStream(mContactsFile);
				} catch (FileNotFoundException ignored) {
				}

				boolean doesOldContactsFileExist = false;
				try {
					// oldContactsFile is null when no old file was read; the NullPointerException
					// is taken to mean it does not exist.
					doesOldContactsFileExist = new File(oldContactsFile.getAbsolutePath()).exists();
				} catch (NullPointerException ignored) {
				}

				// get the string of deleted contacts - these contacts are
				// updated instead of added when reading the old contacts file
				String deletedContactsList = getDeletedContacts();
				// getDeletedContacts is called first because it reuses the NumDB field and closes
				// it; calling it after this open would close the handle used by the update below.
				NumDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, SQLiteDatabase.OPEN_READWRITE);

				if (doesOldContactsFileExist == true) {
					try {
						oldContactsIn = new FileInputStream(oldContactsFile);
					} catch (FileNotFoundException ignored) {
					}
					try {
						byte[] buf = new byte[1024];
						int len;

						while ((len = oldContactsIn.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						instream2 = new FileInputStream(oldContactsFile.getAbsolutePath());
						if (instream2 != null) {
							InputStreamReader inputreader = new InputStreamReader(instream2);
							BufferedReader buffreader = new BufferedReader(inputreader);

							String line;
							while ((line = buffreader.readLine()) != null) {
								MyDownloadedContact = line.split("\\|");

								// if the contact is in the 'deleted'
								// contact list - update its row instead of
								// adding it to the database
								if (deletedContactsList.contains(MyDownloadedContact[1]) == true) {
									ContentValues args = new ContentValues();
									args.put("date_added", MyDownloadedContact[2]);
									args.put("accepted", Integer.parseInt(MyDownloadedContact[3]));
									args.put("date_accepted", MyDownloadedContact[4]);
									args.put("deleted", 0);
									args.put("date_deleted", "0");
									args.put("self_deleted", 0);
									args.put("self_deleted_date", "0");

									String selectWhere = "phone_number=?";
									String NumberArgs = MyDownloadedContact[1];

									// modifies the row containing the
									// number from MyDownloadedContact
									NumDB.update("contacts", args, selectWhere, new String[] { NumberArgs });
									continue;
								}

								// only add the contact if the phone number
								// does not already exist in the database
								if (ContactsHandler.doesContactExist(MyDownloadedContact[1]) == false) {

									// Old lines keep all their saved counters and dates; new lines
									// below get zeros and the current time.
									ContactsHandler
											.addContact(new DB_Contacts(
													MyDownloadedContact[0],
													MyDownloadedContact[1],
													MyDownloadedContact[2],
													Integer.parseInt(MyDownloadedContact[3]),
													MyDownloadedContact[4],
													Integer.parseInt(MyDownloadedContact[5]),
													MyDownloadedContact[6],
													Integer.parseInt(MyDownloadedContact[7]), // deleted,
													MyDownloadedContact[8], // date_deleted,
													MyDownloadedContact[9], // icon_last_used,
													Integer.parseInt(MyDownloadedContact[10]), // total_uploads,
													Integer.parseInt(MyDownloadedContact[11]), // total_downloads,
													MyDownloadedContact[12], // PGP
													Integer.parseInt(MyDownloadedContact[13]), // self_deleted,
													MyDownloadedContact[14]));
								}

								// always create the contacts table
								// regardless
								ContactTableHandler.createContactsTable(MyDownloadedContact[1]);
								ContactTableHandler.close();
							}

							buffreader.close();
							instream2.close();
						}

						oldContactsIn.close();
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
				}

				NumDB.close();

				byte[] buf = new byte[1024];
				int len;

				try {

					while ((len = newContactsIn.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					instream3 = new FileInputStream(newContactsFile.getAbsolutePath());

					if (instream3 != null) {
						InputStreamReader inputreader = new InputStreamReader(instream3);
						BufferedReader buffreader = new BufferedReader(inputreader);

						String line;
						while ((line = buffreader.readLine()) != null) {
							MyDownloadedContact = line.split("\\|");

							// only add the contact if the phone number does
							// not already exist in the database
							if (ContactsHandler.doesContactExist(MyDownloadedContact[1]) == false) {
								// Fresh contact: only name, number and date_added are set; all
								// other fields are 0 or "0".
								ContactsHandler.addContact(new DB_Contacts(MyDownloadedContact[0], MyDownloadedContact[1], mDateTime, 0, "0", 0, "0", 0,
										"0", "0", 0, 0, "0", 0, "0"));
							}

							// always create the contacts table regardless
							ContactTableHandler.createContactsTable(MyDownloadedContact[1]);
							ContactTableHandler.close();
						}

						buffreader.close();
						instream3.close();
					}
					newContactsIn.close();
					out.close();

				} catch (FileNotFoundException ignored) {
				} catch (IOException e) {
				}

				try {
					newBuffWriter.close();
				} catch (IOException e) {
				}

				// ready to take information out of the new list and into the
				// individual cloud list
				intentServiceWifi = new Intent(view.getContext(), IntentService_Network.class);
				// Sent only after Contacts.txt has been rebuilt.
				intentServiceWifi.putExtra("cloudAction", "UpdateMyContacts");
				startService(intentServiceWifi);

				// change to intent to go to activity_contactslist
				Intent myIntent;
				myIntent = new Intent(Activity_GetContacts.this, Activity_ContactsList.class);
				startActivity(myIntent);

			}
		});

		populateContactList();
	}

	/**
	 * Returns the phone numbers of contacts not marked self_deleted, each followed by "|", e.g.
	 * "15551234567|". Returns "" when the table is empty.
	 */
	private String getExistingContacts() {
		String existingNumbers = "";
		Cursor getExistingContactsCursor;
		NumDB = SQLiteDatabase.openDatabase(this.getDatabasePath("mineRen").toString(), null, 2);
		getExistingContactsCursor = NumDB.rawQuery("SELECT rowid _id, phone_number FROM contacts WHERE self_deleted=0", null);

		while (getExistingContactsCursor.moveToNext()) {
			existingNumbers += getExistingContactsCursor.getString(getExistingContactsCursor.getColumnIndex("phone_number")) + "|";
		}

		getExistingContactsCursor.close();
		NumDB.close();
		return existingNumbers;

	}

	/**
	 * True only if every field later read with Integer.parseInt (positions 3, 5, 7, 10, 11 and 13)
	 * parses; the caller must first check that the array is long enough.
	 */
	private static boolean hasNumericFields(String[] contact) {
		try {
			Integer.parseInt(contact[3]);
			Integer.parseInt(contact[5]);
			Integer.parseInt(contact[7]);
			Integer.parseInt(contact[10]);
			Integer.parseInt(contact[11]);
			Integer.parseInt(contact[13]);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Same format as getExistingContacts, but for rows with self_deleted=1.
	 */
	private String getDeletedContacts() {
		String deletedNumbers = "";
		NumDB = SQLiteDatabase.openDatabase(this.getDatabasePath("mineRen").toString(), null, 2);
		Cursor getDeletedContactsCursor = NumDB.rawQuery("SELECT rowid _id, phone_number FROM contacts WHERE self_deleted=1", null);

		while (getDeletedContactsCursor.moveToNext()) {
			deletedNumbers += getDeletedContactsCursor.getString(getDeletedContactsCursor.getColumnIndex("phone_number")) + "|";
		}

		getDeletedContactsCursor.close();
		NumDB.close();
		return deletedNumbers;

	}

	/**
	 * Lists device contacts with a mobile number that are not already stored and are not the
	 * user's own number.
	 */
	private void populateContactList() {

		String existingContacts = getExistingContacts();
		// Build adapter with contact entries
		final List<String[]> nameList = new LinkedList<String[]>();
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		PhoneNumber userPhoneNumberProto = null;

		Uri phone = CommonDataKinds.Phone.CONTENT_URI;
		ContentResolver cr = getContentResolver();
		Cursor phoneNumbers = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		/*** Columns fetched for each phone number ***/
		String[] projection = new String[] { CommonDataKinds.Phone._ID, CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER, };

		// TYPE = 2 matches CommonDataKinds.Phone.TYPE_MOBILE, so only mobile numbers are listed;
		// names consisting of a single space are excluded.
		String where = "(( " + CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = ? ) AND ( " + CommonDataKinds.Phone.DISPLAY_NAME + "  != ? ) AND ( "
				+ CommonDataKinds.Phone.TYPE + " = ? ))";

		String[] whereArgs = new String[] { "1", " ", "2" };

		/*** Order by clause which needs to be sorted by case insensitive order ***/
		String orderBy = "" + CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		Cursor sortedPhoneNumbers = getContentResolver().query(phone, projection, where, whereArgs, orderBy);

		final int indexID = sortedPhoneNumbers.getColumnIndex(projection[0]);
		final int indexName = sortedPhoneNumbers.getColumnIndex(projection[1]);
		final int indexNumber = sortedPhoneNumbers.getColumnIndex(projection[2]);

		while (sortedPhoneNumbers.moveToNext()) {
			try {
				// The device locale's country is the default region for numbers written
				// without a country code.
				userPhoneNumberProto = phoneUtil.parse(sortedPhoneNumbers.getString(indexNumber), getResources().getConfiguration().locale.getCountry());
			} catch (NumberParseException ignored) {
				// a number that can't be read is not listed
				continue;
			}

			// E.164 without the "+", e.g. "+15551234567" becomes "15551234567", the same form
			// as mUserNumber and the stored numbers.
			String phoneNumberForProfile = phoneUtil.format(userPhoneNumberProto, PhoneNumberFormat.E164).toString().replace("+", "");

			// if the full number already exists in the database, do not bring
			// over
			if (existingContacts.contains(phoneNumberForProfile) == false) {

				// skip the user's own number
				if (phoneNumberForProfile.toString().equals(mUserNumber) == false) {
					nameList.add(new String[] { sortedPhoneNumbers.getString(indexID), sortedPhoneNumbers.getString(indexName), phoneNumberForProfile });
				}
			}

		}

		sortedPhoneNumbers.close();
		phoneNumbers.close();

		// Display contacts
		ListAdapter listAdapter = new ArrayAdapter<String[]>(this, R.layout.simple_list_item_2_getcontacts, android.R.id.text1, nameList) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Let the adapter provide a (possibly recycled) view
				View view = super.getView(position, convertView == null ? ((LayoutInflater) getBaseContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_list_item_2_getcontacts, null) : convertView, parent);

				// Retrieve current item
				String[] entry = nameList.get(position);

				// Set item name
				final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
				final TextView text2 = (TextView) view.findViewById(android.R.id.text2);
				text1.setText(entry[1]);

				// Set phone number
				String formattedNumber = PhoneNumberUtils.formatNumber(entry[2]);
				text2.setText(formattedNumber);
				// a recycled row shows this contact's own selection
				int background = getResources().getColor(ContactsArray.contains(formattedNumber) ? R.color.green : R.color.white);
				text1.setBackgroundColor(background);
				text2.setBackgroundColor(background);

				text1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String name = text1.getText().toString();
						String number = text2.getText().toString();

						// try to add to array... first check - if contact not
						// in there, add

						if (ContactsArray.contains(number) == false) {
							ContactsArray.add(name);
							ContactsArray.add(number);
							text1.setBackgroundColor(getResources().getColor(R.color.green));
							text2.setBackgroundColor(getResources().getColor(R.color.green));
						} else {
							// the name stored just before this number, not the first one of that name
							ContactsArray.remove(ContactsArray.indexOf(number) - 1);
							ContactsArray.remove(number);
							text1.setBackgroundColor(getResources().getColor(
									R.color.white));
							text2.setBackgroundColor(getResources().getColor(
									R.color.white));

						}

					}
				});

				// Tapping the number behaves exactly like tapping the name.
				text2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String name = text1.getText().toString();
						String number = text2.getText().toString();

						// try to add to array... first check - if contact not
						// in there, add

						if (ContactsArray.contains(number) == false) {
							ContactsArray.add(name);
							ContactsArray.add(number);
							text1.setBackgroundColor(getResources().getColor(R.color.green));
							text2.setBackgroundColor(getResources().getColor(R.color.green));
						} else {
							// the name stored just before this number, not the first one of that name
							ContactsArray.remove(ContactsArray.indexOf(number) - 1);
							ContactsArray.remove(number);
							text1.setBackgroundColor(getResources().getColor(
									R.color.white));
							text2.setBackgroundColor(getResources().getColor(
									R.color.white));

						}

					}
				});
				return view;
			}
		};

		mContactList.setAdapter(listAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        SharedMenu_mineRen.onCreateOptionsMenu(menu, getApplicationContext());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		SharedMenu_mineRen.onOptionsItemSelected(item, this);
		return super.onOptionsItemSelected(item);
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

	// help pop up window shown when the tab is reselected
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
		TextView myView = new TextView(getApplicationContext());
		myView.setText(R.string.dialog_help_getcontacts);

		myView.setPadding(10, 0, 10, 0);
		myView.setTextSize(13);
		myView.setTextColor(getResources().getColorStateList(android.R.color.black));

		// create the view for the popup window
		AlertDialog.Builder helpbuilder = new AlertDialog.Builder(Activity_GetContacts.this);
		helpbuilder.setView(myView).setTitle("About Getting Contacts").setNeutralButton("Close", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		// Create the AlertDialog object and show it
		AlertDialog helpalertDialog = helpbuilder.create();
		helpalertDialog.show();
	}

	@Override
	public void onTabSelected(Tab arg0, FragmentTransaction arg1) {
	}

	@Override
	public void onTabUnselected(Tab arg0, FragmentTransaction arg1) {
	}

}
