/*
 * Stores one row per conversation in an SQLite table and offers insert, read, update, delete and
 * counter operations on those rows. Reads map columns by position into DB_Threads objects, so the
 * column order in the CREATE statements and projections must match the DB_Threads constructor and
 * setters. Counter methods take a phone number and build an UPDATE that adds or subtracts one from
 * sent_to, received_from or new_unviewed and sets last_activity to the current time. They run it
 * through rawQuery. Each Group method issues the same SQL, with the same binding, as its plain
 * counterpart. checkThreadsTable reports whether any row holds a given number.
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
 * Helper for the "threads" table in the "mineRen" database, one row per conversation. Apart from
 * updateThreadsList, every method opens a database and closes it before returning. Most updates
 * and lookups match rows by contact_number rather than by _id.
 */
public class DB_ThreadsHandler extends SQLiteOpenHelper {
 
    // All Static variables
 
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "mineRen";
 
    // Threads table name
    private static final String TABLE_NAME = "threads";
 
    // Threads Table Columns names
    private static final String KEY_ID = "_id";
    /**
     * Columns are listed in the positional order the CREATE statements use, and getThreads and
     * getAllThreads read indices 0 to 8 in this same order, so reordering or inserting a column
     * shifts every index read.
     */
    private static final String KEY_CONTACT_NAME = "contact_name";
    private static final String KEY_CONTACT_NUMBER = "contact_number";
    private static final String KEY_LAST_ACTIVITY = "last_activity";
    private static final String KEY_THREAD_DELETED = "thread_deleted";
    private static final String KEY_DATE_DELETED = "date_deleted";
    private static final String KEY_NEW_UNVIEWED = "new_unviewed";
    private static final String KEY_SENT_TO = "sent_to";
    private static final String KEY_RECEIVED_FROM = "received_from";
 
