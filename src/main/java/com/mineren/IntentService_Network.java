/*
 * Runs in the background to keep this device's SQLite tables and its external "mineRen" media
 * folder in step with per-number folders in cloud storage reached through the Dropbox API, and
 * sends GCM push messages to tell other devices what to fetch. Each intent names a "cloudAction"
 * and may carry extras, which onHandleIntent copies into fields. It then builds an authenticated
 * session from stored keys and runs the matching branch. The branch goes through shared helpers
 * that use mDBApi, mUserNumber and the df_ record fields. Work that cannot be done now is recorded
 * through updateChronJobDB, and some branches start the service again to chain CheckForMyFiles,
 * CheckMyRegistrationID and CheckCloudForFiles.
 */
package com.mineren;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Sender;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * IntentService hands intents one at a time to a single worker thread, so the instance fields
 * below are reused from one intent to the next; only the Runnables posted to mMainThreadHandler
 * run on another thread.
 */
@SuppressLint({"NewApi", "SimpleDateFormat"})
@TargetApi(16)

public class IntentService_Network extends IntentService 
{
	// Rebuilt in onHandleIntent for every intent; each cloud helper below dereferences it, so none
	// may run before that assignment.
	private DropboxAPI<AndroidAuthSession> mDBApi;
	// With app-folder access, paths such as "/"+number are resolved inside the application's own
	// folder rather than the account root.
	private static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	private String cloudAction = "";
	private String fileName = "";
	// The fifteen pipe-separated fields of one message record, in file order from index 0 (to
	// name) to 14 (add-a-link). checkContacts and populateVariables fill them, and
	// makeNotification reads them, so a notification describes whichever record was parsed last.
	private String df_ToName, df_ToNumber, df_FromName, df_FromNumber, df_DateSent, df_FileRead,df_FileReadDate, df_DeletedByRecip, df_DeletedByRecipDate, df_DeletedBySender, df_DeletedBySenderDate, df_IsGroup, df_FileName,df_Thumbnail,df_AddALink;
	// Colon-separated phone numbers of the recipients; onHandleIntent strips this device's own
	// number from it.
	private String contactsList = "";
	// One contact row describing this user, in the same pipe layout as Contacts.txt, where index 1
	// is the number; UpdateOthersContacts merges it into other users' lists.
	private String myInformationForOthers = "";
	private String updateAction = "";
	// Timestamp taken once per intent and reused for every date_added, date_accepted and
	// last_activity written while that intent runs.
	private String mDateTime;
	private String mRegistrationID = "";
	// A non-empty value makes Uploadvidmail skip the uploads and only send the push messages.
	private String fromChronJobDB = "";
	private String groupFiles = "";
	private String dataFileInfo = "";
	// Holds the last JPEG written by makeThumbnail; it is overwritten on each call.
	public File thumbnail;
	
	// Shared handle that several helpers open and close again within one call; it is not left open
	// between helper calls.
	SQLiteDatabase GeneralDB;
	SQLiteDatabase NumDB;
	
	// Each table helper gets this service as its Context during field initialisation.
	DB_ChronJobHandler ChronJobHandler = new DB_ChronJobHandler(this);
	DB_ContactsHandler ContactsHandler = new DB_ContactsHandler(this);
	DB_ContactTableHandler ContactTableHandler = new DB_ContactTableHandler(this);
	DB_GroupFilesHandler GroupFilesHandler = new DB_GroupFilesHandler(this);
	DB_GroupMembersHandler GroupMembersHandler = new DB_GroupMembersHandler(this);
	DB_ThreadsHandler ThreadsHandler = new DB_ThreadsHandler(this);
	DB_AccountHandler AccountHandler = new DB_AccountHandler(this);
	
	// Refreshed from the account table at the start of every intent; cloud paths for downloads,
	// deletes and listings are built from it.
	public static String mUserNumber;
	// "0" lets isOnline accept mobile or wifi connections; any other value accepts wifi only.
	public static String wifiOption;

	// Created in the constructor, which the system runs on the main thread, so Runnables posted
	// here (Toast, vibration, sound) run there and not on the worker thread.
	Handler mMainThreadHandler = null;
 
	public IntentService_Network()  
	{
	    // The name given to super is used for the worker thread that runs onHandleIntent.
	    super("NetworkIntentService");
	    mMainThreadHandler = new Handler();
	}
 
	@SuppressLint("NewApi")
	@TargetApi(16)
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// The account values are read first because isOnline, the contactsList cleanup and every
		// cloud path depend on them.
		mUserNumber = AccountHandler.getMyNumber();
		
		wifiOption = Integer.toString(AccountHandler.getWifiSetting());
		
		// The pattern gives millisecond precision and a numeric zone offset, and its output is
		// stored as text in the tables.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		mDateTime = dateFormat.format(new Date());
	    
		// Extras are copied only when present, so any field whose extra is missing keeps the value
		// it had from an earlier intent handled by this instance.
		if (intent.hasExtra("cloudAction"))
		{
			cloudAction = intent.getStringExtra("cloudAction");
		}	
		if (intent.hasExtra("fileName"))
		{
			fileName = intent.getStringExtra("fileName");
		}	
		if (intent.hasExtra("registrationID"))
		{
			mRegistrationID = intent.getStringExtra("registrationID");
		}
		if (intent.hasExtra("contactsList"))
		{
			contactsList = intent.getStringExtra("contactsList");
			// Removes the own number whether it is in the middle, at the end or at the start: with
			// own number 222, "111:222:333" becomes "111:333" through the first call, and
			// "222:333" becomes "333" through the second.
			contactsList = contactsList.replaceFirst(":"+mUserNumber, "");
			contactsList = contactsList.replaceFirst(mUserNumber+":", "");
		}
		if (intent.hasExtra("myInformationForOthers"))
		{
			myInformationForOthers = intent.getStringExtra("myInformationForOthers");
		}
		if (intent.hasExtra("updateAction"))
		{
			updateAction = intent.getStringExtra("updateAction");
		}
		if (intent.hasExtra("fromChronJobDB"))
		{
			fromChronJobDB = intent.getStringExtra("fromChronJobDB");
		}
		if (intent.hasExtra("groupFiles"))
		{
			groupFiles = intent.getStringExtra("groupFiles");
		}
		if (intent.hasExtra("dataFileInfo"))
		{
			dataFileInfo = intent.getStringExtra("dataFileInfo");
		}
		
