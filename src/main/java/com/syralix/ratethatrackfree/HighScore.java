/*
 * Builds a ten-row high-score table from the database. All score rows are first copied into name
 * and score arrays sized by the cursor count, and the cursor and database are closed. Each row
 * layout is then built in code, with rank, name and score cells split by thin black rules. Rows
 * past the stored scores stay blank, so the table always has ten rows. Back returns RESULT_OK, and
 * Flurry sessions follow onStart and onStop.
 */
package com.syralix.ratethatrackfree;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class HighScore extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.high_score);
		
		// Database
		DataBaseHelper myDbHelper = new DataBaseHelper(this);

		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		Cursor tempC = myDbHelper.fetchHighScore();
		
		// The arrays are sized to the whole result, but only indexes below 10 are displayed later.
		int numOfHighscores = tempC.getCount();
		
		String[] names = new String[numOfHighscores];
		String[] scores = new String[numOfHighscores];
		
		int i = 0;
		
		// moveToFirst is false on an empty result, which skips the loop and leaves both arrays
		// empty.
		if (tempC.moveToFirst()) {
			do {
				names[i] = tempC.getString(tempC.getColumnIndex(DataBaseHelper.DB_HIGHSCORE_NAME));
				// Scores are shown as float text, so 95 becomes 95.0.
				scores[i] = Float.toString(tempC.getFloat(tempC.getColumnIndex(DataBaseHelper.DB_HIGHSCORE_SCORE)));
				i++;
			} while (tempC.moveToNext());
		}
		
		tempC.close();
		myDbHelper.close();
		
		LinearLayout highScores = (LinearLayout) findViewById(R.id.high_score_listing);
		
		// There are always exactly ten rows. With 4 stored scores, rows 5 to 10 keep empty text
		// but still take space, and any scores past the tenth are not shown.
		for(int j = 0; j < 10; j++) {
			LinearLayout ranked = new LinearLayout(this);
			// Zero height with weight 1 gives every row an equal slice of the listing's height.
			ranked.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 
					                                             (float) 1.0));
			ranked.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView rank = new TextView(this);
			// The cells share the width left after the two 2-pixel rules by weights 1.5, 5.75 and
			// 2.75 out of 10, so rank gets 15%, name 57.5% and score 27.5%.
			rank.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 
                                                               (float) 1.5));
			rank.setGravity(Gravity.CENTER);
			rank.setTextColor(Color.BLACK);
			
			TextView name = new TextView(this);
			name.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 
                                                               (float) 5.75));
			name.setGravity(Gravity.CENTER);
			name.setTextColor(Color.BLACK);
			
			TextView score = new TextView(this);
			score.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 
                                                               (float) 2.75));
			score.setGravity(Gravity.CENTER);
			score.setTextColor(Color.BLACK);
			
			if (j < numOfHighscores) {
				// Ranks are one-based and follow the cursor's order.
				rank.setText(Integer.toString(j+1));
				name.setText(names[j]);
				score.setText(scores[j]);
			}
			
			View hRulerA = new View(this);
			hRulerA.setBackgroundResource(R.color.black);
			hRulerA.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT));
			
			View hRulerB = new View(this);
			hRulerB.setBackgroundResource(R.color.black);
			hRulerB.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT));
			
			ranked.addView(rank);
			ranked.addView(hRulerA);
			ranked.addView(name);
			ranked.addView(hRulerB);
			ranked.addView(score);
			
			highScores.addView(ranked);
			
			// The one-pixel line goes only between rows, giving nine separators for ten rows.
			if (j < 9) {
				View ruler = new View(this);
				ruler.setBackgroundResource(R.color.black);
				highScores.addView(ruler, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
			}
		}
	}
	
	public void backToEOG(View v) {
		setResult(RESULT_OK);
		finish();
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
