/*
 * On creation, reads the saved wifi choice, home network name, security type and password from
 * DB_AccountHandler, then picks a network from the last wifi scan. It chooses the home network
 * when it is listed and configured, otherwise the strongest signal, and prefers mobile data when
 * wifi stays unconnected and the wifi setting is 0. connectToAP and connectToAP2 build a
 * WifiConfiguration from the shared fields goingLocal and wifiSecurity, so goingLocal must be set
 * before either is called. WifiReceiver offers a second path, from a scan broadcast through
 * connectToHome to connectToAP2.
 */
package com.mineren;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import java.util.List;

public class Service_Network extends Service{
    
	   /**
	    * Snapshot of the scan read in getAvailableWifiScanResults; connectToAP searches it, so it
	    * must be filled before connectToAP runs.
	    */
	   List<ScanResult> mScanResults;  
	    
	   WifiManager mainWifi;
 
    /**
     * Filled by WifiReceiver on each broadcast, separately from mScanResults.
     */
    List<ScanResult> wifiList;
    WifiManager scanWifi;
    HandlerThread thread;
    WifiReceiver receiverWifi;
   
    /**
     * Settings cached once in onCreate. The connect logic treats the text "0" in wifiName or
     * wifiPassword as not set, and wifiOption "0" allows the fall back to mobile data.
     */
    private String wifiOption;
    private String wifiName;
    private String wifiSecurity;
    private String wifiPassword;
    /**
     * Selects the config kind in connectToAP and connectToAP2: true builds a secured config from
     * wifiSecurity and the passkey, false builds an open one that ignores the passkey.
     */
    private boolean goingLocal;
	
	 @Override  
	   public void onCreate() {  
 
	     DB_AccountHandler AccountHandler = new DB_AccountHandler(this); 
	     
	     // The int setting is kept as text so it can be compared with "0" below.
	     wifiOption = Integer.toString(AccountHandler.getWifiSetting());
	     wifiName = AccountHandler.getWifiName();
	     wifiSecurity = AccountHandler.getWifiSecurity();
	     wifiPassword = AccountHandler.getWifiPassword();
	     	     
	     
		 // Background thread started here and quit in onDestroy.
		 thread = new HandlerThread("ServiceStartArguments",  
	         Process.THREAD_PRIORITY_BACKGROUND);  
	     thread.start();
	     // Must be set before the scan lookup below, which reads it.
	     mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  

	     // Runs the whole network selection once, synchronously, on each service creation.
	     getAvailableWifiScanResults(this);
	     


	   }  
	 
	 	@Override
	   public int onStartCommand(Intent intent, int flags, int startId) {  

		 	
	        // START_STICKY asks the system to recreate the service after it is killed, which
	        // reruns onCreate and so the network selection.
	        return START_STICKY;  
	   }  
	 	 
