/*
 * Holds one member record as plain mutable fields, with getters and setters that read and write
 * them directly and check or convert nothing. Like DB_GroupFiles, it has a constructor that takes
 * an id and one that leaves _id at 0, and several of its ints sit beside a matching date string.
 */
package com.mineren;

public class DB_GroupMembers {

	// fields
	int _id;
	String _group_name;
	String _member_name;
	String _member_number;
	int _accepted;
	/**
	 * Dates are plain strings with no format check; any text, or null, is accepted.
	 */
	String _accepted_date;
	int _deleted;
	String _deleted_date;
	/**
	 * Unlike accepted and deleted, these two ints have no paired date field. Like every int here,
	 * they are 0 after the empty constructor.
	 */
	int _sent_to;
	int _received_from;
	String _last_activity;

	// Empty constructor
	public DB_GroupMembers(){ }
	/**
	 * Takes every field including the id, in the same order in which the fields are declared.
	 */
	public DB_GroupMembers(int id, String group_name, String member_name, 
			  			String member_number, int accepted, String accepted_date, 
			  			int deleted, String deleted_date, int sent_to,
			  			int received_from, String last_activity){
		
		this._id = id;
		this._group_name = group_name;
		this._member_name = member_name;
		this._member_number = member_number;
		this._accepted = accepted;
		this._accepted_date = accepted_date;
		this._deleted = deleted;
		this._deleted_date = deleted_date;
		this._sent_to = sent_to;
		this._received_from = received_from;
		this._last_activity = last_activity;
	}

	// constructor
	public DB_GroupMembers(String group_name, String member_name, 
						String member_number, int accepted, String accepted_date, 
						int deleted, String deleted_date, int sent_to, 
						int received_from, String last_activity){
		
		// Sets all fields except _id, which stays at Java's default 0 until setID is called.
		this._group_name = group_name;
		this._member_name = member_name;
		this._member_number = member_number;
		this._accepted = accepted;
		this._accepted_date = accepted_date;
		this._deleted = deleted;
		this._deleted_date = deleted_date;
		this._sent_to = sent_to;
		this._received_from = received_from;
		this._last_activity = last_activity;
	}
	
	//getters and setters
	public int getID(){
		return this._id;
	}
	 
	/**
	 * Objects built with the empty or the id-less constructor get an id only through this setter.
	 */
	public void setID(int id){
		this._id = id;
	}
	
	public String getGroupName(){
		return this._group_name;
	}
	 
	public void setGroupName(String group_name){
		this._group_name = group_name;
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
	
	public int getAccepted(){
		return this._accepted;
	}
	 
	public void setAccepted(int accepted){
		this._accepted = accepted;
	}
	
	public String getAcceptedDate(){
		return this._accepted_date;
	}
	 
	public void setAcceptedDate(String accepted_date){
		this._accepted_date = accepted_date;
	}
	
	public int getDeleted(){
		return this._deleted;
	}
	 
	public void setDeleted(int deleted){
		this._deleted = deleted;
	}
	
	public String getDeletedDate(){
		return this._deleted_date;
	}
	 
	public void setDeletedDate(String deleted_date){
		this._deleted_date = deleted_date;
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
	
	public String getLastActivity(){
		return this._last_activity;
	}
	
	/**
	 * Stored as given, null included, with no check that it looks like a timestamp.
	 */
	public void setLastActivity(String last_activity){
		this._last_activity = last_activity;
	}
	
}
