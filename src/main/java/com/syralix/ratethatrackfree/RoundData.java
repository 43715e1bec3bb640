/*
 * A horizontal row widget for one round's summary. It inflates the round_data layout into itself,
 * and the full constructor then fills in the deer picture loaded from assets, the name, and the
 * score, guess and difference lines. Each row takes an equal share of a vertical parent's height.
 * The one-argument constructor only inflates the layout, leaving the texts empty and the
 * background unset.
 */
package com.syralix.ratethatrackfree;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class RoundData extends LinearLayout {
	public RoundData(Context context) {
		super(context, null);
		setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
		setLayoutParams(param);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this row makes the inflated views its children, so findViewById on this row
		// can find them.
		inflater.inflate(R.layout.round_data, this, true);
	}

	public RoundData(Context context, String imageID, String name,
			float score, float guessed, float diff) {
		// Delegates to the full constructor with no attributes.
		this(context, null, imageID, name, score, guessed, diff);
	}

	public RoundData(Context context, AttributeSet attrs, String imageID,
			String name, float score, float guessed, float diff) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
		setLayoutParams(param);
		setBackgroundResource(R.color.transparent_white);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.round_data, this, true);

		ImageView deerImage = (ImageView) findViewById(R.id.endDeerPic);
		// Zero width with weight 1 gives the picture its weighted share of the row's width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.FILL_PARENT, (float) 1.0);
		deerImage.setLayoutParams(layoutParams);

		// The asset name is imageID plus .jpg. On IOException the picture stays empty, and the
		// texts are still set.
		try {
			Drawable tempDraw = new BitmapDrawable(getBitmapFromAsset(context,
					imageID + ".jpg"));
			deerImage.setImageDrawable(tempDraw);
			deerImage.setScaleType(ScaleType.FIT_CENTER);
		} catch (IOException e) {

		}

		TextView deerName = (TextView) findViewById(R.id.endDeerName);
		deerName.setText(name);

		TextView deerScore = (TextView) findViewById(R.id.endScore);
		// diff is shown as passed in; it is not worked out here from score and guessed.
		deerScore.setText("Score: " + Float.toString(score));

		TextView deerGuess = (TextView) findViewById(R.id.endGuess);
		deerGuess.setText("Guess: " + Float.toString(guessed));

		TextView deerDiff = (TextView) findViewById(R.id.endDiff);
		deerDiff.setText("Diff: " + Float.toString(diff));
		
		// Only the three numeric lines are shrunk to 11 scaled pixels, and the name keeps its
		// layout size.
		float fontSize = 11;
		
		deerScore.setTextSize(fontSize);
		deerGuess.setTextSize(fontSize);
		deerDiff.setTextSize(fontSize);
	}
	
	/**
	 * Reads through the given context's assets, because a View has no getAssets of its own.
	 */
	private Bitmap getBitmapFromAsset(Context context, String strName) throws IOException {
		AssetManager assetManager = context.getAssets();
		InputStream istr = assetManager.open(strName);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		istr.close();
		return bitmap;
	}
}
