/*
 * Stand-in for the AdMob banner, which is not rebuilt here: a plain view that the layout
 * inflates and that logs each ad it is asked to load; it fetches and shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private static final String TAG = "AdView";

	/**
	 * Unlike the real AdView, this reads no ad attributes from attrs.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd test devices " + request.testDevices);
	}
}
