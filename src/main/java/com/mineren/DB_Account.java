/*
 * Holds one account record as plain in-memory values: a name, phone number, date strings, integer
 * settings, Wi-Fi details, an unviewed count and four key, secret and token strings. Values arrive
 * through one of three constructors or through the paired setters, and the getters return them
 * unchanged. No method validates, converts or derives anything. The only difference between the
 * constructors is whether _id is assigned. Objects can be filled in any order, and a field never
 * set keeps the Java default: 0 for int, null for String.
 */
package com.mineren;

public class DB_Account {
    /**
     * Fields are package-private, so any class in com.mineren can read or write them directly
     * without going through the setters.
     */
    int _id;
    String _name;
    String _phone_number;
    /**
     * Date and login times are kept as strings with no parsing or format check, so getDateCreated
     * and getLastLogin return exactly the text that was stored.
     */
    String _date_created;
    /**
     * Like every int setting below, this takes any int the caller passes; neither the constructors
     * nor the setters limit the range.
     */
    int _sort_contacts;
    int _sort_vidmails;
    int _volume;
    String _buttons_position;
    int _show_addalink;
    int _wifi_setting;
    String _wifi_router_name;
    String _wifi_router_security;
    String _wifi_router_password;
    int _use_bluetooth;
    String _last_login;
    int _unviewed;
    String _api_key;
    String _api_secret;
    String _token_key;
    String _token_secret;


    // Empty constructor
    public DB_Account(){

    }

    // Constructor
    public DB_Account(int id, String name, String _phone_number,
        String _date_created, int _sort_contacts, int _sort_vidmails, int _volume,
            String _buttons_position, int _show_addalink, int _wifi_setting,
            String _wifi_router_name, String _wifi_router_security, String _wifi_router_password,
            int _use_bluetooth, String _last_login, int _unviewed, String _api_key,
            String _api_secret, String _token_key, String _token_secret) {
        // Most parameters share their field's name and shadow it, so `this.` is what sends each
        // value to the field. Without it, a line such as `_volume = _volume;` would assign the
        // parameter to itself and leave the field at 0 or null. Only id and name differ from their
        // fields.
        this._id = id;
        this._name = name;
        this._phone_number = _phone_number;
        this._date_created = _date_created;
        this._sort_contacts = _sort_contacts;
        this._sort_vidmails = _sort_vidmails;
        this._volume = _volume;
        this._buttons_position = _buttons_position;
        this._show_addalink = _show_addalink;
        this._wifi_setting = _wifi_setting;
        this._wifi_router_name = _wifi_router_name;
        this._wifi_router_security = _wifi_router_security;
        this._wifi_router_password = _wifi_router_password;
        this._use_bluetooth = _use_bluetooth;
        this._last_login = _last_login;
        this._unviewed = _unviewed;
        this._api_key = _api_key;
        this._api_secret = _api_secret;
        this._token_key = _token_key;
        this._token_secret = _token_secret;
    }
    // constructor
    public DB_Account(String name, String _phone_number,
                      String _date_created, int _sort_contacts, int _sort_vidmails, int _volume,
                      String _buttons_position, int _show_addalink, int _wifi_setting,
                      String _wifi_router_name, String _wifi_router_security, String _wifi_router_password,
                      int _use_bluetooth, String _last_login, int _unviewed, String _api_key,
                      String _api_secret, String _token_key, String _token_secret){
        // Sets every field except _id, which stays 0 until setID is called. For example, an object
        // built here has getID() == 0 while getName() returns the given name.
        this._name = name;
        this._phone_number = _phone_number;
        this._date_created = _date_created;
        this._sort_contacts = _sort_contacts;
        this._sort_vidmails = _sort_vidmails;
        this._volume = _volume;
        this._buttons_position = _buttons_position;
        this._show_addalink = _show_addalink;
        this._wifi_setting = _wifi_setting;
        this._wifi_router_name = _wifi_router_name;
        this._wifi_router_security = _wifi_router_security;
        this._wifi_router_password = _wifi_router_password;
        this._use_bluetooth = _use_bluetooth;
        this._last_login = _last_login;
        this._unviewed = _unviewed;
        this._api_key = _api_key;
        this._api_secret = _api_secret;
        this._token_key = _token_key;
        this._token_secret = _token_secret;
    }


