/*
 * Plain stand-in for the ad service's view (AdMob, an ad service, is not rebuilt here). It
 * serves no ad: the spot shows whatever background its layout gives it, and every loadAd tells
 * the listener that no ad came.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onFailedToReceiveAd(this, "NO_FILL " + request.keywords);
		}
	}

	public void destroy() {
		listener = null;
	}
}
