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
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/*
* This activity plays a mineRen (or a series of vidMails) in a video view, marks
* a received mineRen as read, and handles the delete, replay, reply and add a
* link actions.
* 
* The menu icons and the overflow menu option are handled by the
* SharedMenu_mineRen class, so this class just calls those functions.
* 
*/

@SuppressLint("SimpleDateFormat")
public class Activity_View extends Activity implements ActionBar.TabListener {

	public static String mUserNumber;

	SQLiteDatabase GeneralDB;

	LayoutInflater controlInflaterTop = null;
	LayoutInflater controlInflaterBot = null;

	DB_AccountHandler AccountHandler = new DB_AccountHandler(this);
	DB_ContactsHandler ContactsHandler = new DB_ContactsHandler(this);
	DB_GroupFilesHandler GroupFilesHandler = new DB_GroupFilesHandler(this);
	DB_GroupMembersHandler GroupMembersHandler = new DB_GroupMembersHandler(this);
	DB_ThreadsHandler ThreadsHandler = new DB_ThreadsHandler(this);

	// -1 until the first video of the series saves the volume it found
	public int originalVolume = -1;
	public String mVolume;
	public String mUserName;
	public String mButtonsPosition;
	public String mWifiSetting;

	private String[] entry;
	private String entryIntent;
	private String df_FromName, df_ToName, df_DateSent;
	private String df_FromNumber, df_ToNumber;
	private String df_IsGroup, df_FileRead, df_FileReadDate;
	private String df_DeletedByRecip, df_DeletedByRecipDate;
	private String df_DeletedBySender, df_DeletedBySenderDate;
	private String df_FileName, df_Thumbnail, df_AddALink;
	private String mDateTime, mUseBluetooth, oneOrMany;

	private TextView mFromText;
	private TextView mFromDate;
	private TextView mAddALinkText;
	private TextView mAddALinkLabel;
	private Button mReplayButton;
	private Button mReplyButton;
	private Button mDeleteButton;

	private LinearLayout mAddALinkLayout;
	private LinearLayout mAddALinkLayoutSpacer;

	private VideoView mVideoView;
	private int url = 0;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// read the mineRen information passed in
		Intent intentIN = getIntent();
		String isIntent = intentIN.getStringExtra("VidInfo");
		if (isIntent != null) {

			// parse the mineren information
			entryIntent = intentIN.getStringExtra("VidInfo");
			// The extra must hold 16 pipe-separated fields in this order. String.split drops
			// trailing empty strings, so an empty last field (oneOrMany) shortens the array and
			// the indexing below fails. The rest of onCreate assumes these fields are set.
			entry = entryIntent.split("\\|");
			df_ToName = entry[0];
			df_ToNumber = entry[1];
			df_FromName = entry[2];
			df_FromNumber = entry[3];
			df_DateSent = entry[4];
			df_FileRead = entry[5];
			df_FileReadDate = entry[6];
			df_DeletedByRecip = entry[7];
			df_DeletedByRecipDate = entry[8];
			df_DeletedBySender = entry[9];
			df_DeletedBySenderDate = entry[10];
			df_IsGroup = entry[11];
			df_FileName = entry[12];
			df_Thumbnail = entry[13];
			df_AddALink = entry[14];
			oneOrMany = entry[15];
		}

		// setup the action bar
		ActionBar actionbar = getActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		Tab tab = actionbar
				.newTab()
				.setText(R.string.NavBar_View)
				.setTabListener(this);
		actionbar.addTab(tab);

		setContentView(R.layout.activity_view);

		mUserName = ((Application_Globals) this.getApplication())
				.getUserName();
		mUserNumber = ((Application_Globals) this.getApplication())
				.getUserNumber();
		mButtonsPosition = ((Application_Globals) this.getApplication())
				.getButtonsPosition();
		mUseBluetooth = ((Application_Globals) this.getApplication())
				.getUseBluetooth();
		mAdView = (AdView) this.findViewById(R.id.view_advert);
		// set date and time variables
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSSZ");
		// Timestamp with milliseconds and zone, used for every read and delete date written by
		// this activity.
		mDateTime = dateFormat.format(new Date());

		// Setup the views and their click events
		controlInflaterTop = LayoutInflater.from(getBaseContext());
		View viewControlTop = controlInflaterTop.inflate(
				R.layout.overlay_view_top, null);
		LayoutParams layoutParamsControlTop = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The two overlays are added above the activity layout in this order, so the
		// bottom-controls overlay is drawn over the top one.
		this.addContentView(viewControlTop, layoutParamsControlTop);

