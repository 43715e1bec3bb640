/*
 * Shows the end-of-game summary from the per-round arrays that Guess passes as intent extras, one
 * row per round, and sums the per-round misses into a total that is the player's score, where
 * lower ranks higher. onCreate builds the rows, then shows the paid-version dialog and runs the
 * high-score check. If DataBaseHelper says the total qualifies, a name dialog stores it and opens
 * HighScore. Tapping a played row reopens GuessResult for that round with the running total up to
 * it, and the buttons start a new Guess or show the high-score list.
 */
package com.syralix.ratethatrackfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class EndOfGame extends Activity implements View.OnClickListener
{	
	/**
	 * Kept as fields because onClick reads them after onCreate to rebuild one round's result
	 * screen.
	 */
	private int[] deerIDs;
	private float[] guessScores;
	private float[] scoreMisses;
	/**
	 * Total miss for the game; the high-score submit listener reads it after onCreate has
	 * returned, so it lives in a field rather than a local.
	 */
	public float m_score;
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.end_of_game);
        
        Bundle extras = getIntent().getExtras();
        int roundPlayed = 0;
        
        // Ten-slot defaults so the arrays are non-null when no extras arrive; in that case
        // roundPlayed stays 0 and every row is built empty.
        deerIDs = new int[10];
        guessScores = new float[10];
        scoreMisses = new float[10];
        
        String[] deerImageIDs = new String[10];
        String[] deerNames = new String[10];
        float[] deerScores = new float[10];
        
        // Keys are Guess's constants; ROUND_PLAYED says how many leading slots hold real rounds.
        if(extras != null)
        {
        	deerIDs = extras.getIntArray(Guess.DEER_ID);
        	deerImageIDs = extras.getStringArray(Guess.DEER_IMAGEIDS);
        	deerNames = extras.getStringArray(Guess.DEER_NAMES);
        	deerScores = extras.getFloatArray(Guess.DEER_SCORES);
        	guessScores = extras.getFloatArray(Guess.GUESSED_SCORES);
        	scoreMisses = extras.getFloatArray(Guess.SCORE_MISSES);
        	roundPlayed = extras.getInt(Guess.ROUND_PLAYED);
        }
        
        LinearLayout roundResults = (LinearLayout)findViewById(R.id.round_results);
        for(int i = 0; i < 10; i++)
        {
        	RoundData roundData;
        	// Only played rounds get data, a tag holding their index as text, and this activity as
        	// click listener; later slots get a blank row with no listener.
        	if(i < roundPlayed)
        	{   
        		roundData = new RoundData(this, deerImageIDs[i], deerNames[i], deerScores[i], guessScores[i], scoreMisses[i]);
        		roundData.setTag(Integer.toString(i));
        		roundData.setOnClickListener(this);
        	}
        	else
        	{
        		roundData = new RoundData(this);
        	}
        	roundResults.addView(roundData);
        	
        	// Nine 2-pixel rulers, one between each pair of the ten rows and none after the last.
        	if(i < 9)
        	{
	        	View ruler = new View(this);
	        	ruler.setBackgroundResource(R.color.ruler);
	        	roundResults.addView(ruler, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2));
        	}
        }
        
        float total = 0;
        // Sums all ten slots; unplayed slots add nothing because Guess leaves their miss at zero.
        // E.g. misses 4.625 and 2.0 give "Total Miss: 6.625".
        for(int i = 0; i < scoreMisses.length; i++)
        {
        	total = total + scoreMisses[i];
        }
        TextView total_missed = (TextView)findViewById(R.id.total_missed);
        total_missed.setText("Total Miss: " + Float.toString(total));
        
        m_score = total;
        
        directToFullVersion();
        handleHighScore(this, m_score);
    }
	
	//Reminder to buy paid version of the app
	public void directToFullVersion() 
	{ 
		AlertDialog.Builder alert = new AlertDialog.Builder(this); 

		alert.setTitle("Full Version"); 
		alert.setMessage("Get the full version of Rate That Rack, submit your deer and score lots of other deer"); 

		// Set an OK button handler 
		alert.setPositiveButton("Get It Now", new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// Opens the paid app's store listing through a market URI, which needs an
				// installed handler for that scheme.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syralix.ratethatrack")); 
				startActivity(intent);
			} 
		}); 

		// Set cancel button handler 
		alert.setNegativeButton("Not Now", new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				dialog.cancel(); 
			} 
		}); 

		alert.show(); 
	} 
	
	//Asks the player for a name when the score makes the high score list
	public void handleHighScore(Context context, float new_score)
    {
    	// checkEligibility returns true while fewer than ten scores are stored, or when the new
    	// score is below the last stored one.
    	DataBaseHelper myDbHelper = new DataBaseHelper(this);
    	
    	try 
    	{     		
    		myDbHelper.openDataBase();     	
    	}
    	catch(SQLException sqle)
    	{     		
    		throw sqle; 	
    	}
    	
    	if(myDbHelper.checkEligibility(new_score))
		{
    		// Closed before the dialog appears, so the submit listener opens its own helper.
    		myDbHelper.close();
    		
    		AlertDialog.Builder alert = new AlertDialog.Builder(this); 
			alert.setTitle("High Score");
			alert.setMessage("Congratulations! You have gotten a high score!");
			
			final EditText input;
			input = new EditText(this);
			int maxLength = 15;
			InputFilter[] FilterArray = new InputFilter[1];
			// Caps the entered name at 15 characters.
			FilterArray[0] = new InputFilter.LengthFilter(maxLength);

			input.setFilters(FilterArray);
			alert.setView(input);

			alert.setNeutralButton("Submit", new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					String userInput = input.getText().toString();
					
					// A blank entry is stored as "XXX" so every ranked row has a name.
					if(userInput.equals(""))
					{
						userInput = "XXX";
					}					
					
					DataBaseHelper myDbHelper = new DataBaseHelper(EndOfGame.this);
					
					try 
			    	{     		
						myDbHelper.openDataBase();     	
			    	}
			    	catch(SQLException sqle)
			    	{     		
			    		throw sqle; 	
			    	}
					
					// Uses m_score rather than new_score; they match because onCreate passes
					// m_score. updateHighScore rewrites the whole table in ascending order,
					// keeping at most ten rows.
					myDbHelper.updateHighScore(userInput, m_score);	
					myDbHelper.close();
					
					Intent i = new Intent(EndOfGame.this, HighScore.class);
					startActivityForResult(i, 0);
				} 
			}); 
			
			alert.show();
		}
		else
		{
			myDbHelper.close();
		}
    }

	
	@Override
	public void onClick(View v)
	{
		
		// The tag set in onCreate holds the row index as text; only played rows have this
		// listener.
		int viewID = Integer.parseInt(v.getTag().toString());
		
		Intent i = new Intent(this, GuessResult.class);
		i.putExtra(Guess.DEER_ID, deerIDs[viewID]);
		i.putExtra(Guess.GUESSED, guessScores[viewID]);
		
		float runningTotal = 0;
        // Sums misses through the tapped round inclusive, so tapping row 1 passes misses[0] +
        // misses[1], the same running total Guess sent when that round was submitted.
        for(int k = 0; k < viewID + 1; k++)
        {
        	runningTotal = runningTotal + scoreMisses[k];
        }
		
		i.putExtra(Guess.RUNNING_TOTAL, runningTotal);
		
		startActivityForResult(i, 0);
	}
	
	public void newGame (View v)
	{
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
 	   	
		alertDialog.setMessage("New Round?");
		alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				Intent i = new Intent(EndOfGame.this, Guess.class);
				startActivity(i);	
				// Finishing removes this summary, so going back from the new game does not return
				// here.
				finish();
			}
		});

		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				dialog.cancel();
			}
		});
		
		alertDialog.show();
		
	}
	
	public void showHighscore (View v)
	{
        Intent i = new Intent(this, HighScore.class);
        startActivityForResult(i, 0);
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
