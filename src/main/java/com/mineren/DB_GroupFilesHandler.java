/*
 * Stores and queries per-member file status in an SQLite database through the platform's
 * SQLiteOpenHelper. The fixed table is created in onCreate and reached by id through
 * addGroupFiles, getGroupFiles, updateGroupFilesList and deleteGroupFiles. The other methods take
 * a group number, use it as a quoted table name, and match rows by member number and file name.
 * createGroupFilesTable must run for a group before those methods query its table, or SQLite
 * raises an error for the missing table.
 */
package com.mineren;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helper for the mineRen database. It holds the fixed groupfiles table plus one table per group,
 * named by the group number, all with the same ten columns. Each method opens the connection and
 * closes it again.
 */
public class DB_GroupFilesHandler extends SQLiteOpenHelper{

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;
 
	// Database Name
	private static final String DATABASE_NAME = "mineRen";
	
    // groupfiles table name
    private static final String TABLE_NAME = "groupfiles";
     
    // gropufiles Table Columns names
    private static final String KEY_ID = "id";
    /**
     * These column names are shared by the fixed table and every per-group table, so one set of
     * keys serves all queries, and cursor indexes 0 to 9 follow this order starting with id.
     */
    private static final String KEY_FILE_NAME = "file_name";
    private static final String KEY_MEMBER_NAME  = "member_name";
    private static final String KEY_MEMBER_NUMBER = "member_number";
    private static final String KEY_FILE_READ = "file_read";
    private static final String KEY_FILE_READ_DATE = "file_read_date";
    private static final String KEY_FILE_DELETED = "file_deleted";
    private static final String KEY_FILE_DELETED_DATE = "file_deleted_date";
    private static final String KEY_DELETED_LOCAL = "deleted_local";
    private static final String KEY_DELETED_LOCAL_DATE = "deleted_local_date";
    
    // constructor
    public DB_GroupFilesHandler(Context context){
        // With version 1 here, onUpgrade runs only if this constant is raised; the null factory
        // means the default cursor class is used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
     
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase onCreateDB) {
        // INTEGER PRIMARY KEY makes id an alias for SQLite's rowid, so an insert that omits it
        // gets the next id automatically.
        String CREATE_GROUP_MEMBERS_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
        		+ KEY_FILE_NAME + " TEXT,"
        		+ KEY_MEMBER_NAME + " TEXT," 
        		+ KEY_MEMBER_NUMBER + " TEXT,"
        		+ KEY_FILE_READ + " INTEGER," 
        		+ KEY_FILE_READ_DATE + " TEXT,"
                + KEY_FILE_DELETED + " INTEGER," 
                + KEY_FILE_DELETED_DATE + " TEXT,"
        		+ KEY_DELETED_LOCAL + " INTEGER,"
                + KEY_DELETED_LOCAL_DATE + " TEXT" + ")";
        
        // The reflection helper swallows any failure, so table creation goes ahead whether or not
        // the cache size could be changed.
        setDefaultSqlCacheSize(0);

        onCreateDB.execSQL(CREATE_GROUP_MEMBERS_TABLE);
    }
    