		// isOnline reads wifiOption, so this check must follow the assignment above; when it
		// fails, the work is queued as a chron job instead.
		if(isOnline())
		{
			// The session is rebuilt from the stored app key pair and access token pair on every
			// intent; no interactive login happens here.
			AppKeyPair appKeys = new AppKeyPair(AccountHandler.getApiKey(),AccountHandler.getApiSecret());
			AccessTokenPair tokens = new AccessTokenPair(AccountHandler.getTokenKey(),AccountHandler.getTokenSecret());
			AndroidAuthSession session = new AndroidAuthSession(appKeys,ACCESS_TYPE);
			session.setAccessTokenPair(tokens);
			
			// The token pair is read back from the session, and each half is written to the
			// account table only when it differs from the stored value.
			AccessTokenPair newTokens = session.getAccessTokenPair();

			if(!AccountHandler.getTokenKey().toString().equals(newTokens.key))
			{
				AccountHandler.updateTokenKey(newTokens.key);
			}
			if(!AccountHandler.getTokenSecret().toString().equals(newTokens.secret))
			{
				AccountHandler.updateTokenSecret(newTokens.secret);
			}
			
			mDBApi = new DropboxAPI<AndroidAuthSession>(session);
			
			// The session counts as linked once the token pair has been set; an unlinked session
			// sends the work to the chron job table.
			if (mDBApi.getSession().isLinked()) 
			{
				try
				{
					// Compares the cloud copy of this user's Contacts.txt with the local table,
					// then processes every message and group file waiting in this user's cloud
					// folder.
					if(cloudAction.toString().equals("CheckCloudForFiles"))
					{
						String existingContactsList = getExistingContactsNumbers();//get list of existing contact numbers
						String cloudContacts = getTextFile(mUserNumber,"Contacts.txt");//get contact list from cloud
						ArrayList<String> newContactList = new ArrayList<String>();
							
						// Each cloud line has the updateContactsFile layout: 0 name, 1 number, 3
						// accepted, 4 date accepted, 5 deleted, 6 date deleted, 7 is_group, 8
						// group names, 9 group numbers.
						String[] splitCloudContacts = cloudContacts.split("\\n");	
						for (int x=0;x<splitCloudContacts.length;x++)
						{
							String[] cloudEntry = splitCloudContacts[x].split("\\|");
							// Skips blank or one-character first fields; a trailing empty line
							// splits to a single "" and is dropped here.
							if(cloudEntry[0].length()>1) 
							{
								// Uses a substring test on the pipe-joined list, so a cloud number
								// is treated as known when it appears anywhere inside that string.
								if(!existingContactsList.toString().contains(cloudEntry[1])) //check for existing numbers
								{
									// Numbers beginning with "v" are group identifiers and are
									// checked with the group variants of the contact queries.
									if(cloudEntry[1].toString().startsWith("v"))
									{
										if(ContactsHandler.doesContactExistGroup(cloudEntry[1]))
										{
											if(!cloudEntry[1].toString().equals(mUserNumber))
											{
												if(!ContactsHandler.contactWasSelfDeletedGroup(cloudEntry[1])) 
												{
													// The raw cloud line is kept whole so
													// Activity_NewContact receives every field.
													newContactList.add(splitCloudContacts[x]); //add contact information to list
												}
											}
										}
										else
										{
											newContactList.add(splitCloudContacts[x]); //add contact information to list
										}
									}
									else
									{
										if(!cloudEntry[1].toString().equals(mUserNumber))
										{
											if(ContactsHandler.doesContactExist(cloudEntry[1])) 
											{
												if(!ContactsHandler.contactWasSelfDeleted(cloudEntry[1])) 
												{
													newContactList.add(splitCloudContacts[x]); //add contact information to list
												}
											}
											else
											{
												newContactList.add(splitCloudContacts[x]); //add contact information to list
											}
										}
									}
								}
								else
								{
									// For a number already known locally, the cloud row's status
									// fields overwrite the local contact row; for a group entry,
									// only the member's accepted or deleted flag is set.
									if(Integer.parseInt(cloudEntry[7]) == 0)//individual item //7= is group
									{
										if(!cloudEntry[1].toString().equals("null"))
										{
											SQLiteDatabase inDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
											ContentValues args = new ContentValues();
							                args.put("accepted", Integer.parseInt(cloudEntry[3]));
							                args.put("date_accepted", cloudEntry[4]);
							                args.put("deleted", Integer.parseInt(cloudEntry[5]));
							                args.put("date_deleted", cloudEntry[6]);
							                args.put("is_group", Integer.parseInt(cloudEntry[7]));//0
							                args.put("group_names", cloudEntry[8]);
							                args.put("group_numbers", cloudEntry[9]);
							                String where = "phone_number=?";
							       			String[] whereArgs = new String[1];
							      			whereArgs[0] = cloudEntry[1].trim();
							      			// Rows are matched by the trimmed number, and the
							      			// literal text "null" is skipped above so that it
							      			// never selects a row.
							      			inDB.update("contacts", args, where, whereArgs);
							      			inDB.close();
										}
									}
									else //group
									{
										// Accepted takes priority: a row with both flags set only
										// marks the member accepted.
										if(Integer.parseInt(cloudEntry[3])==1) //accepted
										{
											GroupMembersHandler.setMemberAccepted(cloudEntry[1], mUserNumber);
										}
										else if(Integer.parseInt(cloudEntry[5])==1) //deleted
										{
											GroupMembersHandler.setMemberDeleted(cloudEntry[1], mUserNumber);
										}
									}
								}
							}
						}
						
						// When unknown contacts appeared, the user is sent to the new-contact
						// screen, and the file processing below does not run on this pass.
						if(newContactList.size()>0) 
						{
							goToNewContact(this.getBaseContext(),intent,newContactList);//go directly to the process of adding a new contact
							stopSelf();
						}
						else
						{
							// Refreshes the local Contacts.txt from the table and queues its
							// upload before the cloud folder is scanned.
							updateContactsFile();//the local Contacts.txt takes the statuses now in the table
							goToOtherPage();
							
							// The list has .txt names first and then .mp4 names, joined by "|".
							String fileString = getListOfFiles();
							String groupFileList = "";
							boolean isNewMineRen = false;
							String[] fileList = fileString.split("\\|");
							
							// A folder that holds only the three bookkeeping files yields three
							// entries, so fewer than four means there is nothing to fetch.
							if(fileList.length>3)
							{
								for (int z = 0; z < fileList.length; z++) 
								{
									String nameOfFile = fileList[z]; 
									if(!nameOfFile.toString().contains("Contacts.txt"))
									{
										if(!nameOfFile.toString().contains("ContactsFileStatus.txt"))
										{
											if(!nameOfFile.toString().contains("registrationID.txt"))
											{
												String thisCloudFile = nameOfFile;
												// Names starting with "i", "u" or "g" are group
												// files and are collected for checkForGroupFiles;
												// other names start with the sender's number
												// followed by "_".
												if(!thisCloudFile.toString().startsWith("i") && !thisCloudFile.toString().startsWith("u") && !thisCloudFile.toString().startsWith("g"))
												{
													String[] incomingNumber = thisCloudFile.split("_");
													
													// A file named after this user's own number carries
													// a status change for a message this user sent, so
													// it is applied to the table and not shown as a new
													// message.
													if(!incomingNumber[0].toString().equals(mUserNumber))
													{
														if(ContactsHandler.doesContactExist(incomingNumber[0]))
														{
															if(!ContactsHandler.contactWasSelfDeleted(incomingNumber[0]))
															{
																String thumPath = getMineRen(thisCloudFile);
																// Because getListOfFiles puts .txt names before .mp4
																// names, checkContacts has filled the df_ fields
																// from a data record before a video triggers
																// makeNotification.
																if(thisCloudFile.toString().endsWith("txt"))
																{
																	checkContacts(thisCloudFile);
																}
																if(thisCloudFile.toString().endsWith(".mp4"))
																{
																	ContactsHandler.updateReceivedFromIndividual(incomingNumber[0]);
																	makeThumbnail(thisCloudFile,thumPath);
																	isNewMineRen = true;
																}
																// The cloud copy is removed once the local
																// processing is done; files from contacts who
																// removed themselves are deleted without being
																// downloaded.
																deleteCloudFile(thisCloudFile);
															}
															else
															{
																deleteCloudFile(thisCloudFile);
															}
														}
													}
													else
													{
														getMineRen(thisCloudFile);
														deleteCloudFile(thisCloudFile);
														String newDataInfo = getLocalFile(thisCloudFile);
														updateDatabase(newDataInfo);
														deleteLocalFile(thisCloudFile);
													}
													
													// Once set, isNewMineRen stays true for the rest of
													// the loop, so every later file also checks for a
													// local video of the same base name.
													if(isNewMineRen)
													{
														// Replacing .txt with .mp4 leaves an .mp4 name
														// unchanged, so the check works for either kind of
														// file.
														if(new File(Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+thisCloudFile.replace(".txt",".mp4")).exists())
														{
															makeNotification(false);
														}
													}
												}
												else
												{
													groupFileList = groupFileList + nameOfFile+"|";
												}
											}
										}
									}	
								}
								// Only a list longer than ten characters is passed on; an empty
								// list has length zero.
								if(groupFileList.length()>10)
								{
									checkForGroupFiles(groupFileList);
								}
							}
						}
					}
					else if(cloudAction.toString().equals("UpdateMyContacts"))
					{
						// ContactsFileStatus.txt works as a lock on the user's Contacts.txt: "0"
						// means free and "1" means in use. The lock is taken, the file is uploaded
						// and the lock is released; when the lock is held, a chron job is recorded
						// instead.
						if(doesFileExist(mUserNumber,"ContactsFileStatus.txt"))
						{
							// trim removes the newline that getTextFile appends after each line,
							// so a free lock compares equal to "0".
							String contactsFileStatus = getTextFile(mUserNumber,"ContactsFileStatus.txt").toString().replace("\\n", "").trim();
							
							if(contactsFileStatus.equals("0"))
							{
								uploadTextFile(mUserNumber,"ContactsFileStatus.txt","1");
						
								String contactInfo = getLocalFile("Contacts.txt");
								uploadTextFile(mUserNumber,"Contacts.txt",contactInfo);
								
								uploadTextFile(mUserNumber,"ContactsFileStatus.txt","0");
							}
							else
							{
								updateChronJobDB("MyContactFileInUse",mUserNumber,"Contacts.txt");
							}
						}
					}
					else if(cloudAction.toString().equals("UpdateOthersContacts"))
					{
						// For each recipient, merges this user's row into that recipient's cloud
						// Contacts.txt under the same "0"/"1" lock, or creates the recipient's
						// folder and list when none exist.
						String[] splitList = contactsList.split(":");
						
						for(int i=0;i<splitList.length;i++)
						{
							if(doesFileExist(splitList[i],"Contacts.txt"))
							{
								String contactsFileStatus = getTextFile(splitList[i],"ContactsFileStatus.txt").toString().replace("\\n", "").trim();
								
								if(contactsFileStatus.equals("0"))
								{
									uploadTextFile(splitList[i],"ContactsFileStatus.txt","1");
							
									String cloudContacts = getTextFile(splitList[i],"Contacts.txt");
									
									// Content longer than two characters counts as an existing
									// list; anything shorter is replaced by this user's row alone.
									if(cloudContacts.length()>2)
									{
										String newCloudContacts = "";
										boolean added = false;
										
										String[] splitCloudContacts = cloudContacts.split("\\n");
										String[] splitmyInformationForOthers = myInformationForOthers.split("\\|");
										for (int x=0;x<splitCloudContacts.length;x++)//add existing list to new addition
										{
											String[] cloudEntry = splitCloudContacts[x].split("\\|");
											// Rows for other numbers are copied unchanged.
											if(!cloudEntry[1].toString().equals(splitmyInformationForOthers[1]))
											{
												newCloudContacts = newCloudContacts + splitCloudContacts[x]+"\n";
											}
											else if(cloudEntry[1].toString().equals(splitmyInformationForOthers[1]) && cloudEntry[5].toString().trim().equals("0") && cloudEntry[13].toString().equals("0"))
											{
												newCloudContacts = newCloudContacts + cloudEntry[0]+"|"+cloudEntry[1]+"|"+cloudEntry[2]+"|"+splitmyInformationForOthers[3]+"|"+splitmyInformationForOthers[4]+"|"+splitmyInformationForOthers[5]+"|"+splitmyInformationForOthers[6]+"|"+cloudEntry[7]+"|"+cloudEntry[8]+"|"+cloudEntry[9]+"|"+cloudEntry[10]+"|"+cloudEntry[11]+"|"+cloudEntry[12]+"|"+"0"+"|"+"0"+"\n";
												added = true;
											}
											else if(cloudEntry[1].toString().contains(splitmyInformationForOthers[1]) && cloudEntry[13].toString().trim().equals("1"))
											{
												newCloudContacts = newCloudContacts + splitCloudContacts[x]+"\n";
												added = true;
											}
										}
										
										if(!added)
										{
											newCloudContacts = newCloudContacts + myInformationForOthers +"\n";	
										}
										
										uploadTextFile(splitList[i],"Contacts.txt",newCloudContacts);
									}
									else
									{
										uploadTextFile(splitList[i],"Contacts.txt",myInformationForOthers +"\n");
									}
									
									// Releases the lock taken above, after the list has been
									// written.
									uploadTextFile(splitList[i],"ContactsFileStatus.txt","0");
								}
								else
								{
									updateChronJobDB("OthersContactFileInUse",splitList[i],"Contacts.txt");
								}
							}
							else
							{
								// The recipient has no list yet, so a shared folder is created and
								// seeded with this user's row and a free lock.
								createPublicFolder(splitList[i]);
								uploadTextFile(splitList[i],"Contacts.txt",myInformationForOthers);
								uploadTextFile(splitList[i],"ContactsFileStatus.txt","0");
							}
						}
					}
					else if(cloudAction.toString().equals("UpdatevidMailStatus"))
					{
						// Uploads the same local status file into each recipient's folder and
						// sends each recipient a push message naming DownloadDataFile; the local
						// copy is deleted only after the loop.
						String[] splitList = contactsList.split(":");
						
						for(int i=0;i<splitList.length;i++)
						{
							String newDataInfo = getLocalFile(fileName);
							uploadTextFile(splitList[i],fileName,newDataInfo);
							checkRegIDAndSendToGCM(splitList[i],fileName,"DownloadDataFile",dataFileInfo);
						}
						deleteLocalFile(fileName);
					}				
					else if(cloudAction.toString().equals("Uploadvidmail"))
					{
						// Uploads the video and its data file into each recipient's folder and
						// sends a push message that names DownloadTwoFiles, so the recipient
						// fetches both.
						String[] splitList = contactsList.split(":");
						
						for(int i=0;i<splitList.length;i++)
						{
							if(fromChronJobDB.toString().equals(""))
							{
								uploadMineRen(splitList[i],fileName);
								uploadMineRen(splitList[i],fileName.replace(".mp4",".txt"));
							}
	
							deleteLocalFile(fileName.replace(".mp4",".txt"));
							
							checkRegIDAndSendToGCM(splitList[i],fileName,"DownloadTwoFiles",dataFileInfo);
						}
					}					
					else if(cloudAction.toString().equals("MakeRegistrationID"))
					{
						if(!doesFileExist(mUserNumber,"registrationID.txt"))
						{
							uploadTextFile(mUserNumber,"registrationID.txt",mRegistrationID);
						}
						else
						{
							uploadTextFile(mUserNumber,"registrationID.txt",mRegistrationID);
						}
					}					
					else if(cloudAction.toString().equals("CheckMyRegistrationID"))
					{
						// getTextFile returns "" when the file cannot be fetched, so the length
						// test below also catches a missing or empty file.
						String registrationID = getTextFile(mUserNumber,"registrationID.txt").trim();
						
						// These GCMRegistrar checks throw when the device or the manifest does not
						// support GCM, which ends the branch before any registration.
						GCMRegistrar.checkDevice(getApplicationContext());
				        GCMRegistrar.checkManifest(getApplicationContext());
						final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
						
						// Registration is requested when the stored cloud id differs from the
						// local id or is too short to be real; the follow-up CheckCloudForFiles
						// intent is queued in every case.
						if(!registrationID.toString().equals(regId.toString()) || registrationID.length()<2)
						{
							GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
						}
						
						Intent intentServiceFiles = new Intent(this, IntentService_Network.class);
						intentServiceFiles.putExtra("cloudAction", "CheckCloudForFiles");
						this.startService(intentServiceFiles); 
					}					
					else if(cloudAction.toString().equals("DownloadTwoFiles"))
					{
						// fileName is the .txt name from the push message; names starting with "g"
						// belong to groups and are left to DownloadGroupFiles.
						if(!fileName.toString().startsWith("g"))
						{
							String[] incomingNumber = fileName.split("_");
							if(ContactsHandler.doesContactExist(incomingNumber[0]))
							{
								if(!ContactsHandler.contactWasSelfDeleted(incomingNumber[0]))
								{
									// The video is fetched first so that the thumbnail can be made
									// from its local path before the data file is read.
									String thumPath = getMineRen(fileName.replace(".txt",".mp4"));
									makeThumbnail(fileName.replace(".txt",".mp4"),thumPath);
									getMineRen(fileName);
									
									String[]splitName = fileName.split("_");
									ContactsHandler.updateReceivedFromIndividual(splitName[0]);
									updateHomeScreenIcon(this);
									
									deleteCloudFile(fileName.replace(".txt",".mp4"));
									deleteCloudFile(fileName);
									
									// checkContacts reads and deletes the local data file, fills
									// the df_ fields, and creates the contact and thread when
									// needed, so it must run before makeNotification.
									checkContacts(fileName);
									
									if(new File(Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+fileName.replace(".txt",".mp4")).exists())
									{
										makeNotification(false);
									}
								}
							}
							else
							{
								deleteCloudFile(fileName.replace(".txt",".mp4"));
								deleteCloudFile(fileName);
							}
						}
					}				
					else if(cloudAction.toString().equals("DownloadDataFile"))
					{
						// Downloads a status record, applies it to the message table, and then
						// removes both the local and the cloud copy.
						getMineRen(fileName);
						String newDataInfo = getLocalFile(fileName);
						updateDatabase(newDataInfo);
						deleteLocalFile(fileName);
						deleteCloudFile(fileName);	
					}
					else if(cloudAction.toString().equals("UploadGroupMemberFiles"))
					{
						// The first number in the list receives the upload, and every later number
						// gets a copy made inside the cloud from that folder, so the file is sent
						// from the device only once.
						String[] splitList = contactsList.split(":");
						String[] splitNumList = contactsList.split(":");
						
						uploadMineRen(splitList[0],fileName);
						
						for(int i=1;i<splitList.length;i++)
						{
							copyFileToGroup(splitNumList[0], splitNumList[i], fileName);
						}
						
						deleteLocalFile(fileName);
					}
					else if(cloudAction.toString().equals("UploadGroupFiles"))
					{
						// Uploads the video, its data file and the group file once into the first
						// folder, copies all three to the other members inside the cloud, and
						// sends each member a push message.
						String[] splitNumList = contactsList.split(":");
						uploadMineRen(splitNumList[0],fileName);
						uploadMineRen(splitNumList[0],fileName.replace(".mp4",".txt"));
						uploadMineRen(splitNumList[0],groupFiles);
						
						checkRegIDAndSendToGCM(splitNumList[0],fileName,"DownloadGroupFiles",dataFileInfo);
						
						for(int x=1;x<splitNumList.length;x++)
						{
							copyFileToGroup(splitNumList[0], splitNumList[x], fileName);
							copyFileToGroup(splitNumList[0], splitNumList[x], fileName.replace(".mp4",".txt"));
							copyFileToGroup(splitNumList[0], splitNumList[x], groupFiles);
							checkRegIDAndSendToGCM(splitNumList[x],fileName,"DownloadGroupFiles",dataFileInfo);
						}
						
						deleteLocalFile(fileName.replace(".mp4",".txt"));
						deleteLocalFile(groupFiles);
					}
					else if(cloudAction.toString().equals("DownloadGroupFiles"))
					{
						// The string "null" makes checkForGroupFiles list the cloud folder itself
						// instead of using a list it is given.
						checkForGroupFiles("null");
					}
					else if(cloudAction.toString().equals("CheckForMyFiles"))
					{
						// Sets up this user's shared folder with an empty Contacts.txt and a free
						// lock, then chains to the registration check, which in turn chains to
						// CheckCloudForFiles.
						if(!doesFolderExist(mUserNumber))//check for existence of own folder
						{
							createPublicFolder(mUserNumber);
						}
						if(!doesFileExist(mUserNumber,"Contacts.txt"))
						{
							uploadTextFile(mUserNumber,"Contacts.txt","");
						}
						if(!doesFileExist(mUserNumber,"ContactsFileStatus.txt"))
						{
							uploadTextFile(mUserNumber,"ContactsFileStatus.txt","0");
						}
						
						Intent intentRegID = new Intent(this, IntentService_Network.class);
						intentRegID.putExtra("cloudAction", "CheckMyRegistrationID");
						this.startService(intentRegID); 
					}	
				}
				catch (MalformedURLException e)
				{
				}
				catch (IOException e)
				{
				}
			}
			else
			{
				// An unlinked session is recorded under the same reason as a missing connection.
				updateChronJobDB("NotOnline","",fileName);//add to chronjob database
			}
		}		
		else
		{
			updateChronJobDB("NotOnline","",fileName);//add to chronjob database
		}
		
