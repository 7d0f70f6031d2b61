/*
 * Holds the user's name, number and app settings as strings for the life of the process, and any
 * activity can reach them by casting getApplication(). The values live only in memory here;
 * Activity_Settings writes them to the account record separately. Flags are text such as "1" or
 * "0", not booleans.
 */
package com.mineren;

import android.app.Application;

public class Application_Globals extends Application {
	private String userName;
	private String userNumber;
	/**
	 * Holds a decimal string that Activity_Settings parses with Integer.parseInt, so it must
	 * contain a number.
	 */
	private String volume;
	private String buttonsPosition;
	private String showAddALink;	
	private String wifiSetting;
	/**
	 * Activity_Settings uses "0" here and in wifiRouterPassword to mean not set.
	 */
	private String wifiRouterName;
	private String wifiRouterSecurity;
	private String wifiRouterPassword;
	private String lastLogin;
	/**
	 * Activity_Settings treats "1" as yes and any other value as no.
	 */
	private String useBluetooth;
	private String localpath;


	public String getUserName(){
		return userName;
	}
	public void setUserName(String userName){
		this.userName = userName;
	}
	
	public String getUserNumber(){
		return userNumber;
	}
	public void setUserNumber(String userNumber){
		this.userNumber = userNumber;
	}
	
	public String getVolume(){
		return volume;
	}
	public void setVolume(String volume){
		this.volume = volume;
	}
	
	public String getButtonsPosition(){
		return buttonsPosition;
	}
	public void setButtonsPosition(String buttonsPosition){
		this.buttonsPosition = buttonsPosition;
	}
	
	public String getShowAddALink(){
		return showAddALink;
	}
	public void setShowAddALink(String showAddALink){
		this.showAddALink = showAddALink;
	}
	
	public String getWifiSetting(){
		return wifiSetting;
	}
	public void setWifiSetting(String wifiSetting){
		this.wifiSetting = wifiSetting;
	}
	
	public String getWifiRouterName(){
		return wifiRouterName;
	}
	public void setWifiRouterName(String wifiRouterName){
		this.wifiRouterName = wifiRouterName;
	}
	
	public String getWifiRouterSecurity(){
		return wifiRouterSecurity;
	}
	public void setWifiRouterSecurity(String wifiRouterSecurity){
		this.wifiRouterSecurity = wifiRouterSecurity;
	}
	
	public String getWifiRouterPassword(){
		return wifiRouterPassword;
	}
	public void setWifiRouterPassword(String wifiRouterPassword){
		this.wifiRouterPassword = wifiRouterPassword;
	}
	
	public String getLastLogin(){
		return lastLogin;
	}
	public void setLastLogin(String lastLogin){
		this.lastLogin = lastLogin;
	}
	
	public String getUseBluetooth(){
		return useBluetooth;
	}
	public void setUseBluetooth(String useBluetooth){
		this.useBluetooth = useBluetooth;
	}
	
	public String getLocalPath(){
		return localpath;
	}
	public void setLocalPath(String localpath){
		this.localpath = localpath;
	}
}