	    /** 
	     * Looks up the available wifi networks and connects to the home 
	     * network if it is in range, otherwise to the strongest one; 
	     * falls back to the mobile network when wifi is not connected. 
	     */  
	    private void getAvailableWifiScanResults(Context mContext) {  

	    	// Reads the results of the latest scan; no new scan is started here.
	    	mScanResults = mainWifi.getScanResults();
	    	 
	            ScanResult bestSignal = null;  
	            // Without scan results (none, or an empty list) the else branch below runs.
	            if (mScanResults != null && mScanResults.size() > 0){
	            // Keeps the strongest result. compareSignalLevel is negative when the first level
	            // is weaker, so levels -70 then -50 make the second result the best; on a tie the
	            // earlier one stays.
	            for (ScanResult result : mScanResults) {  
	                if (bestSignal == null  
	                        || WifiManager.compareSignalLevel(bestSignal.level, result.level) < 0)  
	                    bestSignal = result;  
	            }  
	            
	            //Scan and see if network available
	            if (mScanResults.size() > 0) {  
 
	            	boolean homeInRange = false;
	            	for (ScanResult result : mScanResults) {
	            		// Exact, case-sensitive match against the stored home name.
	            		if (wifiName.equals(result.SSID)) {
	            			homeInRange = true;
	            			break;
	            		}
	            	}
	            	
	            	//If home WiFi enabled and in range, connect
	    	     	if (!wifiName.toString().equals("0") && !wifiPassword.toString().equals("0")
	    	     			&& homeInRange){

	      	     		// Set before connectToAP so that it builds a secured config with the
	      	     		// stored security type and password.
	      	     		goingLocal = true;
	      	     		connectToAP(wifiName,wifiPassword);  
	      	     		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    	     	    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    	     	    // Checked straight after the connect request.
	    	     	    boolean isWifiConn = mWifi.isConnected();
	    	     	    if(isWifiConn){
	    	     	    	//Success
	    	     	    }else{
	    	     	    	//Couldn't connect, fall back to the strongest network
	    	     	    	goingLocal = false;
	    	     	    	// With goingLocal false, connectToAP builds an open config, so the
	    	     	    	// home password is not applied to this network.
	    	     	    	connectToAP(bestSignal.SSID,wifiPassword); 
	    	     	    }
	    	     	    
	    	     	}else{
	    	     		//Not the home network: connect to the strongest signal
	    	     		goingLocal = false;
    	     			connectToAP(bestSignal.SSID,wifiPassword);  
	    	     	}
	    	     	
	    	     	// Wifi state is read again after either branch; if it is still unconnected and
	    	     	// the setting is 0, mobile data is preferred and the method stops.
	    	     	ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	     		    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	     			boolean isWifiConn = mWifi.isConnected();
					if (!isWifiConn && (wifiOption.toString().equals("0"))){
					
							    connManager.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
							    connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
							    return;
					}
	            }
	            }else{
	            	
	            	//no scan results
	            	if (wifiOption.toString().equals("0")){	
	            	    // With no scan results, the mobile preference is set only when the wifi
	            	    // setting is 0; otherwise nothing is done.
	            	    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	            	    connManager.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
	            	    connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            	    connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            	}
	            }
	    }
    
    
    /**
     * Expects the text form of one ScanResult, such as "SSID: Home, BSSID: ...". The part after
     * the first colon of the first comma field, trimmed, gives "Home".
     */
    @SuppressLint("SimpleDateFormat")
	public void connectToHome(String nets){
	  
	     String ssidWifi ="";
	  	 String findNet = wifiName;
	  	 

	     // An empty string, which WifiReceiver passes when the home network is absent, skips
	     // everything. The text must also contain the home SSID and a WPA, WPA2 or WEP marker
	     // anywhere.
	     if(nets.length()>2){
		      if((nets.contains(findNet)) && ( (nets.contains("WPA2")) || (nets.contains("WPA")) || (nets.contains("WEP")) )){
		    	 
		 		    String [] lineSSID = nets.split(",");
		 			
		 			String [] ssidLine = lineSSID[0].split(":");
		 			ssidWifi = ssidLine[1].trim();
		 			
		 			// Connects only when name and password are set (not "0") and the parsed SSID
		 			// equals the home name exactly, because contains above also matches longer
		 			// names such as "Home2".
		 			if (!wifiName.toString().equals("0") && !wifiPassword.toString().equals("0")
		 					&& ssidWifi.toString().equals(wifiName)){
		 				
		 				//It's my Home Wifi
		 				goingLocal = true;
		 				// connectToAP2 is used because it needs no matching entry in mScanResults.
		 				connectToAP2(wifiName,wifiPassword);
		 				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    		    connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 			}		 			
		 	}
	     } 

	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is only started.
		return null;
	}	
	
	@Override  
	  public void onDestroy() {  

		stopSelf();
		// Stops the looper of the background thread started in onCreate.
		thread.quit();

	    super.onDestroy();
	  }  
	 
