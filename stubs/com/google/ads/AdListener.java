/*
 * Plain stand-in for the ad service's listener (AdMob, an ad service, is not rebuilt here).
 */
package com.google.ads;

public interface AdListener {

	void onFailedToReceiveAd(AdView ad, String error);
}
