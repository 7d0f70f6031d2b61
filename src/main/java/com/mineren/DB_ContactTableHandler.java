/*
 * Stores message records, described by DB_ContactTable, in the mineRen SQLite file, which
 * DB_ContactTableHandler shares with DB_ChronJobHandler. addContacts writes only to the table for
 * the record's sender number, and createContactsTable must have built that table first.
 * getContacts, getAllContacts, updateContactsList, deleteContacts and getContactsCount all work
 * only on the Contacts table. All these tables share one eighteen-column layout whose order the
 * cursor indices depend on. checkContactsTable tells whether Contacts exists. Most methods close
 * the database before returning, so each call reopens it.
 */
package com.mineren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages message rows in the mineRen database: the Contacts table made by onCreate, plus one
 * table per phone number made by createContactsTable.
 */
public class DB_ContactTableHandler extends SQLiteOpenHelper {

	// All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "mineRen";

 
    // Contacts table name
    private static final String TABLE_NAME = "Contacts";
 
    // Contacts Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Column names in table order; to_name is cursor index 1 and deleted_local_date index 17, so
     * any change to the CREATE TABLE strings shifts those indices.
     */
    private static final String KEY_TO_NAME = "to_name";
	private static final String KEY_TO_NUMBER = "to_number";
	private static final String KEY_FROM_NAME = "from_name";
	private static final String KEY_FROM_NUMBER = "from_number";
	private static final String KEY_DATE_SENT = "date_sent";
	private static final String KEY_FILE_READ = "file_read";
	private static final String KEY_FILE_READ_DATE = "file_read_date";
	private static final String KEY_DELETED_BY_RECIP = "deleted_by_recip";
	private static final String KEY_DELETED_BY_RECIP_DATE = "deleted_by_recip_date";
	private static final String KEY_DELETED_BY_SENDER = "deleted_by_sender";
	private static final String KEY_DELETED_BY_SENDER_DATE = "deleted_by_sender_date";
	private static final String KEY_IS_GROUP = "is_group";
	private static final String KEY_FILE_NAME = "file_name";
	private static final String KEY_THUMBNAIL = "thumbnail";
    private static final String KEY_ADD_A_LINK = "add_a_link";
    private static final String KEY_DELETED_LOCAL = "deleted_local";
    private static final String KEY_DELETED_LOCAL_DATE = "deleted_local_date";
    
 /**
  * If DB_ChronJobHandler created the mineRen file first, onCreate here never runs and Contacts is
  * absent, which checkContactsTable reports as 0.
  */
 public DB_ContactTableHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
	@Override
	public void onCreate(SQLiteDatabase onCreateDB) {
          // id as INTEGER PRIMARY KEY is the row id, filled on insert when no value is given; the
          // int fields of DB_ContactTable map to the INTEGER columns.
          String CREATE_Contacts_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                  + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TO_NAME + " TEXT,"
				+ KEY_TO_NUMBER + " TEXT," + KEY_FROM_NAME + " TEXT,"
				+ KEY_FROM_NUMBER + " TEXT," + KEY_DATE_SENT + " TEXT,"
				+ KEY_FILE_READ + " INTEGER," + KEY_FILE_READ_DATE + " TEXT,"
				+ KEY_DELETED_BY_RECIP + " INTEGER," + KEY_DELETED_BY_RECIP_DATE + " TEXT,"
				+ KEY_DELETED_BY_SENDER + " INTEGER," + KEY_DELETED_BY_SENDER_DATE + " TEXT,"
				+ KEY_IS_GROUP + " INTEGER," + KEY_FILE_NAME + " TEXT," 
                + KEY_THUMBNAIL + " TEXT,"
                + KEY_ADD_A_LINK + " TEXT," +KEY_DELETED_LOCAL + " INTEGER," + KEY_DELETED_LOCAL_DATE+ " TEXT"+")";
          onCreateDB.execSQL(CREATE_Contacts_TABLE);
      }

    // Per-number table name, quoted as an SQL identifier
    private static String quotedTableName(String phone_number) {
        // Wraps the name in double quotes and doubles any quote inside, so the whole number stays
        // one identifier. Example: 555 gives "mineren555"; a"b gives "vidmaila""b"; a null number
        // gives "vidmailnull".
        return "\"mineren" + String.valueOf(phone_number).replace("\"", "\"\"") + "\"";
    }