    /**
     * The given number becomes the table name. IF NOT EXISTS makes repeated calls for the same
     * group harmless, and the quoting lets names that start with a digit or hold a plus sign act
     * as identifiers.
     */
    public void createGroupFilesTable(String phone_number) {

    	SQLiteDatabase createGroupFilesTableDB = this.getWritableDatabase();
    	
    	// Creating Table
        String CREATE_GROUP_FILESS_TABLE = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(phone_number) + "("
        		+ KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_FILE_NAME + " TEXT,"
        		+ KEY_MEMBER_NAME + " TEXT," 
        		+ KEY_MEMBER_NUMBER + " TEXT,"
        		+ KEY_FILE_READ + " INTEGER," 
        		+ KEY_FILE_READ_DATE + " TEXT,"
                + KEY_FILE_DELETED + " INTEGER," 
                + KEY_FILE_DELETED_DATE + " TEXT,"
        		+ KEY_DELETED_LOCAL + " INTEGER,"
                + KEY_DELETED_LOCAL_DATE + " TEXT" + ")";
        
        setDefaultSqlCacheSize(0);
                
        createGroupFilesTableDB.execSQL(CREATE_GROUP_FILESS_TABLE);

        createGroupFilesTableDB.close(); // Closing database connection
    }
     
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase onUpgradeDB, int oldVersion, int newVersion) {
        // Drop older table if existed
        onUpgradeDB.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "'");
 
        // Create tables again
        onCreate(onUpgradeDB);
    }
    
    /*
     All CRUD(Create, Read, Update, Delete) Operations
    */
    
    // Adding new groupfiles
    void addGroupFiles(DB_GroupFiles groupfiles) {
    	// Writes only to the fixed groupfiles table, never to a per-group table. The id is left
    	// out so SQLite assigns it, and the returned row id is not kept.
    	SQLiteDatabase addGroupFilesDB = this.getWritableDatabase();
     
        ContentValues values = new ContentValues();
        values.put(KEY_FILE_NAME, groupfiles.getFileName()); // file name
        values.put(KEY_MEMBER_NAME, groupfiles.getMemberName());  // member's name
        values.put(KEY_MEMBER_NUMBER, groupfiles.getMemberNumber()); // member's number
        values.put(KEY_FILE_READ, groupfiles.getFileRead()); // file read
        values.put(KEY_FILE_READ_DATE, groupfiles.getFileReadDate()); // file read date
        values.put(KEY_FILE_DELETED, groupfiles.getFileDeleted()); // file deleted
        values.put(KEY_FILE_DELETED_DATE, groupfiles.getFileDeletedDate()); // file deleted date
        values.put(KEY_DELETED_LOCAL, groupfiles.getDeletedLocal()); // deleted local
        values.put(KEY_DELETED_LOCAL_DATE, groupfiles.getDeletedLocalDate()); // deleted local date
         
        // Inserting Row
        addGroupFilesDB.insert(TABLE_NAME, null, values);
        addGroupFilesDB.close(); // Closing database connection
    }
    
    // Getting single groupfiles
    DB_GroupFiles getGroupFiles(int id) {
    	// Looks up the row by primary key in the fixed table and returns null when none matches,
    	// closing both the cursor and the connection on that path too.
    	SQLiteDatabase getGroupFilesDB = this.getReadableDatabase();
     
        Cursor getGroupFilesCursor = getGroupFilesDB.query(TABLE_NAME, new String[] { KEY_ID,
        		KEY_FILE_NAME, KEY_MEMBER_NAME, KEY_MEMBER_NUMBER,
        		KEY_FILE_READ, KEY_FILE_READ_DATE, 
        		KEY_FILE_DELETED, KEY_FILE_DELETED_DATE,
        		KEY_DELETED_LOCAL, KEY_DELETED_LOCAL_DATE}, 
        		KEY_ID + "=?",
        		new String[] { String.valueOf(id) }, null, null, null, null);
        if (!getGroupFilesCursor.moveToFirst()) {
        	getGroupFilesCursor.close();
        	getGroupFilesDB.close();
        	return null;
        }
         
        // The id is read as text and parsed. The other indexes follow the column array passed to
        // the query above.
        DB_GroupFiles groupfiles = new DB_GroupFiles(Integer.parseInt(getGroupFilesCursor.getString(0)),
            		getGroupFilesCursor.getString(1), getGroupFilesCursor.getString(2), 
            		getGroupFilesCursor.getString(3), getGroupFilesCursor.getInt(4), 
            		getGroupFilesCursor.getString(5), getGroupFilesCursor.getInt(6), 
            		getGroupFilesCursor.getString(7), getGroupFilesCursor.getInt(8), 
            		getGroupFilesCursor.getString(9));
        
        // return groupfiles
        getGroupFilesCursor.close(); // Closing Cursor
        getGroupFilesDB.close(); // Closing database connection
        return groupfiles;
    }
    
    /**
     * Returns every row of the group's table that matches both member number and file name, as a
     * new list that is empty when nothing matches. Both values are spliced in as quoted literals
     * after escapeSql doubles any single quote, so it's becomes 'it''s'.
     */
    public List<DB_GroupFiles> getAllGroupFiles(String groupNumber, String memberNumber, String fileName) {
        List<DB_GroupFiles> getAllGroupFilesList = new ArrayList<DB_GroupFiles>();
        // Select All Query
        String getAllGroupFilesQuery = "SELECT  * FROM " + quoteIdentifier(groupNumber) + " WHERE " + "(" 
        + KEY_MEMBER_NUMBER + " ='" + escapeSql(memberNumber) + "') AND " + 
        "(" + KEY_FILE_NAME + "='" + escapeSql(fileName) + "')";
        
        
        SQLiteDatabase getAllGroupFilesDB;
        getAllGroupFilesDB	= this.getWritableDatabase();
     
        Cursor getAllGroupFilesCursor = getAllGroupFilesDB.rawQuery(getAllGroupFilesQuery, null);
     
        // looping through all rows and adding to list
        if (getAllGroupFilesCursor.moveToFirst()) {
            do {
            	// Each row becomes a fresh object, filled through the setters in column order.
            	DB_GroupFiles groupfiles = new DB_GroupFiles();
                groupfiles.setID(Integer.parseInt(getAllGroupFilesCursor.getString(0)));
                groupfiles.setFileName(getAllGroupFilesCursor.getString(1));
                groupfiles.setMemberName(getAllGroupFilesCursor.getString(2));
                groupfiles.setMemberNumber(getAllGroupFilesCursor.getString(3));
                groupfiles.setFileRead(getAllGroupFilesCursor.getInt(4));
                groupfiles.setFileReadDate(getAllGroupFilesCursor.getString(5));
                groupfiles.setFileDeleted(getAllGroupFilesCursor.getInt(6));
                groupfiles.setFileDeletedDate(getAllGroupFilesCursor.getString(7));
                groupfiles.setDeletedLocal(getAllGroupFilesCursor.getInt(8));
                groupfiles.setDeletedLocalDate(getAllGroupFilesCursor.getString(9));
                
                getAllGroupFilesList.add(groupfiles);
            } while (getAllGroupFilesCursor.moveToNext());
        }
     
        // return groupfiles list
        getAllGroupFilesCursor.close(); // Closing Cursor
        getAllGroupFilesDB.close(); // Closing database connection
        return getAllGroupFilesList;
    }
    
    // Updating single groupfiles
    public int updateGroupFilesList(DB_GroupFiles groupfiles) {
    	
    	// Overwrites all nine non-id columns of the fixed-table row whose id equals
    	// groupfiles.getID(), nulls included. It returns the number of rows changed, which is 0
    	// when no row has that id.
    	SQLiteDatabase updateGroupFilesListDB = this.getWritableDatabase();
     
        ContentValues values = new ContentValues();
        values.put(KEY_FILE_NAME, groupfiles.getFileName());   // file name
        values.put(KEY_MEMBER_NAME, groupfiles.getMemberName());   // member name
        values.put(KEY_MEMBER_NUMBER, groupfiles.getMemberNumber());   // member number
        values.put(KEY_FILE_READ, groupfiles.getFileRead());   // file read
        values.put(KEY_FILE_READ_DATE, groupfiles.getFileReadDate());   // file read date
        values.put(KEY_FILE_DELETED, groupfiles.getFileDeleted());   // file deleted
        values.put(KEY_FILE_DELETED_DATE, groupfiles.getFileDeletedDate());   // file deleted date
        values.put(KEY_DELETED_LOCAL, groupfiles.getDeletedLocal()); // deleted local
        values.put(KEY_DELETED_LOCAL_DATE, groupfiles.getDeletedLocalDate()); // deleted local date
        
        // updating row
        int updated = updateGroupFilesListDB.update(TABLE_NAME, values, KEY_ID + " = ?",
                new String[] { String.valueOf(groupfiles.getID()) });
        updateGroupFilesListDB.close(); // Closing database connection
        return updated;
        
    }
 
    // Deleting single groupfiles
    public void deleteGroupFiles(DB_GroupFiles groupfiles) {
    	// Deletes by id in the fixed table; an id with no row simply removes nothing.
    	SQLiteDatabase deleteGroupFilesDB = this.getWritableDatabase();
        deleteGroupFilesDB.delete(TABLE_NAME, KEY_ID + " = ?",
                new String[] { String.valueOf(groupfiles.getID()) });
        deleteGroupFilesDB.close();
    }

    // Getting groupfiles Count
    public int getGroupFilesCount(String groupNumber) {
        // Counts by loading every row and asking the cursor for its size, so a group with no files
        // yields 0.
        String countQuery = "SELECT  * FROM " + quoteIdentifier(groupNumber);
        SQLiteDatabase getGroupFilesCountDB = this.getReadableDatabase();
        Cursor getGroupFilesCountCursor = getGroupFilesCountDB.rawQuery(countQuery, null);
     
        // return count
        int fileCount = getGroupFilesCountCursor.getCount();
        getGroupFilesCountCursor.close(); // Closing Cursor
        getGroupFilesCountDB.close(); // Closing database connection
        return fileCount;
    }
    
    @SuppressLint("SimpleDateFormat") 
	public void setMemberReadFile (String groupNumber, String fileName, String memberNumber) {

		 // The timestamp has milliseconds and a numeric zone offset such as +0200, taken from the
		 // device clock and the default time zone at call time.
		 SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		 String mDateTime = mDateFormat.format(new Date());
		 
		 SQLiteDatabase setMemberReadFileDB = this.getWritableDatabase();

	     // Sets file_read to 1 and stamps the time on every row of the group's table that matches
	     // both the member number and the file name. The member number is bound as a parameter,
	     // while the escaped file name and the timestamp are written into the SQL text.
	     Cursor setMemberReadFileCursor = setMemberReadFileDB.rawQuery("UPDATE " + 
	    		 quoteIdentifier(groupNumber) + " SET " + KEY_FILE_READ + " = 1, " + 
	    		 KEY_FILE_READ_DATE + " = " + "'" + mDateTime + "'" + 
	    		 " WHERE " + "(" + KEY_MEMBER_NUMBER + " = ? ) AND (" +
	    		 KEY_FILE_NAME + " = " + "'" + escapeSql(fileName) + "'" + ")", new String[] { memberNumber });
	     // rawQuery does not step the statement until the cursor is moved, so this moveToFirst is
	     // what actually applies the UPDATE. Without it the table would stay unchanged.
	     setMemberReadFileCursor.moveToFirst();
	     setMemberReadFileCursor.close();
	     setMemberReadFileDB.close();
	}
	
	@SuppressLint("SimpleDateFormat") 
	public void setMemberDeletedFile(String groupNumber, String fileName, String memberNumber) {

		 SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		 String mDateTime = mDateFormat.format(new Date());
		 
		 SQLiteDatabase setMemberDeletedFileDB = this.getWritableDatabase();
		 
	     // Same as setMemberReadFile but for file_deleted and its date; the moveToFirst after it
	     // is likewise what makes the update run.
	     Cursor setMemberDeletedFileCursor = setMemberDeletedFileDB.rawQuery("UPDATE " + 
	    		 quoteIdentifier(groupNumber) + " SET " + KEY_FILE_DELETED + " = 1, " + 
	    		 KEY_FILE_DELETED_DATE + " = " + "'" + mDateTime + "'" + 
	    		 " WHERE " + "(" + KEY_MEMBER_NUMBER + " = ? ) AND (" +
	    		 KEY_FILE_NAME + " = " + "'" + escapeSql(fileName) + "'" + ")", new String[] { memberNumber });
	     setMemberDeletedFileCursor.moveToFirst();
	     setMemberDeletedFileCursor.close();
	     setMemberDeletedFileDB.close();
	}

	public boolean getMemberReadFile (String groupNumber, String fileName, String memberNumber) {

		boolean fileRead = false;
		int fileReadInt = 0;
		 
		 SQLiteDatabase getMemberReadFileDB = this.getWritableDatabase();
	     // The member number is bound and the file name escaped, matching the filter used by
	     // setMemberReadFile, so a row it marked is the row read here.
	     Cursor getMemberReadFileCursor = getMemberReadFileDB.rawQuery("SELECT " + 
	    		 KEY_FILE_READ + " FROM " + quoteIdentifier(groupNumber) + " WHERE " + "(" + KEY_MEMBER_NUMBER + " = " + 
	    		 "? ) AND (" +
	    		 KEY_FILE_NAME + " = " + "'" + escapeSql(fileName) + "'" + ")", new String[] { memberNumber });
	     
         // Only the first matching row is read; with no row the file counts as not read.
         if (getMemberReadFileCursor.moveToFirst())
		 fileReadInt = getMemberReadFileCursor.getInt(getMemberReadFileCursor.getColumnIndex(KEY_FILE_READ)); // read the file_read flag
		 
		 getMemberReadFileCursor.close();
		 getMemberReadFileDB.close();
		 		 
		 // Only the stored value 1 counts as read. 0, NULL (which getInt returns as 0) or any
		 // other number gives false.
		 if (fileReadInt == 1) {
			 fileRead = true;
		 }
		 
		 return fileRead;
	}
	
	public boolean getMemberDeletedFile (String groupNumber, String fileName, String memberNumber) {

		 boolean fileDeleted = false;
		 int fileDeletedInt = 0;
		 
		 SQLiteDatabase getMemberDeletedFileDB = this.getWritableDatabase();
	     Cursor getMemberDeletedFileCursor = getMemberDeletedFileDB.rawQuery("SELECT " + 
	    		 KEY_FILE_DELETED + " FROM " + quoteIdentifier(groupNumber) + " WHERE " + "(" + KEY_MEMBER_NUMBER + " = " + 
	    		 "?) AND (" +
	    		 KEY_FILE_NAME + " = " + "'" + escapeSql(fileName) + "'" + ")", new String[] { memberNumber });

         // As in getMemberReadFile, only the first matching row is consulted, and a missing row
         // leaves the flag at 0.
         if (getMemberDeletedFileCursor.moveToFirst())
         fileDeletedInt = getMemberDeletedFileCursor.getInt(getMemberDeletedFileCursor.getColumnIndex(KEY_FILE_DELETED)); // read the file_deleted flag
         
         getMemberDeletedFileCursor.close();
         getMemberDeletedFileDB.close();
		 		 
		 // Only 1 counts as deleted; any other stored value returns false.
		 if (fileDeletedInt == 1)
			 fileDeleted = true;
		 
		 return fileDeleted;
	}
 
	 public boolean doesMemberFileExist (String groupNumber, String fileName, String memberNumber) {
		 
		 	boolean fileExists = false;
		 	int doesFileExist = 0;
		 
	        // SELECT 1 yields one row per match, so the row count alone answers the question, and
	        // duplicate rows still give true.
	        String countQuery = "SELECT 1 FROM " + quoteIdentifier(groupNumber) + " WHERE (" + KEY_FILE_NAME + " = '" + escapeSql(fileName)
	        		 + "') AND (" + KEY_MEMBER_NUMBER + " = ?)";
	        
	        SQLiteDatabase doesMemberFileExistDB = this.getReadableDatabase();
	        Cursor doesMemberFileExistCursor = doesMemberFileExistDB.rawQuery(countQuery, new String[] { memberNumber });
	        doesMemberFileExistCursor.moveToFirst();
	     
	        // return count
	        doesFileExist = doesMemberFileExistCursor.getCount();
	        
	        doesMemberFileExistCursor.close();
	        doesMemberFileExistDB.close();
	        
	        if (doesFileExist > 0)
	        	fileExists = true;
			 
	        return fileExists;
	    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Returns a null value unchanged; otherwise each ' becomes '' so the text cannot end the
        // literal early.
        return value == null ? null : value.replace("'", "''");
    }

    // Wraps a table name in double quotes so it is read as a single identifier
    private static String quoteIdentifier(String name) {
        // Doubling any embedded double quote keeps the whole name as one identifier, so a"b
        // becomes "a""b". A null name throws NullPointerException from replace.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
    
    // Sets SQLiteDatabase's hidden statement cache size via reflection; failures are ignored
    private void setDefaultSqlCacheSize(int size) {
        try {
            // Looks up the field by name on the platform class. If it is absent or cannot be set
            // on the running version, the exception is caught and nothing changes. Because the
            // field is static, the object passed to set is ignored.
            Field f = SQLiteDatabase.class.getDeclaredField("DEFAULT_SQL_CACHE_SIZE");
            f.setAccessible(true);
            f.set(SQLiteDatabase.class, size);
        }
        catch (Exception ex) {
           
        }
    }
    
}
