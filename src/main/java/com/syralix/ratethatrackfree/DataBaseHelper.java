package com.syralix.ratethatrackfree;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps a database file shipped in the assets folder: it is copied once to DB_PATH + DB_NAME and
 * then opened directly, so onCreate and onUpgrade build nothing.
 */
public class DataBaseHelper extends SQLiteOpenHelper 
{
	private static String DB_PATH = "/data/data/com.syralix.ratethatrackfree/databases/";
	private static String DB_NAME = "Database";
	private SQLiteDatabase myDataBase; 
	private final Context myContext;
	
	//DB_HIGHSCORE_TABLE and its columns
	public static String DB_HIGHSCORE_TABLE = "Highscore";
	public static String DB_HIGHSCORE_ROWID = "rowID";
	public static String DB_HIGHSCORE_NAME = "name";
	public static String DB_HIGHSCORE_SCORE = "score";
	
	//DB_DEERINFO_TABLE and its columns
	public static String DB_DEERINFO = "DeerInfo";
	public static String DB_DEERINFO_IMGID = "imgID";
	public static String DB_DEERINFO_NAME = "name";
	public static String DB_DEERINFO_STATE = "state";
	public static String DB_DEERINFO_POINTS = "points";
	public static String DB_DEERINFO_TYPE = "type";
	public static String DB_DEERINFO_DEERID = "_id";
	
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed in context object, to access the application assets and resources.
	 */
	public DataBaseHelper(Context context) 
	{ 		
		// Version 1 with no upgrade logic, so a changed asset database is never re-copied over an
		// existing file.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}
	
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 */
	public void createDataBase() throws IOException
	{ 		
		boolean dbExist = checkDataBase();  		
		if(dbExist)
		{
		//do nothing - database already exist
		}
		else
		{
		   	//By calling this method and empty database will be created into the default system path
		   	//so we need to overwrite it with our database
			this.getReadableDatabase();	
	    	// Runs after getReadableDatabase so the databases folder and file exist before
	    	// FileOutputStream overwrites the file.
	    	try 
	    	{
	    		copyDataBase();	
	    	} 
	    	catch (IOException e) 
	    	{ 		
	    		// Any copy failure becomes an unchecked Error, so callers catching IOException
	    		// never see it.
	    		throw new Error("Error copying database"); 		
	    	}
		}
	}
	
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() 
	{
		SQLiteDatabase checkDB = null; 		
		try
		{ 		
			String myPath = DB_PATH + DB_NAME; 		
			// Opening read-only is the existence test; any SQLiteException, including a corrupt
			// file, counts as missing and leads to a fresh copy.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY); 		
		}
		catch(SQLiteException e)
		{ 		
			//database doesn't exist yet. 		
		} 		
		if(checkDB != null)
		{
			checkDB.close(); 		
		} 		
		return checkDB != null ? true : false; 	
	}
	
	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 */ 	
	private void copyDataBase() throws IOException
	{ 		
		//Open your local db as the input stream 		
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Path to the just created empty db 		
		String outFileName = DB_PATH + DB_NAME;
	
		//Open the empty db as the output stream 		
		OutputStream myOutput = new FileOutputStream(outFileName);
		//transfer bytes from the inputfile to the outputfile 		
		byte[] buffer = new byte[1024]; 		
		int length;
		// read returns -1 at end of stream, so the loop copies in chunks of up to 1024 bytes until
		// then.
		while ((length = myInput.read(buffer))>0)
		{ 		
			myOutput.write(buffer, 0, length);
		}
		//Close the streams 		
		myOutput.flush(); 		
		myOutput.close();
		myInput.close(); 
	}
	
	public void openDataBase() throws SQLException
	{ 		
		//Open the database 		
		String myPath = DB_PATH + DB_NAME;
		// Must be called before any fetch or update method, since they all use myDataBase without
		// a null check.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	} 
	
	@Override
	public synchronized void close() 
	{
    	   if(myDataBase != null)
    		   myDataBase.close();

    	   super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	/**
	 * 
	 * @param deerID the index of the deer to fetch the imgID, name and points for
	 * @return cursor for the deer
	 * @throws SQLException
	 */
	public Cursor fetch_imgID_name_point(int deerID) throws SQLException
	{
		// deerID is an int, so joining it into the selection cannot inject SQL; an unknown id
		// gives an empty cursor whose getters fail after moveToFirst.
		Cursor temp = myDataBase.query(DB_DEERINFO, new String[] {DB_DEERINFO_IMGID, DB_DEERINFO_NAME, DB_DEERINFO_POINTS}, 
										DB_DEERINFO_DEERID + "=" + deerID, null, null, null, null);
		
	    if (temp != null) 
	        temp.moveToFirst();
	    
	    return temp;
	}

	/**
	 * 
	 * @param deerID the index of the deer to fetch all the information about
	 * @return cursor for the deer
	 * @throws SQLException
	 */
	public Cursor fetchAll(int deerID) throws SQLException
	{
		Cursor temp = myDataBase.query(DB_DEERINFO, new String[] {DB_DEERINFO_IMGID, DB_DEERINFO_NAME, DB_DEERINFO_STATE, DB_DEERINFO_POINTS, DB_DEERINFO_TYPE}, 
											DB_DEERINFO_DEERID + "=" + deerID, null, null, null, null);
		
	    if (temp != null) 
	        temp.moveToFirst();
	    
	    return temp;
	}
	
	/**
	 * 
	 * @return cursor for all the rows in high score table
	 * @throws SQLException
	 */
	public Cursor fetchHighScore() throws SQLException
	{
		// Rows come back in insertion order, and updateHighScore always rewrites them sorted
		// ascending, so the first row holds the lowest miss total.
		Cursor temp = myDataBase.query(DB_HIGHSCORE_TABLE, new String[] {DB_HIGHSCORE_NAME, DB_HIGHSCORE_SCORE}, null, null, null, null, DB_HIGHSCORE_ROWID + " ASC");
		return temp;
	}
	
	/**
	 * 
	 * @param new_score a score to check whether it is eligible for the high score
	 * @return return true if if new_score is among top 10, return false otherwise
	 */
	public boolean checkEligibility(float new_score)
	{
		Cursor tempC = this.fetchHighScore();
		int numRanked = tempC.getCount();
		float lowestScore = 0;
		if(tempC != null && numRanked > 0)
		{
			// The last row holds the largest total miss, which is the entry a new score must beat.
			tempC.moveToLast();
			lowestScore = tempC.getFloat(tempC.getColumnIndex(DB_HIGHSCORE_SCORE));
		}
		tempC.close();
		
		// Lower is better here: with fewer than 10 rows any score qualifies, otherwise it must be
		// strictly below the worst stored total. For example 8.5 beats a stored worst of 12.0,
		// while 12.0 does not.
		return ((numRanked < 10) || (new_score < lowestScore));
	}
	
	/**
	 * 
	 * @param name name of player who made the high score
	 * @param score score of the player
	 */
	public void updateHighScore(String name, float score)
	{
		Cursor tempC = this.fetchHighScore();
		int numRanked = tempC.getCount();
		String[] rankedNames = new String[numRanked];
		float[] rankedScores = new float[numRanked];
		int index = 0;
		
		if(tempC.moveToFirst())
		{
			do
			{
				rankedNames[index] = tempC.getString(tempC.getColumnIndex(DB_HIGHSCORE_NAME));
				rankedScores[index] = tempC.getFloat(tempC.getColumnIndex(DB_HIGHSCORE_SCORE));
				index++;
			}
			while(tempC.moveToNext());
		}
		
		tempC.close();
		
		//at most 10 ranked players are kept
		int finalNumRanked = (numRanked + 1) > 10 ? 10 : (numRanked + 1);
		String[] finalNames = new String[finalNumRanked];
		float[] finalScores = new float[finalNumRanked];
		
		if(finalNumRanked == 1)
		{
			finalNames[0] = name;
			finalScores[0] = score;
		}
		else
		{
			int ind = 0;
			boolean scoreNotAdded = true;
			boolean hasToAdd = false;
			for(int i = 0; i < finalNumRanked; i++)
			{
				// The new score goes in before the first stored score it is strictly lower than,
				// so it lands after any equal scores. hasToAdd puts it at the end once every
				// stored row has been copied.
				if((scoreNotAdded && (score < rankedScores[ind])) || hasToAdd)
				{
					finalScores[i] = score;
					finalNames[i] = name;
					scoreNotAdded = false;
				}
				else
				{
					finalScores[i] = rankedScores[ind];
					finalNames[i] = rankedNames[ind];
					ind++;
					if(ind == numRanked)
					{
						hasToAdd = true;
						// Stepping ind back keeps it in bounds on later passes; by then hasToAdd
						// means rankedScores is no longer read.
						ind--;
					}
				}
			}
		}
		
		// The whole table is emptied and rewritten in sorted order, so insertion order is the
		// ranking order that fetchHighScore relies on.
		myDataBase.delete(DB_HIGHSCORE_TABLE, null, null);
		for(int i = 0; i < finalNumRanked; i++)
		{
			String query = "INSERT INTO " + DB_HIGHSCORE_TABLE + " ( " + DB_HIGHSCORE_NAME + ", " + DB_HIGHSCORE_SCORE 
																	+ " )VALUES ( ?, ? )";
			myDataBase.execSQL(query, new Object[] {finalNames[i], finalScores[i]});
		}
	}
}
