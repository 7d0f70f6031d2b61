/*
 * Persists queued job records in a chronjobs table inside the mineRen SQLite file, mapping each
 * row to a DB_ChronJob with one integer id and eight text fields. Each method gets its database
 * from this helper, and most close it before returning, so the next call reopens it.
 * DB_ContactTableHandler opens the same file under the same name and version. onCreate here
 * therefore runs only if this helper is the one that first creates the file. In every other case
 * the CRUD methods need createChronJobsTable to have added the table first.
 */
package com.mineren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores pending jobs in the chronjobs table of the mineRen database file, which
 * DB_ContactTableHandler also opens under the same name and version.
 */
public class DB_ChronJobHandler extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the shared file on every open, and
	 * both helpers store into that one file.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "mineRen";
	private static final String TABLE_NAME = "chronjobs";
	/**
	 * Column names; their order in the CREATE TABLE strings fixes the positional indices
	 * getAllChronJobs reads, so adding or moving a column shifts indices 1 to 8.
	 */
	private static final String KEY_ID = "id";
    private static final String KEY_REASON = "reason";
	private static final String KEY_CLOUD_ACTION = "cloud_action";
	private static final String KEY_FILE_NAME = "file_name";
    private static final String KEY_REGISTRATION_ID = "registrationID";
	private static final String KEY_SEND_TO_NUMBER = "send_to_number";
	private static final String KEY_CONTACTS_LIST = "contacts_list";
	private static final String KEY_MY_CONTACT_INFO = "my_contact_info";
    private static final String KEY_UPDATE_ACTION = "update_action";


    public DB_ChronJobHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase onCreateDB) {
          // Runs only when this helper creates the file; without IF NOT EXISTS it would fail on a
          // file that already has chronjobs. As INTEGER PRIMARY KEY, id is filled by SQLite on
          // insert when no value is given.
          String CREATE_CHRONJOBS_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                  + KEY_ID + " INTEGER PRIMARY KEY," + KEY_REASON + " TEXT,"
				+ KEY_CLOUD_ACTION + " TEXT," + KEY_FILE_NAME + " TEXT,"
                  + KEY_REGISTRATION_ID + " TEXT,"
				+ KEY_SEND_TO_NUMBER + " TEXT," + KEY_CONTACTS_LIST + " TEXT,"
                  + KEY_MY_CONTACT_INFO + " TEXT," + KEY_UPDATE_ACTION + " TEXT"+ ")";
          onCreateDB.execSQL(CREATE_CHRONJOBS_TABLE);
      }

    /**
     * Adds the table to a file that already exists, where onCreate will not run again, such as one
     * DB_ContactTableHandler created; IF NOT EXISTS makes repeat calls do nothing. The database is
     * left open afterwards.
     */
    public void createChronJobsTable() {
        SQLiteDatabase createChronJobsTableDB = this.getWritableDatabase();
        // Same columns in the same order as onCreate, so both paths produce the layout the cursor
        // indices expect.
        String CREATE_CHRONJOBS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_REASON + " TEXT,"
                + KEY_CLOUD_ACTION + " TEXT," + KEY_FILE_NAME + " TEXT,"
                + KEY_REGISTRATION_ID + " TEXT,"
                + KEY_SEND_TO_NUMBER + " TEXT," + KEY_CONTACTS_LIST + " TEXT,"
                + KEY_MY_CONTACT_INFO + " TEXT," + KEY_UPDATE_ACTION + " TEXT"
                + ")";
        createChronJobsTableDB.execSQL(CREATE_CHRONJOBS_TABLE);
    }

	/**
	 * Runs only when the file's stored version is below DATABASE_VERSION; it drops chronjobs with
	 * every queued row and rebuilds it empty, leaving the other helper's tables in place.
	 */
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
   
      // Adding new chronJob
      void addChronJob(DB_ChronJob chronjob) {
          SQLiteDatabase addChronJobDB = this.getWritableDatabase();
  
          // No id is put, so SQLite assigns a new row id; insert returns that id or -1 on failure,
          // and this method discards the value.
          ContentValues values = new ContentValues();
          values.put(KEY_REASON, chronjob.getReason());
          values.put(KEY_CLOUD_ACTION, chronjob.getCloudAction());
          values.put(KEY_FILE_NAME, chronjob.getFileName());
          values.put(KEY_REGISTRATION_ID, chronjob.getRegistrationID());
          values.put(KEY_SEND_TO_NUMBER, chronjob.getSendToNumber());
          values.put(KEY_CONTACTS_LIST, chronjob.getContactsList());
          values.put(KEY_MY_CONTACT_INFO, chronjob.getMyContactInfo());
          values.put(KEY_UPDATE_ACTION, chronjob.getUpdateAction());
  
          // Inserting Row
          addChronJobDB.insert(TABLE_NAME, null, values);
          // Closing the helper's database object means the next getWritableDatabase or
          // getReadableDatabase call opens a new one.
          addChronJobDB.close(); // Closing database connection
      }
  
      // Getting single chronJob
      DB_ChronJob getChronJob(int id) {
          // The cursor is read at indices 0 to 8 right after moveToFirst; null when no row has
          // this id.
          SQLiteDatabase getChronJobDB = this.getReadableDatabase();
  
          // The id is bound through the ? argument; the order of this column list, not the table
          // order, decides which field sits at each index read below.
          Cursor getChronJobCursor = getChronJobDB.query(TABLE_NAME, new String[] { KEY_ID,
              KEY_REASON, KEY_CLOUD_ACTION, KEY_FILE_NAME, KEY_REGISTRATION_ID, KEY_SEND_TO_NUMBER, KEY_CONTACTS_LIST, KEY_MY_CONTACT_INFO, KEY_UPDATE_ACTION}, KEY_ID + "=?",
              new String[] { String.valueOf(id) }, null, null, null, null);
          if (!getChronJobCursor.moveToFirst()) {
              getChronJobCursor.close();
              getChronJobDB.close();
              return null;
          }
  
          // id is read as text and parsed back to int; values go to the DB_ChronJob constructor in
          // projection order, so that constructor must take them in the same order.
          DB_ChronJob chronjob = new DB_ChronJob(Integer.parseInt(getChronJobCursor.getString(0)),
              getChronJobCursor.getString(1), getChronJobCursor.getString(2), getChronJobCursor.getString(3),
                  getChronJobCursor.getString(4),  getChronJobCursor.getString(5),  getChronJobCursor.getString(6), getChronJobCursor.getString(7), getChronJobCursor.getString(8));
          // return chronJob
          getChronJobCursor.close();
          getChronJobDB.close();
          return chronjob;
      }
  
      // Getting All ChronJobs
      public List<DB_ChronJob> getAllChronJobs() {
          // Returned empty, not null, when the table has no rows.
          List<DB_ChronJob> chronjobList = new ArrayList<DB_ChronJob>();
          // Select All Query
          String selectQuery = "SELECT  * FROM " + TABLE_NAME;
  
          SQLiteDatabase getAllChronJobsDB = this.getWritableDatabase();
          // SELECT * yields columns in CREATE TABLE order, which the fixed indices below rely on.
          Cursor getAllChronJobsCursor = getAllChronJobsDB.rawQuery(selectQuery, null);
  
          // looping through all rows and adding to list
          if (getAllChronJobsCursor.moveToFirst()) {
              // Entered only after moveToFirst found a row; moveToNext returns false after the
              // last row, so each row is read once, the first included.
              do {
                  DB_ChronJob chronjob = new DB_ChronJob();
                  // Each index maps to the column at that position, from id at 0 to update_action
                  // at 8.
                  chronjob.setID(Integer.parseInt(getAllChronJobsCursor.getString(0)));
                  chronjob.setReason(getAllChronJobsCursor.getString(1));
                  chronjob.setCloudAction(getAllChronJobsCursor.getString(2));
                  chronjob.setFileName(getAllChronJobsCursor.getString(3));
                  chronjob.setRegistrationID(getAllChronJobsCursor.getString(4));
                  chronjob.setSendToNumber(getAllChronJobsCursor.getString(5));
                  chronjob.setContactsList(getAllChronJobsCursor.getString(6));
                  chronjob.setMyContactInfo(getAllChronJobsCursor.getString(7));
                  chronjob.setUpdateAction(getAllChronJobsCursor.getString(8));

                  // Adding chronJob to list
                  chronjobList.add(chronjob);
              } while (getAllChronJobsCursor.moveToNext());
          }
          getAllChronJobsCursor.close();
          getAllChronJobsDB.close();
          // return chronJob list
          return chronjobList;
      }
  
      // Updating single chronJob
      public int updateChronJobList(DB_ChronJob chronjob) {
          // Only the row whose id equals chronjob.getID() changes, and its id is not in values so
          // it stays the same. The return is the number of rows changed, 0 when no row has that
          // id. The database stays open after this call.
          SQLiteDatabase updateChronJobListDB = this.getWritableDatabase();
  
          ContentValues values = new ContentValues();
          values.put(KEY_REASON, chronjob.getReason());
          values.put(KEY_CLOUD_ACTION, chronjob.getCloudAction());
          values.put(KEY_FILE_NAME, chronjob.getFileName());
          values.put(KEY_REGISTRATION_ID, chronjob.getRegistrationID());
          values.put(KEY_SEND_TO_NUMBER, chronjob.getSendToNumber());
          values.put(KEY_CONTACTS_LIST, chronjob.getContactsList());
          values.put(KEY_MY_CONTACT_INFO, chronjob.getMyContactInfo());
          values.put(KEY_UPDATE_ACTION, chronjob.getUpdateAction());

          // updating row
          return updateChronJobListDB.update(TABLE_NAME, values, KEY_ID + " = ?",
              new String[] { String.valueOf(chronjob.getID()) });
      }
  
      // Deleting single chronJob
      public void deleteChronJob(String chronjob) {
          // The id arrives as a String and is bound as the ? argument; a value matching no row
          // deletes nothing and raises no error.
          SQLiteDatabase deleteChronJobDB = this.getWritableDatabase();
          deleteChronJobDB.delete(TABLE_NAME, KEY_ID + " = ?",
              new String[] { chronjob });
          deleteChronJobDB.close();
      }
  
      // Getting chronJobs Count
      public int getChronJobCount() {
          // Every row is fetched only to be counted, so the cost grows with the table; an empty
          // table gives 0.
          String countQuery = "SELECT  * FROM " + TABLE_NAME;
          SQLiteDatabase getChronJobCountDB = this.getReadableDatabase();
          Cursor getChronJobCountCursor = getChronJobCountDB.rawQuery(countQuery, null);
          getChronJobCountCursor.moveToFirst();
          int count = getChronJobCountCursor.getCount();
          getChronJobCountCursor.close();
          getChronJobCountDB.close();
          return count;

      }
}