    /**
     * Builds one number's table with the same columns as Contacts; IF NOT EXISTS makes a second
     * call for the same number do nothing. The name comes from quotedTableName, e.g. 555 gives
     * mineren555, the same name addContacts derives from getFromNumber.
     */
    public void createContactsTable(String phone_number) {
        SQLiteDatabase createContactsTableDB = this.getWritableDatabase();
        String CREATE_Contacts_TABLE = "CREATE TABLE if not exists " + quotedTableName(phone_number) + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TO_NAME + " TEXT,"
                + KEY_TO_NUMBER + " TEXT," + KEY_FROM_NAME + " TEXT,"
                + KEY_FROM_NUMBER + " TEXT," + KEY_DATE_SENT + " TEXT,"
                + KEY_FILE_READ + " INTEGER," + KEY_FILE_READ_DATE + " TEXT,"
                + KEY_DELETED_BY_RECIP + " INTEGER," + KEY_DELETED_BY_RECIP_DATE + " TEXT,"
                + KEY_DELETED_BY_SENDER + " INTEGER," + KEY_DELETED_BY_SENDER_DATE + " TEXT,"
                + KEY_IS_GROUP + " INTEGER," + KEY_FILE_NAME + " TEXT,"
                + KEY_THUMBNAIL + " TEXT,"
                + KEY_ADD_A_LINK + " TEXT," +KEY_DELETED_LOCAL + " INTEGER," + KEY_DELETED_LOCAL_DATE+ " TEXT"+")";
        createContactsTableDB.execSQL(CREATE_Contacts_TABLE);
        // Closing here means the next call on this helper reopens the database.
        createContactsTableDB.close();
    }

