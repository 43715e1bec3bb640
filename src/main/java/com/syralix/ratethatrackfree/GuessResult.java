/*
 * Shows the outcome of one guess. It reads the deer id, the guessed score and the running total
 * from the launching intent, then looks that deer up in the database and fills the image and text
 * views from the row. The cursor and database are closed before any view is touched, so every row
 * value is first copied into locals. Pressing back returns RESULT_OK to the caller, and Flurry
 * sessions span onStart to onStop.
 */
package com.syralix.ratethatrackfree;

import android.app.Activity;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;

public class GuessResult extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guess_result);

		// Retrieve bundle data
		Bundle extras = getIntent().getExtras();
		// These defaults are used when the intent carries no extras: deer 0 and zero scores.
		int deer = 0;
		float guessed = 0;
		float running = 0;
		if (extras != null) {
			deer = extras.getInt(Guess.DEER_ID);
			guessed = extras.getFloat(Guess.GUESSED);
			running = extras.getFloat(Guess.RUNNING_TOTAL);
		}

		// Database
		DataBaseHelper myDbHelper = new DataBaseHelper(this);

		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		// No move call is made here, so the values come from whatever row the returned cursor is
		// positioned on.
		Cursor temp = myDbHelper.fetchAll(deer);

		String deerImageID = temp.getString(temp
				.getColumnIndex(DataBaseHelper.DB_DEERINFO_IMGID));
		float correctPoint = temp.getFloat(temp
				.getColumnIndex(DataBaseHelper.DB_DEERINFO_POINTS));
		String fromState = temp.getString(temp
				.getColumnIndex(DataBaseHelper.DB_DEERINFO_STATE));
		String deerName = temp.getString(temp
				.getColumnIndex(DataBaseHelper.DB_DEERINFO_NAME));
		String commonType = temp.getString(temp
				.getColumnIndex(DataBaseHelper.DB_DEERINFO_TYPE));

		// Closing here is fine because every needed column has already been read into locals
		// above.
		temp.close();
		myDbHelper.close();

		// Set deer image
		ImageView deerImage = (ImageView) findViewById(R.id.deerPic);

		// Zero height with weight 4.4 makes the picture take its weighted share of the parent's
		// leftover height rather than the bitmap's own size.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, (float) 4.4);
		deerImage.setLayoutParams(layoutParams);

		// The asset name is the image id plus .jpg. If opening fails, the empty catch leaves the
		// view without a picture and the rest of the screen still fills.
		try {
			Drawable tempDraw = new BitmapDrawable(getBitmapFromAsset(deerImageID
					+ ".jpg"));
			deerImage.setImageDrawable(tempDraw);
			deerImage.setScaleType(ScaleType.FIT_CENTER);
		} catch (IOException e) {
		}

		// Set correct text
		TextView correct = (TextView) findViewById(R.id.correct);
		correct.setText(Float.toString(correctPoint));

		// Set guess text
		TextView guess = (TextView) findViewById(R.id.guess);
		guess.setText(Float.toString(guessed));

		// Set how much you were off
		TextView missedBy = (TextView) findViewById(R.id.missed_by);
		// The absolute value makes over- and under-guesses both positive: a guess of 150.0 against
		// 140.5 shows 9.5.
		missedBy.setText(Float.toString(Math.abs(guessed - correctPoint)));

		// Set running total
		TextView runningT = (TextView) findViewById(R.id.running_total);
		runningT.setText(Float.toString(running));

		// Set from state
		TextView from = (TextView) findViewById(R.id.from);
		from.setText(fromState);

		// Set name
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(deerName);

		// Set type
		TextView type = (TextView) findViewById(R.id.type);
		// Only the exact string TRUE counts as typical, and any other value, including lower-case
		// true, shows Not Typical.
		if (commonType.equals("TRUE")) {
			type.setText("Typical");
		} else {
			type.setText("Not Typical");
		}
	}

	/**
	 * Used as a click handler; it passes RESULT_OK back and closes the screen.
	 */
	public void backToGuess(View v) {
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * A missing asset throws IOException, while decodeStream returns null instead of throwing when
	 * the bytes cannot be decoded.
	 */
	private Bitmap getBitmapFromAsset(String strName) throws IOException {
		AssetManager assetManager = getAssets();
		InputStream istr = assetManager.open(strName);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		istr.close();
		return bitmap;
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
