/*
 * Holds one row of a group files table as plain mutable fields, with getters and setters that read
 * and write them directly and check nothing. DB_GroupFilesHandler builds instances from query
 * cursors and reads them back through the getters when it inserts or updates rows, so the fields
 * follow the table's ten columns in the same order.
 */
package com.mineren;

public class DB_GroupFiles {

	// fields
	int _id;
	String _file_name;
	String _member_name;
	String _member_number;
	/**
	 * Read flag. setMemberReadFile in the handler writes 1 and getMemberReadFile treats only 1 as
	 * read, so 0 or any other value means unread.
	 */
	int _file_read;
	/**
	 * Kept as text, not as a date type; the handler fills it with a formatted timestamp string.
	 */
	String _file_read_date;
	/**
	 * Deleted flag, handled like the read flag: setMemberDeletedFile writes 1 and
	 * getMemberDeletedFile treats only 1 as deleted.
	 */
	int _file_deleted;
	String _file_deleted_date;
	int _deleted_local;
	String _deleted_local_date;

	// Empty constructor
	public DB_GroupFiles(){ }
	/**
	 * Full constructor used when a row is read back, with the id taken from the table's primary
	 * key column.
	 */
	public DB_GroupFiles(int id, String file_name, String member_name, 
			  			String member_number, int file_read, String file_read_date, 
			  			int file_deleted, String file_deleted_date, int deleted_local,
			  			String deleted_local_date){
		
		this._id = id;
		this._file_name = file_name;
		this._member_name = member_name;
		this._member_number = member_number;
		this._file_read = file_read;
		this._file_read_date = file_read_date;
		this._file_deleted = file_deleted;
		this._file_deleted_date = file_deleted_date;
		this._deleted_local = deleted_local;
		this._deleted_local_date = deleted_local_date;
	}

	// constructor
	public DB_GroupFiles(String file_name, String member_name, 
						String member_number, int file_read, String file_read_date, 
						int file_deleted, String file_deleted_date, int deleted_local,
						String deleted_local_date){
		
		// This constructor leaves _id at 0. addGroupFiles never writes the id, so SQLite assigns
		// it on insert, and this object does not learn the new value.
		this._file_name = file_name;
		this._member_name = member_name;
		this._member_number = member_number;
		this._file_read = file_read;
		this._file_read_date = file_read_date;
		this._file_deleted = file_deleted;
		this._file_deleted_date = file_deleted_date;
		this._deleted_local = deleted_local;
		this._deleted_local_date = deleted_local_date;
	}
	
	//getters and setters
	public int getID(){
		return this._id;
	}
	 
	/**
	 * The id decides which row updateGroupFilesList and deleteGroupFiles touch, because both match
	 * the fixed table on this value.
	 */
	public void setID(int id){
		this._id = id;
	}
	
	public String getFileName(){
		return this._file_name;
	}
	 
	public void setFileName(String file_name){
		this._file_name = file_name;
	}
	
	public String getMemberName(){
		return this._member_name;
	}
	 
	public void setMemberName(String member_name){
		this._member_name = member_name;
	}
	
	public String getMemberNumber(){
		return this._member_number;
	}
	 
	public void setMemberNumber(String member_number){
		this._member_number = member_number;
	}
	
	public int getFileRead(){
		return this._file_read;
	}
	 
	public void setFileRead(int file_read){
		this._file_read = file_read;
	}
	
	public String getFileReadDate(){
		return this._file_read_date;
	}
	 
	public void setFileReadDate(String file_read_date){
		this._file_read_date = file_read_date;
	}
	
	public int getFileDeleted(){
		return this._file_deleted;
	}
	 
	public void setFileDeleted(int file_deleted){
		this._file_deleted = file_deleted;
	}
	
	public String getFileDeletedDate(){
		return this._file_deleted_date;
	}
	 
	public void setFileDeletedDate(String file_deleted_date){
		this._file_deleted_date = file_deleted_date;
	}
	
	public int getDeletedLocal(){
		return this._deleted_local;
	}
	 
	public void setDeletedLocal(int deleted_local){
		this._deleted_local = deleted_local;
	}
	
	public String getDeletedLocalDate(){
		return this._deleted_local_date;
	}
	 
	public void setDeletedLocalDate(String deleted_local_date){
		this._deleted_local_date = deleted_local_date;
	}
	
}
