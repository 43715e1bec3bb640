/*
 * Runs one game: picks ten distinct random deer, loads each one's image id, name and points from
 * the bundled database, and shows one deer per round beside pickers for hundreds, tens, ones and
 * eighths. submit turns the pickers into a guess, records the absolute miss against the stored
 * points, and opens GuessResult with the running total. Returning from it advances the round;
 * after NUMBER_OF_ROUNDS the arrays go to EndOfGame and this activity finishes. The arrays indexed
 * by round minus one are the state shared by onCreate, drawScreen, submit and onActivityResult.
 * Background music follows the lifecycle, and onStart also plays a one-shot loading sound.
 */
package com.syralix.ratethatrackfree;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class Guess extends Activity 
{
	/**
	 * Request codes; onActivityResult acts only on returns from submit, so closing Help changes
	 * nothing.
	 */
	private static final int ACTIVITY_SUBMIT=0;
	private static final int ACTIVITY_HELP=1;
	/**
	 * Rounds actually played; the arrays and round indicators hold ten, so this must stay between
	 * 1 and 10.
	 */
	private static final int NUMBER_OF_ROUNDS = 2;
	
	public static final String DEER_ID = "DEER_ID";
	public static final String DEER_IMAGEIDS = "DEER_IMAGEIDS";
	public static final String DEER_NAMES = "DEER_NAMES";
	public static final String DEER_SCORES = "DEER_SCORES";
	
	public static final String GUESSED = "GUESSED";
	public static final String GUESSED_SCORES = "GUESSED_SCORES";
	public static final String RUNNING_TOTAL = "RUNNING_TOTAL";
	public static final String SCORE_MISSES = "SCORE_MISSES";
	public static final String ROUND_PLAYED = "ROUND_PLAYED";
	
    /**
     * Labels the eighths picker shows for its values 0 to 7.
     */
    private static final String[] eighthValues = {"0/8", "1/8", "2/8", "3/8", "4/8", "5/8", "6/8", "7/8"};
    
    /**
     * Random deer ids are drawn from 0 to 121 and used as the _id in queries.
     */
    private static final int numDeer = 122;
    MediaPlayer mPlayer;
    MediaPlayer shotPlayer;
    AdView adView;
    
    /**
     * Parallel arrays indexed by round minus one: the chosen deer, its asset image name, name and
     * points, then the guess and the absolute miss for that round.
     */
    private int[] randomSelectedDeers;
    private String[] deerImageIDs;
    private String[] deerNames;
    private float[] deerScores;
    
    private float[] guessedScores;
    private float[] scoreMisses;
    
    /**
     * Current round, counting from 1.
     */
    private int round;
    
    private static final int[] roundIndicatorIDs = {R.drawable.round_01, R.drawable.round_02, R.drawable.round_03, 
    												R.drawable.round_04, R.drawable.round_05, R.drawable.round_06, 
    												R.drawable.round_07, R.drawable.round_08, R.drawable.round_09, 
    												R.drawable.round_10};
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		//pick 10 deer
		randomSelectedDeers = new int[10];
		deerImageIDs = new String[10];
		deerNames = new String[10];
		deerScores = new float[10];
		
		guessedScores = new float[10];
		scoreMisses = new float[10];
		
		this.pickTenDeers();
		
		//fetch image id, name, deerpoint from SQLDB
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
    	
	    try 
	    {
	    	// Copies the bundled database into place on first run; openDataBase needs that file to
	    	// exist.
	    	myDbHelper.createDataBase();
	    } 
	    catch (IOException ioe) 
	    {
	    	throw new Error("Unable to create database");
	    }
	    
	    try 
	    {
	    	myDbHelper.openDataBase();
	    }
	    catch(SQLException sqle)
	    {
	    	throw sqle;
	    }
		
	    Cursor temp;
	    
	    for(int i = 0; i < 10; i++)
	    {    	
	    	// fetch_imgID_name_point has already moved the cursor to its first row, so the columns
	    	// are read directly.
	    	temp = myDbHelper.fetch_imgID_name_point(randomSelectedDeers[i]);
			
			deerImageIDs[i] = temp.getString(temp.getColumnIndex(DataBaseHelper.DB_DEERINFO_IMGID));
			deerNames[i] = temp.getString(temp.getColumnIndex(DataBaseHelper.DB_DEERINFO_NAME));
			deerScores[i] = temp.getFloat(temp.getColumnIndex(DataBaseHelper.DB_DEERINFO_POINTS));
			
			temp.close();
			
			// Misses start at zero so rounds never played add nothing to any total.
			guessedScores[i] = 0;
			scoreMisses[i] = 0;
        }
	    
	    myDbHelper.close();
	    
	    round = 1;
	    
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    setContentView(R.layout.guess);
	    // drawScreen loads an ad through this view, so it must be assigned before drawScreen runs.
	    adView = (AdView) findViewById(R.id.guessadview);   
	    AdRequest request = new AdRequest();
		request.addTestDevice(AdRequest.TEST_EMULATOR);
	    adView.loadAd(request);
	    
	    drawScreen();
	    
	    //number pickers
	    NumPicker scorePicker_hundres = (NumPicker)findViewById(R.id.scorePicker_hundres);
	    NumPicker scorePicker_tens = (NumPicker)findViewById(R.id.scorePicker_tens);
	    NumPicker scorePicker_singles = (NumPicker)findViewById(R.id.scorePicker_singles);
	    NumPicker scorePicker_eighths = (NumPicker)findViewById(R.id.scorePicker_eighths);
	    
	    // Each digit picker spans 0 to 9, so the largest possible guess is 999 7/8.
	    scorePicker_hundres.setRange(0, 9);
	    scorePicker_tens.setRange(0, 9);
	    scorePicker_singles.setRange(0, 9);
	    scorePicker_eighths.setRange(0, 7, eighthValues);
	    
	    scorePicker_eighths.setFieldFocusable(false);
	    scorePicker_hundres.setFieldFocusable(false);
	    scorePicker_tens.setFieldFocusable(false);
	    scorePicker_singles.setFieldFocusable(false);
	    
	    // Created here rather than in onStart; since onCreate runs before onStart and onResume,
	    // both can call start on it.
	    mPlayer = MediaPlayer.create(this, R.raw.bgsound);
	    mPlayer.setLooping(true); // Set looping 
	    mPlayer.start();
	    shotPlayer = MediaPlayer.create(this, R.raw.shot);
	}
	
	@SuppressWarnings("deprecation")
	private void drawScreen()
	{
		//images
	    Bitmap[] mBitmapArray = new Bitmap[(round)];
	    
	    try 
	    {
	    	for(int i = 0; i < round; i++)
	    	{
				mBitmapArray[i] = this.getBitmapFromAsset(deerImageIDs[i] + ".jpg");
	    	}
	    } 
	    catch (IOException e) 
	    {
	    }
	    
	    Gallery gallery = (Gallery)findViewById(R.id.deer_gallery);
	    gallery.setAdapter(new ImageAdapter(this, mBitmapArray));
		gallery.setSelection(round-1);
		

		//roundIndicator
		ImageView roundIndicator = (ImageView)findViewById(R.id.roundIndicator);
		// Round 1 shows round_01; the table has ten entries, matching the ten deer slots.
		Drawable tempDrawable = getResources().getDrawable(roundIndicatorIDs[round - 1]);
		roundIndicator.setImageDrawable(tempDrawable);
		
	    AdRequest request = new AdRequest();
		request.addTestDevice(AdRequest.TEST_EMULATOR);
	    adView.loadAd(request);
	}

	public void submit(View v)
	{
		shotPlayer.start();
		
		Intent i = new Intent(this, GuessResult.class);    
		i.putExtra(DEER_ID, randomSelectedDeers[round-1]);
    	
    	NumPicker scorePicker_hundres = (NumPicker)findViewById(R.id.scorePicker_hundres);
    	NumPicker scorePicker_tens = (NumPicker)findViewById(R.id.scorePicker_tens);
    	NumPicker scorePicker_singles = (NumPicker)findViewById(R.id.scorePicker_singles);
    	NumPicker scorePicker_eighths = (NumPicker)findViewById(R.id.scorePicker_eighths);
    	
    	// Example: pickers at 1, 4, 5 and 3 give 100 + 40 + 5 + 3/8 = 145.375; the float cast
    	// keeps the eighths from being lost to integer division.
    	float guessed = scorePicker_hundres.getCurrent() * 100 + scorePicker_tens.getCurrent() * 10 + scorePicker_singles.getCurrent() + (float)scorePicker_eighths.getCurrent() / 8;
    	guessedScores[round-1] = guessed;
    	
    	i.putExtra(GUESSED, guessed);
    	
    	// For a deer worth 150 that guess misses by 4.625; the sign is dropped so over- and
    	// under-guesses count alike.
    	scoreMisses[round-1] = Math.abs(guessed - deerScores[round-1]);
    	
        float runningTotal = 0;
        // Adds misses of every round up to the current one, the same sum EndOfGame recomputes when
        // a row is tapped.
        for(int j = 0; j < round; j++)
        {
        	runningTotal = runningTotal + scoreMisses[j];
        }
        
        i.putExtra(RUNNING_TOTAL, runningTotal);
       	
       	startActivityForResult(i, ACTIVITY_SUBMIT);    	  	
	}
	
    public void help(View v)
    {
        Intent i = new Intent(this, Help.class);
        startActivityForResult(i, ACTIVITY_HELP);
    }
	
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	switch(requestCode)
    	{
    	case ACTIVITY_SUBMIT:
    		// The round advances on any return from GuessResult, whatever its result code.
    		round++;
    		
    		if(round > NUMBER_OF_ROUNDS)
    		{
	    		Intent i = new Intent(this, EndOfGame.class);
	    		
	    		i.putExtra(DEER_ID, randomSelectedDeers);
	    		i.putExtra(DEER_IMAGEIDS, deerImageIDs);
	    		i.putExtra(DEER_NAMES, deerNames);
	    		i.putExtra(DEER_SCORES, deerScores);
	    		
	    		i.putExtra(GUESSED_SCORES, guessedScores);
	    		i.putExtra(SCORE_MISSES, scoreMisses);
	    		
	    		// Tells EndOfGame how many leading slots hold real rounds; the arrays themselves
	    		// always carry ten.
	    		i.putExtra(ROUND_PLAYED, NUMBER_OF_ROUNDS);
	    		
	    		startActivity(i);
	    		finish();
    		}
    		else
    		{
	    		// Redraws with the next deer and resets all pickers to zero for the new guess.
	    		this.drawScreen();
	    		
		        NumPicker scorePicker_hundres = (NumPicker)findViewById(R.id.scorePicker_hundres);
				NumPicker scorePicker_tens = (NumPicker)findViewById(R.id.scorePicker_tens);
				NumPicker scorePicker_singles = (NumPicker)findViewById(R.id.scorePicker_singles);
				NumPicker scorePicker_eighths = (NumPicker)findViewById(R.id.scorePicker_eighths);
				
				scorePicker_hundres.setCurrent(0);
				scorePicker_tens.setCurrent(0);
				scorePicker_singles.setCurrent(0);
				scorePicker_eighths.setCurrent(0);
    		}
	    	
	    	break;
    	}
    }
    
    private void pickTenDeers()
    {
    	for(int i = 0; i < 10; i++)
    	{
	    	// Draws again until the id differs from every earlier pick; e.g. if the fourth draw
	    	// repeats the second, it is redrawn.
	    	Random rand = new Random();
	    	boolean notUnique = true;
	    	
	    	while(notUnique)
	    	{
	    		randomSelectedDeers[i] = rand.nextInt(numDeer);
	    		notUnique = false;
	    		
	    		for(int j = 0; j < i; j++)
	    		{
	    			if(randomSelectedDeers[i] == randomSelectedDeers[j])
		    		{
		    			notUnique = true;
		    			break;
		    		}
	    		}
	    	}
    	}
    }
    
    private Bitmap getBitmapFromAsset(String strName) throws IOException
    {
        AssetManager assetManager = getAssets();
        InputStream istr = assetManager.open(strName);
        // The stream is closed only after decoding has consumed it.
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        istr.close();
        return bitmap;
    }
    
    public void onDestroy(){
    	super.onDestroy();
        // Both long-lived players are released here; the loading-sound player from onStart
        // releases itself.
        mPlayer.stop();
        mPlayer.release();
        shotPlayer.release();
    }
    
    public void onPause(){
    	super.onPause();
        // Music pauses whenever the activity leaves the foreground and restarts in onResume and
        // onStart.
        mPlayer.pause();
    }
    
    public void onResume(){
    	super.onResume();
        mPlayer.start();
    }
    
    public void onStop(){
    	super.onStop();
        mPlayer.pause();
        FlurryAgent.onEndSession(this);
    }

	public void onStart(){
    	super.onStart();
    	mPlayer.start();
		// This player releases itself once the sound has played.
		MediaPlayer tempPlayer = MediaPlayer.create(this, R.raw.pistolloading);
		tempPlayer.setVolume(1,1);
		tempPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		tempPlayer.start();
		// Pairs with onEndSession in onStop.
		FlurryAgent.onStartSession(this, SupportingData.FLURRY_API_KEY);
    }
}