	/**
	 * Runs only when the stored version is below DATABASE_VERSION; it rebuilds Contacts empty and
	 * leaves per-number tables and chronjobs as they were.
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
   
      // Adding new Contacts
      void addContacts(DB_ContactTable Contacts) {
          // Writes to the sender's per-number table, not Contacts, so createContactsTable must
          // have run with the same number. Otherwise SQLiteDatabase.insert returns -1, a value
          // this void method discards.
          SQLiteDatabase addContactsDB = this.getWritableDatabase();
  
          // No id is put, so SQLite assigns one and the object's own id is not used.
          ContentValues values = new ContentValues();
          values.put(KEY_TO_NAME, Contacts.getToName()); 
          values.put(KEY_TO_NUMBER, Contacts.getToNumber());
          values.put(KEY_FROM_NAME, Contacts.getFromName());
          values.put(KEY_FROM_NUMBER, Contacts.getFromNumber());
          values.put(KEY_DATE_SENT, Contacts.getDateSent());
          values.put(KEY_FILE_READ, Contacts.getFileRead());
          values.put(KEY_FILE_READ_DATE, Contacts.getFileReadDate());
          values.put(KEY_DELETED_BY_RECIP, Contacts.getDeletedByRecip());
          values.put(KEY_DELETED_BY_RECIP_DATE, Contacts.getDeletedByRecipDate());
          values.put(KEY_DELETED_BY_SENDER, Contacts.getDeletedBySender());
          values.put(KEY_DELETED_BY_SENDER_DATE, Contacts.getDeletedBySenderDate());
          values.put(KEY_IS_GROUP, Contacts.getIsGroup());
          values.put(KEY_FILE_NAME, Contacts.getFileName());
          values.put(KEY_THUMBNAIL, Contacts.getThumbnail());
          values.put(KEY_ADD_A_LINK, Contacts.getAddALink());
          values.put(KEY_DELETED_LOCAL, Contacts.getDeletedLocal());
          values.put(KEY_DELETED_LOCAL_DATE, Contacts.getDeletedLocalDate());
          
          // Inserting Row
          addContactsDB.insert(quotedTableName(Contacts.getFromNumber()), null, values);
          // The next call on this helper reopens the database.
          addContactsDB.close(); // Closing database connection
      }
  
      // Getting single Contacts
      DB_ContactTable getContacts(int id) {
          // Reads from Contacts, not a per-number table; null when no row has this id.
          SQLiteDatabase getContactsDB = this.getReadableDatabase();
  
          // Looks up by bound id; the projection lists all 18 columns in table order, so indices 0
          // to 17 below line up with the full DB_ContactTable constructor.
          Cursor getContactsCursor = getContactsDB.query(TABLE_NAME, new String[] { KEY_ID,
        		  KEY_TO_NAME, KEY_TO_NUMBER, KEY_FROM_NAME, KEY_FROM_NUMBER, KEY_DATE_SENT,
        		  KEY_FILE_READ, KEY_FILE_READ_DATE, KEY_DELETED_BY_RECIP, KEY_DELETED_BY_RECIP_DATE,
        		  KEY_DELETED_BY_SENDER, KEY_DELETED_BY_SENDER_DATE, KEY_IS_GROUP, KEY_FILE_NAME,
                  KEY_THUMBNAIL, KEY_ADD_A_LINK, KEY_DELETED_LOCAL, KEY_DELETED_LOCAL_DATE}, KEY_ID + "=?",
              new String[] { String.valueOf(id) }, null, null, null, null);
          // No row with this id: both cursor and database are closed before returning null.
          if (!getContactsCursor.moveToFirst()) {
              getContactsCursor.close();
              getContactsDB.close();
              return null;
          }
  
          // Flag columns 6, 8, 10, 12 and 16 are read with getInt and the rest with getString; the
          // id comes back as text and is parsed to int.
          DB_ContactTable Contacts = new DB_ContactTable(Integer.parseInt(getContactsCursor.getString(0)),
              getContactsCursor.getString(1), getContactsCursor.getString(2), getContactsCursor.getString(3),
        	  getContactsCursor.getString(4), getContactsCursor.getString(5), getContactsCursor.getInt(6),
        	  getContactsCursor.getString(7), getContactsCursor.getInt(8), getContactsCursor.getString(9),
        	  getContactsCursor.getInt(10),  getContactsCursor.getString(11),  getContactsCursor.getInt(12), 
        	  getContactsCursor.getString(13), getContactsCursor.getString(14), getContactsCursor.getString(15),
        	  getContactsCursor.getInt(16), getContactsCursor.getString(17));
          // return Contacts
          getContactsCursor.close();
          getContactsDB.close();
          return Contacts;
      }
  
      // Getting All Contactss
      public List<DB_ContactTable> getAllContacts() {
          // Returned empty, not null, when Contacts has no rows.
          List<DB_ContactTable> ContactsList = new ArrayList<DB_ContactTable>();
          // Select All Query
          String selectQuery = "SELECT  * FROM " + TABLE_NAME;
  
          SQLiteDatabase getAllContactsDB = this.getWritableDatabase();
          // SELECT * yields columns in CREATE TABLE order, which the fixed indices below rely on.
          Cursor getAllContactsCursor = getAllContactsDB.rawQuery(selectQuery, null);
  
          // looping through all rows and adding to list
          if (getAllContactsCursor.moveToFirst()) {
              // Entered only after moveToFirst found a row; moveToNext returns false after the
              // last one, ending the loop.
              do {
                  DB_ContactTable Contacts = new DB_ContactTable();
                  Contacts.setID(Integer.parseInt(getAllContactsCursor.getString(0)));
                  Contacts.setToName(getAllContactsCursor.getString(1));
                  Contacts.setToNumber(getAllContactsCursor.getString(2));
                  Contacts.setFromName(getAllContactsCursor.getString(3));
                  Contacts.setFromNumber(getAllContactsCursor.getString(4));
                  Contacts.setDateSent(getAllContactsCursor.getString(5));
                  Contacts.setFileRead(getAllContactsCursor.getInt(6));
                  Contacts.setFileReadDate(getAllContactsCursor.getString(7));
                  Contacts.setDeletedByRecip(getAllContactsCursor.getInt(8));
                  Contacts.setDeletedByRecipDate(getAllContactsCursor.getString(9));
                  Contacts.setDeletedBySender(getAllContactsCursor.getInt(10));
                  Contacts.setDeletedBySenderDate(getAllContactsCursor.getString(11));
                  Contacts.setIsGroup(getAllContactsCursor.getInt(12));
                  Contacts.setFileName(getAllContactsCursor.getString(13));  
                  Contacts.setThumbnail(getAllContactsCursor.getString(14)); 
                  Contacts.setAddALink(getAllContactsCursor.getString(15)); 
                  Contacts.setDeletedLocal(getAllContactsCursor.getInt(16)); 
                  Contacts.setDeletedLocalDate(getAllContactsCursor.getString(17)); 
              
                  // Adding Contacts to list
                  ContactsList.add(Contacts);
              } while (getAllContactsCursor.moveToNext());
          }
          getAllContactsCursor.close();
          getAllContactsDB.close();
          // return Contacts list
          return ContactsList;
      }
  
      // Updating single Contacts
      public int updateContactsList(DB_ContactTable Contacts) {
          // Changes only the Contacts row whose id equals getID(); id is not in values, so it is
          // never rewritten. Returns the count of rows changed, 0 when none matches, and leaves
          // the database open.
          SQLiteDatabase updateContactsListDB = this.getWritableDatabase();
  
          ContentValues values = new ContentValues();
          values.put(KEY_TO_NAME, Contacts.getToName()); 
          values.put(KEY_TO_NUMBER, Contacts.getToNumber());
          values.put(KEY_FROM_NAME, Contacts.getFromName());
          values.put(KEY_FROM_NUMBER, Contacts.getFromNumber());
          values.put(KEY_DATE_SENT, Contacts.getDateSent());
          values.put(KEY_FILE_READ, Contacts.getFileRead());
          values.put(KEY_FILE_READ_DATE, Contacts.getFileReadDate());
          values.put(KEY_DELETED_BY_RECIP, Contacts.getDeletedByRecip());
          values.put(KEY_DELETED_BY_RECIP_DATE, Contacts.getDeletedByRecipDate());
          values.put(KEY_DELETED_BY_SENDER, Contacts.getDeletedBySender());
          values.put(KEY_DELETED_BY_SENDER_DATE, Contacts.getDeletedBySenderDate());
          values.put(KEY_IS_GROUP, Contacts.getIsGroup());
          values.put(KEY_FILE_NAME, Contacts.getFileName());
          values.put(KEY_THUMBNAIL, Contacts.getThumbnail());
          values.put(KEY_ADD_A_LINK, Contacts.getAddALink());
          values.put(KEY_DELETED_LOCAL, Contacts.getDeletedLocal());
          values.put(KEY_DELETED_LOCAL_DATE, Contacts.getDeletedLocalDate());
  
          // updating row
          return updateContactsListDB.update(TABLE_NAME, values, KEY_ID + " = ?",
              new String[] { String.valueOf(Contacts.getID()) });
      }
  
      // Deleting single Contacts
      public void deleteContacts(DB_ContactTable Contacts) {
          // Deletes from Contacts by id only; per-number tables keep their rows, and an id
          // matching no row deletes nothing.
          SQLiteDatabase deleteContactsDB = this.getWritableDatabase();
          deleteContactsDB.delete(TABLE_NAME, KEY_ID + " = ?",
              new String[] { String.valueOf(Contacts.getID()) });
          deleteContactsDB.close();
      }
  
      // Getting Contactss Count
      public int getContactsCount() {
          // Loads every Contacts row only to count them; an empty table gives 0.
          String countQuery = "SELECT  * FROM " + TABLE_NAME;
          SQLiteDatabase getContactsCountDB = this.getReadableDatabase();
          Cursor getContactsCountCursor = getContactsCountDB.rawQuery(countQuery, null);
          getContactsCountCursor.moveToFirst();
          int count = getContactsCountCursor.getCount();
          getContactsCountCursor.close();
          getContactsCountDB.close();
          return count;

      }

    /**
     * SELECT count(*) always returns exactly one row, so getCount gives 1 whenever the query runs.
     * A missing table throws SQLiteException and yields 0. The result tells whether the table
     * exists, not how many rows it holds.
     */
    public int checkContactsTable() {
        int count;
        try {
            SQLiteDatabase checkContactsTableDB = this.getWritableDatabase();
            Cursor checkContactsTableCursor = checkContactsTableDB
                    .rawQuery("SELECT count(*) FROM contacts", null);
            checkContactsTableCursor.moveToFirst();
            count = checkContactsTableCursor.getCount();
            checkContactsTableCursor.close();
            checkContactsTableDB.close();
        } catch (SQLiteException e) {
            count = 0;
        }
        return count;
    }

}
