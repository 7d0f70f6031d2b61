/*
 * Holds one message record as a mutable bean whose eighteen fields follow, in order, the columns
 * DB_ContactTableHandler creates. The handler copies each field into ContentValues on insert and
 * update. On reads it fills the object either through the full constructor or through the setters.
 * The id and the five flags are int and the rest are String. No constructor or setter checks or
 * converts its input.
 */
package com.mineren;

public class DB_ContactTable {
	    /**
	     * Row id; stays 0 unless the full constructor or setID assigns it, and updateContactsList
	     * and deleteContacts match rows by this value.
	     */
	    int _id;
	    String _to_name;
	    String _to_number;
	    String _from_name;
	    /**
	     * addContacts turns this value into the name of the per-number table the row goes to, so
	     * it must be set before insert.
	     */
	    String _from_number;
	    /**
	     * Kept as plain text with no format checked here; stored in a TEXT column.
	     */
	    String _date_sent; 
	    /**
	     * Stored in an INTEGER column and read back with getInt; 0 when built with the empty
	     * constructor.
	     */
	    int _file_read;
	    String _file_read_date;
	    int _deleted_by_recip;
	    String _deleted_by_recip_date;
	    int _deleted_by_sender;
	    String _deleted_by_sender_date;
	    /**
	     * An int like the other flags, mapped to the INTEGER column is_group.
	     */
	    int _is_group;
	    String _file_name;
	    String _thumbnail;
	    String _add_a_link;
	    /**
	     * Last int flag, read from cursor index 16 by the handler.
	     */
	    int _deleted_local;
	    String _deleted_local_date;
	    
		
	    // Empty constructor
	    public DB_ContactTable(){
	         
	    }
	    // constructor
	    public DB_ContactTable(int id, String to_name, String to_number, String from_name, String from_number, String date_sent, 
	    		int file_read, String file_read_date, int deleted_by_recip, String deleted_by_recip_date, 
	    		int deleted_by_sender, String deleted_by_sender_date, int is_group, String file_name,
	    		String thumbnail, String add_a_link, int deleted_local, String deleted_local_date){
	         
	        // Parameter order matches column order, which lets getContacts pass cursor indices 0
	        // to 17 straight through.
	        this._id = id;
	        this._to_name = to_name;
	        this._to_number = to_number;
	        this._from_name = from_name;
	        this._from_number = from_number;
	        this._date_sent = date_sent;
	        this._file_read = file_read;
	        this._file_read_date = file_read_date;
	        this._deleted_by_recip = deleted_by_recip;
	        this._deleted_by_recip_date = deleted_by_recip_date;
	        this._deleted_by_sender = deleted_by_sender;
	        this._deleted_by_sender_date = deleted_by_sender_date;
	        this._is_group = is_group;
	        this._file_name = file_name;
	        this._thumbnail = thumbnail;
	        this._add_a_link = add_a_link;
	        this._deleted_local = deleted_local;
	        this._deleted_local_date = deleted_local_date;    
	    }
	     
	    public DB_ContactTable(String to_name, String to_number, String from_name, String from_number, String date_sent, int file_read, String file_read_date, 
	    		int deleted_by_recip, String deleted_by_recip_date, int deleted_by_sender, String deleted_by_sender_date, 
	    		int is_group, String file_name, String thumbnail, String add_a_link, int deleted_local, String deleted_local_date){
	        
	        // Same as the full constructor minus the id, which stays 0; addContacts writes no id,
	        // so SQLite assigns one on insert.
	        this._to_name = to_name;
	        this._to_number = to_number;
	        this._from_name = from_name;
	        this._from_number = from_number;
	        this._date_sent = date_sent;
	        this._file_read = file_read;
	        this._file_read_date = file_read_date;
	        this._deleted_by_recip = deleted_by_recip;
	        this._deleted_by_recip_date = deleted_by_recip_date;
	        this._deleted_by_sender = deleted_by_sender;
	        this._deleted_by_sender_date = deleted_by_sender_date;
	        this._is_group = is_group;
	        this._file_name = file_name;
	        this._thumbnail = thumbnail;
	        this._add_a_link = add_a_link;
	        this._deleted_local = deleted_local;
	        this._deleted_local_date = deleted_local_date;
	    }
	    
	    // getting ID
	    public int getID(){
	        // Bound as text in the id = ? clause of update and delete; an object never given an id
	        // carries 0.
	        return this._id;
	    }
	     
	    // setting id
	    public void setID(int id){
	        this._id = id;
	    }
	     
	    // getting to_name
	    public String getToName(){ 
	        return this._to_name;
	    }
	     