		// Runs after every branch and clears the temporary files that getTextFile and
		// uploadTextFile leave in the cache directory.
		trimCache(this);
	}
	
	// Opens the thread list if any threads exist, otherwise the contact list if any contacts
	// exist, and otherwise the contact picker; NEW_TASK is needed because the start comes from a
	// Service context.
	private void goToOtherPage()
	{
		Intent gotoIntent = new Intent(this, Activity_GetContacts.class);
		if(ThreadsHandler.getThreadsCount()>0)
		{
			gotoIntent = new Intent(this, Activity_AllThreads.class);
		}
		else if(ContactsHandler.getContactsCount()>0)
		{
			gotoIntent = new Intent(this, Activity_ContactsList.class);
		}
		gotoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(gotoIntent);
		
	}
	
	// Chooses how to announce a new message. With the screen off it opens an alert and plays
	// vibration and sound. With the screen on it shows a Toast when a foreground process matches,
	// a status-bar notification when none does, and the alert when the process list is empty.
	// isAGroup adds the group name from df_ToName.
	private void makeNotification(boolean isAGroup)
	{
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		boolean showing = pm.isScreenOn();
		// df_FromName stays null until checkContacts or populateVariables has parsed a record in
		// this instance, and then nothing is shown.
		if(df_FromName!=null)
		{	
			if(!showing)
			{
				if(isAGroup)
				{
					popAlert(this,df_FromName+"\n in "+df_ToName+" - Group",df_FileName.replace(".mp4", "_thumbnail.jpg"));
				}
				else
				{
					popAlert(this,df_FromName,df_FileName.replace(".mp4", "_thumbnail.jpg"));
				}
				shakeNsound();
			}
			else
			{
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
				if (!appProcesses.isEmpty())
				{
				    boolean mineRenUp = false;
					for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
					{
				        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				        {
				            
				            // The first foreground process whose name contains this text gets one
				            // Toast, posted to the main thread because Toast needs a Looper; the
				            // break stops further matches.
				            if (appProcess.processName.toString().contains( "mineren" ))
				            {
				            	mineRenUp = true; 
				            	mMainThreadHandler.post(new Runnable()
				    		    {
				    				@Override
				    				public void run()
				    				{
				    					String message;
				    					if(isAGroup)
				    					{
				    						message = "You have a new mineRen from "+df_FromName+"\n in "+df_ToName+" - Group.";
				    					}
					    				else 
				    					{
					    					message = "You have a new mineRen from "+df_FromName+".";
				    					}
				    					
				    					Toast toast = Toast.makeText(getApplicationContext(),message , Toast.LENGTH_LONG);
				    				    toast.setGravity(Gravity.TOP,0, 150);
				    				    toast.show();
				    				}
				    		    });
				    			break;
				            }
				        }
				    }
					if(!mineRenUp)
					{
						// df_Thumbnail is appended directly after the folder name with no
						// separator, so the path resolves only when the stored value begins with
						// one.
						Bitmap new_image = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+File.separator+"mineRen"+df_Thumbnail);
						
						Intent intentNotify = new Intent(this, Activity_Main.class);
						PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentNotify, 0);
						
						String message;
						if(isAGroup)
						{
							message = "New mineRen from "+df_FromName+" in "+df_ToName+" - Group.";
						}
	    				else 
						{
	    					message = "New mineRen from "+df_FromName+".";
						}
						
						// NotificationCompat builds the notification on older platform levels too;
						// the vibrate pattern waits 200 ms and then vibrates for 200 ms.
						Notification noti = new NotificationCompat.Builder(this)
						        .setContentTitle("  "+message)
						        .setSmallIcon(R.drawable.ic_notification)
						        .setLargeIcon(new_image)
						        .setContentIntent(pIntent)
						        .setVibrate(new long[]{200,200})
						        .getNotification();
						
						NotificationManager notificationManager = 
						  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						
						// Auto-cancel removes the notification when the user taps it, and the tap
						// opens Activity_Main through pIntent.
						noti.flags |= Notification.FLAG_AUTO_CANCEL; 
						
						// A fixed id of 0 makes each new notification replace the previous one
						// instead of stacking.
						int notificationNumber = 0;
						notificationManager.notify(notificationNumber , noti);
					}
				}
				else
				{
					if(isAGroup)
					{
						popAlert(this,df_FromName+"\n in "+df_ToName+" - Group",df_FileName.replace(".mp4", "_thumbnail.jpg"));
					}
					else
					{
						popAlert(this,df_FromName,df_FileName.replace(".mp4", "_thumbnail.jpg"));
					}
	    			shakeNsound();	
				}
			}
		}
	}
	
	// Writes a 150×150 JPEG at quality 85 next to the video; the aspect ratio is not kept. For
	// thumbName "111_a.mp4" at ".../mineRen/111_a.mp4", the file is
	// ".../mineRen/111_a_thumbnail.jpg", the same name popAlert is given.
	private void makeThumbnail(String thumbName,String thumbPath)
	{
		  Bitmap thumb = ThumbnailUtils.createVideoThumbnail(thumbPath , MediaStore.Video.Thumbnails.MINI_KIND);
		  // createVideoThumbnail returns null when the video cannot be decoded, for example after
		  // a failed download, and then no file is written.
		  if (thumb == null)
		  {
			  return;
		  }
		  thumb = Bitmap.createScaledBitmap(thumb, 150, 150, true);
		  thumbnail = new File(thumbPath.replace(thumbName, ""),thumbName.replace(".mp4","")+"_thumbnail.jpg");
		  
		  
		  try
		  {
		      thumbnail.createNewFile();
		      FileOutputStream out = new FileOutputStream(thumbnail);
		      thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		      out.close();
		  	}
		  	catch (FileNotFoundException e)
		  	{
		  	}
		  	catch (IOException e)
		  	{
		  	}
	}
	
	// Downloads the group files waiting in the cloud and applies them to the local tables. Then it
	// announces new group videos. Member and file inserts are applied before updates.
	private void checkForGroupFiles(String groupFiles) throws IOException
	{
		boolean isNewMessage = false;
		String newList = "";
		String dataFileList = "";
		
		// For "null", every cloud name starting with "i", "u" or "g" is fetched and deleted from
		// the cloud; otherwise the pipe-separated list from CheckCloudForFiles is used in the same
		// way.
		if(groupFiles.toString().equals("null"))
		{
			String fileString = getListOfFiles();
			
			String[] fileList = fileString.split("\\|");
			for (int z = 0; z < fileList.length; z++) 
			{
				String nameOfFile = fileList[z]; 
				
				if(!nameOfFile.toString().contains("Contacts.txt"))
				{
					if(!nameOfFile.toString().contains("ContactsFileStatus.txt"))
					{
						if(!nameOfFile.toString().contains("registrationID.txt"))
						{
							String thisCloudFile = nameOfFile;
							
							if(thisCloudFile.toString().startsWith("i") || thisCloudFile.toString().startsWith("u") || thisCloudFile.toString().startsWith("g"))
							{
								dataFileList = dataFileList + nameOfFile+"|";
								String thumPath = getMineRen(thisCloudFile);
								
								if(thisCloudFile.toString().endsWith("mp4"))
								{
									makeThumbnail(thisCloudFile,thumPath);
									isNewMessage = true;
								}
								if(thisCloudFile.toString().startsWith("g") && thisCloudFile.toString().endsWith("txt"))
								{
									// The group message records ("g…txt") are collected so that
									// the notification loop at the end can parse them.
									newList = newList + thisCloudFile+"|";
								}
								deleteCloudFile(thisCloudFile);
							}
						}
					}
				}	
			}
		}
		else
		{
			if(groupFiles.length()>10)
			{
				String newDataFileList = "";
				String[] splitGroupFiles = groupFiles.split("\\|");
				
				for (int z=0;z<splitGroupFiles.length;z++)
				{
					String nameOfFile = splitGroupFiles[z];
					
					newDataFileList = newDataFileList + nameOfFile+"|";
					String thumPath = getMineRen(nameOfFile);
					
					if(nameOfFile.toString().endsWith("mp4"))
					{
						makeThumbnail(nameOfFile,thumPath);
						isNewMessage = true;
					}
					if(nameOfFile.toString().startsWith("g") && nameOfFile.toString().endsWith("txt"))
					{
						newList = newList + nameOfFile+"|";
					}
					deleteCloudFile(nameOfFile);
				}
				
				dataFileList = newDataFileList;
			}
		}
		
		// Builds the processing order: "i" files whose name contains "g" first, so member tables
		// exist before "i" files containing "f", then the "u" files.
		String orderedList = "";
		String[] orderList = dataFileList.split("\\|");
		
		for(int i=0;i<orderList.length;i++)
		{
			if(orderList[i].toString().startsWith("i") && orderList[i].toString().contains("g"))
			{
				orderedList = orderedList + orderList[i]+"|";
			}
		}
		for(int i=0;i<orderList.length;i++)
		{
			if(orderList[i].toString().startsWith("i") && orderList[i].toString().contains("f"))
			{
				orderedList = orderedList + orderList[i]+"|";
			}
		}
	    for(int u=0;u<orderList.length;u++)
		{
			if(orderList[u].toString().startsWith("u"))
			{
				orderedList = orderedList + orderList[u]+"|";
			}
			// A group message record has the same fifteen-field layout as a direct message; field
			// 1 names the group, and the row goes into table "mineren"+that value, which is
			// created when missing.
			if(orderList[u].toString().startsWith("g") && orderList[u].toString().endsWith(".txt"))
			{
				String newGroupFileInfo = getLocalFile(orderList[u]);
				String[] splitGroupFile = newGroupFileInfo.split("\\|");
				
				if(!doesTableExist("mineren"+splitGroupFile[1]))
				{
					ContactTableHandler.createContactsTable(splitGroupFile[1]);
				}
				
				SQLiteDatabase newEntryDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
			    
				ContentValues insertValues = new ContentValues();
				insertValues.put("to_name",splitGroupFile[0] );
				insertValues.put("to_number", splitGroupFile[1]);
				insertValues.put("from_name", splitGroupFile[2]);
				insertValues.put("from_number",splitGroupFile[3]);
				insertValues.put("date_sent",splitGroupFile[4]);
				insertValues.put("file_read",0);
				insertValues.put("file_read_date","0");
				insertValues.put("deleted_by_recip", 0);
				insertValues.put("deleted_by_recip_date","0");
				insertValues.put("deleted_by_sender", 0);
				insertValues.put("deleted_by_sender_date","0");
				insertValues.put("is_group", splitGroupFile[11]); 
				insertValues.put("file_name",splitGroupFile[12]);
				insertValues.put("thumbnail", splitGroupFile[13]);
				insertValues.put("add_a_link", splitGroupFile[14]);
				insertValues.put("deleted_local", 0);
				insertValues.put("deleted_local_date","0");
				newEntryDB.insert("mineren"+splitGroupFile[1], null, insertValues);
				newEntryDB.close();
				
				ContactsHandler.updateReceivedFromGroup(splitGroupFile[1]);
				
				// Each group message adds one to the unviewed count, and the home-screen widget is
				// then asked to refresh.
				AccountHandler.addUnviewed();
				
				updateHomeScreenIcon(this);
			}
		}				
		if(orderedList.length()>2)
		{
			String[] dataFileName = orderedList.split("\\|");
			
			for(int q=0;q<dataFileName.length;q++)
			{
				// The loop reads the file into fileInfo before deleting it, so the local copy is
				// gone before its lines are applied.
				if(dataFileName[q].length()>1)
				{
					String fileInfo = getLocalFile(dataFileName[q]);
					// Splits the name at "_": "insert_v555f1.txt" gives the action "insert" and
					// the table "v555f1". A "g" in the table name selects a member table and an
					// "f" selects a files table.
					String groupFile = dataFileName[q].replace(".txt", "");
					String[] tempSplit = groupFile.split("_");
					String groupAction = tempSplit[0];
					String groupFileName = tempSplit[1];
					
					deleteLocalFile(dataFileName[q]);
					
					if (groupAction.toString().equals("insert") && groupFileName.toString().contains("g"))
					{
						// A member table is filled only when it is first created. Lines whose
						// first field starts with "i" insert a new member with zeroed flags, using
						// 1 group name, 2 member name and 3 number. Other lines update the
						// existing member matched by field 1.
						if (!doesTableExist(groupFileName)) 
						{
							GroupMembersHandler.createGroupMembersTable(groupFileName);
							
							String[] memberLines = fileInfo.split("\\n");
							
							GeneralDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
							
							for (int z = 0; z < memberLines.length; z++) 
							{
								String[] memberInfo = memberLines[z].split("\\|");
								if(!memberInfo[0].toString().startsWith("i") && !memberInfo[0].toString().equals("i") )
								{
									ContentValues updateValues = new ContentValues();
									updateValues.put("accepted", Integer.parseInt(memberInfo[4]));
									updateValues.put("accepted_date", memberInfo[5]);
									updateValues.put("deleted", Integer.parseInt(memberInfo[6]));
									updateValues.put("deleted_date", memberInfo[7]);
									updateValues.put("sent_to",Integer.parseInt(memberInfo[8]));
									updateValues.put("received_from",Integer.parseInt(memberInfo[9]));
									updateValues.put("last_activity",mDateTime);
									
									String where = "member_number=?";
				      				String[] whereArgs = new String[1];
				      				whereArgs[0] = memberInfo[1];
				      				GeneralDB.update(groupFileName, updateValues, where, whereArgs);
								}
								else
								{
									ContentValues memberValues = new ContentValues();
									memberValues.put("group_name",memberInfo[1]);
									memberValues.put("member_name",memberInfo[2]);
									memberValues.put("member_number", memberInfo[3]);
									memberValues.put("accepted", 0);
									memberValues.put("accepted_date", "0");
									memberValues.put("deleted", 0);
									memberValues.put("deleted_date", "0");
									memberValues.put("sent_to",0);
									memberValues.put("received_from",0);
									memberValues.put("last_activity",mDateTime);
									GeneralDB.insert(groupFileName, null, memberValues);
								}	
							}
							GeneralDB.close();
						}
						
						// Field 1 of the file's second line names the group thread, so the file
						// must have at least two lines; a thread is added only when none exists
						// yet.
						String[] memberInfo = fileInfo.split("\\n")[1].split("\\|");
						
						boolean entryExists = ThreadsHandler.checkThreadsTableGroup(groupFileName);	
						if(!entryExists)
						{
							ThreadsHandler.addThreads(new DB_Threads(memberInfo[1], groupFileName, mDateTime.toString(), 0,"0",0,0,0));
						}
					}
					if (groupAction.toString().equals("insert") && groupFileName.toString().contains("f"))
					{
						// Files-table lines are applied even when the table already exists.
						// Inserting lines use 1 file name, 2 member name and 3 member number;
						// updating lines match member_number on field 3 and file_name on field 1.
						if (!doesTableExist(groupFileName)) 
						{
							GroupFilesHandler.createGroupFilesTable(groupFileName);
						}
						
						GeneralDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
						String[] memberLines = fileInfo.split("\\n");
								
						for (int z = 0; z < memberLines.length; z++) 
						{
							String[] memberInfo = memberLines[z].split("\\|");
							if(!memberInfo[0].toString().startsWith("i") && !memberInfo[0].toString().equals("i"))
							{
								ContentValues updateValues = new ContentValues();
								updateValues.put("file_read", Integer.parseInt(memberInfo[4]));
								updateValues.put("file_read_date", memberInfo[5]);
								updateValues.put("file_deleted", Integer.parseInt(memberInfo[6]));
								updateValues.put("file_deleted_date", memberInfo[7]);
								
								String where = "(member_number=?) AND (file_name=?)";
			      				String[] whereArgs = new String[2];
			     				whereArgs[0] = memberInfo[3];
			      				whereArgs[1] = memberInfo[1];
			      				GeneralDB.update(groupFileName, updateValues, where, whereArgs);
							}
							else
							{
								ContentValues fileValues = new ContentValues();   
								fileValues.put("file_name", memberInfo[1]);   
								fileValues.put("member_name", memberInfo[2]);
								fileValues.put("member_number", memberInfo[3]); 
								fileValues.put("file_read", 0);
								fileValues.put("file_read_date", "0");
								fileValues.put("file_deleted", 0);
								fileValues.put("file_deleted_date", "0");
								fileValues.put("deleted_local", "0");
								fileValues.put("deleted_local_date", "0");
								GeneralDB.insert(groupFileName, null, fileValues);
							}	
						}
						GeneralDB.close();
						
						// The sender is taken from the first line's file name: "g777_x.mp4" gives
						// "777". The owner comes from the table name: "v555f1" gives "555". When
						// they differ, member 777 is marked accepted in "v555g1".
						String[] firstThree = memberLines[0].split("\\|");
						
						String fromPerson = firstThree[1].split("_")[0];
						fromPerson = fromPerson.replace("g", "");
						String newStringValue = groupFileName.split("f")[0];
						newStringValue = newStringValue.replace("v", "");
						
						if(!fromPerson.toString().equals(newStringValue))
						{
							if(!GroupMembersHandler.hasMemberAccepted(groupFileName.replace("f", "g"),fromPerson))
							{
								GroupMembersHandler.setMemberAccepted(groupFileName.replace("f", "g"), fromPerson);
							}
						}
						
						// Replacing "f" with "g" turns the files-table name into the member-table
						// name that keys the group's thread.
						ThreadsHandler.updateReceivedFromGroup(groupFileName.replace("f", "g"));
						ThreadsHandler.addNewUnviewedGroup(groupFileName.replace("f", "g"));
						ThreadsHandler.unDeleteThreadGroup(groupFileName.replace("f", "g"));
					}					
					// Update files use their own layout without the leading marker: 2 member
					// number and 3 to 8 the flags. For the files table, field 0 is the file name
					// and field 2 the member number.
					if (groupAction.toString().equals("update") && groupFileName.toString().contains("g"))
					{
						String[] memberLines = fileInfo.split("\\n");
						GeneralDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
						
						for (int z = 0; z < memberLines.length; z++) 
						{
							String[] memberFileInfo = memberLines[z].split("\\|");
							
							ContentValues updateValues = new ContentValues();
							updateValues.put("accepted", Integer.parseInt(memberFileInfo[3]));
							updateValues.put("accepted_date", memberFileInfo[4]);
							updateValues.put("deleted", Integer.parseInt(memberFileInfo[5]));
							updateValues.put("deleted_date", memberFileInfo[6]);
							updateValues.put("sent_to",Integer.parseInt(memberFileInfo[7]));
							updateValues.put("received_from",Integer.parseInt(memberFileInfo[8]));
							updateValues.put("last_activity",mDateTime);
							
							String where = "member_number=?";
		      				String[] whereArgs = new String[1];
		      				whereArgs[0] = memberFileInfo[2];
		      				GeneralDB.update(groupFileName, updateValues, where, whereArgs);
						}
						GeneralDB.close();
					}					
					if (groupAction.toString().equals("update") && groupFileName.toString().contains("f"))
					{
						String[] memberLines = fileInfo.split("\\n");
						GeneralDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
						
						for (int z = 0; z < memberLines.length; z++) 
						{
							String[] memberFileInfo = memberLines[z].split("\\|");
							ContentValues updateValues = new ContentValues();
							updateValues.put("file_read", Integer.parseInt(memberFileInfo[3]));
							updateValues.put("file_read_date", memberFileInfo[4]);
							updateValues.put("file_deleted", Integer.parseInt(memberFileInfo[5]));
							updateValues.put("file_deleted_date", memberFileInfo[6]);
							
							String where = "(member_number=?) AND (file_name=?)";
		      				String[] whereArgs = new String[2];
		      				whereArgs[0] = memberFileInfo[2];
		      				whereArgs[1] = memberFileInfo[0];
		      				GeneralDB.update(groupFileName, updateValues, where, whereArgs);
						}
						GeneralDB.close();
					}					      
				}
			}
		}
		// Announces only when a video was fetched. The "g…txt" records were read above but not
		// deleted, so populateVariables can still parse each one before it is removed here.
		if(isNewMessage)
		{
			String[] splitList = newList.split("\\|");
			for (int c = 0; c < splitList.length; c++) 
			{
				populateVariables(splitList[c]); 
				deleteLocalFile(splitList[c]); 
				if(new File(Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+splitList[c].replace(".txt",".mp4")).exists())
				{
					makeNotification(true);
				}
			}
		}
	}
	
	// Fills the df_ fields from a fifteen-field record without any database work; it needs all
	// fifteen fields, or the indexing throws.
	private void populateVariables(String fileToCheck) //transfer contact information over
	{
		String entry = getLocalFile(fileToCheck);
		String[] splitEntry = entry.split("\\|");
		df_ToName = splitEntry[0];
		df_ToNumber = splitEntry[1];
		df_FromName = splitEntry[2];
		df_FromNumber = splitEntry[3];
		df_DateSent = splitEntry[4];
		df_FileRead = splitEntry[5];
		df_FileReadDate = splitEntry[6];
		df_DeletedByRecip = splitEntry[7];
		df_DeletedByRecipDate = splitEntry[8];
		df_DeletedBySender = splitEntry[9];
		df_DeletedBySenderDate = splitEntry[10];
		df_IsGroup = splitEntry[11];
		df_FileName = splitEntry[12];
		df_Thumbnail = splitEntry[13];
		df_AddALink = splitEntry[14];
	}

	// Copies the file from folder to folder inside the cloud storage, creating a shared target
	// folder first when the search finds none; copy errors are ignored.
	private void copyFileToGroup(String fromFolder,String toFolder, String copyTitle)
	{
		try
		{
			if(!doesFolderExist(toFolder))
			{
				createPublicFolder(toFolder);
			}
			
			mDBApi.copy("/"+fromFolder+"/"+copyTitle, "/"+toFolder+"/"+copyTitle);
		}
		catch(DropboxException exception)
		{
		}
	}

	// Overwrites a stored message row with a status record, matched on file_name (field 12). The
	// table is chosen by the other party: when from_number (field 3) is this user, the to_number
	// (field 1) table is used. With own number 222, "Ann|111|Me|222|…" updates "mineren111".
	private void updateDatabase(String newDataInfo)//update database with new info
	{
		SQLiteDatabase updateDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
		String[] newsplitFileStatus = newDataInfo.split("\\|");
		
		String tableName;
		
		if(newsplitFileStatus[3].toString().equals(mUserNumber))
		{
			tableName = "mineren"+newsplitFileStatus[1];
		}
		else
		{
			tableName = "mineren"+newsplitFileStatus[3];
		}
		
		ContentValues updateValues = new ContentValues();
		updateValues.put("to_name",newsplitFileStatus[0] );
		updateValues.put("to_number", newsplitFileStatus[1]);
		updateValues.put("from_name", newsplitFileStatus[2]);
		updateValues.put("from_number",newsplitFileStatus[3]);
		updateValues.put("date_sent",newsplitFileStatus[4]);
		updateValues.put("file_read",Integer.parseInt(newsplitFileStatus[5].toString()));
		updateValues.put("file_read_date",newsplitFileStatus[6]);
		updateValues.put("deleted_by_recip",Integer.parseInt(newsplitFileStatus[7].toString()));
		updateValues.put("deleted_by_recip_date",newsplitFileStatus[8]);
		updateValues.put("deleted_by_sender", Integer.parseInt(newsplitFileStatus[9].toString()));
		updateValues.put("deleted_by_sender_date",newsplitFileStatus[10]);
		updateValues.put("is_group", Integer.parseInt(newsplitFileStatus[11])); 
		updateValues.put("file_name",newsplitFileStatus[12]);
		updateValues.put("thumbnail", newsplitFileStatus[13]);
		updateValues.put("add_a_link", newsplitFileStatus[14]);
		String where = "file_name=?";
			      		
		String[] whereArgs = {newsplitFileStatus[12]};
			      		
		updateDB.update(tableName, updateValues, where, whereArgs);
		updateDB.close();
	}
	
	private String getLocalFile(String dataFileName)
	{
		// Local data files live in the external "mineRen" folder; a read failure returns "".
		String dataFilePath = Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+dataFileName;
		String entry = "";
		
		// The file as it is: a record's last field (add_a_link) gets no newline the file lacks.
		try
		{
			entry = FileUtils.readFileToString(new File(dataFilePath));
		}
		catch (IOException ex)
		{
		}
		
		return entry;
	}
	
	// CLEAR_TASK together with NEW_TASK starts the alert in a fresh task, with the sender's name
	// and the thumbnail file name as extras.
	private void popAlert(Context context,String name,String thumbnail)
	{
		Intent alertIntent = new Intent(this,Activity_AlertDialog.class);
		alertIntent.setClass(getApplicationContext(), Activity_AlertDialog.class);
		alertIntent.putExtra("Name", name);
		alertIntent.putExtra("Thumb",thumbnail);
		alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(alertIntent);
	}
	
	private void shakeNsound()
	{
		// Posted to the main thread. It vibrates for 250 ms and plays the default notification
		// sound.
		mMainThreadHandler.post(new Runnable()
	    {
			@Override
			public void run()
			{
				long milliseconds = 250;
				Vibrator vibrator = (Vibrator) getSystemService(android.content.Context.VIBRATOR_SERVICE);
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			    Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
				vibrator.vibrate(milliseconds);
				ringtone.play();
			}
	    });
	}
	
	private void deleteCloudFile(String deleteFileName)
	{
		try
		{
			// Deletes only from this user's own folder; a failure, such as a file that is already
			// gone, is ignored.
			mDBApi.delete("/"+mUserNumber+"/"+deleteFileName);
		}
		catch (DropboxException exception)
		{
		}
	}
	
	// Lists up to 1000 entries of this user's folder and returns their names with "|" after each,
	// .txt names first and then .mp4 names; other extensions are dropped. "b.mp4", "a.txt" and
	// "c.jpg" give "a.txt|b.mp4|", and a failed listing gives "".
	private String getListOfFiles()
	{
		String cloudFiles = "";
		try
		 {
			DropboxAPI.Entry existingEntry = mDBApi.metadata("/" + mUserNumber, 1000, null, true, null);
			for ( int x = 0; x < existingEntry.contents.size(); x++)
			{
				cloudFiles = cloudFiles + existingEntry.contents.get(x).fileName()+"|";
			}	
		}
		catch (DropboxException e)
		{
		}
		
		String[] splitOrderFiles = cloudFiles.split("\\|");
		
		String newList = "";
		for (int x = 0; x < splitOrderFiles.length; x++)
		{
			if(splitOrderFiles[x].toString().endsWith(".txt"))
			{
				newList = newList + splitOrderFiles[x]+"|";
			}
		}
		for (int x = 0; x < splitOrderFiles.length; x++)
		{
			if(splitOrderFiles[x].toString().endsWith(".mp4"))
			{
				newList = newList + splitOrderFiles[x]+"|";
			}
		}
		
		return newList;
	}
	
	// Downloads a file from this user's folder into the external "mineRen" folder and returns the
	// local path even when the download fails.
	private String getMineRen(String fileToDownload)
	{
		 FileOutputStream outputStream = null;
		 String mineRenDirPath = Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+fileToDownload;
		 
		 // Tries up to three times. The output stream creates the file, and a failed download
		 // deletes it again, so an existing file means the download call returned without error.
		 // Each failure records a chron job, and one more is recorded after the loop if the file
		 // is still missing.
		 for(int x=1;x<4;x++)
		 {
			 outputStream = null;
			 try 
			 {
			      File file = new File(mineRenDirPath);
			      outputStream = new FileOutputStream(file);
			      mDBApi.getFile("/"+mUserNumber+"/"+fileToDownload, null, outputStream, null);
			 } 
			 catch (Exception exception) 
			 {
				  updateChronJobDB("MyContactFileInUse",mUserNumber,fileToDownload);
				  new File(mineRenDirPath).delete();
			 } 
			 finally 
			 {
			      if (outputStream != null) 
			      {
				      try 
				      {
				           outputStream.close();
				      } 
				      catch (IOException e) 
				      {
				    	  updateChronJobDB("MyContactFileInUse",mUserNumber,fileToDownload);
				    	  break;
				      }
				 }
			 } 
			 
			 File file = new File(mineRenDirPath);
			 if (file.exists()) 
			 {
				 break;
			 }
		 }
		 
		 if(!new File(mineRenDirPath).exists())
		 {
			updateChronJobDB("MyContactFileInUse",mUserNumber,fileToDownload); 
		 }
		 return mineRenDirPath;
	}
	
	// Downloads a file into a new temporary file in the cache, then reads it line by line and adds
	// "\n" after each line, so non-empty text always ends with a newline. Any failure leaves the
	// text "".
	public String getTextFile(String folder,String getTextName)
	{
		 FileOutputStream outputStream = null;
	     File mCacheDir = getBaseContext().getCacheDir();
	     String tempFilePath = "";
		 try 
		 {
			 tempFilePath = File.createTempFile("newFile", ".txt", mCacheDir).getAbsolutePath();	         
		 } 
		 catch (IOException err)
		 {
		 }
		 
		 try 
		 {
		      File file = new File(tempFilePath);
		 	  outputStream = new FileOutputStream(file);
		      mDBApi.getFile("/"+folder+"/"+getTextName, null, outputStream, null);
		 } 
		 catch (Exception exception) 
		 {
		 } 
		 finally 
		 {
		      if (outputStream != null) 
		      {
			      try 
			      {
			           outputStream.close();
			      } 
			      catch (IOException e) 
			      {
			      }
			 }
		 } 
		 
		 String wholeFile = "";
		 try 
		 {
			 InputStream inputStream = new FileInputStream(tempFilePath);
		
			 if ( inputStream != null ) 
			 {
				 InputStreamReader inputReader = new InputStreamReader(inputStream);
				 BufferedReader bufferedReader = new BufferedReader(inputReader);
				 String line;
				 while (( line = bufferedReader.readLine()) != null)
				 {
					 wholeFile = wholeFile + line +"\n";
				 }
				 bufferedReader.close();
				 inputReader.close();
				 inputStream.close();
			 }
		}
		catch (FileNotFoundException ex)
		{
		}
		catch (IOException ex)
		{
		}
		return wholeFile;
	}
	
	// Counts a connection that is still being set up as online. Mobile or wifi qualify when
	// wifiOption is "0"; otherwise only wifi does.
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	    
	    
	    if(wifiOption.toString().equals("0"))
	    {
	    	NetworkInfo netInfoMob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        if(!((netInfoMob != null && netInfoMob.isConnectedOrConnecting()) || (netInfoWifi != null && netInfoWifi.isConnectedOrConnecting())))
	        {
	            return false;
	        }
	        else
	        {
	            return true;
	        }
	    }
	    else
	    {
	    	if(netInfoWifi == null || !netInfoWifi.isConnectedOrConnecting())
			{
				return false;
			}
			else
			{
				return true;
			}
	    }
	}
	
	// Returns the numbers of contacts that have not removed themselves, each followed by "|", for
	// example "111|333|"; it returns "" when there are none.
	private String getExistingContactsNumbers()
	{
		String existingNumbers = "";
		NumDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
		String getExistingContactsQuery = "SELECT rowid _id, phone_number FROM contacts WHERE self_deleted=0";
		Cursor getExistingContactsCursor = NumDB.rawQuery(getExistingContactsQuery,null);
		
		while (getExistingContactsCursor.moveToNext())
		{
			existingNumbers = existingNumbers + getExistingContactsCursor.getString(getExistingContactsCursor.getColumnIndex("phone_number")) + "|";
		}
		getExistingContactsCursor.close();
		NumDB.close();
		return existingNumbers;
	}
	
	public void goToNewContact(Context context, Intent intent, ArrayList<String> contactInfo)
	{
	    // Passes the raw cloud contact lines to the new-contact screen; NEW_TASK is needed to
	    // start an activity from a Service.
	    Intent trIntent = new Intent("android.intent.action.MAIN");
	    trIntent.setClass(this, Activity_NewContact.class);
	    trIntent.putStringArrayListExtra("contactInfo",contactInfo);
	    trIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    this.startActivity(trIntent);
	}
	
	protected void uploadMineRen(String folder, String nameOfFile) throws IOException 
	{
		 // Tries the upload up to three times. Success is judged by a cloud search for the name
		 // and not by the putFile result. Each failure records a chron job, and one more is
		 // recorded if the search still fails at the end.
		 for(int x=1;x<4;x++)
		 {
		 	 
			 String mineRenDirPath = Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+nameOfFile;
		
		 	 FileInputStream inputStream = null;
		 	 try
		 	 {
		  		File file = new File(mineRenDirPath);
		  		inputStream = new FileInputStream(file);
		  		mDBApi.putFile("/"+folder+"/"+nameOfFile, inputStream,file.length(), null, null);
	        }
		 	 catch (Exception exception) 
		 	 {
		 		updateChronJobDB("MyContactFileInUse",folder,nameOfFile);
		 	 } 
		 	 finally 
		 	 {
		 		 if (inputStream != null)
		 		 {
			      	try 
			      	{
			      		inputStream.close();
			      	} 
			      	catch (IOException e) 
			      	{
			      		updateChronJobDB("MyContactFileInUse",folder,nameOfFile);
			      		break;
			      	}
		 		 }
		 	 } 
		 	 
	        if(doesFileExist(folder,nameOfFile))
         	{
	        	break;
         	}
		 }
		 
		 if(!doesFileExist(folder,nameOfFile))
		 {
			updateChronJobDB("MyContactFileInUse",folder,nameOfFile); 
		 }
	}

	private void checkRegIDAndSendToGCM(String regFolder,String nameForGCM,String regAction,String dataFileInfoForGCM) throws IOException
	{
		// Reads the recipient's registration id from their folder. An id longer than two
		// characters after trimming gets a push message naming the .txt file; otherwise a
		// BadRegistrationID chron job is recorded.
		String registrationID = getTextFile(regFolder,"registrationID.txt").trim();
		if(registrationID.length()>2)
		{
			sendMessageToGCM(registrationID, regAction, nameForGCM.replace(".mp4",".txt"));
		}
		else
		{
			updateChronJobDB("BadRegistrationID",regFolder,nameForGCM);
		}
	}
	
    // The action name travels in the "numberOfFiles" field and the file name in "info". The
    // collapse key lets GCM keep only the newest undelivered message of this kind, and sendNoRetry
    // makes a single attempt whose failure is ignored.
    protected void sendMessageToGCM(String registrationID, String numberOfFiles, String dataFileName) throws IOException
    {
        Sender sender = new Sender("YOUR_GCM_SERVER_API_KEY");
	    Message message = new Message.Builder()
	            .collapseKey("Updates Available")
	            .addData("numberOfFiles", numberOfFiles)
	            .addData("info", dataFileName)
	            .build();
	    try
	    {
			sender.sendNoRetry(message, registrationID);
		}
		catch (IOException exception) 
		{
		}
    }
     
    private void updateChronJobDB(String reason,String sendToNumber,String nameOfFile)
    {
    	// Stores the reason together with the current action, file, registration id, recipients,
    	// own contact row and update action, so the job keeps the context of this intent.
    	ChronJobHandler.addChronJob(new DB_ChronJob(reason, cloudAction.toString(), nameOfFile,
    								mRegistrationID, sendToNumber, contactsList, myInformationForOthers, updateAction));
    }
    
    
    // Writes every contact row to the local Contacts.txt in the fifteen-field pipe layout that
    // CheckCloudForFiles parses, skipping numbers stored as "null". It then starts
    // UpdateMyContacts to upload the file under the lock.
    private void updateContactsFile()
	{
		// This local variable holds the file text and hides the contactsList field of the same
		// name.
		String contactsList = "";
		GeneralDB = this.openOrCreateDatabase("mineRen", Context.MODE_PRIVATE, null);
		String queryGet ="SELECT name, phone_number, date_added, accepted, date_accepted, deleted, date_deleted, is_group, group_names, group_numbers, sent_to, received_from, last_activity, self_deleted, self_deleted_date FROM contacts";
		Cursor updateContactsFileCursor = GeneralDB.rawQuery(queryGet, null);
		
		while (updateContactsFileCursor.moveToNext())
		{
			if(!updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("phone_number")).toString().equals("null"))
			{
				contactsList = contactsList +  
						 updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("name"))+"|"+
						 updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("phone_number"))+"|"+
						 updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("date_added"))+"|"+
						 updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("accepted"))+"|"+
						 updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("date_accepted"))+"|"+
						 updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("deleted"))+"|"+
						 updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("date_deleted"))+"|"+
						 updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("is_group"))+"|"+
						 updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("group_names"))+"|"+
						 updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("group_numbers"))+"|"+
						 updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("sent_to"))+"|"+
						 updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("received_from"))+"|"+
						 updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("last_activity"))+"|"+
						 updateContactsFileCursor.getInt(updateContactsFileCursor.getColumnIndex("self_deleted"))+"|"+
						 updateContactsFileCursor.getString(updateContactsFileCursor.getColumnIndex("self_deleted_date"))+"\n";
			}
		}
		updateContactsFileCursor.close();
		GeneralDB.close();
		
		try
		{
			FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+"Contacts.txt"), contactsList);
		}
		catch(IOException e)
		{
			
		}
		
		Intent intentServiceWifi2 = new Intent(this, IntentService_Network.class);
 		intentServiceWifi2.putExtra("cloudAction", "UpdateMyContacts");
 		this.startService(intentServiceWifi2); 
	}
    
    // Reads and deletes a local data file, keeping its text, and fills the df_ fields. It adds the
    // sender as an accepted contact with a message table when they are unknown, updates or creates
    // the thread, and then updates or inserts the message row.
    private void checkContacts(String fileToCheck)
    {
    	String entry = getLocalFile(fileToCheck);
		deleteLocalFile(fileToCheck);
		
		String[] splitEntry = entry.split("\\|");
		
		df_ToName = splitEntry[0];
		df_ToNumber = splitEntry[1];
		df_FromName = splitEntry[2];
		df_FromNumber = splitEntry[3];
		df_DateSent = splitEntry[4];
		df_FileRead = splitEntry[5];
		df_FileReadDate = splitEntry[6];
		df_DeletedByRecip = splitEntry[7];
		df_DeletedByRecipDate =splitEntry[8];
		df_DeletedBySender = splitEntry[9];
		df_DeletedBySenderDate = splitEntry[10];
		df_IsGroup = splitEntry[11]; 
		df_FileName = splitEntry[12];
		df_Thumbnail = splitEntry[13];
		df_AddALink = splitEntry[14];
		
		SQLiteDatabase contactsDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
		Cursor checkContactsCursor = contactsDB.rawQuery("SELECT 1 FROM contacts WHERE phone_number=?", new String[]{df_FromNumber});
		boolean contactExists =  checkContactsCursor.getCount() > 0;
		checkContactsCursor.close();
		
		// A new contact row is created only for a real number; afterwards updateContactsFile
		// exports the list and queues its upload.
		if(!contactExists && !df_FromNumber.toString().equals("null"))
		{
			ContentValues insertValues = new ContentValues();
			insertValues.put("name",df_FromName );
			insertValues.put("phone_number", df_FromNumber);
			insertValues.put("date_added", mDateTime);
			insertValues.put("accepted", 1);
			insertValues.put("date_accepted", mDateTime);
			insertValues.put("deleted", 0);
			insertValues.put("date_deleted", "0");
			insertValues.put("is_group", 0);
			insertValues.put("group_names", "0");
			insertValues.put("group_numbers", "0");
			insertValues.put("sent_to", 0);
			insertValues.put("received_from", 1);
			insertValues.put("last_activity",mDateTime);
			insertValues.put("self_deleted", 0);
			insertValues.put("self_deleted_date", "0"); 
			contactsDB.insert("contacts", null, insertValues);
			
			ContactTableHandler.createContactsTable(df_FromNumber);
			
			updateContactsFile();
		}
		contactsDB.close();
		
		boolean threadExists = ThreadsHandler.checkThreadsTable(df_FromNumber);
		
		// A new thread starts with one received message and one unviewed message; an existing
		// thread is marked received and unviewed and is restored if it was deleted.
		if(!threadExists)
		{
			ThreadsHandler.addThreads(new DB_Threads(df_FromName, df_FromNumber, mDateTime.toString(), 0,"0",1,0,1));
		}
		else
		{
			ThreadsHandler.updateReceivedFrom(df_FromNumber);
			ThreadsHandler.addNewUnviewed(df_FromNumber);
			ThreadsHandler.unDeleteThread(df_FromNumber);
		}
		
		// The sender's message table must already exist for this query, which the insert above
		// ensures for new senders. A known file name is updated from the record, and a new one is
		// inserted and counted as unviewed.
		boolean entryExists = doesEntryExist(df_FromNumber,df_FileName);
		
		if(entryExists)
		{
			updateDatabase(entry);
		}
		else if(!df_FromName.toString().equals("null"))
		{
			SQLiteDatabase newEntryDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
			ContentValues insertValues = new ContentValues();
			insertValues.put("to_name",df_ToName );
			insertValues.put("to_number", splitEntry[1]);
			insertValues.put("from_name", df_FromName);
			insertValues.put("from_number",df_FromNumber);
			insertValues.put("date_sent",df_DateSent);
			insertValues.put("file_read",Integer.parseInt(df_FileRead));
			insertValues.put("file_read_date",df_FileReadDate);
			insertValues.put("deleted_by_recip",Integer.parseInt(df_DeletedByRecip));
			insertValues.put("deleted_by_recip_date",df_DeletedByRecipDate);
			insertValues.put("deleted_by_sender", Integer.parseInt(df_DeletedBySender.toString()));
			insertValues.put("deleted_by_sender_date",df_DeletedBySenderDate);
			insertValues.put("is_group", Integer.parseInt(df_IsGroup)); 
			insertValues.put("file_name",df_FileName);
			insertValues.put("thumbnail", df_Thumbnail);
			insertValues.put("add_a_link", df_AddALink);
			insertValues.put("deleted_local", 0);
			insertValues.put("deleted_local_date","0");
			newEntryDB.insert("mineren"+df_FromNumber, null, insertValues);
			newEntryDB.close();
			
			AccountHandler.addUnviewed();
			updateHomeScreenIcon(this);
		}
    }
    
    // Only file_name is a bound parameter; the table name is built from the number, so the number
    // must form a valid table name.
    private boolean doesEntryExist(String fromNumber, String entryFileName)
    {
    	SQLiteDatabase mDB = SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, 2);
		Cursor doesEntryExistCursor = mDB.rawQuery("SELECT 1 FROM mineren"+fromNumber+" WHERE file_name=?", new String[]{entryFileName});
		doesEntryExistCursor.moveToFirst();
		boolean exists = (doesEntryExistCursor.getCount() > 0);
		doesEntryExistCursor.close();
		mDB.close();
	
		return exists;
    }
    
    // Collects every table name into a pipe list and searches for "|"+name+"|", so "mineren1" does
    // not match an existing "mineren12".
    private boolean doesTableExist(String table)
	{
    	String tableNames = "";
		GeneralDB = this.openOrCreateDatabase("mineRen", Context.MODE_PRIVATE, null);
		Cursor showtablesCursor = GeneralDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		while (showtablesCursor.moveToNext())
		{
			tableNames = tableNames + showtablesCursor.getString(0)+"|";
		}
		showtablesCursor.close();
		GeneralDB.close();
		
		boolean exists = false;
		if(("|"+tableNames).contains("|"+table+"|"))
		{
			exists = true;
		}
		return exists;
	}
    
    private void updateHomeScreenIcon(Context context)
    {
    	// A one-shot alarm at elapsed time 0 is already due, so it delivers the widget update
    	// broadcast right away.
    	Intent widgetUpdate = new Intent(context, AppWidgetProvider_Icon.class);
		widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent newPending = PendingIntent.getBroadcast(context, 0,widgetUpdate, PendingIntent.FLAG_ONE_SHOT);
		alarms.set(AlarmManager.ELAPSED_REALTIME,0, newPending);
				  
		Intent updateIntent = new Intent(context, AppWidgetProvider_Icon.class);
		context.startService (updateIntent);
    }
    
    // File.delete returns false for a missing file, and that result is ignored.
    private void deleteLocalFile(String deleteFileName)
    {
    	String deleteFilePath = Environment.getExternalStorageDirectory()+File.separator+"mineRen"+File.separator+deleteFileName;
		File deleteFile = new File(deleteFilePath);
	    deleteFile.delete();
    }
    
    // Writes the text to a temporary cache file, then overwrites the cloud file if the search
    // finds it or creates it if not. Upload errors are ignored, and closeQuietly also accepts a
    // null stream.
    private void uploadTextFile(String folder, String fileTitle, String contents)
    {
    	File file = null;
    	File mCacheDir = getBaseContext().getCacheDir();
		try 
		{
	         File newFile = File.createTempFile("newFile", ".txt", mCacheDir);
	         FileUtils.writeStringToFile(newFile , contents);  
			file = newFile;
		} 
		catch (IOException err) 
		{
		}
		 
		FileInputStream inputStream = null;
		if(doesFileExist(folder,fileTitle))
		{
			try 
			{
				inputStream = new FileInputStream(file);
				mDBApi.putFileOverwrite("/"+folder+"/"+fileTitle, inputStream,file.length(), null);
			} 
			catch (FileNotFoundException e) 
			{
				
			} catch (DropboxException e) {
			}
			
		 }
		 else
		 {
			 try 
			 {	
				inputStream = new FileInputStream(file);
				mDBApi.putFile("/"+folder+"/"+fileTitle, inputStream,file.length(), null, null);
			} 
			 catch (FileNotFoundException e) 
			 {
			} 
			 catch (DropboxException e) 
			 {
			}
		}
		IOUtils.closeQuietly(inputStream);
    }
	
	// Creates the folder and then shares it. If creation throws, for example because the folder
	// exists, share is not called.
	private void createPublicFolder(String folderName)
	{
		try
		 {
			mDBApi.createFolder("/" + folderName);
			mDBApi.share("/" + folderName);
		} 
		catch (DropboxException e)
		{
		}
	}
	
	// Any entry the search returns, at most one and not deleted, counts as existing; a search
	// error yields false.
	private boolean doesFolderExist(String folderName)
	{
		boolean yesNo = false;
		List<DropboxAPI.Entry> response;
		try {
			response = mDBApi.search("/", folderName, 1, false);
			if (response.size() == 0) 
			{ 
				yesNo = false; 
			}  
			else 
			{ 
				yesNo = true; 
			}
			
		} catch (DropboxException e) {
		}
		
		return yesNo;
	}
	
	// Searches within the given folder for the name, returning at most one entry; a search error
	// yields false, which uploadTextFile reads as a missing file.
	public boolean doesFileExist(String folderNumber, String fileNameToCheck)
	{
		boolean yesNo = false;
		List<DropboxAPI.Entry> response;
		try {
			response = mDBApi.search("/"+folderNumber, fileNameToCheck, 1, false);
			if (response.size() == 0) 
			{ 
				yesNo = false; 
			}  
			else 
			{ 
				yesNo = true; 
			}
			
		} catch (DropboxException e) {
		}
		
		return yesNo;
	}
	
	// Errors are swallowed, so a failed cleanup never affects the intent that has just been
	// handled.
	public static void trimCache(Context context)
	{
		try {
			File dir = context.getCacheDir();
			if(dir!= null && dir.isDirectory())
			{
				deleteDir(dir);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	// Deletes the direct children of the directory; a non-empty subdirectory stays because
	// File.delete cannot remove it. The result is true in both branches.
	public static boolean deleteDir(File dir)
	{
		if (dir != null && dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				File cacheFile = new File(dir,children[i]);
				cacheFile.delete();
			}
			return true;
		}
		else
			return true;
	}
	
	// After successful authentication it finishes the session and stores each token half only when
	// it differs; an IllegalStateException from finishing is ignored.
	protected void onResume()
	{
		if (mDBApi.getSession().authenticationSuccessful())
		{
			try
			{
				mDBApi.getSession().finishAuthentication();
				AccessTokenPair tokens = mDBApi.getSession().getAccessTokenPair();		
				
				if(!AccountHandler.getTokenKey().toString().equals(tokens.key))
				{
					AccountHandler.updateTokenKey(tokens.key);
				}
				if(!AccountHandler.getTokenSecret().toString().equals(tokens.secret))
				{
					AccountHandler.updateTokenSecret(tokens.secret);
				}
			}
			catch (IllegalStateException e)
			{
			}
		}
	}
	
	@Override
    public void onDestroy() 
	{
	       // Lets GCMRegistrar release what it holds for this context before the service is torn
	       // down.
	       GCMRegistrar.onDestroy(getApplicationContext());
	       super.onDestroy();
    }
}
