/*
 * Checks the rules beneath the game flows: the high-score table's order, size limit and entry
 * threshold, how the bundled database is copied and kept, the pickers' wraparound, and the mapping
 * of the deer type column to its label. Most tests work on DataBaseHelper directly or on single
 * screens rather than on whole games.
 */
package com.syralix.ratethatrackfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The rules that the jobs rest on: ranking, the bundled database, the pickers, the deer type. */
public class RulesTest extends HostTestBase {

	@Test
	public void highScoresRankLowestFirstAndKeepTen() throws Exception {
		// Scores rank in ascending order, and equal scores keep their insertion order, so five is
		// listed before five again.
		DataBaseHelper helper = copiedDatabase();
		helper.updateHighScore("five", 5f);
		helper.updateHighScore("three", 3f);
		helper.updateHighScore("eight", 8f);
		helper.updateHighScore("five again", 5f);
		assertEquals(Arrays.asList("three 3.0", "five 5.0", "five again 5.0", "eight 8.0"), storedHighScores());
		// With fewer than ten rows, any total qualifies.
		assertTrue(helper.checkEligibility(1000f));

		// x0..x5 store 10 through 15, filling the ten rows with 15 as the worst; 14.5 beats it,
		// while 15 only ties and is refused.
		for (int i = 0; i < 6; i++) {
			helper.updateHighScore("x" + i, 10 + i);
		}
		assertTrue(helper.checkEligibility(14.5f));
		assertFalse(helper.checkEligibility(15f));

		// A new best pushes the worst row, x5 with 15, out, leaving x4 with 14 last of ten.
		helper.updateHighScore("best", 1f);
		List<String> stored = storedHighScores();
		assertEquals(10, stored.size());
		assertEquals("best 1.0", stored.get(0));
		assertEquals("x4 14.0", stored.get(9));
		helper.close();
	}

	@Test
	public void anEmptyNameIsStoredAsXxxAndALosingTotalBringsNoEntry() throws Exception {
		EndOfGame end = playGame();
		// With the name field left empty, the entry is saved as XXX.
		clickDialog(dialog("High Score"), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList("XXX " + end.m_score), storedHighScores());

		DataBaseHelper helper = copiedDatabase();
		// Ten zero scores fill the table with a worst that the next game's total does not beat, so
		// no High Score dialog appears and the latest alert is the Full Version prompt.
		for (int i = 0; i < 10; i++) {
			helper.updateHighScore("zero", 0f);
		}
		helper.close();
		playGame();
		assertEquals("Full Version", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void theFirstRunCopiesTheDatabaseAndALaterRunKeepsIt() throws Exception {
		File database = new File(databaseFolder(), "Database");
		// prepareDevice emptied the folder, so this first launch is the one that copies.
		assertFalse(database.exists());
		launch();
		assertTrue(database.exists());

		DataBaseHelper helper = copiedDatabase();
		helper.updateHighScore("kept", 2f);
		helper.close();
		// A second launch must not copy over the file again: the stored row survives.
		launch();
		assertEquals(Arrays.asList("kept 2.0"), storedHighScores());
	}

	@Test
	public void pickersWrapAtBothEnds() throws Exception {
		Guess guess = (Guess) launch().get();
		View hundreds = guess.findViewById(R.id.scorePicker_hundres);
		View eighths = guess.findViewById(R.id.scorePicker_eighths);
		// Decrementing from 0 wraps to the top of each range, 9 and 7/8; incrementing from there
		// wraps back to 0 and 0/8.
		hundreds.findViewById(R.id.decrement).performClick();
		eighths.findViewById(R.id.decrement).performClick();
		assertEquals("9", text(hundreds, R.id.timepicker_input));
		assertEquals("7/8", text(eighths, R.id.timepicker_input));
		hundreds.findViewById(R.id.increment).performClick();
		eighths.findViewById(R.id.increment).performClick();
		assertEquals("0", text(hundreds, R.id.timepicker_input));
		assertEquals("0/8", text(eighths, R.id.timepicker_input));
	}

	@Test
	public void onlyTypeTrueShowsTypical() throws Exception {
		// Opening and closing the helper makes sure the copied file exists before it is opened
		// read-only.
		copiedDatabase().close();
		SQLiteDatabase database = SQLiteDatabase.openDatabase(new File(databaseFolder(), "Database").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		Context app = RuntimeEnvironment.getApplication();
		// One deer whose type is exactly TRUE and one whose type is anything else; each is shown
		// on a result screen built straight from an intent that carries only its id.
		String[][] cases = { { "type = ?", "Typical" }, { "type <> ?", "Not Typical" } };
		for (String[] typeCase : cases) {
			Cursor deer = database.rawQuery(
					"SELECT _id FROM DeerInfo WHERE " + typeCase[0] + " LIMIT 1", new String[] { "TRUE" });
			deer.moveToFirst();
			Intent intent = new Intent(app, GuessResult.class).putExtra(Guess.DEER_ID, deer.getInt(0));
			deer.close();
			GuessResult result = Robolectric.buildActivity(GuessResult.class, intent).setup().get();
			assertEquals(typeCase[1], text(result.getWindow().getDecorView(), R.id.type));
		}
		database.close();
	}
}
