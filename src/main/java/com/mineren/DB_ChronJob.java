package com.mineren;

/**
 * Plain value holder with no database logic. The fields are package-private, so code in
 * com.mineren can read and write them without the setters.
 */
public class DB_ChronJob {
	int _id;
	String _reason;
	String _cloud_action;
	String _file_name;
	String _registrationID;
	String _send_to_number;
	String _contacts_list;
	String _my_contact_info;
	String _update_action;
	
	// Empty constructor
	public DB_ChronJob(){
		
	}

	// constructor
	public DB_ChronJob(
			int id, 
			String reason, 
			String cloud_action, 
			String file_name, 
			String registrationID, 
			String send_to_number, 
			String contacts_list, 
			String my_contact_info,
			String update_action){
		// Used when the id is already known, for example for a record read back from storage.
		this._id = id;
		this._reason = reason;
		this._cloud_action = cloud_action;
		this._file_name = file_name;
		this._registrationID = registrationID;
		this._send_to_number = send_to_number;
		this._contacts_list = contacts_list;
		this._my_contact_info = my_contact_info;
		this._update_action = update_action;
	}
	
	// constructor
	public DB_ChronJob(
			String reason, 
			String cloud_action, 
			String file_name, 
			String registrationID, 
			String send_to_number, 
			String contacts_list, 
			String my_contact_info,
			String update_action){
		// No id is given here, so _id stays 0 until setID is called.
		this._reason = reason;
		this._cloud_action = cloud_action;
		this._file_name = file_name;
		this._registrationID = registrationID;
		this._send_to_number = send_to_number;
		this._contacts_list = contacts_list;
		this._my_contact_info = my_contact_info;
		this._update_action = update_action;
		
	}
	// getting ID
	public int getID(){
		return this._id;
	}
	
	// setting id
	public void setID(int id){
		this._id = id;
	}
	
	// getting reason
	public String getReason(){
		return this._reason;
	}
	
	// setting reason
	public void setReason(String reason){
		this._reason = reason;
	}
	
	// getting cloud_action
	public String getCloudAction(){
		return this._cloud_action;
	}
	
	// setting cloud_action
	public void setCloudAction(String cloud_action){
		this._cloud_action = cloud_action;
	}
	
	
	// getting file_name
	public String getFileName(){
		return this._file_name;
	}
	
	// setting file_name
	public void setFileName(String file_name){
		this._file_name = file_name;
	}
	
	// getting registrationID
	public String getRegistrationID(){
		return this._registrationID;
	}
	
	// setting registrationID
	public void setRegistrationID(String registrationID){
		this._registrationID = registrationID;
	}
	
	// getting send_to_number
	public String getSendToNumber(){
		return this._send_to_number;
	}
	
	// setting send_to_number
	public void setSendToNumber(String send_to_number){
		this._send_to_number = send_to_number;
	}
	
	// getting contacts_list
	public String getContactsList(){
		return this._contacts_list;
	}
	
	// setting contact_list
	public void setContactsList(String contacts_list){
		this._contacts_list = contacts_list;
	}
	
	// getting my contact info
	public String getMyContactInfo(){
		return this._my_contact_info;
	}
	
	// setting my contact info
	public void setMyContactInfo(String my_contact_info){
		this._my_contact_info = my_contact_info;
	}
	
	public String getUpdateAction(){
		return this._update_action;
	}
	
	// setting update action
	public void setUpdateAction(String update_action){
		this._update_action = update_action;
	}
}
