/*
 * Stores group membership rows in SQLite through SQLiteOpenHelper, in two kinds of tables that
 * share one eleven-column layout. The first is a fixed table made in onCreate, which the id-based
 * add, get, list, update, delete and count methods use. The others are per-group tables that
 * createGroupMembersTable names after a number, and every method taking a groupNumber and
 * memberNumber queries one of them. Those per-group methods match rows by member number and read
 * or change counters and flags in the table quoted from the group number, so
 * createGroupMembersTable must run for a number before they touch it. Most methods open a database
 * through the helper and close it before returning.
 */
package com.mineren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DB_GroupMembersHandler extends SQLiteOpenHelper {
 
	 // All Static variables
	 // Database Version
	 private static final int DATABASE_VERSION = 1;
	 // Database Name
	 private static final String DATABASE_NAME = "mineRen";
	 // Group members table name
	 private static final String TABLE_NAME = "groupmembers";
	 // Group members table column names
	 private static final String KEY_ID = "id";
	 /**
	  * These column names serve both the fixed table and each per-group table, so renaming one
	  * changes both schemas and every raw query that names it.
	  */
	 private static final String KEY_GROUP_NAME = "group_name";
	 private static final String KEY_MEMBER_NAME = "member_name";
	 private static final String KEY_MEMBER_NUMBER = "member_number";
	 private static final String KEY_ACCEPTED = "accepted";
	 private static final String KEY_ACCEPTED_DATE = "accepted_date";
	 private static final String KEY_DELETED = "deleted";
	 private static final String KEY_DELETED_DATE = "deleted_date";
	 private static final String KEY_SENT_TO = "sent_to";
	 private static final String KEY_RECEIVED_FROM = "received_from";
	 private static final String KEY_LAST_ACTIVITY = "last_activity";
	 
	 /**
	  * A null cursor factory gives default cursors; raising DATABASE_VERSION on an existing
	  * install makes the helper call onUpgrade.
	  */
	 public DB_GroupMembersHandler(Context context) {
	  super(context, DATABASE_NAME, null, DATABASE_VERSION);
	 }
	 
	 // Creating Tables
	 @Override
	 public void onCreate(SQLiteDatabase onCreateDB) {
		 
	  // Column order here fixes the indices 0 to 10 that getAllGroupMembers reads from SELECT *,
	  // so a column added in the middle shifts every later index. KEY_ID as INTEGER PRIMARY KEY
	  // lets SQLite assign the id when an insert leaves it out.
	  String CREATE_GROUP_MEMBERS_TABLE = "CREATE TABLE " + TABLE_NAME + "("
	  + KEY_ID + " INTEGER PRIMARY KEY," + KEY_GROUP_NAME + " TEXT," + KEY_MEMBER_NAME + " TEXT,"
	  + KEY_MEMBER_NUMBER + " TEXT," + KEY_ACCEPTED + " INTEGER," + KEY_ACCEPTED_DATE + " TEXT," 
	  + KEY_DELETED + " INTEGER," + KEY_DELETED_DATE + " TEXT," + KEY_SENT_TO + " INTEGER," 
	  + KEY_RECEIVED_FROM + " INTEGER," + KEY_LAST_ACTIVITY + " TEXT" + ")";
	  // Runs before the CREATE statement; if the reflective write fails nothing changes and table
	  // creation still proceeds.
	  setDefaultSqlCacheSize( 0 );
	  onCreateDB.execSQL(CREATE_GROUP_MEMBERS_TABLE);
	 }
	 
	 // Creates a per-group members table named after the given number
	 public void createGroupMembersTable(String phone_number) {
		  // Opens its own writable handle and closes it at the end, so callers need not hold one.
		  SQLiteDatabase createGroupMembersTableDB = this.getWritableDatabase();
		  
		  // IF NOT EXISTS makes a repeat call for the same number do nothing, and quoting lets a
		  // value such as +12 serve as a table name, which would not parse unquoted.
		  String CREATE_GROUP_MEMBERS_TABLE = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(phone_number) + "("
		  + KEY_ID + " INTEGER PRIMARY KEY," + KEY_GROUP_NAME + " TEXT," + KEY_MEMBER_NAME + " TEXT,"
		  + KEY_MEMBER_NUMBER + " TEXT," + KEY_ACCEPTED + " INTEGER," + KEY_ACCEPTED_DATE + " TEXT," 
		  + KEY_DELETED + " INTEGER," + KEY_DELETED_DATE + " TEXT," + KEY_SENT_TO + " INTEGER," 
		  + KEY_RECEIVED_FROM + " INTEGER," + KEY_LAST_ACTIVITY + " TEXT" + ")";
		  setDefaultSqlCacheSize( 0 );
		  createGroupMembersTableDB.execSQL(CREATE_GROUP_MEMBERS_TABLE);
		  
		  createGroupMembersTableDB.close();
	}
	 
	 /**
	  * Any version change drops the fixed table with all its rows and recreates it empty; the
	  * per-group tables made by createGroupMembersTable are not touched here.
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
	 // Adding new group member
	 void addGroupMembers(DB_GroupMembers groupmember) {
	  // No id is put into the values, so SQLite assigns the next rowid and the getID value of the
	  // passed object plays no part.
	  SQLiteDatabase addGroupMembersDB = this.getWritableDatabase();
	 
	  ContentValues values = new ContentValues();
	  values.put(KEY_GROUP_NAME, groupmember.getGroupName()); // Group name
	  values.put(KEY_MEMBER_NAME, groupmember.getMemberName()); // Member name
	  values.put(KEY_MEMBER_NUMBER, groupmember.getMemberNumber()); // Member Number
	  values.put(KEY_ACCEPTED, groupmember.getAccepted()); // Has member accepted?
	  values.put(KEY_ACCEPTED_DATE, groupmember.getAcceptedDate()); // Date of acceptance
	  values.put(KEY_DELETED, groupmember.getDeleted()); // Has member left/been deleted from group?
	  values.put(KEY_DELETED_DATE, groupmember.getDeletedDate()); // Date of deletion
	  values.put(KEY_SENT_TO, groupmember.getSentTo()); // How many messages sent to member
	  values.put(KEY_RECEIVED_FROM, groupmember.getReceivedFrom()); // How many messages received from member
	  values.put(KEY_LAST_ACTIVITY, groupmember.getLastActivity()); // Last most recent activity in group chat
	 
	  // Inserting Row
	  addGroupMembersDB.insert(TABLE_NAME, null, values);
	  addGroupMembersDB.close(); // Closing database connection
	 }
	 
	 // Getting single group member
	 DB_GroupMembers getGroupMembers(int id) {
	  // Looks up one row of the fixed table by id, with the id bound as a parameter rather than
	  // pasted into the SQL.
	  SQLiteDatabase getGroupMembersDB = this.getReadableDatabase();
	 
	  Cursor getGroupMembersCursor = getGroupMembersDB.query(TABLE_NAME, new String[] { KEY_ID,
			  KEY_GROUP_NAME, KEY_MEMBER_NAME, KEY_MEMBER_NUMBER, KEY_ACCEPTED, KEY_ACCEPTED_DATE,
			  KEY_DELETED, KEY_DELETED_DATE, KEY_SENT_TO, KEY_RECEIVED_FROM, KEY_LAST_ACTIVITY }, KEY_ID + "=?",
			  new String[] { String.valueOf(id) }, null, null, null, null);
	  // With no matching row there is no member to return.
	  if (!getGroupMembersCursor.moveToFirst()) {
		  getGroupMembersCursor.close();
		  getGroupMembersDB.close();
		  return null;
	  }
	 
	  // Indices follow the projection order above; the id is read as text and parsed, which works
	  // because the column holds integers.
	  DB_GroupMembers groupmembers = new DB_GroupMembers(Integer.parseInt(getGroupMembersCursor.getString(0)),
	    getGroupMembersCursor.getString(1), getGroupMembersCursor.getString(2), getGroupMembersCursor.getString(3),
	    getGroupMembersCursor.getInt(4), getGroupMembersCursor.getString(5), getGroupMembersCursor.getInt(6),
	    getGroupMembersCursor.getString(7), getGroupMembersCursor.getInt(8), getGroupMembersCursor.getInt(9),
	    getGroupMembersCursor.getString(10));
	  getGroupMembersCursor.close();
	  getGroupMembersDB.close();
	  // return group member
	  return groupmembers;
	 }
	 
	 // Getting All Group Members
	 public List<DB_GroupMembers> getAllGroupMembers() {
	  // Stays empty, not null, when the fixed table has no rows.
	  List<DB_GroupMembers> groupMembersList = new ArrayList<DB_GroupMembers>();
	  // Select All Query
	  String selectQuery = "SELECT  * FROM " + TABLE_NAME;
	 
	  SQLiteDatabase getAllGroupMembersDB = this.getWritableDatabase();
	  Cursor getAllGroupMembersCursor = getAllGroupMembersDB.rawQuery(selectQuery, null);
	 
	  // looping through all rows and adding to list
	  if (getAllGroupMembersCursor.moveToFirst()) {
	   do {
		   DB_GroupMembers groupmembers = new DB_GroupMembers();
		   // SELECT * yields columns in the order onCreate declared them, and these indices 0 to
		   // 10 depend on that order.
		   groupmembers.setID(Integer.parseInt(getAllGroupMembersCursor.getString(0)));
		   groupmembers.setGroupName(getAllGroupMembersCursor.getString(1));
		   groupmembers.setMemberName(getAllGroupMembersCursor.getString(2));
		   groupmembers.setMemberNumber(getAllGroupMembersCursor.getString(3));
		   groupmembers.setAccepted(getAllGroupMembersCursor.getInt(4));
		   groupmembers.setAcceptedDate(getAllGroupMembersCursor.getString(5));
		   groupmembers.setDeleted(getAllGroupMembersCursor.getInt(6));
		   groupmembers.setDeletedDate(getAllGroupMembersCursor.getString(7));
		   groupmembers.setSentTo(getAllGroupMembersCursor.getInt(8));
		   groupmembers.setReceivedFrom(getAllGroupMembersCursor.getInt(9));
		   groupmembers.setLastActivity(getAllGroupMembersCursor.getString(10));
	   // Adding group member to list
	   groupMembersList.add(groupmembers);
	   } while (getAllGroupMembersCursor.moveToNext());
	  }
	 
	  getAllGroupMembersCursor.close();
	  getAllGroupMembersDB.close();
	  // return group member list
	  return groupMembersList;
	 }
	 
	 // Updating single group member
	 public int updateGroupMembersList(DB_GroupMembers groupmembers) {
	  // Writes every column except id onto the row whose id matches and returns how many rows
	  // changed: 1 for a match, 0 when no row has that id.
	  SQLiteDatabase updateGroupMembersListDB = this.getWritableDatabase();
	 
	  ContentValues values = new ContentValues();
	  values.put(KEY_GROUP_NAME, groupmembers.getGroupName()); // Group name
	  values.put(KEY_MEMBER_NAME, groupmembers.getMemberName()); // Member name
	  values.put(KEY_MEMBER_NUMBER, groupmembers.getMemberNumber()); // Member number
	  values.put(KEY_ACCEPTED, groupmembers.getAccepted()); // Has member accepted ?
	  values.put(KEY_ACCEPTED_DATE, groupmembers.getAcceptedDate()); // Date of acceptance
	  values.put(KEY_DELETED, groupmembers.getDeleted()); // Has member left/been deleted from group?
	  values.put(KEY_DELETED_DATE, groupmembers.getDeletedDate()); // Date of deletion
	  values.put(KEY_SENT_TO, groupmembers.getSentTo()); // How many messages sent to member
	  values.put(KEY_RECEIVED_FROM, groupmembers.getReceivedFrom()); // How many messages received from member
	  values.put(KEY_LAST_ACTIVITY, groupmembers.getLastActivity()); // Last most recent activity in group chat
	 
	  // updating row
	  return updateGroupMembersListDB.update(TABLE_NAME, values, KEY_ID + " = ?",
	   new String[] { String.valueOf(groupmembers.getID()) });
	 }
	 
	 // Deleting single group member
	 public void deleteGroupMembers(DB_GroupMembers groupmembers) {
	  // Only the id of the passed object is used; an id with no row deletes nothing and reports
	  // nothing.
	  SQLiteDatabase deleteGroupMembersDB = this.getWritableDatabase();
	  deleteGroupMembersDB.delete(TABLE_NAME, KEY_ID + " = ?",
	    new String[] { String.valueOf(groupmembers.getID()) });
	  deleteGroupMembersDB.close();
	 }
	 
	 // Getting group members count
	 public int getGroupMembersCount() {
	  // Counts by fetching every row and taking the cursor's row count, so a table holding 3
	  // members gives 3.
	  String countQuery = "SELECT  * FROM " + TABLE_NAME;
	  SQLiteDatabase getGroupMembersCountDB = this.getReadableDatabase();
	  Cursor getGroupMembersCountCursor = getGroupMembersCountDB.rawQuery(countQuery, null);
	  int count = getGroupMembersCountCursor.getCount();
	  getGroupMembersCountCursor.close();
	  getGroupMembersCountDB.close();
	 
	  // return count
	  return count;
	 }
	 
	 // Increment SentTo
	 	public void addSentTo(String groupNumber, String memberNumber) {
			// Raises sent_to by one on every row in the group's table whose member number matches,
			// so a number present twice gets both rows raised and a number with no row changes
			// nothing.
			SQLiteDatabase addSentToDB = this.getWritableDatabase();
			  
			Cursor addSentToCursor = addSentToDB.rawQuery("UPDATE " + quoteIdentifier(groupNumber) + " SET " + KEY_SENT_TO +
					" = (" + KEY_SENT_TO + " + 1) WHERE " + KEY_MEMBER_NUMBER + " = ?",
					new String[] { String.valueOf(memberNumber) });
			// rawQuery does not run the statement until the cursor is first moved, so this call is
			// what applies the UPDATE.
			addSentToCursor.moveToFirst();
			
			addSentToCursor.close();
			addSentToDB.close();  
		}
		
		// Increment ReceivedFrom
	 	public void addReceivedFrom(String groupNumber, String memberNumber) {
			SQLiteDatabase addReceivedFromDB = this.getWritableDatabase();
			  
			// Same increment as addSentTo, applied to received_from; the moveToFirst below is
			// again what runs it.
			Cursor addReceivedFromCursor = addReceivedFromDB.rawQuery("UPDATE " + quoteIdentifier(groupNumber) + " SET " + KEY_RECEIVED_FROM +
					" = (" + KEY_RECEIVED_FROM + " + 1) WHERE " + KEY_MEMBER_NUMBER + " = ?",
					new String[] { String.valueOf(memberNumber) });
			addReceivedFromCursor.moveToFirst();
			
			addReceivedFromCursor.close();
			addReceivedFromDB.close();  
		}
		
		// Gets the number of member's sent_to
		public int getSentTo(String groupNumber, String memberNumber) {
			// Keeps the value from the last matching row the cursor yields, and 0 when none
			// matches; rows holding 3 and then 5 return 5.
			SQLiteDatabase getSentToDB = this.getWritableDatabase();
			int count = 0; 

			Cursor getSentToCursor = getSentToDB.rawQuery("SELECT " + KEY_SENT_TO + " FROM " + quoteIdentifier(groupNumber) + 
					" WHERE " + KEY_MEMBER_NUMBER + " = ?", new String[] { String.valueOf(memberNumber) });
			
			while(getSentToCursor.moveToNext()){  
				count = getSentToCursor.getInt(getSentToCursor.getColumnIndex(KEY_SENT_TO));  
			}
			getSentToCursor.close();
			getSentToDB.close();

			return count;
		}
		
		// Gets the number of member's received_from
		public int getReceivedFrom(String groupNumber, String memberNumber) {
			// Same scan as getSentTo over received_from, giving 0 for a member number not in the
			// table.
			SQLiteDatabase getReceivedFromDB = this.getWritableDatabase();
			int count = 0; 

			Cursor getReceivedFromCursor = getReceivedFromDB.rawQuery("SELECT " + KEY_RECEIVED_FROM + 
					" FROM " + quoteIdentifier(groupNumber) + " WHERE " + KEY_MEMBER_NUMBER + " = ?",
					new String[] { String.valueOf(memberNumber) });
			
			while(getReceivedFromCursor.moveToNext()){  
				count = getReceivedFromCursor.getInt(getReceivedFromCursor.getColumnIndex(KEY_RECEIVED_FROM));  
			}
			getReceivedFromCursor.close();
			getReceivedFromDB.close();

			return count;
		}
		
		// Gets last activity of the member, read as an integer
		public int getLastActivity(String groupNumber, String memberNumber) {
			// last_activity is a TEXT column read with getInt, so the result is the integer SQLite
			// converts the stored text to; with no match it stays 0.
			SQLiteDatabase getLastActivityDB = this.getWritableDatabase();
			int count = 0; 

			Cursor getLastActivityCursor = getLastActivityDB.rawQuery("SELECT " + KEY_LAST_ACTIVITY + " FROM " + quoteIdentifier(groupNumber)
					+ " WHERE " + KEY_MEMBER_NUMBER + " = ?", new String[] { String.valueOf(memberNumber) });
			
			while(getLastActivityCursor.moveToNext()){  
				count = getLastActivityCursor.getInt(getLastActivityCursor.getColumnIndex(KEY_LAST_ACTIVITY));  
			}
			getLastActivityCursor.close();
			getLastActivityDB.close();

			return count;
		}
		
		// Has member accepted/joined the group ?
		public boolean hasMemberAccepted(String groupNumber, String memberNumber) {
			// Only a stored value of exactly 1 counts as accepted; 0, a missing member or any
			// other number such as 2 gives false.
			boolean isAccepted = false;
			int didAccept = 0;  
			
			SQLiteDatabase hasMemberAcceptedDB = this.getWritableDatabase();
			  
			Cursor hasMemberAcceptedCursor = hasMemberAcceptedDB.rawQuery("SELECT " + KEY_ACCEPTED + " FROM " 
					+ quoteIdentifier(groupNumber) + " WHERE " + KEY_MEMBER_NUMBER + " = ?", new String[] { String.valueOf(memberNumber) });
			
			while(hasMemberAcceptedCursor.moveToNext()){  
				didAccept = hasMemberAcceptedCursor.getInt(hasMemberAcceptedCursor.getColumnIndex(KEY_ACCEPTED));  
			}
			
			hasMemberAcceptedCursor.close();
			hasMemberAcceptedDB.close(); 
			
			if (didAccept == 1 ) {
				isAccepted = true;
			}
			return isAccepted;
		}
		
		// Mark as accepted or joined group
		public boolean setMemberAccepted(String groupNumber, String memberNumber) {
			boolean isAccepted = false;
			int didAccept = 0;  
			
			// Sets accepted to 1 on matching rows and returns true when at least one row changed,
			// false when the member number is not in the group's table.
			SQLiteDatabase setMemberAcceptedDB = this.getWritableDatabase();
			  
			Cursor setMemberAcceptedCursor = setMemberAcceptedDB.rawQuery("UPDATE " + quoteIdentifier(groupNumber) + " SET " 
					+ KEY_ACCEPTED + " = 1 WHERE " + KEY_MEMBER_NUMBER + " = ?", new String[] { String.valueOf(memberNumber) });
			
			// Stepping the cursor runs the UPDATE, and it has to come before the changes() query
			// below, which reports the rows changed by the latest statement on this connection.
			setMemberAcceptedCursor.moveToNext();
			// An UPDATE returns no rows; changes() tells whether it marked a row.
			didAccept = DatabaseUtils.longForQuery(setMemberAcceptedDB, "SELECT changes()", null) > 0 ? 1 : 0;
			
			setMemberAcceptedCursor.close();
			setMemberAcceptedDB.close(); 
			
			if (didAccept == 1 ) {
				isAccepted = true;
			}
			return isAccepted;
		}
		
		// Mark as deleted for group chat or left group
		public boolean setMemberDeleted(String groupNumber, String memberNumber) {
			boolean isDeleted = false;
			int didDelete = 0;  
			
			SQLiteDatabase setMemberDeletedDB = this.getWritableDatabase();
			  
			// Same steps as setMemberAccepted for the deleted flag; true means at least one row
			// was marked.
			Cursor setMemberDeletedCursor = setMemberDeletedDB.rawQuery("UPDATE " + quoteIdentifier(groupNumber) + " SET " 
					+ KEY_DELETED + " = 1 WHERE " + KEY_MEMBER_NUMBER + " = ?", new String[] { String.valueOf(memberNumber) });
			
			setMemberDeletedCursor.moveToNext();
			// An UPDATE returns no rows; changes() tells whether it marked a row.
			didDelete = DatabaseUtils.longForQuery(setMemberDeletedDB, "SELECT changes()", null) > 0 ? 1 : 0;
			
			setMemberDeletedCursor.close();
			setMemberDeletedDB.close(); 
			
			if (didDelete == 1 ) {
				isDeleted = true;
			}
			return isDeleted;
		}
		
		// Get if member accepted & joined group
		public boolean getMemberAccepted(String groupNumber, String memberNumber) {
			// Same read and rule as hasMemberAccepted: true only when the last matching row holds
			// 1.
			boolean isAccepted = false;
			int didAccept = 0;  
			
			SQLiteDatabase getMemberAcceptedDB = this.getWritableDatabase();
			  
			Cursor getMemberAcceptedCursor = getMemberAcceptedDB.rawQuery("SELECT " + KEY_ACCEPTED + " FROM " 
					+ quoteIdentifier(groupNumber) + " WHERE " + KEY_MEMBER_NUMBER + " = ?", new String[] { String.valueOf(memberNumber) });
			
			while(getMemberAcceptedCursor.moveToNext()){  
				didAccept = getMemberAcceptedCursor.getInt(getMemberAcceptedCursor.getColumnIndex(KEY_ACCEPTED));  
			}
			
			getMemberAcceptedCursor.close();
			getMemberAcceptedDB.close(); 
			
			if (didAccept == 1 ) {
				isAccepted = true;
			}
			return isAccepted;
		}
		
		// Get if member was deleted from group
		public boolean getMemberDeleted(String groupNumber, String memberNumber) {
			boolean isDeleted = false;
			int didDelete = 0;  
			
			// True only when the last matching row's deleted value is 1; an unknown member gives
			// false.
			SQLiteDatabase getMemberDeletedDB = this.getWritableDatabase();
			  
			Cursor getMemberDeletedCursor = getMemberDeletedDB.rawQuery("SELECT " + KEY_DELETED + " FROM " 
					+ quoteIdentifier(groupNumber) + " WHERE " + KEY_MEMBER_NUMBER + " = ?", new String[] { String.valueOf(memberNumber) });
			
			while(getMemberDeletedCursor.moveToNext()){  
				didDelete = getMemberDeletedCursor.getInt(getMemberDeletedCursor.getColumnIndex(KEY_DELETED));  
			}
			
			getMemberDeletedCursor.close();
			getMemberDeletedDB.close(); 
			
			if (didDelete == 1 ) {
				isDeleted = true;
			}
			return isDeleted;
		}
	 	
		// Checks if member exists in group 
	 	public boolean doesMemberExist(String groupNumber, String memberNumber) {
	 		boolean exists = false;
	 		  
			SQLiteDatabase doesMemberExistDB = this.getWritableDatabase();
			  
			// Selecting a constant reads no columns; getCount then gives the number of matching
			// rows, and any count above 0 means the member is present.
			Cursor doesMemberExistCursor = doesMemberExistDB.rawQuery("SELECT 1 FROM " 
					+ quoteIdentifier(groupNumber) + " WHERE " + KEY_MEMBER_NUMBER + " = ?", new String[] { String.valueOf(memberNumber) });
			doesMemberExistCursor.moveToFirst();  
			
			int doesExist = doesMemberExistCursor.getCount();
			
			doesMemberExistCursor.close();
			doesMemberExistDB.close(); 
			
			if (doesExist > 0 ) {
				exists = true;
			}
			return exists;
	 	}
	 	
	 	// Quotes a table name as an SQLite identifier
	 	private static String quoteIdentifier(String name) {
	 		// Wraps the name in double quotes and doubles any quote inside, so ab"c becomes
	 		// "ab""c"; a null name turns into the text null through String.valueOf.
	 		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	 	}
	 	
	 	// Sets SQLiteDatabase's hidden statement cache size via reflection; failures are ignored
	 	private void setDefaultSqlCacheSize(int size) {
	 	    try {
	 	        // Looks up a static field declared on SQLiteDatabase itself and writes size into
	 	        // it; because the field is static, the object passed to set is ignored. If the
	 	        // field is absent, cannot be made accessible or has another type, the exception is
	 	        // swallowed and the call does nothing.
	 	        Field f = SQLiteDatabase.class.getDeclaredField("DEFAULT_SQL_CACHE_SIZE");
	 	        f.setAccessible(true);
	 	        f.set(SQLiteDatabase.class, size);
	 	    } catch (Exception ignored) {
	 	    	
	 	    }
	 	}
}
