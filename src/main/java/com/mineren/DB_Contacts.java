package com.mineren;

/**
 * One row of the 'contacts' table held in memory. Each field maps to one column created by
 * DB_ContactsHandler. The handler reads the columns by position, so a new field needs a matching
 * column at the end of both CREATE statements and in every index-based read.
 */
public class DB_Contacts {

	// Variables for the 'contacts' table
	int _id;				//	The ID of the contact
	String _name;			//	The name of the contact 
	String _phone_number;	//	The phone number of the contact
	String _date_added;		//	The date that the contact was added to the table
	/**
	 * Flags are plain ints written straight to INTEGER columns, and nothing checks their range.
	 * contactWasSelfDeleted treats only 1 as set.
	 */
	int _accepted;			//	Whether this contact accepted yet or not
	String _date_accepted;	//	The date that the contact accepted
	int _deleted;			//	Whether the contact has been deleted
	String _date_deleted;	//	The date that the contact was deleted
	int _is_group;			//	Whether this object is a group (0 = no, 1 = yes)
	String _group_names;	//	(above) names of the contacts in the group (comma delimited)
	String _group_numbers;	//	(above) phone numbers of the contacts in the group (comma delimited)
	/**
	 * The handler raises the counters and last_activity in SQL, not through these setters, so a
	 * copy loaded earlier goes stale after any updateSentTo or updateReceivedFrom call. Passing
	 * that copy to updateContact overwrites the newer counts.
	 */
	int _sent_to;			//	The amount of Mineren's that your have sent to this contact
	int _received_from;		//	The amount of Mineren's that you have received from this contact
	/**
	 * Dates are stored as text and never parsed. The handler's counter updates write last_activity
	 * as yyyy-MM-dd HH:mm:ss.SSSZ, which includes milliseconds and a numeric zone offset.
	 */
	String _last_activity;	//	When the last activity between you and this contact occurred
	int _self_deleted;		//	(Groups) If this contact has deleted their table locally
	String _self_deleted_date;	//	(Groups) The date that this contact deleted their table
	
	// Empty constructor
    public DB_Contacts() {

    }
    
    // Constructor
    public DB_Contacts(int id, String name, String phone_number, String date_added, int accepted, String date_accepted, int deleted, String date_deleted, int is_group, String group_names, String group_numbers, int sent_to, int received_from, String last_activity, int self_deleted, String self_deleted_date){
        // Used when reading a stored row, so id is the table's own key.
        this._id = id;
        this._name = name;
        this._phone_number = phone_number;
        this._date_added = date_added;
        this._accepted = accepted;
        this._date_accepted = date_accepted;
        this._deleted = deleted;
        this._date_deleted = date_deleted;
        this._is_group = is_group;
        this._group_names = group_names;
        this._group_numbers = group_numbers;
        this._sent_to = sent_to;
        this._received_from = received_from;
        this._last_activity = last_activity;
        this._self_deleted = self_deleted;
        this._self_deleted_date = self_deleted_date;
        
    }
     
    // Constructor
    public DB_Contacts(String name, String phone_number, String date_added, int accepted, String date_accepted, int deleted, String date_deleted, int is_group, String group_names, String group_numbers, int sent_to, int received_from, String last_activity, int self_deleted, String self_deleted_date){
        // Leaves _id at 0. addContact never writes the id, so SQLite assigns the INTEGER PRIMARY
        // KEY on insert, while this object still holds 0 afterwards.
        this._name = name;
        this._phone_number = phone_number;
        this._date_added = date_added;
        this._accepted = accepted;
        this._date_accepted = date_accepted;
        this._deleted = deleted;
        this._date_deleted = date_deleted;
        this._is_group = is_group;
        this._group_names = group_names;
        this._group_numbers = group_numbers;
        this._sent_to = sent_to;
        this._received_from = received_from;
        this._last_activity = last_activity;
        this._self_deleted = self_deleted;
        this._self_deleted_date = self_deleted_date;
    }
    
    // Getters and setters
    // getting ID
    public int getID(){
        return this._id;
    }
     
    // setting id
    public void setID(int id){
        // The id set here decides which row updateContact and deleteContact act on.
        this._id = id;
    }
     
    // getting name
    public String getName(){
        return this._name;
    }
     
    // setting name
    public void setName(String name){
        this._name = name;
    }
     
    // getting phone number
    public String getPhoneNumber(){
        return this._phone_number;
    }
     
    // setting phone number
    public void setPhoneNumber(String phone_number){
        this._phone_number = phone_number;
    }
    
	public String getDateAdded() {
		return _date_added;
	}
	
	public void setDateAdded(String date_added) {
		this._date_added = date_added;
	}
	
	public int getAccepted() {
		return _accepted;
	}
	
	public void setAccepted(int accepted) {
		this._accepted = accepted;
	}

	public String getDateAccepted() {
		return _date_accepted;
	}

	public void setDateAccepted(String date_accepted) {
		this._date_accepted = date_accepted;
	}

	public int getDeleted() {
		return _deleted;
	}

	public void setDeleted(int deleted) {
		this._deleted = deleted;
	}

	public String getDateDeleted() {
		return _date_deleted;
	}

	public void setDateDeleted(String date_deleted) {
		this._date_deleted = date_deleted;
	}
	
	public int getIsGroup() {
		return _is_group;
	}

	public void setIsGroup(int is_group) {
		this._is_group = is_group;
	}
	
	public String getGroupNames() {
		return _group_names;
	}

	public void setGroupNames(String group_names) {
		this._group_names = group_names;
	}
	
	public String getGroupNumbers() {
		return _group_numbers;
	}

	public void setGroupNumbers(String group_numbers) {
		this._group_numbers = group_numbers;
	}
	
	public int getSentTo() {
		return _sent_to;
	}

	public void setSentTo(int sent_to) {
		this._sent_to = sent_to;
	}
	
	public int getReceivedFrom() {
		return _received_from;
	}

	public void setReceivedFrom(int received_from) {
		this._received_from = received_from;
	}
	
	public String getLastActivity() {
		return _last_activity;
	}

	public void setLastActivity(String last_activity) {
		this._last_activity = last_activity;
	}

	public int getSelfDeleted() {
		return _self_deleted;
	}

	public void setSelfDeleted(int self_deleted) {
		this._self_deleted = self_deleted;
	}
	
	public String getSelfDeletedDate() {
		return _self_deleted_date;
	}

	public void setSelfDeletedDate(String self_deleted_date) {
		this._self_deleted_date = self_deleted_date;
	}
}