		controlInflaterBot = LayoutInflater.from(getBaseContext());
		View viewControlBot;
		// mButtonsPosition must be non-null. Any value other than "right" selects the left-hand
		// button layout.
		if (mButtonsPosition.equals("right")) {
			viewControlBot = controlInflaterBot.inflate(
					R.layout.overlay_view_bottom_right, null);
		} else {
			viewControlBot = controlInflaterBot.inflate(
					R.layout.overlay_view_bottom_left, null);
		}
		LayoutParams layoutParamsControlBot = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addContentView(viewControlBot, layoutParamsControlBot);

		mFromText = (TextView) findViewById(R.id.view_from_text);
		mFromDate = (TextView) findViewById(R.id.view_from_time_text);
		mDeleteButton = (Button) findViewById(R.id.view_Delete_button);
		mReplayButton = (Button) findViewById(R.id.view_Replay_button);
		mReplyButton = (Button) findViewById(R.id.view_Reply_button);
		mVideoView = (VideoView) findViewById(R.id.View_videoView);
		mAddALinkLabel = (TextView) findViewById(R.id.view_add_a_link_text_label);
		mAddALinkText = (TextView) findViewById(R.id.view_add_a_link_text);
		mAddALinkLayout = (LinearLayout) findViewById(R.id.view_AddALink_layout);
		mAddALinkLayoutSpacer = (LinearLayout) findViewById(R.id.view_AddALink_layout_Spacer);

		// see if there's an add a link associated with the mineRen, if so change
		// the appearance of the popup window
		if (df_AddALink.toString().length() < 5) {
			mAddALinkText.setVisibility(View.GONE);
			mAddALinkLabel.setVisibility(View.GONE);
			mAddALinkLayout.setVisibility(View.GONE);
			mAddALinkLayoutSpacer.setVisibility(View.GONE);
		} else {
			mAddALinkText.setVisibility(View.VISIBLE);
			mAddALinkText.setText(df_AddALink);

			mAddALinkLabel.setVisibility(View.VISIBLE);
			mAddALinkLabel.setText(" " + df_FromName + " sent a link to");

			mAddALinkLayout.setVisibility(View.VISIBLE);
			mAddALinkLayoutSpacer.setVisibility(View.VISIBLE);
			mAddALinkLayoutSpacer
					.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
		}

		// see if the mineRen is from a person or group
		if (df_IsGroup.toString().equals("1")) {
			// For a group mineRen, df_ToName holds the group name, so the group is shown instead
			// of the individual sender.
			mFromText.setText(df_ToName + " - Group");
		} else {
			mFromText.setText(df_FromName);
		}

		// format the date and time this mineRen was sent and shown on the top of
		// the activity
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dateObj = null;
		try {
			// parse(String) reads from the start of the text and ignores trailing characters. A
			// stored value with seconds or a zone still parses to minute precision.
			dateObj = curFormater.parse(df_DateSent);
		} catch (ParseException e) {
			// do nothing
		}
		SimpleDateFormat postFormater = new SimpleDateFormat(
				"MMM d, y h:mm a");

		String newDateStr = postFormater.format(dateObj);
		mFromDate.setText(newDateStr);

