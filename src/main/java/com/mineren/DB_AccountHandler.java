/*
 * Stores app account settings in one SQLite table through SQLiteOpenHelper, with one column for
 * each DB_Account field. The full-row methods (addAccount, getAccount, getAllAccounts,
 * updateAccountList, deleteAccount) pass DB_Account objects and work on rows matched by id. The
 * single-column getters and update methods instead read or write one column across the whole table
 * without any id filter. Those getters keep the last row the cursor yields, and those writes touch
 * every row, so the table works as a one-row settings store. Most methods open the database, run
 * one statement and close it again, so calls never share an open handle.
 */
package com.mineren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The helper compares the version stored in the database file with DATABASE_VERSION on first open,
 * then calls onCreate for a new file or onUpgrade when the stored version is lower.
 */
public class DB_AccountHandler extends SQLiteOpenHelper {
	
	// All Static variables
	    // Database Version
	    private static final int DATABASE_VERSION = 1;
	    // Database Name
	    private static final String DATABASE_NAME = "mineRen";
	    // Account table name
	    private static final String TABLE_NAME = "account";
	    // Account table column names
	    private static final String KEY_ID = "id";
	    /**
	     * Column order in both CREATE strings follows this list, and getAllAccounts reads SELECT *
	     * by position 0 to 19, so a new column has to go at the end of both schema strings and of
	     * the index mapping.
	     */
	    private static final String KEY_NAME = "name";
	    private static final String KEY_PH_NO = "phone_number";
	    private static final String KEY_DATE_CREATED = "date_created";
	    private static final String KEY_SORT_CONTACTS = "sort_contacts";
	    private static final String KEY_SORT_VIDMAILS = "sort_vidmails";
	    private static final String KEY_VOLUME = "volume";
	    private static final String KEY_BUTTONS_POSITION = "buttons_position";
	    private static final String KEY_SHOW_ADDALINK = "show_addalink";
	    private static final String KEY_WIFI_SETTING = "wifi_setting";
	    private static final String KEY_WIFI_ROUTER_NAME = "wifi_router_name";
	    private static final String KEY_WIFI_ROUTER_SECURITY = "wifi_router_security";
	    private static final String KEY_WIFI_ROUTER_PASSWORD = "wifi_router_password";
	    private static final String KEY_USE_BLUETOOTH = "use_bluetooth";
	    private static final String KEY_LAST_LOGIN = "last_login";
	    private static final String KEY_UNVIEWED = "unviewed";
	    private static final String KEY_API_KEY = "api_key";
	    private static final String KEY_API_SECRET = "api_secret";
	    private static final String KEY_TOKEN_KEY = "token_key";
	    private static final String KEY_TOKEN_SECRET = "token_secret";
	    
			/**
			 * A null cursor factory makes SQLite use its default cursor; the file name and version
			 * come from the constants above.
			 */
			public DB_AccountHandler(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
		    }