	    // setting to_name
	    public void setToName(String to_name){
	        this._to_name = to_name;
	    }
	     
	    // getting to_number
	    public String getToNumber(){ 
	        return this._to_number;
	    }
	     
	    // setting to_number
	    public void setToNumber(String to_number){
	        this._to_number = to_number;
	    }
	    
	    // getting from_name
	    public String getFromName(){ 
	        return this._from_name;
	    }
	     
	    // setting from_name
	    public void setFromName(String from_name){
	        this._from_name = from_name;
	    } 
	    
	    // getting from_number
	    public String getFromNumber(){ 
	        // addContacts builds the target table name from this, e.g. 555 becomes the table
	        // mineren555.
	        return this._from_number;
	    }
	     
	    // setting from_number
	    public void setFromNumber(String from_number){
	        this._from_number = from_number;
	    } 
	    
	    // getting date_sent
	    public String getDateSent(){ 
	        return this._date_sent;
	    }
	     
	    // setting date_sent
	    public void setDateSent(String date_sent){
	        this._date_sent = date_sent;
	    } 
	    
	    // getting file_read
	    public int getFileRead(){ 
	        // ContentValues stores this int in the INTEGER column, and getAllContacts restores it
	        // with getInt.
	        return this._file_read;
	    }
	     
	    // setting file_read
	    public void setFileRead(int file_read){
	        this._file_read = file_read;
	    }
	    
	    // getting file_read_date
	    public String getFileReadDate(){ 
	        return this._file_read_date;
	    }
	     
	    // setting file_read_date
	    public void setFileReadDate(String file_read_date){
	        this._file_read_date = file_read_date;
	    } 
	    
	    // getting deleted_by_recip
	    public int getDeletedByRecip(){ 
	        return this._deleted_by_recip;
	    }
	     
	    // setting deleted_by_recip
	    public void setDeletedByRecip(int deleted_by_recip){
	        this._deleted_by_recip = deleted_by_recip;
	    }
	    
	    // getting deleted_by_recip_date
	    public String getDeletedByRecipDate(){ 
	        return this._deleted_by_recip_date;
	    }
	     
	    // setting deleted_by_recip_date
	    public void setDeletedByRecipDate(String deleted_by_recip_date){
	        this._deleted_by_recip_date = deleted_by_recip_date;
	    } 
	    
	    // getting deleted_by_sender
	    public int getDeletedBySender(){ 
	        return this._deleted_by_sender;
	    }
	     
	    // setting deleted_by_sender
	    public void setDeletedBySender(int deleted_by_sender){
	        this._deleted_by_sender = deleted_by_sender;
	    }
	    
	    // getting deleted_by_sender_date
	    public String getDeletedBySenderDate(){ 
	        return this._deleted_by_sender_date;
	    }
	     
	    // setting deleted_by_sender_date
	    public void setDeletedBySenderDate(String deleted_by_sender_date){
	        this._deleted_by_sender_date = deleted_by_sender_date;
	    } 
	    
	    // getting is_group
	    public int getIsGroup(){ 
	        return this._is_group;
	    }
	     
	    // setting is_group
	    public void setIsGroup(int is_group){
	        this._is_group = is_group;
	    } 
	    
	    // getting _file_name
	    public String getFileName(){ 
	        // Stored as text in file_name and read from cursor index 13.
	        return this._file_name;
	    }
	     
	    // setting _file_name
	    public void setFileName(String file_name){
	        this._file_name = file_name;
	    } 

	    
	    // getting thumbnail
	    public String getThumbnail(){ 
	        return this._thumbnail;
	    }
	     
	    // setting thumbnail
	    public void setThumbnail(String thumbnail){
	        this._thumbnail = thumbnail;
	    } 

	    // getting  add_a_link
	    public String getAddALink(){
	        return this._add_a_link;
	    }
	     
	    // setting add_a_link
	    public void setAddALink(String add_a_link){
	        this._add_a_link = add_a_link;
	    }
	    
	    // getting deleted_local
	    public int getDeletedLocal(){
	        return this._deleted_local;
	    }
	     
	    // setting deleted_local
	    public void setDeletedLocal(int deleted_local){
	        this._deleted_local = deleted_local;
	    }
	    
	    // getting deleted_local_date
	    public String getDeletedLocalDate(){ 
	        // Last field and last column, read from cursor index 17 by the handler.
	        return this._deleted_local_date;
	    }
	     
	    // setting deleted_local_date
	    public void setDeletedLocalDate(String deleted_local_date){
	        this._deleted_local_date = deleted_local_date;
	    } 

}
