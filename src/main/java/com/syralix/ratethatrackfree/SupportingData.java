/*
 * Holds the key that each activity here passes to FlurryAgent when a session starts.
 */
package com.syralix.ratethatrackfree;

public class SupportingData {
	
	public static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

}
