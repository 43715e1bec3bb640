/*
 * Pages through four help slides in a full-screen web view, and currentPage is the one piece of
 * state that back, next and displayPage share. Each page change first adjusts the Next button
 * label, then moves the index and redraws. Leaving either end finishes the activity with
 * RESULT_OK. On creation the first page is shown, and a dialog offering the full edition opens
 * over it.
 */
package com.syralix.ratethatrackfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class Help extends Activity {

	/**
	 * This array is indexed by currentPage, so its four entries set the valid page range of 0 to 3
	 * that back and next hard-code.
	 */
	private static final String[] pageTitles = { "Scoring", "Game Screen",
			"Info Screen", "Scores Screen" };
	private int currentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPage = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help_info);
		displayPage();
		directToFullVersion();
	}

	public void directToFullVersion() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Full Version");
		alert.setMessage("Get the full version of Rate That Rack, " +
			             "submit your deer and score lots of other deer");
		alert.setPositiveButton("Get It Now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the app store listing for the full edition through a market URI.
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.syralix.ratethatrack"));
						startActivity(intent);
					}
				});
		alert.setNegativeButton("Not Now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		alert.show();
	}

	public void displayPage() {
		// The slide is a drawable PNG whose name ends in the page number, so page 2 loads
		// help_slide_02.png. Overview mode with a wide viewport fits the whole image to the view
		// width.
		WebView page = (WebView) findViewById(R.id.helpPage);
		page.getSettings().setLoadWithOverviewMode(true);
	    page.getSettings().setUseWideViewPort(true);
		page.loadUrl("file:///android_res/drawable/" + "help_slide_0"
				+ Integer.toString(currentPage) + ".png");
		TextView title = (TextView) findViewById(R.id.helpTitle);
		title.setText(pageTitles[currentPage]);
	}

	public void back(View v) {
		// On the first page, Back exits instead of stepping to page -1.
		if (currentPage == 0) {
			setResult(RESULT_OK);
			finish();
		} else {
			// Leaving the last page gives the Next button its own label back.
			if (currentPage == 3) {
				Button next = (Button) findViewById(R.id.helpNextButton);
				next.setText(R.string.help_next_button);
			}
			currentPage--;
			displayPage();
		}
	}

	public void next(View v) {
		// On the last page, Next exits, so the index never goes past 3.
		if (currentPage == 3) {
			setResult(RESULT_OK);
			finish();
		} else {
			// When moving onto the last page the button gets its end label; Back resets it.
			if (currentPage == 2) {
				Button next = (Button) findViewById(R.id.helpNextButton);
				next.setText(R.string.help_next_button_end);
			}
			currentPage++;
			displayPage();
		}
	}
	
	@Override
	protected void onStart()
	{
	   super.onStart();
	   FlurryAgent.onStartSession(this, SupportingData.FLURRY_API_KEY);
	}

	@Override
	protected void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
}
