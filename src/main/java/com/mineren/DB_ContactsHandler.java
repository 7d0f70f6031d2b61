/*
 * Keeps contact and group records in one SQLite table, 'contacts', inside the 'mineRen' database,
 * and maps its rows to and from DB_Contacts objects. SQLiteOpenHelper runs onCreate to build the
 * table the first time the file is opened. createContactsTable builds it for a file that already
 * exists without it. Full-record reads, updates and deletes find rows by _id. Counters, existence
 * checks, group lookups and self-deleted checks find rows by the phone_number column, so group
 * rows are keyed the same way. Most methods open the database themselves and close it before
 * returning.
 */
package com.mineren;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Suppresses the lint warning for the SimpleDateFormat objects built without a Locale in the four
 * counter methods below.
 */
@SuppressLint("SimpleDateFormat")
public class DB_ContactsHandler extends SQLiteOpenHelper {
	
	// Version for the database
    private static final int DATABASE_VERSION = 1;
 
    // Name for the database
    private static final String DATABASE_NAME = "mineRen";
 
    // Contacts table name
    private static final String TABLE_NAME = "contacts";
 
    // Contacts Table Columns names
    private static final String KEY_ID = "_id";
    /**
     * The order of these columns in CREATE TABLE fixes the cursor indexes 0 to 15 that getContact
     * and getAllContacts read, so a new column must go at the end or every index after it shifts.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";
    private static final String KEY_DATE_ADDED = "date_added";
    private static final String KEY_ACCEPTED = "accepted";
    private static final String KEY_DATE_ACCEPTED = "date_accepted";
    private static final String KEY_DELETED = "deleted";
    private static final String KEY_DATE_DELETED = "date_deleted";
    private static final String KEY_IS_GROUP = "is_group";
    private static final String KEY_GROUP_NAMES = "group_names";
    private static final String KEY_GROUP_NUMBERS = "group_numbers";
    private static final String KEY_SENT_TO = "sent_to";
    private static final String KEY_RECEIVED_FROM = "received_from";
    private static final String KEY_LAST_ACTIVITY = "last_activity";
    private static final String KEY_SELF_DELETED = "self_deleted";
    private static final String KEY_SELF_DELETED_DATE = "self_deleted_date";

    
	// Constructor
    public DB_ContactsHandler(Context context) {
        // Passes a null cursor factory, so SQLite's default cursors are used; raising
        // DATABASE_VERSION makes onUpgrade run on the next open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Runs once, when the 'mineRen' file is first opened through getWritableDatabase or
     * getReadableDatabase.
     */
    @Override
	public void onCreate(SQLiteDatabase onCreateDB){    
        // _id is INTEGER PRIMARY KEY, so it aliases SQLite's rowid and is filled in automatically
        // when an insert omits it; phone_number is NOT NULL, so a row without a number is
        // rejected.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_NAME + " TEXT," + KEY_PH_NO + " TEXT not null," + KEY_DATE_ADDED + " TEXT," +  KEY_ACCEPTED +
                " INTEGER," + KEY_DATE_ACCEPTED + " TEXT," + KEY_DELETED + " INTEGER," + KEY_DATE_DELETED + " TEXT," +
                KEY_IS_GROUP + " INTEGER," + KEY_GROUP_NAMES + " TEXT," + KEY_GROUP_NUMBERS + " TEXT," + KEY_SENT_TO +
                " INTEGER," + KEY_RECEIVED_FROM + " INTEGER," + KEY_LAST_ACTIVITY + " TEXT," + KEY_SELF_DELETED + 
                " INTEGER," + KEY_SELF_DELETED_DATE + " TEXT)";
        // No IF NOT EXISTS is needed here because onCreate only runs when the database file has
        // just been created.
        onCreateDB.execSQL(CREATE_CONTACTS_TABLE);
    }
    