	    // Creating Tables
	    @Override
	    public void onCreate(SQLiteDatabase onCreateDB) {
	        // Declaration order here fixes the positions that SELECT * returns; this string must
	        // stay identical to the one in createAccountTable, or tables made by the two paths
	        // will differ.
	        String CREATE_ACCOUNTS_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY," +
	        		KEY_NAME + " TEXT," + KEY_PH_NO + " TEXT," + KEY_DATE_CREATED + " TEXT," + 
	        		KEY_SORT_CONTACTS + " INTEGER," + KEY_SORT_VIDMAILS + " INTEGER," + 
	        		KEY_VOLUME + " INTEGER," + KEY_BUTTONS_POSITION + " TEXT," +
	        		KEY_SHOW_ADDALINK + " INTEGER," + KEY_WIFI_SETTING + " INTEGER," + 
	        		KEY_WIFI_ROUTER_NAME + " TEXT," + KEY_WIFI_ROUTER_SECURITY + " TEXT," +
	        		KEY_WIFI_ROUTER_PASSWORD + " TEXT," + KEY_USE_BLUETOOTH + " INTEGER," +
	        		KEY_LAST_LOGIN + " TEXT," + KEY_UNVIEWED + " INTEGER," +
	        		KEY_API_KEY + " TEXT," + KEY_API_SECRET + " TEXT," +
	        		KEY_TOKEN_KEY + " TEXT," + KEY_TOKEN_SECRET + " TEXT" + ")";
	        // Applies the statement cache setting through reflection before the table is created;
	        // where the field does not exist this has no effect and creation still proceeds.
	        setDefaultSqlCacheSize(0);
	        onCreateDB.execSQL(CREATE_ACCOUNTS_TABLE);
	    }
	    /**
	     * onCreate runs only when the helper first makes the database file, but this method can be
	     * called at any time; IF NOT EXISTS makes a repeat call do nothing instead of raising a
	     * SQL error.
	     */
	    public void createAccountTable() {
	    	SQLiteDatabase createAccountTableDB = this.getWritableDatabase();
	        String CREATE_ACCOUNTS_TABLE = "CREATE TABLE IF NOT EXISTS " + 
	        		TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY," +
	        		KEY_NAME + " TEXT," + KEY_PH_NO + " TEXT," + KEY_DATE_CREATED + " TEXT," +
	        		KEY_SORT_CONTACTS + " INTEGER," + KEY_SORT_VIDMAILS + " INTEGER," +
	        		KEY_VOLUME + " INTEGER," + KEY_BUTTONS_POSITION + " TEXT," +
	        		KEY_SHOW_ADDALINK + " INTEGER," + KEY_WIFI_SETTING + " INTEGER," +
	        		KEY_WIFI_ROUTER_NAME + " TEXT," + KEY_WIFI_ROUTER_SECURITY + " TEXT," +
	        		KEY_WIFI_ROUTER_PASSWORD + " TEXT," + KEY_USE_BLUETOOTH + " INTEGER," +
	        		KEY_LAST_LOGIN + " TEXT," + KEY_UNVIEWED + " INTEGER," +
	        		KEY_API_KEY + " TEXT," + KEY_API_SECRET + " TEXT," +
	        		KEY_TOKEN_KEY + " TEXT," + KEY_TOKEN_SECRET + " TEXT" + ")";
	        setDefaultSqlCacheSize(0);
	        createAccountTableDB.execSQL(CREATE_ACCOUNTS_TABLE);
	        // Closing here means the next helper call opens the database again.
	        createAccountTableDB.close(); 
	    }

