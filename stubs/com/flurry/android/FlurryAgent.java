/*
 * Stand-in for the Flurry analytics agent, which is not rebuilt here: it only logs the sessions
 * that the screens open and end, and sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/**
	 * apiKey is ignored here, unlike the real agent.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession " + context.getClass().getSimpleName());
	}
}
