package com.mineren;

/**
 * Package-private, so only classes in com.mineren can read these values.
 */
final class MyConstants {

	  //Needs to match the server clientID
	  static final String APP_CLIENT_ID = "YOUR_CLIENT_ID";
	
}