	    // Upgrading database
	    @SuppressWarnings("deprecation")
		@Override
	    public void onUpgrade(SQLiteDatabase onUpgradeDB, int oldVersion, int newVersion) {
	        // Drop older table if existed
	        onUpgradeDB.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "'");
	        // Create tables again
	        onCreate(onUpgradeDB);
	    }

	 // Adding new Account
	    void addAccount(DB_Account contact) {
	    	// The id is not put into the values, so SQLite picks the INTEGER PRIMARY KEY itself,
	    	// normally one more than the largest id already stored.
	    	SQLiteDatabase addAccountDB = this.getWritableDatabase();
	     
	        ContentValues values = new ContentValues();
	        values.put(KEY_NAME, contact.getName()); // Contact Name
	        values.put(KEY_PH_NO, contact.getPhoneNumber()); // Contact Phone Number
	        values.put(KEY_DATE_CREATED, contact.getDateCreated()); // Date Created
	        values.put(KEY_SORT_CONTACTS, contact.getSortContacts());
	        values.put(KEY_SORT_VIDMAILS, contact.getSortvidMails());
	        values.put(KEY_VOLUME, contact.getVolume());
	        values.put(KEY_BUTTONS_POSITION, contact.getButtonsPosition());
	        values.put(KEY_SHOW_ADDALINK, contact.getShowAddalink());
	        values.put(KEY_WIFI_SETTING, contact.getWifiSetting());
	        values.put(KEY_WIFI_ROUTER_NAME, contact.getWifiRouterName());
	        values.put(KEY_WIFI_ROUTER_SECURITY, contact.getWifiRouterSecurity());
	        values.put(KEY_WIFI_ROUTER_PASSWORD, contact.getWifiRouterPassword());
	        values.put(KEY_USE_BLUETOOTH, contact.getUseBluetooth());
	        values.put(KEY_LAST_LOGIN, contact.getLastLogin());
	        values.put(KEY_UNVIEWED, contact.getUnviewed());
	        values.put(KEY_API_KEY, contact.getApiKey());
	        values.put(KEY_API_SECRET, contact.getApiSecret());
	        values.put(KEY_TOKEN_KEY, contact.getTokenKey());
	        values.put(KEY_TOKEN_SECRET, contact.getTokenSecret());
	     
	        // Inserting Row
	        addAccountDB.insert(TABLE_NAME, null, values);
	        // The row id that insert returns is discarded, so callers needing the new id must read
	        // it back, for example with getAllAccounts.
	        addAccountDB.close(); // Closing database connection
	    }
	    
	 // Getting single Account
	    DB_Account getAccount(int id) {
	    	// The id is passed as a bound selection argument for the ? placeholder rather than
	    	// being concatenated into the SQL.
	    	SQLiteDatabase getAccountDB = this.getReadableDatabase();
	     
	        // The projection order sets cursor indices 0 to 19, and the constructor call below
	        // reads them in the same order; any change here has to be mirrored there.
	        Cursor getAccountCursor = getAccountDB.query(TABLE_NAME, new String[] { KEY_ID, KEY_NAME, KEY_PH_NO, KEY_DATE_CREATED, 
	                KEY_SORT_CONTACTS, KEY_SORT_VIDMAILS, KEY_VOLUME, KEY_BUTTONS_POSITION, 
	                KEY_SHOW_ADDALINK, KEY_WIFI_SETTING, KEY_WIFI_ROUTER_NAME, 
	                KEY_WIFI_ROUTER_SECURITY, KEY_WIFI_ROUTER_PASSWORD, KEY_USE_BLUETOOTH, KEY_LAST_LOGIN,
	                KEY_UNVIEWED, KEY_API_KEY, KEY_API_SECRET, KEY_TOKEN_KEY, KEY_TOKEN_SECRET }, KEY_ID + "=?",
	                new String[] { String.valueOf(id) }, null, null, null, null);
	        // If no row has this id there is no account to return.
	        if (!getAccountCursor.moveToFirst()) {
	            getAccountCursor.close();
	            getAccountDB.close();
	            return null;
	        }
	     
	        // Index 0 is read as text and parsed back to an int, so a stored id of 7 becomes "7"
	        // and then 7; the INTEGER columns at 4, 5, 6, 8, 9, 13 and 15 are read directly with
	        // getInt.
	        DB_Account contact = new DB_Account(Integer.parseInt(getAccountCursor.getString(0)),
	                getAccountCursor.getString(1), getAccountCursor.getString(2), 
	                getAccountCursor.getString(3), getAccountCursor.getInt(4), getAccountCursor.getInt(5), 
	                getAccountCursor.getInt(6), getAccountCursor.getString(7), 
	                getAccountCursor.getInt(8), getAccountCursor.getInt(9), 
	                getAccountCursor.getString(10), getAccountCursor.getString(11), 
	                getAccountCursor.getString(12), getAccountCursor.getInt(13), 
	                getAccountCursor.getString(14), getAccountCursor.getInt(15),
	                getAccountCursor.getString(16), getAccountCursor.getString(17), 
	                getAccountCursor.getString(18), getAccountCursor.getString(19));
	        
	        // The cursor is closed before its database, both on this path and on the early null
	        // return above.
	        getAccountCursor.close();  
	        // return contact
	        getAccountDB.close(); // Closing database connection
	        return contact;
	    }
	    
	 // Getting All Accounts
	    public List<DB_Account> getAllAccounts() {
	        // An empty table skips the loop below and returns this empty list, never null.
	        List<DB_Account> accountList = new ArrayList<DB_Account>();
	        // Select All Query
	        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
	        SQLiteDatabase getAllAccountsDB = this.getWritableDatabase();
	     
	        // SELECT * returns columns in table declaration order, which is why the fixed indices
	        // below match the schema.
	        Cursor getAllAccountsCursor = getAllAccountsDB.rawQuery(selectQuery, null);
	        // looping through all rows and adding to list
	        if (getAllAccountsCursor.moveToFirst()) {
	            do {
	                // Each row gets a fresh object filled through setters, not the full
	                // constructor that getAccount uses; the column-to-field mapping is the same.
	                DB_Account account = new DB_Account();
	                account.setID(Integer.parseInt(getAllAccountsCursor.getString(0)));
	                account.setName(getAllAccountsCursor.getString(1));
	                account.setPhoneNumber(getAllAccountsCursor.getString(2));
	                account.setDateCreated(getAllAccountsCursor.getString(3));
	                account.setSortContacts(getAllAccountsCursor.getInt(4));
	                account.setSortvidMails(getAllAccountsCursor.getInt(5));
	                account.setVolume(getAllAccountsCursor.getInt(6));
	                account.setButtonsPosition(getAllAccountsCursor.getString(7));
	                account.setShowAddalink(getAllAccountsCursor.getInt(8));
	                account.setWifiSetting(getAllAccountsCursor.getInt(9));
	                account.setWifiRouterName(getAllAccountsCursor.getString(10));
	                account.setWifiRouterSecurity(getAllAccountsCursor.getString(11));
	                account.setWifiRouterPassword(getAllAccountsCursor.getString(12));
	                account.setUseBluetooth(getAllAccountsCursor.getInt(13));
	                account.setLastLogin(getAllAccountsCursor.getString(14));
	                account.setUnviewed(getAllAccountsCursor.getInt(15));
	                account.setApiKey(getAllAccountsCursor.getString(16));
	                account.setApiSecret(getAllAccountsCursor.getString(17));
	                account.setTokenKey(getAllAccountsCursor.getString(18));
	                account.setTokenSecret(getAllAccountsCursor.getString(19));
	                
	                // Rows are added in cursor order; the query has no ORDER BY, so callers should
	                // not rely on a sort order.
	                accountList.add(account);
	            } while (getAllAccountsCursor.moveToNext());
	        }
	        
	        getAllAccountsCursor.close();  
	        // return contact list
	        getAllAccountsDB.close(); // Closing database connection
	        return accountList;
	    }

	 // Updating single account list
	    public int updateAccountList(DB_Account account) {
	    	// Finds the row by account.getID() and rewrites the other nineteen columns; the id
	    	// column itself is never changed. The return value is the number of rows updated, so 0
	    	// means no row had that id.
	    	SQLiteDatabase updateAccountListDB = this.getWritableDatabase();
	     
	        ContentValues values = new ContentValues();
	        values.put(KEY_NAME, account.getName());
	        values.put(KEY_PH_NO, account.getPhoneNumber());
	        values.put(KEY_DATE_CREATED, account.getDateCreated());
	        values.put(KEY_SORT_CONTACTS, account.getSortContacts());
	        values.put(KEY_SORT_VIDMAILS, account.getSortvidMails());
	        values.put(KEY_VOLUME, account.getVolume());
	        values.put(KEY_BUTTONS_POSITION, account.getButtonsPosition());
	        values.put(KEY_SHOW_ADDALINK, account.getShowAddalink());
	        values.put(KEY_WIFI_SETTING, account.getWifiSetting());
	        values.put(KEY_WIFI_ROUTER_NAME, account.getWifiRouterName());
	        values.put(KEY_WIFI_ROUTER_SECURITY, account.getWifiRouterSecurity());
	        values.put(KEY_WIFI_ROUTER_PASSWORD, account.getWifiRouterPassword());
	        values.put(KEY_USE_BLUETOOTH, account.getUseBluetooth());
	        values.put(KEY_LAST_LOGIN, account.getLastLogin());
	        values.put(KEY_UNVIEWED, account.getUnviewed());
	        values.put(KEY_API_KEY, account.getApiKey());
	        values.put(KEY_API_SECRET, account.getApiSecret());
	        values.put(KEY_TOKEN_KEY, account.getTokenKey());
	        values.put(KEY_TOKEN_SECRET, account.getTokenSecret());
	     
	        // updating row
	        return updateAccountListDB.update(TABLE_NAME, values, KEY_ID + " = ?",
	                new String[] { String.valueOf(account.getID()) });
	    }

	 // Deleting single account
	    public void deleteAccount(DB_Account account) {
	    	// Deleting an id that does not exist removes zero rows and raises no error.
	    	SQLiteDatabase deleteAccountDB = this.getWritableDatabase();
	        deleteAccountDB.delete(TABLE_NAME, KEY_ID + " = ?",
	                new String[] { String.valueOf(account.getID()) });
	        deleteAccountDB.close();
	    }


	 // Getting account Count
	    public int getAccountCount() {
	        // The count comes from loading every row and asking the cursor for its size; an empty
	        // table yields 0.
	        String countQuery = "SELECT  * FROM " + TABLE_NAME;
	        SQLiteDatabase getAccountCountDB = this.getReadableDatabase();
	        Cursor getAccountCountCursor = getAccountCountDB.rawQuery(countQuery, null);
	        int count = getAccountCountCursor.getCount();
	        getAccountCountCursor.close();
	        // return count
	        getAccountCountDB.close();
	        return count;
	    }
	 
	 // add unviewed
	    public void addUnviewed() {
	    	// The UPDATE has no where clause, so every row's counter goes up by one; a row whose
	    	// unviewed value is NULL stays NULL, because NULL + 1 is NULL in SQL.
	    	SQLiteDatabase addUnviewedDB = this.getWritableDatabase();
			Cursor addUnviewedCursor = addUnviewedDB.rawQuery("UPDATE "
					+ TABLE_NAME + " SET " 
					+ KEY_UNVIEWED + " = (" + KEY_UNVIEWED + " + 1)", null);
			// rawQuery only prepares the UPDATE; stepping the cursor with moveToFirst is what runs
			// it, so without this line the counter would not change.
			addUnviewedCursor.moveToFirst();
			addUnviewedCursor.close();
			addUnviewedDB.close();
	    }
	    
	 // subtract unviewed
	    public void subtractUnviewed() {
	    	// Decrements every row and sets no lower bound, so a counter at 0 becomes -1 after one
	    	// more call.
	    	SQLiteDatabase subtractUnviewedDB = this.getWritableDatabase();
			Cursor subtractUnviewedCursor = subtractUnviewedDB.rawQuery("UPDATE "
					+ TABLE_NAME + " SET " 
					+ KEY_UNVIEWED + " = (" + KEY_UNVIEWED + " - 1)", null);
			// As in addUnviewed, moving the cursor is what runs the UPDATE.
			subtractUnviewedCursor.moveToFirst();
			subtractUnviewedCursor.close();
			subtractUnviewedDB.close();
	    }
	    
	 // get unviewed
	    public int getUnviewedCount() {
	    	// Scans all rows and overwrites count on each one, so with rows holding 3 and 5 it
	    	// returns 5, the last value the cursor yields; an empty table returns 0.
	    	SQLiteDatabase getUnviewedCountDB = this.getWritableDatabase();
	    	Cursor getUnviewedCountCursor = getUnviewedCountDB.rawQuery("SELECT "
	    			+ KEY_UNVIEWED + " FROM " + TABLE_NAME, null);
	    	int count = 0;
		    while (getUnviewedCountCursor.moveToNext()) {
		        // getColumnIndex finds the column by name, so this read does not depend on where
		        // unviewed sits in the schema.
		        count = getUnviewedCountCursor.getInt(getUnviewedCountCursor.getColumnIndex(KEY_UNVIEWED));
		    }
		    getUnviewedCountCursor.close();
		    getUnviewedCountDB.close();
		    return count;
	    }
	    
	 // get phone number
	    public String getMyNumber() {
	    	// Follows the same last-row rule as getUnviewedCount and returns the empty string when
	    	// the table has no rows.
	    	SQLiteDatabase getMyNumberDB = this.getWritableDatabase();
	    	Cursor getMyNumberCursor = getMyNumberDB.rawQuery("SELECT "
	    			+ KEY_PH_NO + " FROM " + TABLE_NAME, null);
	    	String myNumber = "";
		    while (getMyNumberCursor.moveToNext()) {
		        myNumber = getMyNumberCursor.getString(getMyNumberCursor.getColumnIndex(KEY_PH_NO));
		    }
		    getMyNumberCursor.close();
		    getMyNumberDB.close();
		    return myNumber;
	    }
	    
	 // get wifi settings
	    public int getWifiSetting() {
	    	// An empty table returns 0, the same value a stored 0 gives, so callers cannot tell
	    	// the two cases apart.
	    	SQLiteDatabase getWifiSettingDB = this.getWritableDatabase();
	    	Cursor getWifiSettingCursor = getWifiSettingDB.rawQuery("SELECT "
	    			+ KEY_WIFI_SETTING + " FROM " + TABLE_NAME, null);
	    	int wifiSetting = 0;
	    	while (getWifiSettingCursor.moveToNext()) {
	    		wifiSetting = getWifiSettingCursor.getInt(getWifiSettingCursor.getColumnIndex(KEY_WIFI_SETTING));
		    }
		    getWifiSettingCursor.close();
		    getWifiSettingDB.close();
		    return wifiSetting;
	    }
	    
	 // get wifi name
	    public String getWifiName() {
	    	// Returns "" when no row exists; otherwise it returns the router name from the last
	    	// row read.
	    	SQLiteDatabase getWifiNameDB = this.getWritableDatabase();
	    	Cursor getWifiNameCursor = getWifiNameDB.rawQuery("SELECT "
	    			+ KEY_WIFI_ROUTER_NAME + " FROM " + TABLE_NAME, null);
	    	String wifiName = "";
	    	while (getWifiNameCursor.moveToNext()) {
	    		wifiName = getWifiNameCursor.getString(getWifiNameCursor.getColumnIndex(KEY_WIFI_ROUTER_NAME));
		    }
		    getWifiNameCursor.close();
		    getWifiNameDB.close();
		    return wifiName;
	    }
	    
	 // get wifi security
	    public String getWifiSecurity() {
	    	// Uses the same last-row scan as the getters above, with "" as the result when the
	    	// table is empty.
	    	SQLiteDatabase getWifiSecurityDB = this.getWritableDatabase();
	    	Cursor getWifiSecurityCursor = getWifiSecurityDB.rawQuery("SELECT "
	    			+ KEY_WIFI_ROUTER_SECURITY + " FROM " + TABLE_NAME, null);
	    	String wifiSecurity = "";
	    	while (getWifiSecurityCursor.moveToNext()) {
	    		wifiSecurity = getWifiSecurityCursor.getString(getWifiSecurityCursor.getColumnIndex(KEY_WIFI_ROUTER_SECURITY));
		    }
		    getWifiSecurityCursor.close();
		    getWifiSecurityDB.close();
		    return wifiSecurity;
	    }
	    
	 // get wifi password
	    public String getWifiPassword() {
	    	// Uses the same last-row scan; an empty table gives "".
	    	SQLiteDatabase getWifiPasswordDB = this.getWritableDatabase();
	    	Cursor getWifiPasswordCursor = getWifiPasswordDB.rawQuery("SELECT "
	    			+ KEY_WIFI_ROUTER_PASSWORD + " FROM " + TABLE_NAME, null);
	    	String wifiPassword = "";
	    	while (getWifiPasswordCursor.moveToNext()) {
	    		wifiPassword = getWifiPasswordCursor.getString(getWifiPasswordCursor.getColumnIndex(KEY_WIFI_ROUTER_PASSWORD));
		    }
		    getWifiPasswordCursor.close();
		    getWifiPasswordDB.close();
		    return wifiPassword;
	    }
	    
	 // update globals
	    public void updateGlobals(String nameNew, int volumeNew, 
	    		String buttonsPositionNew,
	    		int showAddalinkNew, 
	    		int wifiSettingNew, String wifiRouterNameNew, String wifiRouterSecurityNew,
	    		String wifiRouterPasswordNew, int useBluetoothNew) {
			// Only these nine columns are written; phone number, creation date, both sort
			// settings, last login, the unviewed count and the four credential columns keep their
			// stored values.
			ContentValues updateGlobalsValues = new ContentValues();
			updateGlobalsValues.put(KEY_NAME, nameNew);
			updateGlobalsValues.put(KEY_VOLUME, volumeNew);
			updateGlobalsValues.put(KEY_BUTTONS_POSITION, buttonsPositionNew);
			updateGlobalsValues.put(KEY_SHOW_ADDALINK, showAddalinkNew);
			updateGlobalsValues.put(KEY_WIFI_SETTING, wifiSettingNew);
			updateGlobalsValues.put(KEY_WIFI_ROUTER_NAME, wifiRouterNameNew);
			updateGlobalsValues.put(KEY_WIFI_ROUTER_SECURITY, wifiRouterSecurityNew);
			updateGlobalsValues.put(KEY_WIFI_ROUTER_PASSWORD, wifiRouterPasswordNew);
			updateGlobalsValues.put(KEY_USE_BLUETOOTH, useBluetoothNew);
			SQLiteDatabase addUnviewedDB = this.getWritableDatabase();
			// A null where clause and null arguments apply the update to every row; on an empty
			// table nothing is written and no row is created.
			addUnviewedDB.update(TABLE_NAME, updateGlobalsValues, null, null);
			addUnviewedDB.close();
	    }
	    
	 // get api key
	    public String getApiKey() {
	    	// Returns the api key from the last row the cursor yields, or "" if the table has no
	    	// rows.
	    	SQLiteDatabase getApiKeyDB = this.getWritableDatabase();
	    	Cursor getApiKeyCursor = getApiKeyDB.rawQuery("SELECT "
	    			+ KEY_API_KEY + " FROM " + TABLE_NAME, null);
	    	String apiKey = "";
	    	while (getApiKeyCursor.moveToNext()) {
	    		apiKey = getApiKeyCursor.getString(getApiKeyCursor.getColumnIndex(KEY_API_KEY));
		    }
		    getApiKeyCursor.close();
		    getApiKeyDB.close();
		    return apiKey;
	    }
	    
	// update api key
	    public void updateApiKey(String apiKey) {
	    	// The update covers every row and creates none, so on an empty table the value is
	    	// lost; an account row must exist first, for example one added through addAccount.
	    	SQLiteDatabase updateApiKeyDB = this.getWritableDatabase();
	    	ContentValues updateApiKeyValues = new ContentValues();
	    	updateApiKeyValues.put(KEY_API_KEY, apiKey);
	    	updateApiKeyDB.update(TABLE_NAME, updateApiKeyValues, null, null);
			updateApiKeyDB.close();
	    }
	    
	 // get api secret
	    public String getApiSecret() {
	    	// Reads with the same last-row rule as getApiKey, giving "" for an empty table.
	    	SQLiteDatabase getApiSecretDB = this.getWritableDatabase();
	    	Cursor getApiSecretCursor = getApiSecretDB.rawQuery("SELECT "
	    			+ KEY_API_SECRET + " FROM " + TABLE_NAME, null);
	    	String apiSecret = "";
	    	while (getApiSecretCursor.moveToNext()) {
	    		apiSecret = getApiSecretCursor.getString(getApiSecretCursor.getColumnIndex(KEY_API_SECRET));
		    }
		    getApiSecretCursor.close();
		    getApiSecretDB.close();
		    return apiSecret;
	    }
	    
	// update api secret
	    public void updateApiSecret(String apiSecret) {
	    	// Like updateApiKey, this writes the value to every existing row and does nothing when
	    	// the table is empty.
	    	SQLiteDatabase updateApiSecretDB = this.getWritableDatabase();
	    	ContentValues updateApiSecretValues = new ContentValues();
	    	updateApiSecretValues.put(KEY_API_SECRET, apiSecret);
	    	updateApiSecretDB.update(TABLE_NAME, updateApiSecretValues, null, null);
			updateApiSecretDB.close();
	    }
	    
	 // get token key
	    public String getTokenKey() {
	    	// Returns the token key from the last row read, or "" when no row exists.
	    	SQLiteDatabase getTokenKeyDB = this.getWritableDatabase();
	    	Cursor getTokenKeyCursor = getTokenKeyDB.rawQuery("SELECT "
	    			+ KEY_TOKEN_KEY + " FROM " + TABLE_NAME, null);
	    	String tokenKey = "";
	    	while (getTokenKeyCursor.moveToNext()) {
	    		tokenKey = getTokenKeyCursor.getString(getTokenKeyCursor.getColumnIndex(KEY_TOKEN_KEY));
		    }
		    getTokenKeyCursor.close();
		    getTokenKeyDB.close();
		    return tokenKey;
	    }
	    
	// update token key
	    public void updateTokenKey(String tokenKey) {
	    	// Sets the token key in every row; with no rows the call changes nothing.
	    	SQLiteDatabase updateTokenKeyDB = this.getWritableDatabase();
	    	ContentValues updateTokenKeyValues = new ContentValues();
	    	updateTokenKeyValues.put(KEY_TOKEN_KEY, tokenKey);
	    	updateTokenKeyDB.update(TABLE_NAME, updateTokenKeyValues, null, null);
			updateTokenKeyDB.close();
	    }
	    
	 // get token secret
	    public String getTokenSecret() {
	    	// Reads with the last-row rule, giving "" for an empty table.
	    	SQLiteDatabase getTokenSecretDB = this.getWritableDatabase();
	    	Cursor getTokenSecretCursor = getTokenSecretDB.rawQuery("SELECT "
	    			+ KEY_TOKEN_SECRET + " FROM " + TABLE_NAME, null);
	    	String tokenSecret = "";
	    	while (getTokenSecretCursor.moveToNext()) {
	    		tokenSecret = getTokenSecretCursor.getString(getTokenSecretCursor.getColumnIndex(KEY_TOKEN_SECRET));
		    }
		    getTokenSecretCursor.close();
		    getTokenSecretDB.close();
		    return tokenSecret;
	    }
	    
	// update token secret
	    public void updateTokenSecret(String tokenSecret) {
	    	// Sets the token secret in every row; with no rows the call changes nothing.
	    	SQLiteDatabase updateTokenSecretDB = this.getWritableDatabase();
	    	ContentValues updateTokenSecretValues = new ContentValues();
	    	updateTokenSecretValues.put(KEY_TOKEN_SECRET, tokenSecret);
	    	updateTokenSecretDB.update(TABLE_NAME, updateTokenSecretValues, null, null);
			updateTokenSecretDB.close();
	    }
	    
	// set api keys
	    public void setApiKeys() {
	    	// Overwrites all four credential columns in every row with fixed literal strings; the
	    	// single quotes make them SQL string literals instead of column names.
	    	String setApiKeysQuery = 
					"UPDATE " + TABLE_NAME + " SET " + 
					KEY_API_KEY + " = 'YOUR_API_KEY', " +  
					KEY_API_SECRET + " = 'YOUR_API_SECRET', " +  
					KEY_TOKEN_KEY + " = 'YOUR_TOKEN_KEY', " +  
					KEY_TOKEN_SECRET + " = 'YOUR_TOKEN_SECRET'";
	    	SQLiteDatabase setApiKeysDB = this.getWritableDatabase();
	    	Cursor setApiKeysCursor = setApiKeysDB.rawQuery(setApiKeysQuery, null);
	    	// Stepping the cursor is what runs this UPDATE, as in addUnviewed; closing the cursor
	    	// alone would not apply it.
	    	setApiKeysCursor.moveToFirst();
	    	setApiKeysCursor.close();
			
			setApiKeysDB.close();
	    }
	    
        /**
         * Reaches a non-public static field of SQLiteDatabase through reflection; any exception,
         * such as the field being absent or inaccessible on the running platform, is swallowed so
         * table creation continues.
         */
        private void setDefaultSqlCacheSize(int size) {
                try {
                        Field sDefaultSqlCacheSizeField =
                                        SQLiteDatabase.class.getDeclaredField("DEFAULT_SQL_CACHE_SIZE");
                        sDefaultSqlCacheSizeField.setAccessible(true);
                        // The field is static, so the object argument to set is ignored, and the
                        // int size is boxed to Integer and unboxed into the field.
                        sDefaultSqlCacheSizeField.set(SQLiteDatabase.class, size);
                } catch (Exception e) {
                        // field not available on this platform; keep the default cache size
                }
        }

}
