package com.mineren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

@SuppressLint("SimpleDateFormat")
public final class Activity_Main extends Activity {

    SQLiteDatabase    DBforDate;  // for updating the login date in the DB
    SQLiteDatabase    GeneralDB;  // for reading the globals from the DB
    private String    mDateTime;  // for date of "last login" field in DB

    // create instance of each of the tables's type
    // each instance is a handler which can activate the adding, creating, updating etc..
    // of the relevant table (labeled by instance name)
    DB_AccountHandler       AccountHandler      = new DB_AccountHandler(this);
    DB_ChronJobHandler      ChronJobHandler     = new DB_ChronJobHandler(this);
    DB_ContactsHandler      ContactsHandler     = new DB_ContactsHandler(this);
    DB_ThreadsHandler       ThreadsHandler      = new DB_ThreadsHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // set welcome screen's background image
        ImageView welcomeImage = (ImageView) findViewById(R.id.main_welcome_image);
        welcomeImage.setImageDrawable(getResources().getDrawable(R.drawable.welcome));

        // get current date and time
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
        // The pattern keeps milliseconds and a numeric zone offset, giving a time part such as
        // 13:05:09.042+0200. The same string is used for every date field written on this launch.
        mDateTime = dateFormat.format(new Date());

        // direct user to Splash screen
        Intent intentSplash = new Intent(this, Activity_Splash.class);
        // startActivity returns at once, so the splash screen opens in a new task while the rest
        // of onCreate carries on here.
        intentSplash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentSplash);

        // boolean value will be true if the DB already exists
        boolean checkDBFile = doesDatabaseExist(Activity_Main.this, "mineRen") && AccountHandler.getAllAccounts().size() > 0;

        // A first run is one with no database file, or one whose account row was never made. The else branch
        // builds the tables, the account row, the globals and the SD folder, and the if branch
        // only reads them back.
        if (checkDBFile == true) { // DB already exist

            // update login date in DB and close DB
            DBforDate = this.openOrCreateDatabase("mineRen", MODE_PRIVATE, null);
            Cursor checkDBFileCursor = DBforDate.rawQuery("UPDATE account SET " +
                    "last_login = '" + mDateTime + "'", null);
            // rawQuery only compiles the UPDATE, and it runs once the cursor is stepped. Without
            // moveToFirst the last_login value never reaches the table. The statement has no WHERE
            // clause, so every account row gets the same time.
            checkDBFileCursor.moveToFirst();
            checkDBFileCursor.close();
            DBforDate.close();

            // This runs after the login update, so the last_login global receives the time just
            // written.
            setGlobals(); // call method to set Globals

            // build the Intent for Service_Network and start this service
            Intent intentWifi = new Intent(this, Service_Network.class);
            startService(intentWifi);

            // new Intent that Goes to IntentService_CheckChronJob
            // by this IntentService, the app check if there're chron jobs that should be invoked
            Intent mServiceIntent = new Intent(this, IntentService_CheckChronJob.class);
            startService(mServiceIntent);

            // check the Registration ID of this device
            // build the Intent for IntentService_Network
            Intent intentServiceCheckReg = new Intent(this, IntentService_Network.class);
            // The cloudAction extra selects what IntentService_Network does. A returning user
            // checks the registration ID, while a first run asks for the user's files instead.
            intentServiceCheckReg.putExtra("cloudAction", "CheckMyRegistrationID");
            startService(intentServiceCheckReg);

        }

        else { // DB not exist, configure it

            // create all the tables of the application in the DB
            AccountHandler.createAccountTable();
            ContactsHandler.createContactsTable();
            ThreadsHandler.createThreadsTable();
            ChronJobHandler.createChronJobsTable();

            getProfileInfo(); // get user's name and number from profile
            addShortcut();    // create shortcut to the app on the home screen

            // build the Intent for Service_Network and start this service
            Intent intentWifi = new Intent(this, Service_Network.class);
            startService(intentWifi);

            // check for My files
            // build the Intent for IntentService_Network
            Intent intentServiceMyFiles = new Intent(this, IntentService_Network.class);
            intentServiceMyFiles.putExtra("cloudAction", "CheckForMyFiles");
            startService(intentServiceMyFiles);
        }
    }

    // set global variables (on a set getter-setter methods) by the DB
    private void setGlobals() {

        // open the DB, get the relevant fields and insert them into the Globals
        GeneralDB = this.openOrCreateDatabase("mineRen", MODE_PRIVATE, null);
        Cursor setGlobalsCursor = GeneralDB.rawQuery("SELECT " +
                "name, phone_number, volume, buttons_position, show_addalink, " +
                "wifi_setting, wifi_router_name, wifi_router_security, " +
                "wifi_router_password, use_bluetooth, last_login " +
                "FROM account", null);

        // Every account row is read in turn, so with several rows the last one sets the globals.
        // With no rows the globals keep their earlier values.
        while (setGlobalsCursor.moveToNext()) {
            ((Application_Globals)this.getApplication()).setUserName
                (setGlobalsCursor.getString
                    (setGlobalsCursor.getColumnIndex("name")));

            ((Application_Globals)this.getApplication()).setUserNumber
                (setGlobalsCursor.getString
                    (setGlobalsCursor.getColumnIndex("phone_number")));

            ((Application_Globals)this.getApplication()).setVolume
                (setGlobalsCursor.getString
                    (setGlobalsCursor.getColumnIndex("volume")));

            ((Application_Globals)this.getApplication()).setButtonsPosition
                (setGlobalsCursor.getString
                    (setGlobalsCursor.getColumnIndex("buttons_position")));

            ((Application_Globals)this.getApplication()).setShowAddALink
                (setGlobalsCursor.getString
                    (setGlobalsCursor.getColumnIndex("show_addalink")));

            ((Application_Globals)this.getApplication()).setWifiSetting
                (setGlobalsCursor.getString
                    (setGlobalsCursor.getColumnIndex("wifi_setting")));

            ((Application_Globals)this.getApplication()).setWifiRouterName
                (setGlobalsCursor.getString
                    (setGlobalsCursor.getColumnIndex("wifi_router_name")));

            ((Application_Globals)this.getApplication()).setWifiRouterSecurity
                (setGlobalsCursor.getString
                    (setGlobalsCursor.getColumnIndex("wifi_router_security")));

            ((Application_Globals)this.getApplication()).setWifiRouterPassword
                (setGlobalsCursor.getString
                    (setGlobalsCursor.getColumnIndex("wifi_router_password")));

            ((Application_Globals)this.getApplication()).setUseBluetooth
                (setGlobalsCursor.getString
                    (setGlobalsCursor.getColumnIndex("use_bluetooth")));

            ((Application_Globals)this.getApplication()).setLastLogin
                (setGlobalsCursor.getString
                    (setGlobalsCursor.getColumnIndex("last_login")));
        }

        // close the cursor and the DB
        setGlobalsCursor.close();
        GeneralDB.close();
    }

    // check if DB already exist
    private static boolean doesDatabaseExist(ContextWrapper context, String dbName) {

        // getDatabasePath only builds the path and does not create the file, so this check never
        // creates the database.
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    // get user's name and number from profile
    private void getProfileInfo() {

        // get user's number from phone
        TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String userPhoneNumber = tMgr.getLine1Number();
        String phoneName = "";

        // get user name
        Cursor getProfileInfoCursor = getProfile();
        // If the profile has no row, the name stays "" and an empty name is stored.
        if(getProfileInfoCursor.moveToFirst()) {
            phoneName = getProfileInfoCursor.getString(getProfileInfoCursor.getColumnIndex("display_name"));
        }

        getProfileInfoCursor.close();

        // parse the user's number
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber userPhoneNumberProto = null;
        try {
            // The region for numbers written without a country code comes from the current
            // locale's country.
            userPhoneNumberProto = phoneUtil.parse(userPhoneNumber, this.getResources().getConfiguration().locale.getCountry());
        } catch (NumberParseException e) {}

        // format it to e164 standard
        String phoneNumberForProfile = phoneUtil.format(userPhoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);

        // clear the + sign of e164
        phoneNumberForProfile = phoneNumberForProfile.replace("+", "");

        // get volume from user phone settings
        AudioManager mAudioManager =(AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The music stream's maximum becomes the account's starting volume.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // insert user's details into DB, and set the matching globals
        AccountHandler.addAccount(new DB_Account(phoneName, phoneNumberForProfile, mDateTime, 0, 2, maxVolume,
                "right", 1, 0, "0", "WPA2", "0", 0, mDateTime, 0, "0", "0", "0", "0"));

        ((Application_Globals) this.getApplication()).setUserName(phoneName);
        ((Application_Globals) this.getApplication()).setUserNumber(phoneNumberForProfile);
        ((Application_Globals) this.getApplication()).setVolume(Integer.toString(maxVolume));
        ((Application_Globals) this.getApplication()).setButtonsPosition("right");
        ((Application_Globals) this.getApplication()).setShowAddALink("1");
        ((Application_Globals) this.getApplication()).setWifiSetting("0");
        ((Application_Globals) this.getApplication()).setWifiRouterName("0");
        ((Application_Globals) this.getApplication()).setWifiRouterSecurity("WPA2");
        ((Application_Globals) this.getApplication()).setWifiRouterPassword("0");
        ((Application_Globals) this.getApplication()).setUseBluetooth("0");
        ((Application_Globals) this.getApplication()).setLastLogin(mDateTime);

        // create mineren folder on SD, if not exist
        boolean doesDirExist = new File(Environment.getExternalStorageDirectory() + File.separator +
                "mineRen").exists();
        // The whole block is skipped once the folder exists, so files the user has changed there
        // are not recreated or overwritten.
        if (!doesDirExist) {

            File mineRenDir = new File(Environment.getExternalStorageDirectory(), "mineRen");
            String mineRenDirPath = Environment.getExternalStorageDirectory() + File.separator + "mineRen";

            if (!mineRenDir.exists()) {
                mineRenDir.mkdirs();
            }

            // create four new blank files
            // 1. ContactsFileStatus
            // 2. Contacts
            // 3. READ_ME: brief explanation of the app
            // 4. nomedia: keeps the SD folder out of the media gallery
            File newStatusFile = new File(mineRenDirPath,"ContactsFileStatus.txt");
            File newContactFile = new File(mineRenDirPath,"Contacts.txt");
            File newReadMeFile = new File(mineRenDirPath,"READ_ME.txt");
            File noMedia = new File(mineRenDirPath,".nomedia");

            // createNewFile leaves an existing file untouched, and each call returns whether it
            // made a new one.
            try {
                newStatusFile.createNewFile();
                newContactFile.createNewFile();
                newReadMeFile.createNewFile();
                noMedia.createNewFile();

            } catch (IOException e1) { }

            String readMeText = this.getResources().getString(R.string.Read_Me);

            // This overwrites READ_ME.txt with the resource text, using the platform default
            // charset.
            try {
                FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory() +
                        File.separator + "mineRen" + File.separator + "READ_ME.txt"), readMeText);
            } catch (IOException e) { }
        }

        // set the application keys
        AccountHandler.setApiKeys();
    }

    // retrieve user's name from profile query
    @SuppressLint({ "NewApi", "InlinedApi" }) private Cursor getProfile() {

        // DISPLAY_NAME_PRIMARY is the "display_name" column that getProfileInfo reads by literal
        // name. Changing this projection means changing that lookup too.
        String[] mProjection = new String[]
                {
                        ContactsContract.Profile._ID,
                        ContactsContract.Profile.DISPLAY_NAME_PRIMARY
                };

        return getContentResolver().query(ContactsContract.Profile.CONTENT_URI, mProjection, null, null, null);
    }

    // set shortcut to the app on the home screen
    private void addShortcut() {

        // create the new shortcut from the Activity_Main
        Intent shortcutIntent = new Intent(getApplicationContext(), Activity_Main.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // The shortcut label is fixed here and is not taken from the app name resource.
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "mineRen");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                .fromContext(getApplicationContext(), R.drawable.ic_launcher));
        // Only launchers that listen for this broadcast add the icon. The sender needs the
        // INSTALL_SHORTCUT permission, and since this runs only on the first run, no duplicate
        // icon is requested later.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // re-runs the startup flow when the activity is restarted
    @Override
    protected void onRestart() {
        onCreate(null);
        super.onRestart();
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
}