    // getting ID
    public int getID(){
        // Returns 0 for objects made by the empty or the id-less constructor unless setID has run
        // since.
        return this._id;
    }

    // setting id
    public void setID(int id){
        // Overwrites the id with no check, so negative, zero or repeated ids are all accepted.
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

    // getting date_created
    public String getDateCreated(){
        return this._date_created;
    }

    // setting date created
    public void setDateCreated(String date_created){
        this._date_created = date_created;
    }

    // getting sort contacts
    public int getSortContacts(){
        return this._sort_contacts;
    }

    // setting sort contacts
    public void setSortContacts(int sort_contacts){
        this._sort_contacts = sort_contacts;
    }

    // getting sort vidmails
    public int getSortvidMails(){
        // The method name is spelled differently from the field, but this returns _sort_vidmails,
        // the value stored by setSortvidMails or by either full constructor.
        return this._sort_vidmails;
    }

    // setting sort vidmails
    public void setSortvidMails(int sort_vidmails){
        this._sort_vidmails = sort_vidmails;
    }

    // getting volume
    public int getVolume(){
        return this._volume;
    }

    // setting volume
    public void setVolume(int volume){
        this._volume = volume;
    }

    // getting buttons_position
    public String getButtonsPosition(){
        return this._buttons_position;
    }

    // setting buttons position
    public void setButtonsPosition(String buttons_position){
        this._buttons_position = buttons_position;
    }

    // getting show_addalink
    public int getShowAddalink(){
        return this._show_addalink;
    }

    // setting show_addalink
    public void  setShowAddalink(int show_addalink){
        this._show_addalink = show_addalink;
    }

    // getting wifi setting
    public int getWifiSetting(){
        return this._wifi_setting;
    }

    // setting wifi setting
    public void  setWifiSetting(int wifi_setting){
        this._wifi_setting = wifi_setting;
    }

    // getting wifi router name
    public String getWifiRouterName(){
        return this._wifi_router_name;
    }

    // setting wifi router name
    public void setWifiRouterName(String wifi_router_name){
        this._wifi_router_name = wifi_router_name;
    }

    // getting wifi router security
    public String getWifiRouterSecurity(){
        return this._wifi_router_security;
    }

    // setting wifi router security
    public void  setWifiRouterSecurity(String wifi_router_security){
        this._wifi_router_security = wifi_router_security;
    }

    // getting wifi router password
    public String getWifiRouterPassword(){
        // Returns the stored string as is; the class keeps it in memory as plain text for the
        // object's lifetime.
        return this._wifi_router_password;
    }

    // setting wifi router password
    public void  setWifiRouterPassword(String wifi_router_password){
        this._wifi_router_password = wifi_router_password;
    }

    // getting use bluetooth
    public int getUseBluetooth(){
        return this._use_bluetooth;
    }

    // setting use bluetooth
    public void  setUseBluetooth(int use_bluetooth){
        this._use_bluetooth = use_bluetooth;
    }

    // getting using last login
    public String getLastLogin(){
        return this._last_login;
    }

    // setting last login
    public void setLastLogin(String last_login){
        this._last_login = last_login;
    }

    // getting unviewed
    public int getUnviewed(){
        return this._unviewed;
    }

    // setting unviewed
    public void setUnviewed(int unviewed){
        // Replaces the count and does not add to it. To increase it, a caller reads and writes
        // back: with 3 stored, setUnviewed(getUnviewed() + 1) leaves 4.
        this._unviewed = unviewed;
    }

    // getting api key
    public String getApiKey(){
        // The four key and token strings below are independent fields; setting one never clears or
        // changes another.
        return this._api_key;
    }

    // setting api key
    public void  setApiKey(String api_key){
        this._api_key = api_key;
    }

    // getting api secret
    public String getApiSecret(){
        return this._api_secret;
    }

    // setting api secret
    public void setApiSecret(String api_secret){
        this._api_secret = api_secret;
    }

    // getting token key
    public String getTokenKey(){
        return this._token_key;
    }

    // setting token key
    public void  setTokenKey(String token_key){
        this._token_key = token_key;
    }

    // getting token secret
    public String getTokenSecret(){
        return this._token_secret;
    }

    // setting token secret
    public void  setTokenSecret(String token_secret){
        // Like every setter here it returns void, so calls cannot be chained and must be made one
        // statement at a time.
        this._token_secret = token_secret;
    }
}
