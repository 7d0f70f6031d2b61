/*
 * Plain stand-in for the ad service's request (AdMob, an ad service, is not rebuilt here).
 */
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
	final List<String> keywords = new ArrayList<String>();

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}
}