    /**
     * Runs the same schema as onCreate but with IF NOT EXISTS, so calling it while the table
     * exists does nothing; onCreate will not run for a database file already at version 1 that
     * lacks this table.
     */
    public void createContactsTable(){
    	SQLiteDatabase createContactsTableDB = this.getWritableDatabase();
    	
        // Must stay column-for-column identical to the statement in onCreate, or the two creation
        // paths produce different tables.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_NAME + " TEXT," + KEY_PH_NO + " TEXT not null," + KEY_DATE_ADDED + " TEXT," +  KEY_ACCEPTED +
                " INTEGER," + KEY_DATE_ACCEPTED + " TEXT," + KEY_DELETED + " INTEGER," + KEY_DATE_DELETED + " TEXT," +
                KEY_IS_GROUP + " INTEGER," + KEY_GROUP_NAMES + " TEXT," + KEY_GROUP_NUMBERS + " TEXT," + KEY_SENT_TO +
                " INTEGER," + KEY_RECEIVED_FROM + " INTEGER," + KEY_LAST_ACTIVITY + " TEXT," + KEY_SELF_DELETED + 
                " INTEGER," + KEY_SELF_DELETED_DATE + " TEXT)";
        // getWritableDatabase above may itself trigger onCreate on a brand new file, in which case
        // this statement finds the table present and skips it.
        createContactsTableDB.execSQL(CREATE_CONTACTS_TABLE);
        
        createContactsTableDB.close();
    }
   
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase onUpgradeDB, int oldVersion, int newVersion) {
    	
		// Drop older table if existed
		onUpgradeDB.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "'");
		 
		// Create tables again
		onCreate(onUpgradeDB);
		
	}
 
    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
     
    // Adding new contact
    void addContact(com.mineren.DB_Contacts contact) {
        // _id is deliberately not put into the values, so SQLite assigns a fresh rowid and any ID
        // already set on the contact is ignored.
        SQLiteDatabase addContactDB = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName()); 			// Contact Name
        values.put(KEY_PH_NO, contact.getPhoneNumber()); 	// Contact Phone Number
        values.put(KEY_DATE_ADDED, contact.getDateAdded());	// Contact date added to table
        values.put(KEY_ACCEPTED, contact.getAccepted());	// Whether the contact accepted
        values.put(KEY_DATE_ACCEPTED, contact.getDateAccepted());	// Date the contact accepted
        values.put(KEY_DELETED, contact.getDeleted());		// Whether the contact was deleted
        values.put(KEY_DATE_DELETED, contact.getDateDeleted());	// Date that the contact was deleted
        // Ints go in as SQLite INTEGERs, so the counter columns start as numbers rather than NULL
        // and the increment statements below can add to them.
        values.put(KEY_IS_GROUP, contact.getIsGroup());		// Whether this object is a group (0 = no, 1 = yes)
        values.put(KEY_GROUP_NAMES, contact.getGroupNames());		// The names of contacts in this group (comma delimited)
        values.put(KEY_GROUP_NUMBERS, contact.getGroupNumbers());	// The phone numbers of contacts in this group (comma delimited)
        values.put(KEY_SENT_TO, contact.getSentTo());		// The amount of Mineren's sent already to this contact
        values.put(KEY_RECEIVED_FROM, contact.getReceivedFrom());	// The amount of Mineren's received already from this contact
        values.put(KEY_LAST_ACTIVITY, contact.getLastActivity());	// When the last activity occurred
        values.put(KEY_SELF_DELETED, contact.getSelfDeleted());	// Whether the contact self deleted this table (groups)
        values.put(KEY_SELF_DELETED_DATE, contact.getSelfDeletedDate()); // The date (above)
 
        // Inserting Row
        addContactDB.insert(TABLE_NAME, null, values);
        // insert returns the new rowid, or -1 when the row is rejected, for example a null phone
        // number; that value is not passed back to the caller.
        addContactDB.close(); // Closing database connection
    }
     
    
    // Getting single contact
    com.mineren.DB_Contacts getContact(int id) {
        // Looks up exactly one row by primary key, so the cursor holds zero or one row.
        SQLiteDatabase getContactDB = this.getReadableDatabase();
 
        Cursor getContactCursor = getContactDB.query(TABLE_NAME, new String[] { KEY_ID,
                KEY_NAME, KEY_PH_NO, KEY_DATE_ADDED, KEY_ACCEPTED, KEY_DATE_ACCEPTED, KEY_DELETED, KEY_DATE_DELETED, 
                KEY_IS_GROUP, KEY_GROUP_NAMES, KEY_GROUP_NUMBERS, KEY_SENT_TO, KEY_RECEIVED_FROM, KEY_LAST_ACTIVITY, KEY_SELF_DELETED, KEY_SELF_DELETED_DATE }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        // When no row has this id, the cursor and database are closed and null is returned, so
        // callers must check for null.
        if (!getContactCursor.moveToFirst()) {
        	getContactCursor.close();
        	getContactDB.close();
        	return null;
        }
 
        // The id column is read as text and parsed back to int; the other fields follow the column
        // order fixed by the query's projection, indexes 0 to 15.
        com.mineren.DB_Contacts contact = new com.mineren.DB_Contacts(Integer.parseInt(getContactCursor.getString(0)),
                getContactCursor.getString(1), getContactCursor.getString(2), getContactCursor.getString(3),
                getContactCursor.getInt(4), getContactCursor.getString(5), getContactCursor.getInt(6),
                getContactCursor.getString(7), getContactCursor.getInt(8), getContactCursor.getString(9),
                getContactCursor.getString(10), getContactCursor.getInt(11), getContactCursor.getInt(12),
                getContactCursor.getString(13), getContactCursor.getInt(14), getContactCursor.getString(15));
        
        getContactCursor.close();
        getContactDB.close();
               
        // return contact
        return contact;
    }
     
    // Getting All Contacts
	public List<com.mineren.DB_Contacts> getAllContacts() {
        // An empty table leaves this list empty rather than null.
        List<com.mineren.DB_Contacts> contactList = new ArrayList<com.mineren.DB_Contacts>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
 
        SQLiteDatabase getAllContactsDB = this.getWritableDatabase();
        // SELECT * returns the columns in table-definition order, which is what the fixed indexes
        // in the loop below rely on.
        Cursor getAllContactsCursor = getAllContactsDB.rawQuery(selectQuery, null);
 
        // Loop through all rows and add to list
        if (getAllContactsCursor.moveToFirst()) {
            // do/while works here because moveToFirst has already placed the cursor on the first
            // row; the loop ends when moveToNext runs past the last one.
            do {
            	// Built through the empty constructor and setters instead of the sixteen-argument
            	// constructor, with the same index-to-field mapping as getContact.
            	com.mineren.DB_Contacts contact = new com.mineren.DB_Contacts();
                contact.setID(Integer.parseInt(getAllContactsCursor.getString(0)));
                contact.setName(getAllContactsCursor.getString(1));
                contact.setPhoneNumber(getAllContactsCursor.getString(2));
                contact.setDateAdded(getAllContactsCursor.getString(3));
                contact.setAccepted(getAllContactsCursor.getInt(4));
                contact.setDateAccepted(getAllContactsCursor.getString(5));
                contact.setDeleted(getAllContactsCursor.getInt(6));
                contact.setDateDeleted(getAllContactsCursor.getString(7));
                contact.setIsGroup(getAllContactsCursor.getInt(8));
                contact.setGroupNames(getAllContactsCursor.getString(9));
                contact.setGroupNumbers(getAllContactsCursor.getString(10));
                contact.setSentTo(getAllContactsCursor.getInt(11));
                contact.setReceivedFrom(getAllContactsCursor.getInt(12));
                contact.setLastActivity(getAllContactsCursor.getString(13));
                contact.setSelfDeleted(getAllContactsCursor.getInt(14));
                contact.setSelfDeletedDate(getAllContactsCursor.getString(15));
                // Adding contact to list
                contactList.add(contact);
            } while (getAllContactsCursor.moveToNext());
        }
        
        getAllContactsCursor.close();
        getAllContactsDB.close();
        
        // return contact list
        return contactList;
    }
     
    // Updating single contact
    public int updateContact(com.mineren.DB_Contacts contact) {
        // The row is matched by contact.getID(), so the contact must carry the _id read from the
        // table; a contact built with the constructor that takes no id keeps the int default 0.
        SQLiteDatabase updateContactDB = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        // Every column is overwritten, so fields left null on the contact become NULL in the row;
        // a null phone number violates NOT NULL.
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_PH_NO, contact.getPhoneNumber());
        values.put(KEY_DATE_ADDED, contact.getDateAdded());
        values.put(KEY_ACCEPTED, contact.getAccepted());
        values.put(KEY_DATE_ACCEPTED, contact.getDateAccepted());
        values.put(KEY_DELETED, contact.getDeleted());
        values.put(KEY_DATE_DELETED, contact.getDateDeleted());
        values.put(KEY_IS_GROUP, contact.getIsGroup());
        values.put(KEY_GROUP_NAMES, contact.getGroupNames());
        values.put(KEY_GROUP_NUMBERS, contact.getGroupNumbers());
        values.put(KEY_SENT_TO, contact.getSentTo());
        values.put(KEY_RECEIVED_FROM, contact.getReceivedFrom());
        values.put(KEY_LAST_ACTIVITY, contact.getLastActivity());
        values.put(KEY_SELF_DELETED, contact.getSelfDeleted());
        values.put(KEY_SELF_DELETED_DATE, contact.getSelfDeletedDate());
 
        // updating row
        return updateContactDB.update(TABLE_NAME, values, KEY_ID + " = ?",
                new String[] { String.valueOf(contact.getID()) });
        
    }
 
    // Deleting single contact
    public void deleteContact(com.mineren.DB_Contacts contact) {
        SQLiteDatabase deleteContactDB = this.getWritableDatabase();
        // Deletes by _id only; an id with no matching row deletes nothing and raises no error.
        deleteContactDB.delete(TABLE_NAME, KEY_ID + " = ?",
                new String[] { String.valueOf(contact.getID()) });
        deleteContactDB.close();
    }
    
    // Getting contacts Count
    public int getContactsCount() {
        // Fetches every row just to count them, whereas checkContactsCount asks SQLite for
        // count(*) and reads a single value.
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase getContactsCountDB = this.getReadableDatabase();
        Cursor getContactsCountCursor = getContactsCountDB.rawQuery(countQuery, null);
        getContactsCountCursor.moveToFirst();
 
        // getCount returns the number of rows in the result, 0 for an empty table.
        int count = getContactsCountCursor.getCount();
        getContactsCountCursor.close();
        getContactsCountDB.close();
 
        // return count
        return count;
    }
    
    // Checking contacts Count
    public int checkContactsCount() {
    	// Stays 0 for an empty table and for the error path below.
    	int count = 0;
    	
    	// Any SQLiteException thrown while opening or querying, such as a missing contacts table,
    	// is caught and reported as a count of 0.
    	try {
    	
	        SQLiteDatabase checkContactsCountDB = this.getWritableDatabase();
	        Cursor checkContactsCountCursor = checkContactsCountDB.rawQuery("SELECT count(*) FROM " + TABLE_NAME, null);
	        checkContactsCountCursor.moveToFirst();
	 
	        // count(*) always yields exactly one row, so column 0 of the first row is the total.
	        count = checkContactsCountCursor.getInt(0);
	        checkContactsCountCursor.close();
	        checkContactsCountDB.close();
	        
    	} 
    	// If the contacts table does not yet exist
    	catch (SQLiteException exception){
    		count = 0;
    	}
 
        // return count
        return count;
    }
	
    public void updateReceivedFromIndividual(String phone_number){
    	
    	
    	// The pattern gives the date, the time down to milliseconds, and a numeric zone offset
    	// such as +0100, using the device's default time zone; the result is stored as text in
    	// last_activity.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
    	String mDateTime = dateFormat.format(new Date()); 
    	
    	
        // Adds one to received_from on every row whose phone_number matches, so duplicate numbers
        // all get incremented and an unknown number changes nothing; the timestamp is written into
        // the SQL text while the number is bound as a parameter.
        String updateQuery = "UPDATE " + TABLE_NAME + " SET " + KEY_RECEIVED_FROM + " = (" + KEY_RECEIVED_FROM + " + 1), " + KEY_LAST_ACTIVITY + " = '" + mDateTime + "'"+ " WHERE " + KEY_PH_NO + " = ?";
        SQLiteDatabase updateReceivedFromIndividualDB = this.getWritableDatabase();
        Cursor updateReceivedFromIndividualCursor = updateReceivedFromIndividualDB.rawQuery(updateQuery, new String[] { String.valueOf(phone_number) });
        // A statement sent through rawQuery runs only when its cursor is first stepped, so this
        // moveToFirst is what applies the UPDATE; without it the counter and timestamp stay
        // unchanged.
        updateReceivedFromIndividualCursor.moveToFirst();
 
        updateReceivedFromIndividualCursor.close();
        updateReceivedFromIndividualDB.close();
    }

    public void updateSentToIndividual(String phone_number){
    	
    	// Same timestamp format as updateReceivedFromIndividual, so last_activity values from all
    	// four counter methods have one layout.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
    	String mDateTime = dateFormat.format(new Date()); 
    	
        // Adds one to sent_to and refreshes last_activity for every row with this phone number;
        // rows added through addContact hold an integer here, so NULL + 1 never arises for them.
        String updateQuery = "UPDATE " + TABLE_NAME + " SET " + KEY_SENT_TO + " = (" + KEY_SENT_TO + " + 1), " + KEY_LAST_ACTIVITY + " = '" + mDateTime + "'"+ " WHERE " + KEY_PH_NO + " = ?";        
        SQLiteDatabase updateSentToIndividualDB = this.getWritableDatabase();
        Cursor updateSentToIndividualCursor = updateSentToIndividualDB.rawQuery(updateQuery, new String[] { String.valueOf(phone_number) });
        // Steps the cursor so the UPDATE actually executes.
        updateSentToIndividualCursor.moveToFirst();
 
        updateSentToIndividualCursor.close();
        updateSentToIndividualDB.close();
    }
    
    public void updateReceivedFromGroup(String phone_number){
    	
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
    	String mDateTime = dateFormat.format(new Date()); 
    	
        // Runs the same statement as updateReceivedFromIndividual; a group row is found through
        // the value stored in its phone_number column.
        String updateQuery = "UPDATE " + TABLE_NAME + " SET " + KEY_RECEIVED_FROM + " = (" + KEY_RECEIVED_FROM + " + 1), " + KEY_LAST_ACTIVITY + " = '" + mDateTime + "' WHERE " + KEY_PH_NO + " = ?";        
        SQLiteDatabase updateReceivedFromDB = this.getWritableDatabase();
        Cursor updateReceivedFromCursor = updateReceivedFromDB.rawQuery(updateQuery, new String[] { String.valueOf(phone_number) });
        // Steps the cursor so the UPDATE actually executes.
        updateReceivedFromCursor.moveToFirst();
 
        updateReceivedFromCursor.close();
        updateReceivedFromDB.close();
    }
    
    public void updateSentToGroup(String phone_number){
    	
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
    	String mDateTime = dateFormat.format(new Date()); 
    	
        // Runs the same statement as updateSentToIndividual, keyed on the group row's phone_number
        // value.
        String updateQuery = "UPDATE " + TABLE_NAME + " SET " + KEY_SENT_TO + " = (" + KEY_SENT_TO + " + 1), " + KEY_LAST_ACTIVITY + " = '" + mDateTime + "' WHERE " + KEY_PH_NO + " = ?";        
        SQLiteDatabase updateSentToDB = this.getWritableDatabase();
        Cursor updateSentToCursor = updateSentToDB.rawQuery(updateQuery, new String[] { String.valueOf(phone_number) });
        // Steps the cursor so the UPDATE actually executes.
        updateSentToCursor.moveToFirst();
 
        updateSentToCursor.close();
        updateSentToDB.close();
    }
    
    /**
     * Returns the name column of the first row whose phone_number equals the argument.
     */
    public String getNameOfGroup(String groupMinerenTable){
    	
        SQLiteDatabase getNameOfGroupDB = this.getWritableDatabase();
        String getNameOfGroupQuery = "SELECT " + KEY_NAME + " FROM " + TABLE_NAME + " WHERE " + KEY_PH_NO + " = ?";
        Cursor getNameOfGroupCursor = getNameOfGroupDB.rawQuery(getNameOfGroupQuery, new String[] { String.valueOf(groupMinerenTable) }); 
        // If no row matches, moveToFirst returns false and the getString call below throws, so
        // callers should confirm the row exists first, for example with doesContactExist.
        getNameOfGroupCursor.moveToFirst();
        String nameOfGroup = getNameOfGroupCursor.getString(getNameOfGroupCursor.getColumnIndex(KEY_NAME));
                				
        getNameOfGroupCursor.close(); 
        getNameOfGroupDB.close();
        return nameOfGroup;
    }
    
    public String getGroupNames(String groupMinerenTable){
    	
        SQLiteDatabase getGroupNamesDB = this.getWritableDatabase();
        String getGroupNamesQuery = "SELECT " + KEY_GROUP_NAMES + " FROM " + TABLE_NAME + " WHERE " + KEY_PH_NO + " = ?";
        Cursor getGroupNamesCursor = getGroupNamesDB.rawQuery(getGroupNamesQuery, new String[] { String.valueOf(groupMinerenTable) }); 
        getGroupNamesCursor.moveToFirst();
        // Prepends a space and a comma to the stored list; a NULL column is concatenated as the
        // text "null".
        String group_names_before = " ," + getGroupNamesCursor.getString(getGroupNamesCursor.getColumnIndex(KEY_GROUP_NAMES));
        // Removing the first comma leaves a single leading space: "Ann,Bob" becomes " ,Ann,Bob"
        // and then " Ann,Bob"; a NULL column gives " null".
        String group_names = group_names_before.replaceFirst(",", "");
        
        getGroupNamesCursor.close(); 
        getGroupNamesDB.close();
        return group_names;
    }
    
    /**
     * Unlike getGroupNames, returns the group_numbers column exactly as stored, with no leading
     * space added and null passed through.
     */
    public String getGroupNumbers(String groupMinerenTable){
    	
        SQLiteDatabase getGroupNumbersDB = this.getWritableDatabase();
        String getGroupNumbersQuery = "SELECT " + KEY_GROUP_NUMBERS + " FROM " + TABLE_NAME + " WHERE " + KEY_PH_NO + " = ?";
        Cursor getGroupNumbersCursor = getGroupNumbersDB.rawQuery(getGroupNumbersQuery, new String[] { String.valueOf(groupMinerenTable) }); 
        // Needs a matching row; with none, moveToFirst returns false and the getString below
        // throws.
        getGroupNumbersCursor.moveToFirst();
        String group_numbers = getGroupNumbersCursor.getString(getGroupNumbersCursor.getColumnIndex(KEY_GROUP_NUMBERS));
        
        getGroupNumbersCursor.close(); 
        getGroupNumbersDB.close();
        return group_numbers;
    }
    
    /**
     * Selecting the constant 1 checks for presence without fetching any columns.
     */
    public boolean doesContactExist(String phoneNumber){
    	
    	boolean doesExist = false;
    	
        SQLiteDatabase doesContactExistDB = this.getWritableDatabase();
        String doesContactExistQuery = "SELECT 1 FROM " + TABLE_NAME + " WHERE " + KEY_PH_NO + " = ?";
        Cursor doesContactExistCursor = doesContactExistDB.rawQuery(doesContactExistQuery, new String[] { String.valueOf(phoneNumber) });        
        doesContactExistCursor.moveToFirst(); 
        
        // getCount is the number of rows with this phone number, so a value of 2 or more also
        // counts as existing.
        int doesExistInt = doesContactExistCursor.getCount();
        doesContactExistCursor.close(); 
        doesContactExistDB.close();
         
        if (doesExistInt > 0)
        	doesExist = true;
        
        return doesExist;
    }

    /**
     * Runs the identical query to doesContactExist, since individual and group rows share the
     * phone_number column.
     */
    public boolean doesContactExistGroup(String phoneNumber){
    	
    	boolean doesExist = false;
    	
        SQLiteDatabase doesContactExistGroupDB = this.getWritableDatabase();
        String doesContactExistQuery = "SELECT 1 FROM " + TABLE_NAME + " WHERE " + KEY_PH_NO + " = ?";
        Cursor doesContactExistGroupCursor = doesContactExistGroupDB.rawQuery(doesContactExistQuery, new String[] { String.valueOf(phoneNumber) });        
        doesContactExistGroupCursor.moveToFirst(); 
        
        int doesExistInt = doesContactExistGroupCursor.getCount();
        doesContactExistGroupCursor.close(); 
        doesContactExistGroupDB.close();
         
        if (doesExistInt > 0)
        	doesExist = true;
        
        return doesExist;
    }
    
    /**
     * Reads self_deleted for the first row with this phone number.
     */
    public boolean contactWasSelfDeleted(String phoneNumber){
    	
    	boolean wasSelfDeleted = false;
    	
        SQLiteDatabase wasContactSelfDeletedDB = this.getWritableDatabase();
        String wasContactSelfDeletedQuery = "SELECT " + KEY_SELF_DELETED + " FROM " + TABLE_NAME + " WHERE " + KEY_PH_NO + " = ?";
        Cursor wasContactSelfDeletedCursor = wasContactSelfDeletedDB.rawQuery(wasContactSelfDeletedQuery, new String[] { String.valueOf(phoneNumber) });        
        // With no matching row the cursor is not on a row and the getInt below throws, so the
        // contact has to exist first.
        wasContactSelfDeletedCursor.moveToFirst(); 
        
        // A NULL self_deleted is read by getInt as 0.
        int selfInDB = wasContactSelfDeletedCursor.getInt(wasContactSelfDeletedCursor.getColumnIndex(KEY_SELF_DELETED));
        wasContactSelfDeletedCursor.close(); 
        wasContactSelfDeletedDB.close();
         
        // Only the exact value 1 counts as self-deleted; 0, NULL and any other number give false.
        if (selfInDB == 1)
        	wasSelfDeleted = true;
        
        return wasSelfDeleted;
    }

    /**
     * Runs the same query and the same check on value 1 as contactWasSelfDeleted.
     */
    public boolean contactWasSelfDeletedGroup(String phoneNumber){
    	
    	boolean wasSelfDeleted = false;
    	
        SQLiteDatabase contactWasSelfDeletedGroupDB = this.getWritableDatabase();
        String contactWasSelfDeletedGroupQuery = "SELECT " + KEY_SELF_DELETED + " FROM " + TABLE_NAME + " WHERE " + KEY_PH_NO + " = ?";
        Cursor contactWasSelfDeletedGroupCursor = contactWasSelfDeletedGroupDB.rawQuery(contactWasSelfDeletedGroupQuery, new String[] { String.valueOf(phoneNumber) });        
        contactWasSelfDeletedGroupCursor.moveToFirst(); 
        
        // Needs a row with this phone number; otherwise the cursor is not on a row and getInt
        // throws.
        int selfInDB = contactWasSelfDeletedGroupCursor.getInt(contactWasSelfDeletedGroupCursor.getColumnIndex(KEY_SELF_DELETED));
        contactWasSelfDeletedGroupCursor.close(); 
        contactWasSelfDeletedGroupDB.close();
         
        if (selfInDB == 1)
        	wasSelfDeleted = true;
        
        return wasSelfDeleted;
    }
    
}