		// see if the mineRen was from someone else and if the file has
		// been read yet
		// if so, update it to read and update the rest of the columns affected
		// to reflect that
		if (!df_FromNumber.toString().equals(mUserNumber)
				&& df_FileRead.toString().equals("0")) {

			// first update the unviewed counts
			if (AccountHandler.getUnviewedCount() > 0)
				AccountHandler.subtractUnviewed();

			if (df_IsGroup.toString().equals("1")) {
				if (ThreadsHandler.getNewUnviewedGroup(df_ToNumber) > 0)
					ThreadsHandler.subtractNewUnviewedGroup(df_ToNumber);
			} else {
				if (ThreadsHandler.getNewUnviewed(df_FromNumber) > 0)
					ThreadsHandler.subtractNewUnviewed(df_FromNumber);
			}

			// then update the main database
			if (df_IsGroup.toString().equals("1")) {
				// update the main database with the new status
				SQLiteDatabase viewedDB = SQLiteDatabase.openDatabase(
						getDatabasePath("mineRen").toString(), null,
						SQLiteDatabase.OPEN_READWRITE);
				ContentValues args = new ContentValues();
				args.put("file_read", 1);
				args.put("file_read_date", mDateTime);
				String where = "file_name=?";
				String[] whereArgs = { df_FileName };
				viewedDB.update(minerenTable(df_ToNumber), args, where, whereArgs);
				viewedDB.close();

				// write the update statement to the group update table
				GroupFilesHandler.setMemberReadFile(
						df_ToNumber.toString().replace("g", "f"), df_FileName,
						mUserNumber);

				// write the update information out to a text file that is
				// then uploaded to the group members
				String groupFilesData = df_FileName + "|" + mUserName + "|" + mUserNumber + "|1|" + mDateTime + "|0|0\n";

				try {
					// writeStringToFile replaces the file's contents, so the update file holds
					// only this one line. The upload starts only once the file is written.
					FileUtils.writeStringToFile(new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + "mineRen"
									+ File.separator + "update_"
									+ df_ToNumber.toString().replace("g", "f")
									+ ".txt"), groupFilesData);

				// get the list of numbers that are in this group
				String toNumberList = ContactsHandler
						.getGroupNumbers(df_ToNumber);

				Intent intentServiceWifi = new Intent(getApplicationContext(),
						IntentService_Network.class);
				intentServiceWifi.putExtra("cloudAction",
						"UploadGroupMemberFiles");
				intentServiceWifi.putExtra("contactsList", toNumberList);
				intentServiceWifi.putExtra("fileName", "update_"
						+ df_ToNumber.toString().replace("g", "f") + ".txt");
				this.startService(intentServiceWifi);
				} catch (IOException e) {
					// do nothing
				}
			} else {
				// update the main database with the new status.
				SQLiteDatabase viewedDB = SQLiteDatabase.openDatabase(
						getDatabasePath("mineRen").toString(), null,
						SQLiteDatabase.OPEN_READWRITE);
				ContentValues args = new ContentValues();
				args.put("file_read", 1);
				args.put("file_read_date", mDateTime);
				String where = "file_name=?";
				String[] whereArgs = { df_FileName };
				viewedDB.update(minerenTable(df_FromNumber), args, where,
						whereArgs);
				viewedDB.close();
				updateFlatFiles("read");
			}
			// a later status from this screen (a delete) says read too
			df_FileRead = "1";
			df_FileReadDate = mDateTime;
		}

		// build the list of videos to play
		final ArrayList<String> videoList = new ArrayList<String>();

		// determine if there is one file, or more than 1 mineren to play and build
		// the list accordingly
		if (!oneOrMany.toString().equals("one")) {
			// build the list from files to play
			this.GeneralDB = this.openOrCreateDatabase("mineRen",
					Context.MODE_PRIVATE, null);
			String query;
			if (df_ToNumber.toString().equals(mUserNumber)) {
				// Plays this mineRen and every later one in the same conversation that has not
				// been deleted locally, oldest first. If the user is the recipient, the
				// conversation table is keyed by the sender. Otherwise it is keyed by the
				// recipient, which is the group number for group vidMails.
				query = "SELECT rowid id, file_name FROM "
						+ minerenTable(df_FromNumber) + " WHERE (deleted_local = 0) AND (date_sent >= ?"
						+ ") ORDER BY date_sent ASC";
			} else {
				query = "SELECT rowid id, file_name FROM " + minerenTable(df_ToNumber)
						+ " WHERE (deleted_local = 0) AND (date_sent >= ?"
						+ ") ORDER BY date_sent ASC";
			}
			Cursor videoListCursor = this.GeneralDB.rawQuery(query,
					new String[] { df_DateSent });
			while (videoListCursor.moveToNext()) {
				videoList.add(Environment.getExternalStorageDirectory()
						+ File.separator
						+ "mineRen"
						+ File.separator
						+ videoListCursor.getString(videoListCursor
								.getColumnIndex("file_name")));
			}
			videoListCursor.close();
			this.GeneralDB.close();
			getVideo(videoList);
		} else {
			String uriPath = Environment.getExternalStorageDirectory()
					+ File.separator + "mineRen" + File.separator + df_FileName;
			videoList.add(uriPath);
			getVideo(videoList);
		}

		// Delete button onclick listener
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						v.getContext());
				alertDialogBuilder
						.setTitle("Delete this mineRen");
				LayoutInflater inflater = (LayoutInflater) v.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.dialog_deletecontact,
						(ViewGroup) findViewById(R.id.delete_this_contact));
				TextView contactNameLabel = (TextView) layout
						.findViewById(R.id.delete_this_contact);
				contactNameLabel.setText("Are you sure you want to delete this mineRen?");
				alertDialogBuilder
						.setView(layout)
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									private SQLiteDatabase delDB;

									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();

										// update the main database
										delDB = SQLiteDatabase.openDatabase(
												getDatabasePath("mineRen")
														.toString(), null,
												SQLiteDatabase.OPEN_READWRITE);
										String tableName;

										ContentValues args = new ContentValues();
										// A sent mineRen sets deleted_by_sender in the
										// recipient-keyed table. A received one sets
										// deleted_by_recip in the sender-keyed table, or the
										// group's. Both set deleted_local, which removes the row
										// from the series query in onCreate.
										if (df_FromNumber
												.toString()
												.equals(mUserNumber)) {

											args.put("deleted_by_sender", 1);
											args.put("deleted_by_sender_date",
													mDateTime);
											args.put("deleted_local", 1);
											args.put("deleted_local_date",
													mDateTime);
											tableName = minerenTable(df_ToNumber);

										} else {
											args.put("deleted_by_recip", 1);
											args.put("deleted_by_recip_date",
													mDateTime);
											args.put("deleted_local", 1);
											args.put("deleted_local_date",
													mDateTime);
											tableName = minerenTable(df_IsGroup.equals("1") ? df_ToNumber : df_FromNumber);

										}

										String where = "file_name=?";
										String[] whereArgs = { df_FileName };
										delDB.update(tableName, args, where,
												whereArgs);
										delDB.close();

										// update the flat file
										updateFlatFiles("deleted");

										String deleteFilePath = Environment
												.getExternalStorageDirectory()
												+ File.separator
												+ "mineRen"
												+ File.separator
												+ df_FileName;
										File deleteFile = new File(
												deleteFilePath);
										deleteFile.delete();

										String deleteThumbPath = Environment
												.getExternalStorageDirectory()
												+ File.separator
												+ "mineRen"
												+ File.separator
												+ df_Thumbnail;
										File deleteThumb = new File(
												deleteThumbPath);
										deleteThumb.delete();

										if (df_IsGroup.toString().equals("1")) {

											GroupFilesHandler
													.setMemberDeletedFile(
															df_ToNumber
																	.toString()
																	.replace(
																			"g",
																			"f"),
															df_FileName,
															mUserNumber);

											// Same column order as the read line in onCreate, with
											// the read fields set to 0 and the deleted flag and
											// date filled in.
											String groupFilesData = df_FileName + "|" + mUserName + "|" + mUserNumber + "|0|0|1|" + mDateTime + "\n";

											try {
												FileUtils
														.writeStringToFile(
																new File(
																		Environment
																				.getExternalStorageDirectory()
																				+ File.separator
																				+ "mineRen"
																				+ File.separator
																				+ "update_"
																				+ df_ToNumber
																						.toString()
																						.replace(
																								"g",
																								"f")
																				+ ".txt"),
																groupFilesData);

											} catch (IOException e) {
												// no update file, so nothing to upload
												return;
											}

											// get the list of numbers that are in this
											// group
											String toNumberList = ContactsHandler
													.getGroupNumbers(df_ToNumber);

											Intent intentServiceWifi = new Intent(
													getApplicationContext(),
													IntentService_Network.class);
											intentServiceWifi
													.putExtra(
															"cloudAction",
															"UploadGroupMemberFiles");
											intentServiceWifi.putExtra(
													"contactsList",
													toNumberList);
											intentServiceWifi
													.putExtra(
															"fileName",
															"update_"
																	+ df_ToNumber
																			.toString()
																			.replace(
																					"g",
																					"f")
																	+ ".txt");
											startService(intentServiceWifi);

										}
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			}
		});

		// Replay button onclick listener
		mReplayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts whichever video is currently loaded in the view.
				mVideoView.start();
			}
		});

		// Reply button onclick listener
		mReplyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go to new activity for recording and editing mineRen
				Intent myintent = new Intent(getApplicationContext(),
						Activity_NewvidMail.class);

				// check if reply is to sender or group or if this is a sent mineren
				// file
				if (df_IsGroup.toString().equals("1")) {
					myintent.putExtra("ContactInfo", df_ToName + "|" + df_ToNumber + "|" + df_IsGroup + "|" + ContactsHandler.getGroupNames(df_ToNumber) + "|" + ContactsHandler.getGroupNumbers(df_ToNumber) + "|View");
				} else if (df_FromNumber.toString().equals(mUserNumber)) {
					myintent.putExtra("ContactInfo", df_ToName + "|" + df_ToNumber + "|" + df_IsGroup + "|0|0|View");
				} else {
					myintent.putExtra("ContactInfo", df_FromName + "|" + df_FromNumber + "|" + df_IsGroup + "|0|0|View");
				}
				startActivity(myintent);
			}

		});

		// open link using a web browser if clicked
		mAddALinkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!df_AddALink.startsWith("http://")
						&& !df_AddALink.startsWith("https://"))
					df_AddALink = "http://" + df_AddALink;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(df_AddALink));
				startActivity(browserIntent);
			}
		});

		// open link using a web browser if clicked
		mAddALinkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!df_AddALink.startsWith("http://")
						&& !df_AddALink.startsWith("https://"))
					df_AddALink = "http://" + df_AddALink;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(df_AddALink));
				startActivity(browserIntent);
			}
		});
	}

	// play the video and go to the next video in the series
	private void getVideo(final ArrayList<String> filePath) {

		// enable the buttons
		mDeleteButton.setEnabled(true);
		mReplayButton.setEnabled(true);

		// set the on prepared listener to set audio focus as soon as the video is
		// ready
		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						AudioManager mAudioManager = (AudioManager) getApplicationContext()
								.getSystemService(Context.AUDIO_SERVICE);
						OnAudioFocusChangeListener afChangeListener = new OnAudioFocusChangeListener() {
							public void onAudioFocusChange(int focusChange) {
								if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
										|| focusChange == AudioManager.AUDIOFOCUS_GAIN
										|| focusChange == AudioManager.AUDIOFOCUS_LOSS) {

								} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
									mAudioManager
											.setStreamVolume(
													AudioManager.STREAM_MUSIC,
													(AudioManager.ADJUST_LOWER),
													AudioManager.FLAG_PLAY_SOUND);
								} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
									mAudioManager
											.setStreamVolume(
													AudioManager.STREAM_MUSIC,
													mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
													AudioManager.FLAG_PLAY_SOUND);
								}
							}
						};

						int result = mAudioManager.requestAudioFocus(
								afChangeListener, AudioManager.STREAM_MUSIC,
								AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

						if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
							// store the current volume, once a series, and set the video
							// volume to the default volume preset by the user
							if (originalVolume < 0)
							originalVolume = mAudioManager
									.getStreamVolume(AudioManager.STREAM_MUSIC);
							String mVolume = ((Application_Globals) Activity_View.this
									.getApplication()).getVolume();
							mAudioManager
									.setStreamVolume(AudioManager.STREAM_MUSIC,
											Integer.parseInt(mVolume),
											AudioManager.FLAG_PLAY_SOUND);
							mAudioManager.setSpeakerphoneOn(true);
							mAudioManager.abandonAudioFocus(afChangeListener);
						}
					}
				});

		// url is a field that starts at 0 and is shared with the completion listener, so each
		// completion advances to the next path. Playback stops after the last entry in the list.
		mVideoView.setVideoPath(filePath.get(url));
		mVideoView.setBackgroundColor(0x00000000);
		mVideoView.start();
		mVideoView.onFinishTemporaryDetach();
		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// page through the responses if there are any
						url++;
						if (url <= filePath.size() - 1) {
							mVideoView.setVideoPath(filePath.get(url));
							mVideoView.setBackgroundColor(0x00000000);
							mVideoView.start();
							mVideoView.onFinishTemporaryDetach();
						}
					}
				});
	}

	// quoted name of the mineren table for the given number
	private static String minerenTable(String number) {
		// Builds a double-quoted SQL identifier so the number can be put straight into the
		// statement text, with any quote inside doubled. For example, 555 gives "mineren555", and
		// 12"3 gives "mineren12""3".
		return "\"mineren" + number.replace("\"", "\"\"") + "\"";
	}

	// Update the flat files for this mineren
	private void updateFlatFiles(String action) {

		String fileData = "";

		// Set the fileData string to the correct format to use when updating the
		// flat files
		if (action.toString().equals("read")) {

			// The flat-file line has the same 15 fields, in the same order, as the VidInfo extra,
			// minus oneOrMany. A read rewrites only fields 5 and 6 (file_read = 1, read date =
			// now). The other fields are echoed back unchanged.
			fileData = df_ToName + "|" + df_ToNumber + "|" + df_FromName + "|" + df_FromNumber + "|"
					+ df_DateSent + "|1|" + mDateTime + "|" + df_DeletedByRecip + "|" + df_DeletedByRecipDate + "|" + df_DeletedBySender + "|" + df_DeletedBySenderDate
					+ "|" + df_IsGroup + "|" + df_FileName + "|" + df_Thumbnail + "|" + df_AddALink;

		} else if (df_FromNumber.toString().equals(mUserNumber)) {
			// Sent mineRen: fields 9 and 10 are set to 1 and now. These are the same
			// deleted_by_sender columns that the delete handler writes for this case.
			fileData = df_ToName + "|" + df_ToNumber + "|" + df_FromName + "|" + df_FromNumber + "|"
					+ df_DateSent + "|" + df_FileRead + "|" + df_FileReadDate + "|" + df_DeletedByRecip + "|" + df_DeletedByRecipDate + "|1|" + mDateTime
					+ "|" + df_IsGroup + "|" + df_FileName + "|" + df_Thumbnail + "|" + df_AddALink;
		} else {

			// Received mineRen: fields 7 and 8 are set to 1 and now. These match the
			// deleted_by_recip columns that the delete handler writes for this case.
			fileData = df_ToName + "|" + df_ToNumber + "|" + df_FromName + "|" + df_FromNumber + "|"
					+ df_DateSent + "|" + df_FileRead + "|" + df_FileReadDate + "|1|" + mDateTime + "|" + df_DeletedBySender + "|" + df_DeletedBySenderDate
					+ "|" + df_IsGroup + "|" + df_FileName + "|" + df_Thumbnail + "|" + df_AddALink;
		}

		// write the updated flat file
		if (!fileData.toString().equals(null)) {
			try {
				FileUtils.writeStringToFile(
						new File(Environment.getExternalStorageDirectory()
								+ File.separator + "mineRen" + File.separator
								+ df_FileName.replace("mp4", "txt")), fileData);
			} catch (IOException e2) {
				// do nothing
			}

			// need to upload updated file to server only if it's a personal mineRen
			// file
			if (df_IsGroup.toString().equals("0")) {

				Intent intentServiceWifi = new Intent(getApplicationContext(),
						IntentService_Network.class);
				intentServiceWifi.putExtra("cloudAction",
						"UpdatevidMailStatus");
				if (df_FromNumber.toString().equals(mUserNumber)) {
					intentServiceWifi.putExtra("contactsList", df_ToNumber);
				} else {
					intentServiceWifi
							.putExtra("contactsList", df_FromNumber);
				}
				intentServiceWifi.putExtra("fileName",
						df_FileName.replace("mp4", "txt"));
				intentServiceWifi.putExtra("dataFileInfo", fileData);
				intentServiceWifi.putExtra("updateAction", action);
				startService(intentServiceWifi);

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		SharedMenu_mineRen.onCreateOptionsMenu(menu, getApplicationContext());

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items the shared menu does not handle close this activity.
		if (!SharedMenu_mineRen.onOptionsItemSelected(item, this))
			finish();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {

		TextView myView = new TextView(this.getApplicationContext());

		myView.setText(R.string.dialog_help_view);
		myView.setPadding(10, 0, 10, 0);
		myView.setTextSize(13);
		myView.setTextColor(getResources()
				.getColorStateList(android.R.color.black));

		AlertDialog.Builder helpbuilder = new AlertDialog.Builder(this);
		helpbuilder
				.setView(myView)
				.setTitle("View mineRen")
				.setNeutralButton("Close",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog helpalertDialog = helpbuilder.create();
		helpalertDialog.show();
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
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
		// make sure audio back to the same as before it started and that
		// bluetooth is disabled
		AudioManager mAudioManager = (AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		// Ends any Bluetooth SCO link and restores the music volume that was saved when playback
		// gained focus, if it was.
		if (mAudioManager.isBluetoothScoOn()) {
			mAudioManager.stopBluetoothSco();

		}
		if (originalVolume >= 0)
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				originalVolume, AudioManager.FLAG_PLAY_SOUND);

		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// The ad view is released before the activity is destroyed.
		if (mAdView != null) {
			mAdView.destroy();
		}
        super.onDestroy();
	}
}