    /**
     * Passing version 1 means a database stored at a lower version triggers onUpgrade, which drops
     * and recreates the table and loses all rows.
     */
    public DB_ThreadsHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase onCreateDB) {
        // SQLiteOpenHelper calls this only when the database file is first created. Declaring _id
        // as INTEGER PRIMARY KEY makes it the rowid alias, so inserts get an _id without supplying
        // one.
        String CREATE_Threads_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                KEY_ID + " INTEGER PRIMARY KEY," + KEY_CONTACT_NAME + " TEXT," +
                KEY_CONTACT_NUMBER + " TEXT," + KEY_LAST_ACTIVITY + " TEXT," +
        		KEY_THREAD_DELETED + " INTEGER," + KEY_DATE_DELETED + " TEXT," + KEY_NEW_UNVIEWED + " INTEGER,"
        				+ KEY_SENT_TO + " INTEGER," + KEY_RECEIVED_FROM + " INTEGER)";   
        onCreateDB.execSQL(CREATE_Threads_TABLE);
    }
    
    public void createThreadsTable() {
        SQLiteDatabase createThreadsTableDB = this.getWritableDatabase();
        // IF NOT EXISTS lets this run against a database that already exists. onCreate runs only
        // once per database file, so if the file was created without this table, calling this is
        // the way to add it.
        String CREATE_Threads_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                KEY_ID + " INTEGER PRIMARY KEY," + KEY_CONTACT_NAME + " TEXT," +
                KEY_CONTACT_NUMBER + " TEXT," + KEY_LAST_ACTIVITY + " TEXT," +
        		KEY_THREAD_DELETED + " INTEGER," + KEY_DATE_DELETED + " TEXT," + KEY_NEW_UNVIEWED + " INTEGER,"
        				+ KEY_SENT_TO + " INTEGER," + KEY_RECEIVED_FROM + " INTEGER)";   
        createThreadsTableDB.execSQL(CREATE_Threads_TABLE);
        createThreadsTableDB.close();
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase onUpgradeDB, int oldVersion, int newVersion) {
        // Drop older table if existed
    	onUpgradeDB.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "'");
        // Create tables again
        onCreate(onUpgradeDB);
    }
 
    // Adding new Threads
    void addThreads(DB_Threads Threads) {
        // The object's ID is never put, so SQLite assigns a fresh _id. A second call with the same
        // contact number makes a second row, and every method that matches by contact_number then
        // affects or sees both rows.
        SQLiteDatabase addThreadsDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CONTACT_NAME, Threads.getContactName()); // Contact name
        values.put(KEY_CONTACT_NUMBER, Threads.getContactNumber()); // Contact number
        values.put(KEY_LAST_ACTIVITY, Threads.getLastActivity());
        values.put(KEY_THREAD_DELETED, Threads.getThreadDeleted());
        values.put(KEY_DATE_DELETED, Threads.getDateDeleted());
        values.put(KEY_NEW_UNVIEWED, Threads.getNewUnviewed());
        values.put(KEY_SENT_TO, Threads.getSentTo());
        values.put(KEY_RECEIVED_FROM, Threads.getReceivedFrom());
        // Inserting Row
        addThreadsDB.insert(TABLE_NAME, null, values);
        addThreadsDB.close(); // Closing database connection
    }
    
    // Getting single Threads
    DB_Threads getThreads(int id) {
        SQLiteDatabase getThreadsDB = this.getReadableDatabase();
        // The projection fixes the indices read below. With no row for this id null comes back.
        Cursor getThreadsCursor = getThreadsDB.query(TABLE_NAME, new String[] { KEY_ID,
                KEY_CONTACT_NAME, KEY_CONTACT_NUMBER, KEY_LAST_ACTIVITY, KEY_THREAD_DELETED,
                KEY_DATE_DELETED, KEY_NEW_UNVIEWED, KEY_SENT_TO, KEY_RECEIVED_FROM }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (!getThreadsCursor.moveToFirst()) {
            getThreadsCursor.close();
            getThreadsDB.close();
            return null;
        }
        // _id is read as text and parsed back to int. Columns 4, 6, 7 and 8 are INTEGER and are
        // read directly as int.
        DB_Threads Threads = new DB_Threads(Integer.parseInt(getThreadsCursor.getString(0)),
                getThreadsCursor.getString(1), getThreadsCursor.getString(2),
                getThreadsCursor.getString(3), getThreadsCursor.getInt(4),
                getThreadsCursor.getString(5), getThreadsCursor.getInt(6),
                getThreadsCursor.getInt(7), getThreadsCursor.getInt(8));
        // return Threads
        getThreadsCursor.close();
        getThreadsDB.close();
        return Threads;
    }
 
    // Getting All Threads
    public List<DB_Threads> getAllThreads() {
        List<DB_Threads> ThreadsList = new ArrayList<DB_Threads>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase getAllThreadsDB = this.getWritableDatabase();
        // The query has no ORDER BY, so rows come back in no declared order. With an empty table
        // moveToFirst is false and the empty list is returned.
        Cursor getAllThreadsCursor = getAllThreadsDB.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (getAllThreadsCursor.moveToFirst()) {
            do {
                DB_Threads Threads = new DB_Threads();
                // These indices match the table because SELECT * returns columns in the order
                // onCreate declared them.
                Threads.setID(Integer.parseInt(getAllThreadsCursor.getString(0)));
                Threads.setContactName(getAllThreadsCursor.getString(1));
                Threads.setContactNumber(getAllThreadsCursor.getString(2));
                Threads.setLastActivity(getAllThreadsCursor.getString(3));
                Threads.setThreadDeleted(getAllThreadsCursor.getInt(4));
                Threads.setDateDeleted(getAllThreadsCursor.getString(5));
                Threads.setNewUnviewed(getAllThreadsCursor.getInt(6));
                Threads.setSentTo(getAllThreadsCursor.getInt(7));
                Threads.setReceivedFrom(getAllThreadsCursor.getInt(8));
                // Add Threads to list
                ThreadsList.add(Threads);
            } while (getAllThreadsCursor.moveToNext());
        }
        getAllThreadsCursor.close();
        getAllThreadsDB.close();
        // return Threads list
        return ThreadsList;
    }
 
    // Updating single Threads
    public int updateThreadsList(DB_Threads Threads) {
        // Every column is overwritten, contact_number included, on the row whose _id equals
        // getID(). The result is the number of rows changed, which is 0 when no row has that _id.
        SQLiteDatabase updateThreadsListDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CONTACT_NAME, Threads.getContactName());
        values.put(KEY_CONTACT_NUMBER, Threads.getContactNumber());
        values.put(KEY_LAST_ACTIVITY, Threads.getLastActivity()); 
        values.put(KEY_THREAD_DELETED, Threads.getThreadDeleted()); 
        values.put(KEY_DATE_DELETED, Threads.getDateDeleted());
        values.put(KEY_NEW_UNVIEWED, Threads.getNewUnviewed()); 
        values.put(KEY_SENT_TO, Threads.getSentTo()); 
        values.put(KEY_RECEIVED_FROM, Threads.getReceivedFrom());
        // updating row
        return updateThreadsListDB.update(TABLE_NAME, values, KEY_ID + " = ?",
                new String[] { String.valueOf(Threads.getID()) });
    }
 
    // Deleting single Threads
    public void deleteThreads(DB_Threads Threads) {
        // Only the object's ID decides the row. An ID with no row deletes nothing and raises no
        // error.
        SQLiteDatabase deleteThreadsDB = this.getWritableDatabase();
        deleteThreadsDB.delete(TABLE_NAME, KEY_ID + " = ?",
        		new String[] { String.valueOf(Threads.getID()) });
        deleteThreadsDB.close();
    }
 
    // Getting threads Count
    public int getThreadsCount() {
        // Counts by selecting every row and taking the cursor size, which is 0 for an empty table.
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase getThreadsCountDB = this.getReadableDatabase();
        Cursor getThreadsCountCursor = getThreadsCountDB.rawQuery(countQuery, null);
        getThreadsCountCursor.moveToFirst();
        int count = getThreadsCountCursor.getCount();
        getThreadsCountCursor.close();
        getThreadsCountDB.close();
        return count;
    }

	@SuppressLint("SimpleDateFormat") public void updateReceivedFrom(String phone_number) {
		// The pattern adds milliseconds and the default time zone's offset, such as +0100. The
		// resulting text goes into the SQL as a quoted literal, while the phone number is bound as
		// a parameter.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String mDateTime = dateFormat.format(new Date());
        // received_from + 1 is computed inside SQLite from the stored value. A NULL received_from
        // stays NULL, because NULL + 1 is NULL in SQL.
        String updateQuery = "UPDATE " + TABLE_NAME + " SET received_from = (received_from + 1)"
        		+ ", last_activity = '" + mDateTime + "' WHERE " 
        		+ KEY_CONTACT_NUMBER + " = ?";
        SQLiteDatabase updateReceivedFromDB = this.getWritableDatabase();
        // String.valueOf on a null phone_number gives the text "null", so a null argument binds
        // that string instead of failing.
        Cursor updateReceivedFromCursor = updateReceivedFromDB.rawQuery(updateQuery,
        		new String[] { String.valueOf(phone_number) });
        // rawQuery only prepares the statement, and stepping the cursor is what executes the
        // UPDATE. Without this moveToFirst nothing is written. No matching row is not an error.
        updateReceivedFromCursor.moveToFirst();
        updateReceivedFromCursor.close();
        updateReceivedFromDB.close();
        return;
	}
	
	/**
	 * Same statement and binding as updateReceivedFrom.
	 */
	@SuppressLint("SimpleDateFormat") public void updateReceivedFromGroup(String phone_number) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String mDateTime = dateFormat.format(new Date());
        String updateQuery = "UPDATE " + TABLE_NAME + " SET received_from = (received_from + 1)"
        		+ ", last_activity = '" + mDateTime + "' WHERE " 
        		+ KEY_CONTACT_NUMBER + " = ?";
        SQLiteDatabase updateReceivedFromGroupDB = this.getWritableDatabase();
        Cursor updateReceivedFromGroupCursor = updateReceivedFromGroupDB.rawQuery(updateQuery,
        		new String[] { String.valueOf(phone_number) });
        updateReceivedFromGroupCursor.moveToFirst();
        updateReceivedFromGroupCursor.close();
        updateReceivedFromGroupDB.close();
        return;
	}
	
	@SuppressLint("SimpleDateFormat") public void addNewUnviewed(String phone_number) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String mDateTime = dateFormat.format(new Date());
        // Every row with this number gets new_unviewed raised by one and last_activity restamped.
        String updateQuery = "UPDATE " + TABLE_NAME + " SET new_unviewed = (new_unviewed + 1)"
        		+ ", last_activity = '" + mDateTime + "' WHERE " 
        		+ KEY_CONTACT_NUMBER + " = ?";
        SQLiteDatabase addNewUnviewedDB = this.getWritableDatabase();
        Cursor addNewUnviewedCursor = addNewUnviewedDB.rawQuery(updateQuery,
        		new String[] { String.valueOf(phone_number) });
        addNewUnviewedCursor.moveToFirst();
        addNewUnviewedCursor.close();
        addNewUnviewedDB.close();
        return;
	}
	
	/**
	 * Same statement and binding as addNewUnviewed.
	 */
	@SuppressLint("SimpleDateFormat") public void addNewUnviewedGroup(String phone_number) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String mDateTime = dateFormat.format(new Date());
        String updateQuery = "UPDATE " + TABLE_NAME + " SET new_unviewed = (new_unviewed + 1)"
        		+ ", last_activity = '" + mDateTime + "' WHERE " 
        		+ KEY_CONTACT_NUMBER + " = ?";
        SQLiteDatabase addNewUnviewedGroupDB = this.getWritableDatabase();
        Cursor addNewUnviewedGroupCursor = addNewUnviewedGroupDB.rawQuery(updateQuery,
        		new String[] { String.valueOf(phone_number) });
        addNewUnviewedGroupCursor.moveToFirst();
        addNewUnviewedGroupCursor.close();
        addNewUnviewedGroupDB.close();
        return;
	}
	
	@SuppressLint("SimpleDateFormat") public void subtractNewUnviewed(String phone_number) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String mDateTime = dateFormat.format(new Date());
        // The decrement has no floor, so a call while new_unviewed is 0 stores -1.
        String updateQuery = "UPDATE " + TABLE_NAME + " SET new_unviewed = (new_unviewed - 1)"
        		+ ", last_activity = '" + mDateTime + "' WHERE " 
        		+ KEY_CONTACT_NUMBER + " = ?";
        SQLiteDatabase subtractNewUnviewedDB = this.getWritableDatabase();
        Cursor subtractNewUnviewedCursor = subtractNewUnviewedDB.rawQuery(updateQuery,
        		new String[] { String.valueOf(phone_number) });
        subtractNewUnviewedCursor.moveToFirst();
        subtractNewUnviewedCursor.close();
        subtractNewUnviewedDB.close();
        return;
	}
	
	/**
	 * Same statement and binding as subtractNewUnviewed.
	 */
	@SuppressLint("SimpleDateFormat") public void subtractNewUnviewedGroup(String phone_number) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String mDateTime = dateFormat.format(new Date());
        String updateQuery = "UPDATE " + TABLE_NAME + " SET new_unviewed = (new_unviewed - 1)"
        		+ ", last_activity = '" + mDateTime + "' WHERE " 
        		+ KEY_CONTACT_NUMBER + " = ?";
        SQLiteDatabase subtractNewUnviewedGroupDB = this.getWritableDatabase();
        Cursor subtractNewUnviewedGroupCursor = subtractNewUnviewedGroupDB.rawQuery(updateQuery,
        		new String[] { String.valueOf(phone_number) });
        subtractNewUnviewedGroupCursor.moveToFirst();
        subtractNewUnviewedGroupCursor.close();
        subtractNewUnviewedGroupDB.close();
        return;
	}

	public int getNewUnviewed(String phone_number) {
		SQLiteDatabase getNewUnviewedDB = this.getWritableDatabase();
		String selectQuery = "SELECT " + KEY_NEW_UNVIEWED + " FROM " + TABLE_NAME + " WHERE " 
				+ KEY_CONTACT_NUMBER + "= ?";
		Cursor getNewUnviewedCursor = getNewUnviewedDB.rawQuery(selectQuery,
				new String[] { String.valueOf(phone_number) });
		getNewUnviewedCursor.moveToFirst();
		// Only the first matching row is read, and any others with the same number are ignored.
		// With no match, moveToFirst leaves no current row, so getInt throws instead of returning
		// 0.
		int threadUnViewed = getNewUnviewedCursor.getInt(getNewUnviewedCursor.getColumnIndex(KEY_NEW_UNVIEWED));
		getNewUnviewedCursor.close();
		getNewUnviewedDB.close();
		return threadUnViewed;
	}
	
	/**
	 * Same lookup as getNewUnviewed. The missing spaces around = do not change the comparison.
	 */
	public int getNewUnviewedGroup(String phone_number) {
		SQLiteDatabase getNewUnviewedGroupDB = this.getWritableDatabase();
		String selectQuery = "SELECT " + KEY_NEW_UNVIEWED + " FROM " + TABLE_NAME + " WHERE " 
				+ KEY_CONTACT_NUMBER + "=?";
		Cursor getNewUnviewedGroupCursor = getNewUnviewedGroupDB.rawQuery(selectQuery,
				new String[] { String.valueOf(phone_number) });
		getNewUnviewedGroupCursor.moveToFirst();
		int threadUnViewed = getNewUnviewedGroupCursor.getInt(getNewUnviewedGroupCursor.getColumnIndex(KEY_NEW_UNVIEWED));
		getNewUnviewedGroupCursor.close();
		getNewUnviewedGroupDB.close();
		return threadUnViewed;
	}
	
	@SuppressLint("SimpleDateFormat") public void updateSentTo(String phone_number) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String mDateTime = dateFormat.format(new Date());
        String updateQuery = "UPDATE " + TABLE_NAME + " SET sent_to = (sent_to + 1)"
        		+ ", last_activity = '" + mDateTime + "' WHERE " 
        		+ KEY_CONTACT_NUMBER + " = ?";
        SQLiteDatabase updateSentToDB = this.getWritableDatabase();
        // Unlike the received_from and new_unviewed methods, the number is trimmed before binding.
        // A stored " 555" is therefore not matched by "555", while an argument " 555" matches a
        // stored "555". A null number throws NullPointerException here.
        Cursor updateSentToCursor = updateSentToDB.rawQuery(updateQuery,
        		new String[] { phone_number.trim() });
        updateSentToCursor.moveToFirst();
        updateSentToCursor.close();
        updateSentToDB.close();
        return;
	}
	
	/**
	 * Same statement and trimmed binding as updateSentTo.
	 */
	@SuppressLint("SimpleDateFormat") public void updateSentToGroup(String phone_number) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String mDateTime = dateFormat.format(new Date());
        String updateQuery = "UPDATE " + TABLE_NAME + " SET sent_to = (sent_to + 1)"
        		+ ", last_activity = '" + mDateTime + "' WHERE " 
        		+ KEY_CONTACT_NUMBER + " = ?";
        SQLiteDatabase updateSentToGroupDB = this.getWritableDatabase();
        Cursor updateSentToGroupCursor = updateSentToGroupDB.rawQuery(updateQuery,
        		new String[] { phone_number.trim() });
        updateSentToGroupCursor.moveToFirst();
        updateSentToGroupCursor.close();
        updateSentToGroupDB.close();
        return;
	}
	
	@SuppressLint("SimpleDateFormat") public void unDeleteThread(String phone_number) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String mDateTime = dateFormat.format(new Date());
        // Clears thread_deleted and writes 0 into date_deleted, which SQLite stores as text
        // because the column has TEXT affinity. last_activity is set to the current time as well.
        String updateQuery = "UPDATE " + TABLE_NAME + " SET thread_deleted = 0, date_deleted = 0"
        		+ ", last_activity = '" + mDateTime + "' WHERE " 
        		+ KEY_CONTACT_NUMBER + " = ?";
        SQLiteDatabase unDeleteThreadDB = this.getWritableDatabase();
        Cursor unDeleteThreadCursor = unDeleteThreadDB.rawQuery(updateQuery,
        		new String[] { phone_number.trim() });
        unDeleteThreadCursor.moveToFirst();
        unDeleteThreadCursor.close();
        unDeleteThreadDB.close();
        return;
	}
	
	/**
	 * Same statement and trimmed binding as unDeleteThread.
	 */
	@SuppressLint("SimpleDateFormat") public void unDeleteThreadGroup(String phone_number) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String mDateTime = dateFormat.format(new Date());
        String updateQuery = "UPDATE " + TABLE_NAME + " SET thread_deleted = 0, date_deleted = 0"
        		+ ", last_activity = '" + mDateTime + "' WHERE " 
        		+ KEY_CONTACT_NUMBER + " = ?";
        SQLiteDatabase unDeleteThreadGroupDB = this.getWritableDatabase();
        Cursor unDeleteThreadGroupCursor = unDeleteThreadGroupDB.rawQuery(updateQuery,
        		new String[] { phone_number.trim() });
        unDeleteThreadGroupCursor.moveToFirst();
        unDeleteThreadGroupCursor.close();
        unDeleteThreadGroupDB.close();
        return;
	}
	
	public boolean checkThreadsTable(String phone_number) {
	    try {
	        SQLiteDatabase checkThreadsTableDB = this.getWritableDatabase();
	        String selectQuery = "SELECT 1 FROM " + TABLE_NAME + " WHERE "
	        		+ KEY_CONTACT_NUMBER + "= ?";
	        // SELECT 1 yields one row per match, so any count above 0 means at least one row has
	        // this number.
	        Cursor checkThreadsCursor = checkThreadsTableDB.rawQuery(selectQuery,
	        		new String[] { String.valueOf(phone_number) });
	        checkThreadsCursor.moveToFirst();
	        boolean exists = (checkThreadsCursor.getCount() > 0);
	        checkThreadsCursor.close();
	        checkThreadsTableDB.close();
	        return exists;
	    } catch (SQLiteException e) {
	        // An SQLiteException, such as the table not existing yet, is reported as false.
	        return false;
	    }
	}
	
	/**
	 * Same check as checkThreadsTable, with the same false result on SQLiteException.
	 */
	public boolean checkThreadsTableGroup(String phone_number) {
	    try {
	        SQLiteDatabase checkThreadsTableGroupDB = this.getWritableDatabase();
	        String selectQuery = "SELECT 1 FROM " + TABLE_NAME + " WHERE "
	        		+ KEY_CONTACT_NUMBER + "=?";
	        Cursor checkThreadsGroupCursor = checkThreadsTableGroupDB.rawQuery(selectQuery,
	        		new String[] { String.valueOf(phone_number) });
	        checkThreadsGroupCursor.moveToFirst();
	        boolean exists = (checkThreadsGroupCursor.getCount() > 0);
	        checkThreadsGroupCursor.close();
	        checkThreadsTableGroupDB.close();
	        return exists;
	    } catch (SQLiteException e) {
	        return false;
	    }
	}
}