	/**
	 * On a broadcast, finds the first scan result whose SSID equals the home name and hands its
	 * text to connectToHome. When none matches, nets stays empty and connectToHome does nothing.
	 */
	class WifiReceiver extends BroadcastReceiver   
	{ 
	        @Override  
	        @SuppressLint("SimpleDateFormat")
	        public void onReceive(Context c, Intent intent)   
	        {  
	        	String nets = "";
	        	 
	        	wifiList = mainWifi.getScanResults();
	        	
	        	if (wifiList != null){
		        	 for(int i = 0; i < wifiList.size(); i++){ 
		        		 // The SSID is parsed from the toString text the same way as in
		        		 // connectToHome, so "SSID: Home, BSSID: ..." gives "Home".
		        		 String [] ssidArray = wifiList.get(i).toString().split(",");
		        		 String [] ssidLine = ssidArray[0].split(":");
		        		 String  ssid1 = ssidLine[1].trim();
	
		        		 if (ssid1.toString().equals(wifiName)){
		        			 nets = wifiList.get(i).toString();
		        			 break;
		        		 }
		        	 }
	        	}
	     	    // The current wifi connection is dropped before the home connection is tried.
	     	    scanWifi.disconnect();	
	     	    
	        	connectToHome(nets);
		}  
	} 	
	
	
//connecting config section
	 public void connectToAP(String ssid , String passkey) {  
	     // One config object is filled for each matching scan result, so an SSID seen from several
	     // access points is added once per result.
	     WifiConfiguration wifiConfiguration = new WifiConfiguration();  
	     
	     for (ScanResult result : mScanResults)  
	     {  
	         if (result.SSID.equals(ssid))  
	         {   
	             // The quotes mark the SSID as a text name, as WifiConfiguration expects.
	             wifiConfiguration.SSID = "\"" + ssid + "\"";   
	             
	             if (goingLocal)
	             {
	                 // Quoted passphrase for WPA and WPA2; the WEP branch later clears it. Any
	                 // other wifiSecurity value leaves only this key set.
	                 wifiConfiguration.preSharedKey = "\"" + passkey + "\"";     
	                 //WPA2
	                 if (wifiSecurity.toString().equals("WPA2") || wifiSecurity.toString().equals("WPA"))
	                 {
	                 
	                         wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);   
	                         // "WPA" selects the WPA protocol and "WPA2" selects RSN.
	                         if(wifiSecurity.toString().equals("WPA"))   
	                           wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);   
	                         else   
	                           wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);   
	                 
	                         wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);   
	                         wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);   
	                         wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);   
	                         wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);   
	                         wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);   
	                 }  
	                 
	                 //WEP
	                 else if (wifiSecurity.toString().equals("WEP")) 
	                 {   
	                       wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);   
	                       wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);   
	                       wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);   
	                       wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
	                       // WEP uses key slot 0 and no key management instead of a pre-shared
	                       // key.
	                       wifiConfiguration.preSharedKey = null;
	                       wifiConfiguration.wepKeys[0] = "\"" + passkey + "\"";
	                       wifiConfiguration.wepTxKeyIndex = 0;
	                       wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	                       
	                 }   
	             //none as yet

	             }
	             else
	             {
	               //for none secure ssids
	               wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);   
	             }      
	                         
	             // addNetwork returns the new network id. Enabling it with true asks the system to
	             // connect to it and to disable the other networks, and the configuration is then
	             // saved.
	             mainWifi.enableNetwork(mainWifi.addNetwork(wifiConfiguration), true);  
	             mainWifi.setWifiEnabled(true);   
	             mainWifi.saveConfiguration();  
	             

	         }  
	     }
	  }	
	
 /**
  * Builds the same config as connectToAP, but for the given SSID directly, without checking
  * mScanResults and without saving the configuration.
  */
 public void connectToAP2(String ssid , String passkey) {  
     WifiConfiguration wifiConfiguration = new WifiConfiguration();  

     wifiConfiguration.SSID = "\"" + ssid + "\"";   
     
     if (goingLocal)
     {
         wifiConfiguration.preSharedKey = "\"" + passkey + "\"";     
         //WPA2
         if (wifiSecurity.toString().equals("WPA2") || wifiSecurity.toString().equals("WPA"))
         {
         
                 wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);   
                 if(wifiSecurity.toString().equals("WPA"))   
                   wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);   
                 else   
                   wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);   
         
                 wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);   
                 wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);   
                 wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);   
                 wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);   
                 wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);   
         }  
         
         //WEP
         else if (wifiSecurity.toString().equals("WEP")) 
         {   
               wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);   
               wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);   
               wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);   
               wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
               wifiConfiguration.preSharedKey = null;
               wifiConfiguration.wepKeys[0] = "\"" + passkey + "\"";
               wifiConfiguration.wepTxKeyIndex = 0;
               wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
               
         }   
     //none as yet

     }
     else
     {
       //for none secure ssids
       wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);   
     }      
                 
     mainWifi.enableNetwork(mainWifi.addNetwork(wifiConfiguration), true);  
     mainWifi.setWifiEnabled(true);   
     

  }	
 
 /**
  * Checks the capabilities text starting from the last mode, so WPA2 wins over WPA and PSK.
  * "[WPA2-PSK-CCMP]" returns "WPA2", "[WEP]" returns "WEP", and text with none of the modes
  * returns "OPEN".
  */
 public String getScanResultSecurity(ScanResult scanResult) {

	     final String cap = scanResult.capabilities;  
	     final String[] securityModes = { "WEP", "PSK", "EAP", "WPA", "WPA2" };  
	     for (int i = securityModes.length - 1; i >= 0; i--) {  
	        if (cap.contains(securityModes[i])) {  
	           return securityModes[i];  
	        }  
	     }  
	     return "OPEN";  
	  } 

}
