/*
 * Holds one thread record as plain fields with getters and setters, with no logic or checks: a
 * contact name and number, last activity and deletion date as text, and integer values for
 * deleted, new-unviewed, sent-to and received-from. An object is built empty and filled through
 * setters, or filled at once by one of the two constructors.
 */
package com.mineren;

public class DB_Threads {
 
    // fields
	int _id;
    /**
     * These fields, like _id, have package access, so classes in com.mineren can read or write
     * them without the accessors; the ints default to 0 and the strings to null until set.
     */
    String _contact_name;
    String _contact_number;
    String _last_activity;
    int _thread_deleted;
    String _date_deleted; 
    int _new_unviewed;
    int _sent_to;
    int _received_from;
     
    // Empty constructor
    public DB_Threads(){
         
    }
    // constructor
    public DB_Threads(int id, String contact_name, String contact_number, String last_activity, 
    		int thread_deleted, String date_deleted, int new_unviewed, int sent_to, int received_from){
        // Sets every field, the id included.
        this._id = id;
        this._contact_name = contact_name;
        this._contact_number = contact_number;
        this._last_activity = last_activity;
        this._thread_deleted = thread_deleted;
        this._date_deleted = date_deleted;
        this._new_unviewed = new_unviewed;
        this._sent_to = sent_to;
        this._received_from = received_from;
    }
     
    // constructor
    public DB_Threads(String contact_name, String contact_number, String last_activity, 
    		int thread_deleted, String date_deleted, int new_unviewed, int sent_to, int received_from){
        // Leaves _id at its default of 0, so an object made this way carries no id until setID is
        // called.
        this._contact_name = contact_name;
        this._contact_number = contact_number;
        this._last_activity = last_activity;
        this._thread_deleted = thread_deleted;
        this._date_deleted = date_deleted;
        this._new_unviewed = new_unviewed;
        this._sent_to = sent_to;
        this._received_from = received_from;
    }
     
    // getting ID
    public int getID(){
        return this._id;
    }
     
    // setting id
    public void setID(int id){
        // Stores whatever value is given; nothing here checks it against other records.
        this._id = id;
    }
     
    // getting name
    public String getContactName(){
        return this._contact_name;
    }
     
    // setting name
    public void setContactName(String contact_name){
        this._contact_name = contact_name;
    }
     
    // getting phone number
    public String getContactNumber(){
        return this._contact_number;
    }
     
    // setting phone number
    public void setContactNumber(String contact_number){
        this._contact_number = contact_number;
    }
    
    // getting last_activity
    public String getLastActivity(){
        return this._last_activity;
    }
     
    // setting last_activity
    public void setLastActivity(String last_activity){
        this._last_activity = last_activity;
    }
    
    public int getThreadDeleted(){
        return this._thread_deleted;
    }
    
    public void setThreadDeleted(int thread_deleted){
        this._thread_deleted = thread_deleted;
    }

    public String getDateDeleted(){
        return this._date_deleted;
    }
    
    public void setDateDeleted(String date_deleted){
        this._date_deleted = date_deleted;
    }

    public int getNewUnviewed(){
        return this._new_unviewed;
    }
    
    public void setNewUnviewed(int new_unviewed){
        this._new_unviewed = new_unviewed;
    }
	
    public int getSentTo(){
        return this._sent_to;
    }
    
    public void setSentTo(int sent_to){
        this._sent_to = sent_to;
    }
    
    public int getReceivedFrom(){
        return this._received_from;
    }
    
    public void setReceivedFrom(int received_from){
        this._received_from = received_from;
    }

}
