/*
 * Records a short front-camera clip, lets the user replay it and pick recipients, then saves and
 * sends it. The main button's label drives the flow: "Start" prepares a MediaRecorder and starts a
 * five-second countdown, the countdown label stops the recording through getNewvidMail, and "Send"
 * writes a thread row, a message row, pipe-separated text files under the mineRen folder on
 * external storage, and starts IntentService_Network uploads. Picking a second recipient can turn
 * the send into a new group, which makeNewGroup builds before the message is written. The camera,
 * the recorder, the clip file, the user number and the time stamp are static, so the static
 * helpers can reach them. onCreate must set mUserNumber and timeStamp before getOutputMediaFile
 * names the clip.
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
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * The activity is also the listener for its own single action bar tab; only reselecting that tab
 * does anything, showing the help dialog.
 */
@SuppressLint({ "SimpleDateFormat", "CutPasteId" })
public class Activity_NewvidMail extends Activity implements
		ActionBar.TabListener {

	// The clip being worked on. getOutputMediaFile sets it as a side effect, and a group send
	// replaces it with the "g" prefixed copy. The send, preview, Delete and menu code all read it.
	public static File NewFile;	
	// Size of the preview box in pixels, 480 by 640 from onCreate. prepareVideoRecorder passes the
	// two values in the other order to setVideoSize.
	public int newWidth, newHeight;

	private SurfaceView mPreview;
	private VideoView mVideoView;
	private LinearLayout mLinearLayout;
	private ViewSwitcher mViewSwitcher;

	// Lets the make-a-group dialog open at most once in this activity, when a second recipient is
	// picked.
	private boolean didGroupPopUpPop;

	LayoutInflater controlInflaterTop = null;
	// Static like the camera and recorder below, so the static helpers can use them. Every
	// instance of this activity shares these values.
	static File mediaFile;
	private static Camera mCamera;
	private static MediaRecorder mMediaRecorder;

	LayoutInflater controlInflaterBot = null;

	public static final String TAG = "Activity_NewvidMail";

	private String pageFrom;
	private boolean isGroup;
	// 1 once the recorder has been started, 0 otherwise. getNewvidMail uses it to decide whether
	// stop() is due and whether a paused recording left nothing to show.
	public int mediaRecorderRunning;
	public String mVolume;
	public String mWifiSetting;
	public String mUseBluetooth;
	private AdView mAdView;

	// -1 until the first playback saves the volume it found
	public int originalVolume = -1;

	private TextView mGroupName;
	private Button mDeleteButton;
	private Button mReviewButton;
	private Button mMainButton;
	private Button mAddALinkButton;
	private EditText mAddALinkText;
	private TextView mListOfNamesToSendTo;
	private TextView mSpinner_label;
	private LinearLayout mGroupNameLayout;
	private LinearLayout mAddALinkLayout;
	private LinearLayout mSpinnerLayout;
	private Spinner mSpinner;
	private LinearLayout mSendToLayout;

	public String mUserName;
	// Static because getOutputMediaFile builds the clip name from it.
	public static String mUserNumber;
	public String mButtonsPosition;
	public String mShowAddALink;
	private String mDateTime;
	// Set once in onCreate, so the clip name and any new group table names made during one visit
	// carry the same number.
	private static long timeStamp;
	Handler mMainThreadHandler;
	
	
	// Fresh names are "v", the user number, "g" and timeStamp for members, and the same with "f"
	// for files. For example, number 5551234 and stamp 1000 give "v5551234g1000" and
	// "v5551234f1000".
	private String groupMembersTable;
	private String groupFilesTable;
	// True only after the group dialog saved a name. Send then builds the group's contact, tables
	// and files before writing the message.
	private boolean isNewGroup;
	
	// JPEG written next to the clip during send and named from it. Its name is stored in the
	// message row and the text record.
	public File thumbnail;

	// initiate databases
	private SQLiteDatabase GeneralDB;
	private SQLiteDatabase SortDB;

	DB_ContactsHandler ContactsHandler = new DB_ContactsHandler(this);
	DB_ContactTableHandler ContactTableHandler = new DB_ContactTableHandler(
			this);
	DB_GroupFilesHandler GroupFilesHandler = new DB_GroupFilesHandler(this);
	DB_GroupMembersHandler GroupMembersHandler = new DB_GroupMembersHandler(
			this);

	DB_ThreadsHandler ThreadsHandler = new DB_ThreadsHandler(this);

	// Each entry holds a contact's rowid, name, phone number and accepted flag. It is filled once
	// in onCreate in the stored sort order, and getSpinnerInfo reads entries 1 and 2.
	final List<String[]> nameList = new LinkedList<String[]>(); // List of
																// Names and
																// Numbers
	String NumbersSendingTo;
	// Pipe-joined numbers in the same order as the spinner's items. getSpinnerInfo rebuilds it and
	// onItemSelected splits it to find the picked number.
	String numbersList;

	private Uri fileUri;

	// Builds the screen from the main layout plus two overlays, reads settings and the intent,
	// loads contacts, wires the buttons and opens the front camera. The naming call at the end
	// depends on mUserNumber and timeStamp being set above it.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionbar = getActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		Tab tab = actionbar.newTab().setText(R.string.NavBar_NewvidMail)

		.setTabListener(this);
		actionbar.addTab(tab);

		setContentView(R.layout.activity_new_mineren);
	
		mMainThreadHandler = new Handler();
		
		mUserName = ((Application_Globals) getApplication()).getUserName();
		mUserNumber = ((Application_Globals) getApplication()).getUserNumber();
		mButtonsPosition = ((Application_Globals) getApplication()).getButtonsPosition();
		mShowAddALink = ((Application_Globals) getApplication()).getShowAddALink();
		mWifiSetting = ((Application_Globals) getApplication()).getWifiSetting();
		mUseBluetooth = ((Application_Globals) getApplication())
				.getUseBluetooth();

		didGroupPopUpPop = false;

		// Current Date and Time for new mineRen records
		timeStamp = System.currentTimeMillis();

		isNewGroup = false;
		isGroup = false;
		numbersList = null;
		NumbersSendingTo = null;
		
		mediaRecorderRunning = 0;

		// Get controls layout top
		controlInflaterTop = LayoutInflater.from(getBaseContext());
		// Overlays are added with addContentView, so they sit on top of the main layout rather
		// than replacing it.
		View viewControlTop = controlInflaterTop.inflate(
				R.layout.overlay_new_top, null);

		LinearLayout.LayoutParams layoutParamsControlTop = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		addContentView(viewControlTop, layoutParamsControlTop);

		// Get controls layout bottom
		controlInflaterBot = LayoutInflater.from(getBaseContext());
		View viewControlBot;

		// Any value other than "right" selects the left-hand button layout.
		if (mButtonsPosition.equals("right")) {
			viewControlBot = controlInflaterBot.inflate(
					R.layout.overlay_new_bottom_right, null);
		} else {
			viewControlBot = controlInflaterBot.inflate(
					R.layout.overlay_new_bottom_left, null);
		}

		LinearLayout.LayoutParams layoutParamsControlBot = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		addContentView(viewControlBot, layoutParamsControlBot);

		mDeleteButton = (Button) findViewById(R.id.new_Delete_button);
		mReviewButton = (Button) findViewById(R.id.new_Review_button);
		mMainButton = (Button) findViewById(R.id.new_Main_button);
		mAddALinkButton = (Button) findViewById(R.id.new_button_add_a_link);
		mAddALinkText = (EditText) findViewById(R.id.new_text_add_a_link);
		// The link box starts empty and hidden; the Add a Link button toggles its visibility.
		mAddALinkText.setText("");
		mAddALinkText.setVisibility(View.INVISIBLE);
		mAddALinkLayout = (LinearLayout) findViewById(R.id.LL_New_AddALink);
		// "0" hides the whole link row, not just the text box.
		if (mShowAddALink.equals("0")) {
			mAddALinkLayout.setVisibility(View.INVISIBLE);
		}

		mListOfNamesToSendTo = (TextView) findViewById(R.id.new_sendto_list);
		mSpinner_label = (TextView) findViewById(R.id.new_spinner_label);
		mSpinner = (Spinner) findViewById(R.id.new_spinnerContacts);

		mAdView = (AdView) findViewById(R.id.new_advert);

		mViewSwitcher = (ViewSwitcher) findViewById(R.id.profileSwitcher);

		mLinearLayout = (LinearLayout) findViewById(R.id.videoFrame);
		mVideoView = (VideoView) findViewById(R.id.videoView1);

		mSpinnerLayout = (LinearLayout) findViewById(R.id.LL_New_Spinner);
		mGroupNameLayout = (LinearLayout) findViewById(R.id.LL_New_Group);
		mGroupName = (TextView) findViewById(R.id.new_group_text);
		mGroupNameLayout.setVisibility(View.GONE);

		mSendToLayout = (LinearLayout) findViewById(R.id.LL_New_SendTo);

		// Delete and Review stay disabled until getNewvidMail has a finished clip to show.
		mDeleteButton.setEnabled(false);
		mReviewButton.setEnabled(false);

		// Any failure loading the advert is printed and otherwise ignored, so the screen still
		// opens.
		try {
			// Load the advert
			mAdView.setAdListener(new AdListener_mineRen());
			AdRequest adRequest = new AdRequest();
			adRequest.addKeyword("communications");

			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intentIN = getIntent();

		String editTag;

		// ContactInfo holds six pipe-separated fields: name, number, group flag, group names,
		// group numbers and the page it came from, for example "Ann|555-1234|0|0|0|ContactsList".
		// A value with fewer fields throws on the index reads below.
		if (intentIN.getStringExtra("ContactInfo") != null) {

			editTag = intentIN.getStringExtra("ContactInfo");
			String[] editSeparated = editTag.split("\\|");

			String inIntent_ToName = editSeparated[0];
			String inIntent_ToNumber = editSeparated[1];
			String inIntent_IsGroup = editSeparated[2];
			String inIntent_GroupNames = editSeparated[3];
			String inIntent_GroupNumbers = editSeparated[4];
			String inIntent_PageFrom = editSeparated[5];

			pageFrom = inIntent_PageFrom;

			// For a group, the number field is the group's members table name, and the member
			// names and numbers come from their own fields with dashes removed.
			if (inIntent_IsGroup.toString().equals("1")) {
				isGroup = true;
				//
				// set group name
				mGroupNameLayout.setVisibility(View.VISIBLE);
				mGroupName.setText(ContactsHandler.getNameOfGroup(inIntent_ToNumber) + " - Group");
				// set names in group
				mListOfNamesToSendTo.setText(inIntent_GroupNames);
				// send to the numbers of the group members
				NumbersSendingTo = inIntent_GroupNumbers.replaceAll("-", "");
				//
			} else {
				mGroupNameLayout.setVisibility(View.GONE);
				mListOfNamesToSendTo.setText(inIntent_ToName);
				// The shared menu's ContactInfo names nobody ("0"), so no number is kept.
				NumbersSendingTo = inIntent_ToNumber.equals("0") ? "" : inIntent_ToNumber.replaceAll("-", "");
			}

			// If this is from Contacts and Sharedmenu, Show Spinner and
			// sendTolayout.
			// If not, hide them
			if (pageFrom.toString().equals("ContactsList")
					|| pageFrom.toString().equals("SharedMenu")) {
				mSpinnerLayout.setVisibility(View.VISIBLE);
				mSendToLayout.setVisibility(View.VISIBLE);
			} else {
				mSpinnerLayout.setVisibility(View.GONE);
				mSendToLayout.setVisibility(View.GONE);
			}
			
			// A number containing "g" names an existing group's members table, and its files table
			// is the same name with "f". Any other number gets fresh names from the user number
			// and timeStamp, which are used if a new group is made.
			if(inIntent_ToNumber.toString().contains("g")){
				groupMembersTable = inIntent_ToNumber;
				groupFilesTable = inIntent_ToNumber.replace("g", "f");
			} else {
				groupMembersTable = "v" + mUserNumber + "g" + timeStamp;
				groupFilesTable = "v" + mUserNumber + "f" + timeStamp;
			}

		} else {
			// Without ContactInfo, pageFrom stays null. getSpinnerInfo then adds nothing, so the
			// spinner stays empty.
			NumbersSendingTo = "";
			mListOfNamesToSendTo.setText("");
		}

		// Stays "0" (a to z) unless the account table has a value; if there are several rows, the
		// last one read wins.
		String SortSpinner = "0";

		SortDB = openOrCreateDatabase("mineRen", MODE_PRIVATE, null);
		Cursor SortCursor = SortDB.rawQuery(
				"SELECT rowid _id, sort_contacts FROM account", null);
		while (SortCursor.moveToNext()) {
			SortSpinner = SortCursor.getString(SortCursor
					.getColumnIndex("sort_contacts"));
		}
		SortCursor.close();
		SortDB.close();

		// getSortOrder gives a column and direction joined by a pipe, for example "2" gives
		// "last_activity|DESC". Both parts go directly into ORDER BY.
		String[] SortOrder = getSortOrder(SortSpinner).split("\\|");

		GeneralDB = openOrCreateDatabase("mineRen", MODE_PRIVATE, null);
		// Only individual contacts the user has not deleted are offered; group rows are excluded.
		Cursor answers = GeneralDB.rawQuery(
				"SELECT rowid _id, name, phone_number, accepted FROM contacts"
						+ " WHERE ((self_deleted = 0) AND (is_group = 0))"
						+ " ORDER BY " + SortOrder[0] + " " + SortOrder[1],
				null);

		// Cursor rows are copied into nameList so the database can be closed right away and the
		// spinner rebuilt from memory.
		while (answers.moveToNext()) {
			nameList.add(new String[] {
					answers.getString(answers.getColumnIndex("_id")),
					answers.getString(answers.getColumnIndex("name")),
					answers.getString(answers.getColumnIndex("phone_number")),
					answers.getString(answers.getColumnIndex("accepted")) });
		}

		answers.close();
		GeneralDB.close();

		// Set up Count Down Timer
		final CountDownTimer countdown = new CountDownTimer(5000, 1000) {

			// The timer limits a recording to five seconds. Ticks come once per second, and
			// onFinish stops the recording the same way the Stop branch of the main button does.
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division shows whole seconds left, so 3400 ms shows 3. This label
				// contains "Stop", which is what routes the next button press to the stop branch;
				// no code sets the label to plain "Stop".
				mMainButton.setText("Stopping in: " + millisUntilFinished / 1000
								+ " seconds.");

			}

			@Override
			public void onFinish() {
				// The label changes before getNewvidMail runs, so a press during the preview
				// already lands in the Send branch.
				mMainButton.setText("Send");
				getNewvidMail();

			}
		};

		// Fills the spinner before its listener is attached.
		getSpinnerInfo();

		// The spinner reports a selection at position 0 when its adapter is first set and after
		// every rebuild. The header text check below ignores those.
		mSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int pos, long id) {

						// Position 0 is always the header item. numbersList starts as null, so its
						// first append yields "null|5551234…", and element 0 of the split is the
						// text "null". That keeps CurrentNumber[pos] in step with spinner position
						// pos: item 1 gets the first number added.
						if (!parent.getItemAtPosition(pos).toString()
								.equalsIgnoreCase("other people")
								&& !parent.getItemAtPosition(pos).toString()
										.equalsIgnoreCase("Select a Recipient")) {
							// Set up spinner pieces
							final String[] CurrentNumber = numbersList
									.split("\\|");

							// If there has already been a first selection,
							// append list with
							// ", " + the currently selected name
							if (mListOfNamesToSendTo.getText().length() > 1) {
								// A second pick turns the label into a comma list such as "Ann,
								// Bob". The first time this happens, the group dialog opens.
								mListOfNamesToSendTo.setText(mListOfNamesToSendTo
										.getText()
										+ ", "
										+ parent.getItemAtPosition(pos)
												.toString());

								if (didGroupPopUpPop == false) {
									didGroupPopUpPop = true;
									groupPopUp(v);
								}

							} else {
								// First pick: the label holds just that name.
								mListOfNamesToSendTo.setText(parent
										.getItemAtPosition(pos).toString());
							}

							// Recipients are colon separated, e.g. "5551234" becomes
							// "5551234:5559876". The first pick is the number alone. Later code
							// splits on ":" and pairs the parts by index with the comma separated names.
							NumbersSendingTo = (NumbersSendingTo.isEmpty() ? "" : NumbersSendingTo + ":")
									+ CurrentNumber[pos];

							// Rebuilding drops the picked number from the choices and switches the
							// header to "other people".
							getSpinnerInfo();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

						// Do nothing

					}

				});

		// The button's current label selects its action: "Start" records, the countdown label
		// stops, and "Send" saves and uploads.
		mMainButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// main button start recording video "Start";
				// main button stop recording video "Stop" & save to phone;
				// main button send if at least 1 contact "Send". If none,
				// show a popup saying that you must choose a contact or
				// group

				if (mMainButton.getText().toString()
						.equalsIgnoreCase("Start")) {

					// The timer starts before the recorder is prepared. If prepare fails, the
					// recorder is released and the timer cancelled, so nothing stops later.
					countdown.start();

					if (prepareVideoRecorder()) {
						// Set before start() so getNewvidMail knows a stop() is due.
						mediaRecorderRunning = 1;
						mMediaRecorder.start();
					} else {
						releaseMediaRecorder();
						countdown.cancel();
					}
				}

				else if (mMainButton.getText().toString().contains("Stop")) {
					// The label is changed and the timer cancelled first, so the timer's onFinish
					// cannot run getNewvidMail a second time.
					mMainButton.setText("Send");
					countdown.cancel();
					getNewvidMail();
					return;
				}

				else if (mMainButton.getText().toString()
						.equalsIgnoreCase("Send")) {
					// With no recipient numbers, only a dialog appears and nothing is saved or
					// sent.
					if (NumbersSendingTo.length() < 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(v
								.getContext());
						builder.setCancelable(true);
						builder.setTitle("No Recipient Selected");
						builder.setMessage("Please select a recipient for this mineRen.");
						builder.setInverseBackgroundForced(true);
						builder.setNeutralButton("Okay",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						
						// group files get the prefix g
						
		
						if (isNewGroup || isGroup){
							// Group clips are copied under a "g" prefixed name and the unprefixed
							// file is removed. For example, 5551234_1000.mp4 becomes
							// g5551234_1000.mp4. If the copy throws, NewFile keeps the old file,
							// because the reassignment is skipped.
							try {
		
								File copyFile = new File(Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "mineRen"
										+ File.separator
										+ "g"
										+ NewFile.getName());
		
								FileUtils.copyFile(NewFile, copyFile);
								NewFile = copyFile;
								
								// The old path is rebuilt by removing every "g" from the new name,
								// giving back the name the clip had before the copy.
								String oldFilePath = Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "mineRen"
										+ File.separator
										+ NewFile.getName()
												.replace("g", "");
								
								File oldFile = new File(oldFilePath);
								if(oldFile.exists()){
									oldFile.delete();
								}
							} catch (IOException e) {
							}
						}
						// get Thumbnail from video
						Bitmap thumb = ThumbnailUtils.createVideoThumbnail(
								NewFile.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
		
						// The thumbnail is scaled to 150 by 150 whatever the clip's shape. It is
						// named after the clip, for example g5551234_1000_thumbnail.jpg, in the
						// same folder.
						thumb = Bitmap.createScaledBitmap(thumb, 150, 150, true);
		
						thumbnail = new File(NewFile.getPath().replace(
								NewFile.getName(), ""),
								NewFile.getName().replace(".mp4", "")
										+ "_thumbnail" + ".jpg");
		
						try {
							thumbnail.createNewFile();
		
							FileOutputStream out = new FileOutputStream(thumbnail);
		
							// Saved as JPEG at quality 85. Errors creating or writing the file are
							// swallowed, and the row still records the thumbnail name.
							thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		
							out.close();
						} catch (FileNotFoundException e) {
						} catch (IOException e) {
						}
		
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss.SSSZ");
						// Time with milliseconds and zone offset. The same value goes into the
						// thread, message row, text record and group files lines.
						mDateTime = dateFormat.format(new Date());
		
						// A link needs at least two characters; otherwise "0" is stored as the
						// no-link value.
						String addLink = "0";
						if (mAddALinkText.getText().toString().length() > 1) {
							addLink = mAddALinkText.getText().toString();
						}
		
						// Must run before the thread and message writes: it creates the group's
						// tables and appends the sender to both recipient lists.
						if (isNewGroup) {
							makeNewGroup();
						}
		
						String toName;
						String toNumber;
						String isThisAGroup = "0";
						boolean entryExists;
		
						// A group thread is keyed by the members table name, with " - Group"
						// stripped from the label for its display name.
						if (isGroup) {
							toName = mGroupName.getText().toString().replace(" - Group", "");
							toNumber = groupMembersTable;
							isThisAGroup = "1";
		
							entryExists = ThreadsHandler
									.checkThreadsTableGroup(toNumber);
		
						} else {
		
							// An individual thread is keyed by the colon-joined numbers and named
							// by the comma-joined names.
							toName = mListOfNamesToSendTo.getText().toString();
							toNumber = NumbersSendingTo;
		
							entryExists = ThreadsHandler.checkThreadsTable(toNumber);
		
						}
		
						// A missing thread gets a new row. An existing one is undeleted and has
						// its sent counters updated in both the threads and contacts tables.
						if (!entryExists) {
		
							ThreadsHandler.addThreads(new DB_Threads(toName,
									toNumber, mDateTime.toString(), 0, "0", 0, 1, 0));
		
						} else {
							if (isGroup) {
								ThreadsHandler.unDeleteThreadGroup(toNumber);
								ThreadsHandler.updateSentToGroup(toNumber);
								ContactsHandler.updateSentToGroup(toNumber);
		
							} else {
								ThreadsHandler.unDeleteThread(toNumber);
								ThreadsHandler.updateSentTo(toNumber);
								ContactsHandler.updateSentToIndividual(toNumber);
							}
						}
		
						// Opened read-write at the app's database path; the per-conversation table
						// must already exist for the insert to add a row.
						SQLiteDatabase inDB = SQLiteDatabase.openDatabase(
								getDatabasePath("mineRen").toString(), null,
								SQLiteDatabase.OPEN_READWRITE);
		
						ContentValues insertValues = new ContentValues();
						insertValues.put("to_name", toName);// Custom group name for Group
						insertValues.put("to_number", toNumber); // The group/contact
																	// number
						insertValues.put("from_name", mUserName);
						insertValues.put("from_number", mUserNumber);
						insertValues.put("date_sent", mDateTime);
						insertValues.put("file_read", 0);
						insertValues.put("file_read_date", "0");
						insertValues.put("deleted_by_recip", 0);
						insertValues.put("deleted_by_recip_date", "0");
						insertValues.put("deleted_by_sender", 0);
						insertValues.put("deleted_by_sender_date", "0");
						// The is_group flag follows isGroup, which is also set for a new group.
						if (isGroup) {
							insertValues.put("is_group", 1);
						} else {
							insertValues.put("is_group", 0);
						}
						insertValues.put("file_name", NewFile.getName()); // unique mineRen so it can tie to other tables
						insertValues.put("thumbnail", thumbnail.getName());
						insertValues.put("add_a_link", addLink);
						insertValues.put("deleted_local", 0);
						insertValues.put("deleted_local_date", "0");

						
						// Each conversation has its own table, "mineren" plus the contact number,
						// or plus the group members table name for a group.
						inDB.insert("mineren" + toNumber, null, insertValues);
		
						inDB.close();
		
						// Record is saved to the database, now copy the info
						// to a text file for upload.
						String fileData = (toName + "|" + toNumber + "|"
								+ mUserName + "|" + mUserNumber + "|" + mDateTime
								+ "|" + "0" + "|" + "0" + "|" + "0" + "|" + "0"
								+ "|" + "0" + "|" + "0" + "|" + isThisAGroup + "|"
								+ NewFile.getName() + "|" + thumbnail.getName()
								+ "|" + addLink);
		
						String FolderToSave = Environment
								.getExternalStorageDirectory()
								+ File.separator + "mineRen";
		
						try {
							// The text record mirrors the row as 15 pipe-separated fields, saved
							// beside the clip with "mp4" replaced by "txt", for example
							// g5551234_1000.txt. Write errors are ignored.
							FileUtils.writeStringToFile(new File(FolderToSave
									+ File.separator + NewFile.getName().replace("mp4", "txt")), fileData);
						} catch (IOException e) {
						}
		
						// if this is a group, create file entry to insert for file for
						// each member.
						if (isGroup) {
							// Collects one "i|" line per member and then one "u|" line for the
							// sender. The network service uploads these lines under the files
							// table name.
							String groupFilesData = "";
		
							String groupNames = ContactsHandler
									.getGroupNames(groupMembersTable);
		
							// Names split on commas and numbers split on colons are paired by
							// index. The loop runs over the numbers, so every number needs a name
							// at the same index.
							String[] newSplitNames = groupNames.split(",");
		
							String groupNumbers = ContactsHandler
									.getGroupNumbers(groupMembersTable);
		
							String[] newSplitNumbers = groupNumbers.split(":");
		
							GeneralDB = SQLiteDatabase.openDatabase(getDatabasePath(
									"mineRen").toString(), null,
									SQLiteDatabase.OPEN_READWRITE);
		
							// Each member gets an unread, undeleted row for this clip in the
							// group's files table.
							for (int x = 0; x < newSplitNumbers.length; x++) {
								ContentValues memberValues = new ContentValues();
								memberValues.put("file_name", NewFile.getName());
								memberValues.put("member_name", newSplitNames[x]);
								memberValues.put("member_number", newSplitNumbers[x]);
								memberValues.put("file_read", 0);
								memberValues.put("file_read_date", "0");
								memberValues.put("file_deleted", 0);
								memberValues.put("file_deleted_date", "0");
								memberValues.put("deleted_local", 0);
								memberValues.put("deleted_local_date", "0");
		
								GeneralDB.insert(groupFilesTable, null,
										memberValues);
		
								// Member names are trimmed in the text line but stored untrimmed
								// in the row above.
								groupFilesData = groupFilesData + "i|"
										+ NewFile.getName() + "|"
										+ newSplitNames[x].trim() + "|"
										+ newSplitNumbers[x] + "|" + "0" + "|"
										+ "0" + "|" + "0" + "|" + "0" + "\n";
		
							}
		
							GeneralDB.close();
		
							// The sender's line has read flag "1", the same state
							// setMemberReadFile gives the sender's row below.
							String myGroupFilesData = "u|" + NewFile.getName() + "|"
									+ mUserName + "|" + mUserNumber + "|" + "1" + "|"
									+ mDateTime + "|" + "0" + "|" + "0" + "\n";
		
							groupFilesData = groupFilesData + myGroupFilesData;
		
							try {
								// The file is named insert_ plus the files table name, and that
								// name is passed to the service as groupFiles.
								FileUtils.writeStringToFile(new File(
										Environment.getExternalStorageDirectory()
												+ File.separator + "mineRen"
												+ File.separator + "insert_"
												+ groupFilesTable + ".txt"),
										groupFilesData);
							} catch (IOException e) {
							}
		
							// cloudAction, contactsList, fileName, groupFiles
							Intent intentServiceWifi = new Intent(
									getApplicationContext(),
									IntentService_Network.class);
							intentServiceWifi.putExtra("cloudAction",
									"UploadGroupFiles");
							intentServiceWifi.putExtra("contactsList",
									NumbersSendingTo);
							intentServiceWifi.putExtra("fileName",
									NewFile.getName());
							intentServiceWifi.putExtra("groupFiles", "insert_"
									+ groupFilesTable + ".txt");
							startService(intentServiceWifi);
		
							// Marks the sender's own copy as read in the files table.
							GroupFilesHandler.setMemberReadFile(groupFilesTable,
									NewFile.getName(), mUserNumber);
		
							Intent myintent = new Intent(
									getApplicationContext(),
									Activity_ContactThread.class);
							// ThreadInfo is the display name and thread key joined by a pipe; for
							// a group the key is the members table name.
							myintent.putExtra(
									"ThreadInfo",
									mGroupName.getText().toString()
											.replace(" - Group", "") + "|" + groupMembersTable);
							startActivity(myintent);
		
						} else {
		
							Intent intentServiceWifi = new Intent(
									getApplicationContext(),
									IntentService_Network.class);
							// The individual upload sends the colon-joined numbers and the clip
							// name; no members file is involved.
							intentServiceWifi.putExtra("cloudAction",
									"Uploadvidmail");
							intentServiceWifi.putExtra("contactsList",
									NumbersSendingTo.toString());
							intentServiceWifi.putExtra("fileName",
									NewFile.getName());
							startService(intentServiceWifi);
		
							// Send user to Contact Thread page.
		
							Intent myintent = new Intent(
									getApplicationContext(),
									Activity_ContactThread.class);
							// For individuals the key is the numbers, for example "Ann,
							// Bob|5551234:5559876".
							myintent.putExtra("ThreadInfo",
									mListOfNamesToSendTo.getText() + "|"
											+ NumbersSendingTo.toString());
							startActivity(myintent);
						}
		
					}
		

				}
			}
		});

		// Deletes only the clip file and closes the screen. The thumbnail and text record are
		// written only during send.
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Delete Button
				if (NewFile.exists()) {
					NewFile.delete();
				}
				finish();
			}
		});

		// Removes the still frame background so the playing video shows, then plays from the
		// view's current position.
		mReviewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Review Button
				// Preview files before sending.
				mVideoView.setBackgroundColor(Color.WHITE);
				mVideoView.setBackgroundDrawable(null);
				mVideoView.start();
			}
		});

		mAddALinkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Add a Link Button
				// Toggle the link text box
				if (mAddALinkText.getVisibility() == View.INVISIBLE) {
					mAddALinkText.setVisibility(View.VISIBLE);
					mAddALinkText.setFocusable(true);
					mAddALinkLayout.setBackgroundColor(getResources().getColor(
							R.color.white));
				} else {
					mAddALinkText.setVisibility(View.INVISIBLE);
					mAddALinkLayout.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		});		
		
		// Create an instance of Camera
		mCamera = getCameraInstance();
		
		mCamera.setDisplayOrientation(90);

		// Create our Preview view and set it as the content of our
		// activity.
		mPreview = new SurfaceView_CameraPreview(this, mCamera);
		LinearLayout preview = (LinearLayout) findViewById(R.id.videoFrame);
		
		newWidth = 480;
		newHeight = 640;
		
		// The preview box is fixed at 480 by 640 and centred, whatever the screen size.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(newWidth, newHeight);
		lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		preview.setLayoutParams(lp);
		preview.addView(mPreview);
		
		// Naming the clip here sets NewFile before any recording, and prepareVideoRecorder writes
		// to that same path.
		fileUri = getOutputMediaFileUri(2);

	}

	// Turns the picked recipients into a new group. It adds the sender to both lists, saves a
	// group contact row and a Contacts.txt line, asks the network service to update contacts, and
	// creates the thread, members table and files table. Send calls it before writing the message
	// row.
	protected void makeNewGroup() {

		// As a group, the listed contacts must have the Sender placed in the
		// field,
		// because the person sending the message is a member of the group. In
		// order to get the person sending the message a new member to a group,
		// once
		// deleted, they must be sent a message that they have been added to the
		// group.
		// Since they are the person creating the group, he/she can message
		// themselves.
		mListOfNamesToSendTo.setText(mListOfNamesToSendTo.getText() + ", "
				+ mUserName);
		// For example, "5551234:5559876" becomes "5551234:5559876:5550000", with the sender's
		// number last to match the name appended above.
		NumbersSendingTo = NumbersSendingTo + ":" + mUserNumber;

		ContactTableHandler.createContactsTable(groupMembersTable);

		// The group's contact row stores the members table name as its number and the full name
		// and number lists, with the sender included.
		ContactsHandler.addContact(new DB_Contacts(mGroupName.getText().toString().replace(" - Group", ""),
					groupMembersTable,
					mDateTime, 0, "0", 0, "0", 1, mListOfNamesToSendTo
							.getText().toString(), NumbersSendingTo, 1, 0, "0",
					0, "0"));

		String newContactData = (mGroupName.getText().toString().replace(" - Group", "") + "|"
				+ groupMembersTable + "|" + mDateTime + "|" + "0" + "|" + "0"
				+ "|" + "0" + "|" + "0" + "|" + "1" + "|"
				+ mListOfNamesToSendTo.getText().toString() + "|"
				+ NumbersSendingTo + "|" + "1" + "|" + "0" + "|" + mDateTime
				+ "|" + "0" + "|" + "0");

		// Contacts.txt is read back, lines of two characters or fewer are dropped, the new line is
		// appended, and the file is rewritten whole. A missing file yields just the new line.
		String oldContacts = getLocalFile("Contacts.txt");

		String getRidOfExtraNewLines = "";
		String[] splitOldContacts = oldContacts.split("\\n");

		for (int x = 0; x < splitOldContacts.length; x++) {
			if (splitOldContacts[x].length() > 2) {
				getRidOfExtraNewLines = getRidOfExtraNewLines
						+ splitOldContacts[x] + "\n";
			}
		}

		String updatedContacts = getRidOfExtraNewLines + newContactData + "\n";

		try {
			FileUtils.writeStringToFile(new File(Environment
					.getExternalStorageDirectory()
					+ File.separator
					+ "mineRen"
					+ File.separator
					+ "Contacts.txt"), updatedContacts);
		} catch (IOException e) {
		}
		// Tell Cloud to update Contact Table with this contact

		Intent intentServiceMyContacts = new Intent(getApplicationContext(),
				IntentService_Network.class);
		intentServiceMyContacts.putExtra("cloudAction", "UpdateMyContacts");
		startService(intentServiceMyContacts);

		// Send new contact to other contacts in group
		String fileInfoForGroup = (mGroupName.getText().toString().replace(" - Group", "") + "|"
				+ groupMembersTable + "|" + mDateTime + "|" + "0" + "|" + "0"
				+ "|" + "0" + "|" + "0" + "|" + "1" + "|"
				+ mListOfNamesToSendTo.getText().toString() + "|"
				+ NumbersSendingTo + "|" + "0" + "|" + "1" + "|" + "0");

		Intent intentServiceWifi = new Intent(getApplicationContext(),
				IntentService_Network.class);
		intentServiceWifi.putExtra("cloudAction", "UpdateOthersContacts");
		intentServiceWifi.putExtra("contactsList", NumbersSendingTo);
		intentServiceWifi.putExtra("myInformationForOthers", fileInfoForGroup);
		startService(intentServiceWifi);

		// Check threads to add group name
		if (!ThreadsHandler.checkThreadsTableGroup(groupMembersTable)) {
			ThreadsHandler.addThreads(new DB_Threads(mGroupName.getText().toString().replace(" - Group", ""),
						groupMembersTable,
						mDateTime.toString(), 0, "0", 0, 1, 0));
		}

		// Make the members list for everyone in the group and insert
		// into database.
		GroupMembersHandler.createGroupMembersTable(groupMembersTable);

		String groupMembersFile = "";

		String[] splitNames = mListOfNamesToSendTo.getText().toString()
				.split(",");
		String[] splitNumbers = NumbersSendingTo.toString().split(":");

		GeneralDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen")
				.toString(), null, SQLiteDatabase.OPEN_READWRITE);

		// Each number gets a members row with accepted, deleted and counters at zero, plus a
		// matching "i|" line. Names are trimmed of the space left by the ", " joins.
		for (int x = 0; x < splitNumbers.length; x++) {
			ContentValues memberValues = new ContentValues();
			memberValues.put("group_name", mGroupName.getText().toString().replace(" - Group", ""));
			memberValues.put("member_name", splitNames[x].trim());
			memberValues.put("member_number", splitNumbers[x]);
			memberValues.put("accepted", 0);
			memberValues.put("accepted_date", "0");
			memberValues.put("deleted", 0);
			memberValues.put("deleted_date", "0");
			memberValues.put("sent_to", 0);
			memberValues.put("received_from", 0);
			memberValues.put("last_activity", "0");

			GeneralDB.insert(groupMembersTable, null, memberValues);

			groupMembersFile += "i|" + mGroupName.getText().toString().replace(" - Group", "") + "|"
					+ splitNames[x].trim() + "|" + splitNumbers[x] + "|" + "0"
					+ "|" + "0" + "|" + "0" + "|" + "0" + "|" + "0" + "|" + "0"
					+ "|" + "0" + "\n";
		}

		GeneralDB.close();

		// The members list goes to every member, whose next group check makes the group's
		// members table and thread from it.
		try {
			FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory()
					+ File.separator + "mineRen" + File.separator + "insert_"
					+ groupMembersTable + ".txt"), groupMembersFile);
			Intent intentServiceMembers = new Intent(getApplicationContext(),
					IntentService_Network.class);
			intentServiceMembers.putExtra("cloudAction", "UploadGroupMemberFiles");
			intentServiceMembers.putExtra("contactsList", NumbersSendingTo);
			intentServiceMembers.putExtra("fileName", "insert_" + groupMembersTable + ".txt");
			startService(intentServiceMembers);
		} catch (IOException e) {
		}

		// Set this member in the group table as accepted. This will present
		// conditions where
		// records on this side will always be Accepted. Sending to Self.
		GroupMembersHandler.setMemberAccepted(groupMembersTable, mUserNumber);
		GroupMembersHandler.addSentTo(groupMembersTable, mUserNumber);

		// Make GroupFiles Table
		GroupFilesHandler.createGroupFilesTable(groupFilesTable);

	}

	// Shows a dialog that cannot be cancelled and only closes through Save with a non-blank name.
	protected void groupPopUp(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setTitle("Make a Group");
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) v.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View layout = inflater.inflate(R.layout.dialog_makegroup,
				(ViewGroup) findViewById(R.id.makegroup_question_box));
		final TextView makeGroupQuestionBox = (TextView) layout
				.findViewById(R.id.makegroup_question_box);
		final EditText makeGroupNameBox = (EditText) layout
				.findViewById(R.id.makegroup_groupname_box);
		makeGroupQuestionBox
				.setText("Please enter a group name for these contacts?");

		Button SaveMakeGroupButton = (Button) layout
				.findViewById(R.id.makegroup_Button_Save);

		builder.setView(layout).setCancelable(false);
		final AlertDialog makeGroupDialog = builder.create();

		makeGroupDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		makeGroupDialog.show();

		SaveMakeGroupButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (makeGroupNameBox.getText().toString().trim().length() == 0) {
					Toast toast = Toast
							.makeText(
									getApplicationContext(),
									"Please enter a group name for these contacts.",
									Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 150);
					toast.show();
				} else {
					mGroupNameLayout.setVisibility(View.VISIBLE);
					// A "|" becomes a space because the name is written into pipe-separated
					// records. " - Group" is removed because later code strips that suffix from
					// the label to get the name back.
					mGroupName.setText(makeGroupNameBox.getText().toString()
							.replace("|", " ").replace(" - Group", ""));
					// Both flags are set, so a new group is also handled as a group during send.
					isNewGroup = true;
					isGroup = true;
					makeGroupDialog.cancel();
				}
			}
		});

	}

	// Stops and releases the recorder, takes the camera back, enables Delete and Review, and swaps
	// the camera frame for a video view showing the clip. The work is posted to
	// mMainThreadHandler, and both the timer and the button reach it through this method.
	protected void getNewvidMail() {

		mMainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
		
				// A pause released the recorder while it recorded, so there is no clip and the
				// screen starts over.
				if (mediaRecorderRunning == 1 && mMediaRecorder == null) {
					mediaRecorderRunning = 0;
					mMainButton.setText("Start");
					return;
				}

				// stop() is called only if start() ran; release and camera lock happen in every
				// case.
				if (mediaRecorderRunning == 1) {
					mMediaRecorder.stop(); // stop the recording
				}
		
				releaseMediaRecorder(); // release the MediaRecorder object
				mCamera.lock(); // take camera access back from MediaRecorder
		
				// Ensure Delete and Review are now enabled after recording is finished
				mDeleteButton.setEnabled(true);
				mReviewButton.setEnabled(true);
		
				// inform the user that recording has stopped
				// Display sample video on screen
		
				android.widget.FrameLayout.LayoutParams videoviewlp = new android.widget.FrameLayout.LayoutParams(
						mLinearLayout.getWidth(), mLinearLayout.getHeight());
				videoviewlp.gravity = Gravity.CENTER;
				
		
				// The video view takes the camera frame's current size and is centred.
				mVideoView.setLayoutParams(videoviewlp);
		
				mVideoView.setVideoPath(NewFile.getPath());
				mVideoView.setKeepScreenOn(true);
		
				// Retrieve a frame to show as background while the
				// video is not playing.
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(NewFile.getPath());
				// getFrameAtTime takes microseconds, so 1 asks for the sync frame nearest the very
				// start of the clip.
				Bitmap bitmap = retriever.getFrameAtTime(1,
						MediaMetadataRetriever.OPTION_CLOSEST_SYNC); // sync frame
																		// nearest
																		// the start
				try { retriever.release(); } catch (IOException e) { }
		
				mVideoView.setBackgroundColor(Color.WHITE);
				BitmapDrawable thumbAsDrawable = new BitmapDrawable(bitmap);
				mVideoView.setBackgroundDrawable(thumbAsDrawable);
				// showNext flips the switcher to the video child, and the camera frame is then
				// removed from the switcher.
				mViewSwitcher.showNext();
				mViewSwitcher.removeView(mLinearLayout);
		
				// Now auto play the file briefly and pause, leaving
				// the picture on screen again.
				mVideoView.start();
				// The clip plays for 850 ms and then pauses, leaving a picture on screen.
				mVideoView.postDelayed(new Runnable() {
					public void run() {
						mVideoView.pause();
					}
				}, 850);
		
				// Runs when the video is prepared and sets the music stream volume for playback.
				mVideoView.setOnPreparedListener(new OnPreparedListener() {
		
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
		
						final AudioManager mAudioManager = (AudioManager) getApplicationContext()
								.getSystemService(AUDIO_SERVICE);
		
						OnAudioFocusChangeListener afChangeListener = new OnAudioFocusChangeListener() {
							public void onAudioFocusChange(int focusChange) {
								if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
										|| focusChange == AudioManager.AUDIOFOCUS_GAIN
										|| focusChange == AudioManager.AUDIOFOCUS_LOSS) {
									// Pause playback
								} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
									// Lower the volume, keep playing
									mAudioManager.setStreamVolume(
											AudioManager.STREAM_MUSIC, -1,
											AudioManager.FLAG_PLAY_SOUND);
								} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
									// Resume playback
									mAudioManager
											.setStreamVolume(
													AudioManager.STREAM_MUSIC,
													mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
													AudioManager.FLAG_PLAY_SOUND);
								}
							}
						};
		
						// Asks for transient focus that allows ducking; the volume changes below
						// happen only if the request is granted.
						int result = mAudioManager.requestAudioFocus(
								afChangeListener, AudioManager.STREAM_MUSIC,
								AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		
						// The original volume is saved only on the first playback, so later
						// previews do not overwrite it with the app's own level. onStop restores
						// it.
						if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
		
							// Save audio settings, set to default audio setting,
							// reset to original setting when the video is
							// stopped, played
		
							if (originalVolume < 0)
							originalVolume = mAudioManager
									.getStreamVolume(AudioManager.STREAM_MUSIC);
							// The stored setting must be an integer string; it becomes the music
							// stream volume. This local variable hides the field of the same name.
							String mVolume = ((Application_Globals) getApplication())
									.getVolume();
		
							mAudioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC,
									Integer.parseInt(mVolume),
									AudioManager.FLAG_PLAY_SOUND);
		
							// Playback is routed to the speakerphone, and then focus is given back
							// right away.
							mAudioManager.setSpeakerphoneOn(true);
		
							// Done with the audio setting, give back to system
							mAudioManager.abandonAudioFocus(afChangeListener);
		
						} // end if(result)
					}
				});
			}
		});

	}

	// The id of the camera that faces the user, found by getCameraInstance.
	static int frontCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

	// The scan keeps the last front-facing camera's index. If there is none, frontCameraId keeps
	// its starting value. prepareVideoRecorder reads the same id for its profile.
	public static Camera getCameraInstance() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraId = i;
			}
		}

		Camera c = null;
		try {

			c = Camera.open(frontCameraId); // attempt to get a Camera
													// instance

		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	// Resets and releases the recorder, clears the field and relocks the camera. With no recorder,
	// calling equals on the null field throws, and the catch returns quietly; any other exception
	// also ends the method quietly.
	public static void releaseMediaRecorder() {
		try {
			if (!mMediaRecorder.equals(null)) {
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
				if (!mCamera.equals(null)) {
					mCamera.lock();
				}

			}
		} catch (Exception e) {
			return;
		}
	}

	// Releases the camera and clears the field. With no camera it does nothing.
	private void releaseCamera() {
		if (mCamera != null) {
			try {
				mCamera.release(); // release the camera for other applications

				mCamera = null;
			} catch (Exception e) {
				return;
			}
		}
	}

	// Opens the camera again if it was released, then configures the recorder in the order
	// MediaRecorder needs: camera, sources, profile, orientation, size, output, preview surface
	// and prepare. It returns false if prepare fails.
	private boolean prepareVideoRecorder() {
		if (mCamera == null) {
			mCamera = getCameraInstance();
		}

		mMediaRecorder = new MediaRecorder();

		// The preview is stopped and the camera unlocked before setCamera, so the recorder can use
		// the camera.
		mCamera.stopPreview();
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);

		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		CamcorderProfile mProfile = CamcorderProfile
				.get(frontCameraId, CamcorderProfile.QUALITY_LOW);
		// setProfile must come after the audio and video sources are set. The profile is the
		// front camera's, the one getCameraInstance opened.
		mMediaRecorder.setProfile(mProfile);
		// HTC devices get a 90 degree orientation hint and all others 270.
		if (Build.MANUFACTURER.toString().equalsIgnoreCase("HTC")) {
			mMediaRecorder.setOrientationHint(90);
		} else {
			mMediaRecorder.setOrientationHint(270);
		}


		// Called after setProfile, so it replaces the profile's frame size: 640 wide by 480 high.
		mMediaRecorder.setVideoSize(newHeight, newWidth);

		// Set output file
		mMediaRecorder.setOutputFile(getOutputMediaFile(2).toString());

		// Set the preview output
		mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

		// Prepare configured MediaRecorder
		try {
			// Either failure releases the recorder and returns false, and the caller then cancels
			// the timer.
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			releaseMediaRecorder();
			return false;
		}
		return true;
	}

	/** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		try {
			// The name is the user number, an underscore, timeStamp and ".mp4" inside the mineRen
			// folder, for example 5551234_1000.mp4. The type argument does not change it.
			mediaFile = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "mineRen" + File.separator + mUserNumber
					+ "_" + timeStamp + ".mp4");
		} catch (Exception e) {
		}

		// Also updates NewFile, which every other clip operation reads.
		NewFile = mediaFile;

		return mediaFile;
	}

	// Replaces the spinner's adapter each time it is called, and fills it only when the screen
	// came from the contacts list or the shared menu.
	private void getSpinnerInfo() { // Populate spinner from contacts list

		Spinner spinner = (Spinner) findViewById(R.id.new_spinnerContacts);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, android.R.id.text1);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// equals is called on the literal, so a null pageFrom simply leaves the adapter empty.
		if ("ContactsList".equals(pageFrom) || "SharedMenu".equals(pageFrom)) {
			numbersList = null;

			// The header says "Select a Recipient" until a number is chosen, then "other people"
			// with the "And also to:" label.
			if (NumbersSendingTo.isEmpty()) {
				adapter.add("Select a Recipient");
				mSpinner_label.setText("");
			} else {
				adapter.add("other people");
				mSpinner_label.setText("And also to:");
			}

			for (int position = 0; position < nameList.size(); position++) {

				String[] entry = nameList.get(position);
				// Contacts already picked are left out. With 5551234 chosen, that contact
				// disappears, and its number is not appended, so numbersList stays in step with
				// the items.
				if (NumbersSendingTo.contains(entry[2]) == false) {
					adapter.add(entry[1]);
					numbersList = numbersList + "|" + entry[2];
				}
			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		SharedMenu_mineRen.onCreateOptionsMenu(menu, getApplicationContext());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		// After the shared menu handles the item, the clip is deleted and this screen closes,
		// whatever item was chosen.
		SharedMenu_mineRen.onOptionsItemSelected(menuitem, this);

		if (NewFile.exists()) {
			// if mineren is created, remove it from directory.
			NewFile.delete();
		}

		this.finish(); // Close this activity.
		return super.onOptionsItemSelected(menuitem);
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
		// Reselecting the tab shows the help text in a plain dialog with a Close button.
		TextView myView = new TextView(getApplicationContext());

		// set help text
		myView.setText(R.string.dialog_help_newvidMail);

		myView.setPadding(10, 0, 10, 0);
		myView.setTextSize((float) 13.0);
		myView.setTextColor(this.getResources().getColorStateList(
				android.R.color.black));

		AlertDialog.Builder helpbuilder = new AlertDialog.Builder(this);

		helpbuilder.setView(myView)
				.setTitle("About Sending mineRen")
				.setNeutralButton("Close",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog helpalertDialog = helpbuilder.create();
		helpalertDialog.show();
	}

	@Override
	public void onTabSelected(Tab arg0, FragmentTransaction arg1) {

	}

	@Override
	public void onTabUnselected(Tab arg0, FragmentTransaction arg1) {

	}

	// Maps the stored sort position to a column and direction: 0 and 1 sort by name ascending and
	// descending, 2 to 4 sort by activity, sent and received counts descending. Any other value
	// falls back to name ascending.
	public String getSortOrder(String spinnerPosition) {
		String sortInfo = "name|ASC";

		if (spinnerPosition.toString().equals("0")) { // a - z
			sortInfo = "name|ASC";
		} else if (spinnerPosition.toString().equals("1")) { // z - a
			sortInfo = "name|DESC";
		} else if (spinnerPosition.toString().equals("2")) { // most recent
			sortInfo = "last_activity|DESC";
		} else if (spinnerPosition.toString().equals("3")) { // sent to
			sortInfo = "sent_to|DESC";
		} else if (spinnerPosition.toString().equals("4")) { // received from
			sortInfo = "received_from|DESC";
		}

		return sortInfo;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// All four steps share one try, so the first failure skips the rest. If the camera is
		// already null, the first call throws and the recorder and camera are not released here.
		try{
		mCamera.setPreviewCallback(null);
		releaseMediaRecorder();
		mPreview.getHolder().removeCallback(null);
		releaseCamera();
		}
		catch(Exception e){
			// Already closed, do nothing
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Releases the same resources as onPause after restoring the saved volume, using one
		// shared try in the same way.
		final AudioManager mAudioManager = (AudioManager) getApplicationContext()
				.getSystemService(AUDIO_SERVICE);

		// Restores the stream volume saved when the preview played, if playback got audio focus.
		if (originalVolume >= 0)
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				originalVolume, AudioManager.FLAG_PLAY_SOUND);
		
		try {
			mCamera.setPreviewCallback(null);
			releaseMediaRecorder();
			mPreview.getHolder().removeCallback(null);
			releaseCamera();
		} catch (Exception e) {
			// Already closed, do nothing
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unlike onPause and onStop, each release step has its own try, so one failure does not
		// skip the others.
		if (mAdView != null) {
			mAdView.destroy();
		}
		

		// release the stuff
		try { mCamera.setPreviewCallback(null); } catch (Exception e) { /* not a problem */ }
		try { releaseMediaRecorder(); } catch (Exception e) { /* not a problem */ }
		try { mPreview.getHolder().removeCallback(null); } catch (Exception e) { /* not a problem */ }
		try { releaseCamera(); } catch (Exception e) { /* not a problem */ }
		super.onDestroy();
	}

	
	// Reads a file from the mineRen folder and returns its lines, each ending in "\n". A missing
	// or unreadable file returns whatever was read before the error, or an empty string.
	private String getLocalFile( String dataFileName){
		String dataFilePath = Environment
				.getExternalStorageDirectory()
				+ File.separator
				+ "mineRen"
				+ File.separator
				+ dataFileName;
		
		String entry = "";
		
		try {
			InputStream instream = new FileInputStream(dataFilePath);
	
			if (instream != null) {
	
				InputStreamReader inputreader = new InputStreamReader(
						instream);
	
				BufferedReader buffreader = new BufferedReader(
						inputreader);
	
				String line;
	
				while ((line = buffreader.readLine()) != null) {
					entry = entry + line + "\n";
				}
	
				buffreader.close();
	
				inputreader.close();
				instream.close();
	
			}
		} catch (FileNotFoundException e) {
			// do nothing
		} catch (IOException e) {
			// do nothing
		}
		
		return entry;
	}
}
