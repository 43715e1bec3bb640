/*
 * Drives each of the app's jobs end to end under Robolectric, starting from the launcher screen
 * and following each started intent into the next screen through the helpers of HostTestBase. The
 * assertions read what a user would see, such as picker text, drawable names, list rows and dialog
 * titles. They compare it against the copied database's deer rows and the stored high scores. Most
 * game tests leave the pickers at zero, so every guess is 0.0 and each miss equals the deer's
 * points, which lets the expected texts be built straight from deerRow. Each test starts from an
 * emptied database folder, so the database is copied afresh.
 */
package com.syralix.ratethatrackfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** One test for each job of the app, each walked as a user walks it. */
public class JobsTest extends HostTestBase {

	/** The round that the indicator shows, by the name of its drawable. */
	static String roundShown(Guess guess) {
		// The indicator's drawable is traced back to the resource id it was created from, so the
		// round is read as an entry name such as round_01 rather than compared by bitmap.
		ImageView indicator = (ImageView) guess.findViewById(R.id.roundIndicator);
		int id = shadowOf(indicator.getDrawable()).getCreatedFromResId();
		return guess.getResources().getResourceEntryName(id);
	}

	/**
	 * Reads the text field inside one NumPicker of the game screen; the eighths picker shows
	 * fractions such as 0/8 while the others show plain digits.
	 */
	static String picker(Guess guess, int id) {
		return text(guess.findViewById(id), R.id.timepicker_input);
	}

	@Test
	public void startsRoundOneFromTheLauncher() throws Exception {
		ActivityController<? extends Activity> controller = launch();
		Guess guess = (Guess) controller.get();
		Gallery gallery = (Gallery) guess.findViewById(R.id.deer_gallery);

		// Joined in hundreds, tens, singles, eighths order, so a fresh game reads 0 0 0 0/8.
		String pickers = picker(guess, R.id.scorePicker_hundres) + " " + picker(guess, R.id.scorePicker_tens)
				+ " " + picker(guess, R.id.scorePicker_singles) + " " + picker(guess, R.id.scorePicker_eighths);
		// Printed only for reading the test output; the assertions below check the same values.
		System.out.println("Round: " + roundShown(guess));
		System.out.println("Pickers: " + pickers);
		System.out.println("Pictures in the gallery: " + gallery.getCount());

		// Launching alone must have copied the bundled database into the folder that prepareDevice
		// emptied.
		assertTrue(new File(databaseFolder(), "Database").exists());
		assertEquals("round_01", roundShown(guess));
		// Round one's gallery holds a single picture; later rounds add one each, as
		// roundsAdvanceUntilTheEndScreen checks.
		assertEquals(1, gallery.getCount());
		// The adapter's view is built directly, without laying out the gallery; its first child
		// must carry a decoded bitmap.
		ViewGroup picture = (ViewGroup) gallery.getAdapter().getView(0, null, gallery);
		assertNotNull(((BitmapDrawable) ((ImageView) picture.getChildAt(0)).getDrawable()).getBitmap());
		assertEquals("0 0 0 0/8", pickers);
		assertFalse(logs("AdView").isEmpty());
		assertTrue(logs("FlurryAgent").contains("onStartSession Guess"));

		// The music must loop while the screen is in front, stop on pause and restart on resume;
		// after destroy the player must have reached END, the state a released player is in.
		MediaPlayer music = guess.mPlayer;
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		controller.pause();
		assertFalse(music.isPlaying());
		controller.resume();
		assertTrue(music.isPlaying());
		// Stopping also ends the analytics session, which the log records under the screen's class
		// name.
		controller.pause().stop();
		assertFalse(music.isPlaying());
		assertTrue(logs("FlurryAgent").contains("onEndSession Guess"));
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void submitSendsTheGuessToTheResultScreen() throws Exception {
		Guess guess = (Guess) launch().get();
		// Hundreds goes from 0 to 1 and tens from 0 to 2, and the eighths decrement wraps from 0/8
		// to 7/8, so the guess is 100 + 20 + 0 + 7/8 = 120.875.
		guess.findViewById(R.id.scorePicker_hundres).findViewById(R.id.increment).performClick();
		guess.findViewById(R.id.scorePicker_tens).findViewById(R.id.increment).performClick();
		guess.findViewById(R.id.scorePicker_tens).findViewById(R.id.increment).performClick();
		guess.findViewById(R.id.scorePicker_eighths).findViewById(R.id.decrement).performClick();
		assertEquals("7/8", picker(guess, R.id.scorePicker_eighths));

		guess.findViewById(R.id.submit).performClick();
		// The shot sound plays on submit, before the result screen opens.
		assertTrue(guess.shotPlayer.isPlaying());
		GuessResult result = follow(guess, GuessResult.class).get();
		// The deer's true points come from the same database row that the result screen reads.
		float points = Float.parseFloat(deerRow(result.getIntent().getIntExtra(Guess.DEER_ID, -1))[0]);
		assertEquals(120.875f, result.getIntent().getFloatExtra(Guess.GUESSED, 0), 0);
		// In round one the running total is just this round's miss, |120.875 − points|.
		assertEquals(Math.abs(120.875f - points), result.getIntent().getFloatExtra(Guess.RUNNING_TOTAL, 0), 0);
		assertEquals("120.875", text(result.getWindow().getDecorView(), R.id.guess));
	}

	@Test
	public void resultShowsTheDeersRowAndGoesBack() throws Exception {
		Guess guess = (Guess) launch().get();
		// Submitting untouched pickers guesses 0, so the correct, missed-by and running-total
		// fields all show the deer's points.
		guess.findViewById(R.id.submit).performClick();
		ActivityController<GuessResult> controller = follow(guess, GuessResult.class);
		GuessResult result = controller.get();
		View screen = result.getWindow().getDecorView();
		String[] row = deerRow(result.getIntent().getIntExtra(Guess.DEER_ID, -1));

		assertEquals(row[0], text(screen, R.id.correct));
		assertEquals("0.0", text(screen, R.id.guess));
		assertEquals(row[0], text(screen, R.id.missed_by));
		assertEquals(row[0], text(screen, R.id.running_total));
		assertEquals(row[1], text(screen, R.id.from));
		assertEquals(row[2], text(screen, R.id.name));
		// Only the exact text TRUE in the type column maps to Typical; RulesTest checks both
		// branches.
		assertEquals(row[3].equals("TRUE") ? "Typical" : "Not Typical", text(screen, R.id.type));
		assertNotNull(((ImageView) result.findViewById(R.id.deerPic)).getDrawable());

		// Back must finish the result screen with RESULT_OK; playRound feeds that same code back
		// into Guess.
		clickButton(result, "Back");
		assertTrue(result.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
		controller.pause().stop();
		assertTrue(logs("FlurryAgent").contains("onEndSession GuessResult"));
	}

	@Test
	public void roundsAdvanceUntilTheEndScreen() throws Exception {
		Guess guess = (Guess) launch().get();
		// Each round must start with every picker back at zero; each is then stepped up once,
		// guessing 111.125, so the reset between rounds is observed rather than assumed.
		int[] pickers = { R.id.scorePicker_hundres, R.id.scorePicker_tens, R.id.scorePicker_singles, R.id.scorePicker_eighths };
		int round = 1;
		while (true) {
			assertEquals(String.format("round_%02d", round), roundShown(guess));
			// The gallery grows by one picture per round: round n shows n pictures.
			assertEquals(round, ((Gallery) guess.findViewById(R.id.deer_gallery)).getCount());
			for (int id : pickers) {
				assertEquals(id == R.id.scorePicker_eighths ? "0/8" : "0", picker(guess, id));
				guess.findViewById(id).findViewById(R.id.increment).performClick();
			}
			// A fresh ad load must be logged for each round that follows.
			int ads = logs("AdView").size();
			playRound(guess);
			// playRound returns after Guess has handled the result; a finishing Guess means the
			// last round is done and the end screen has been started.
			if (guess.isFinishing()) {
				break;
			}
			assertTrue(logs("AdView").size() > ads);
			round++;
		}
		assertTrue(round > 1);
		// Peeked rather than taken, because the test only inspects the intent.
		Intent end = shadowOf(guess).peekNextStartedActivity();
		assertEquals(EndOfGame.class.getName(), end.getComponent().getClassName());
		assertEquals(round, end.getIntExtra(Guess.ROUND_PLAYED, 0));
		Set<Integer> deer = new HashSet<Integer>();
		// Every deer id must lie in 0..121, and the set must hold ten distinct ids.
		for (int id : end.getIntArrayExtra(Guess.DEER_ID)) {
			assertTrue(id >= 0 && id < 122);
			deer.add(id);
		}
		assertEquals(10, deer.size());
	}

	@Test
	public void endScreenSummarisesThePlayedRounds() throws Exception {
		EndOfGame end = playGame();
		Intent sent = end.getIntent();
		int[] deer = sent.getIntArrayExtra(Guess.DEER_ID);
		int played = sent.getIntExtra(Guess.ROUND_PLAYED, 0);
		LinearLayout rows = (LinearLayout) end.findViewById(R.id.round_results);

		// Ten result rows are interleaved with nine dividers: row i sits at child 2i, and the
		// divider at 2i+1 has a height of 2.
		assertEquals(19, rows.getChildCount());
		float total = 0;
		for (int i = 0; i < 10; i++) {
			View row = rows.getChildAt(2 * i);
			// All guesses were 0, so each played row's diff equals its score and the total miss is
			// the sum of the points; rows past the played count stay blank.
			if (i < played) {
				String[] shown = deerRow(deer[i]);
				assertEquals(shown[2], text(row, R.id.endDeerName));
				assertEquals("Score: " + shown[0], text(row, R.id.endScore));
				assertEquals("Guess: 0.0", text(row, R.id.endGuess));
				assertEquals("Diff: " + shown[0], text(row, R.id.endDiff));
				assertNotNull(((ImageView) row.findViewById(R.id.endDeerPic)).getDrawable());
				total += Float.parseFloat(shown[0]);
			} else {
				assertEquals("", text(row, R.id.endDeerName));
				assertEquals("", text(row, R.id.endScore));
			}
			if (i < 9) {
				assertEquals(2, rows.getChildAt(2 * i + 1).getLayoutParams().height);
			}
		}
		// The expected label uses Java's float-to-string form of the summed points.
		assertEquals("Total Miss: " + total, text(end.getWindow().getDecorView(), R.id.total_missed));
	}

	@Test
	public void tappingAPlayedRowShowsItsResult() throws Exception {
		EndOfGame end = playGame();
		int[] deer = end.getIntent().getIntArrayExtra(Guess.DEER_ID);
		float[] misses = end.getIntent().getFloatArrayExtra(Guess.SCORE_MISSES);
		LinearLayout rows = (LinearLayout) end.findViewById(R.id.round_results);

		// Child 2 is the row of the second round (index 1), not a divider.
		rows.getChildAt(2).performClick();
		GuessResult detail = follow(end, GuessResult.class).get();
		View screen = detail.getWindow().getDecorView();
		assertEquals(deerRow(deer[1])[2], text(screen, R.id.name));
		// The detail screen's running total covers the misses up to and including that round:
		// misses[0] + misses[1].
		assertEquals(Float.toString(misses[0] + misses[1]), text(screen, R.id.running_total));
	}

	@Test
	public void aQualifyingTotalIsStoredUnderTheGivenName() throws Exception {
		EndOfGame end = playGame();
		// Finishing a game with an empty table brings up the High Score entry dialog.
		AlertDialog entry = dialog("High Score");
		((EditText) shadowOf(entry).getView()).setText("A name of more than fifteen");
		// The neutral button saves. The name is cut to its first fifteen characters, which are A
		// name of more with a trailing space, and storedHighScores adds one more space before the
		// score, hence the double space.
		clickDialog(entry, AlertDialog.BUTTON_NEUTRAL);

		assertEquals(Arrays.asList("A name of more  " + end.m_score), storedHighScores());
		// Saving then opens the high-score screen.
		follow(end, HighScore.class);
	}

	@Test
	public void highScoresListTheStoredRowsInOrder() throws Exception {
		EndOfGame end = playGame();
		// Two scores are stored while the end screen is up; the game's own total is not entered,
		// because its High Score dialog is left unanswered.
		DataBaseHelper helper = copiedDatabase();
		helper.updateHighScore("Ann", 12.5f);
		helper.updateHighScore("Bob", 3.25f);
		helper.close();

		end.findViewById(R.id.highscore).performClick();
		HighScore scores = follow(end, HighScore.class).get();
		LinearLayout listing = (LinearLayout) scores.findViewById(R.id.high_score_listing);
		// Ten rows and nine dividers again; within each row, rank, name and score sit at children
		// 0, 2 and 4.
		assertEquals(19, listing.getChildCount());
		// The lowest score ranks first, so Bob's 3.25 precedes Ann's 12.5, and the third row is
		// empty.
		String[][] expected = { { "1", "Bob", "3.25" }, { "2", "Ann", "12.5" }, { "", "", "" } };
		for (int i = 0; i < expected.length; i++) {
			ViewGroup row = (ViewGroup) listing.getChildAt(2 * i);
			for (int column = 0; column < 3; column++) {
				assertEquals(expected[i][column], ((TextView) row.getChildAt(2 * column)).getText().toString());
			}
		}
		clickButton(scores, "Back");
		assertTrue(scores.isFinishing());
	}

	@Test
	public void newGameAsksFirst() throws Exception {
		EndOfGame end = playGame();
		end.findViewById(R.id.new_game).performClick();
		// Nothing happens until the question is answered: negative closes the dialog, keeps the
		// end screen and starts nothing.
		AlertDialog question = dialog("New Round?");
		clickDialog(question, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(question.isShowing());
		assertFalse(end.isFinishing());
		assertNull(shadowOf(end).peekNextStartedActivity());

		end.findViewById(R.id.new_game).performClick();
		// Positive finishes the end screen and starts a fresh game at round one.
		clickDialog(dialog("New Round?"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(end.isFinishing());
		assertEquals("round_01", roundShown(follow(end, Guess.class).get()));
	}

	@Test
	public void helpStepsThroughFourPages() throws Exception {
		Guess guess = (Guess) launch().get();
		guess.findViewById(R.id.helpInfo).performClick();
		Help help = follow(guess, Help.class).get();
		WebView page = (WebView) help.findViewById(R.id.helpPage);
		// Page i must load help slide i from the drawable resources and show the title at the same
		// index.
		String[] titles = { "Scoring", "Game Screen", "Info Screen", "Scores Screen" };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], text(help.getWindow().getDecorView(), R.id.helpTitle));
			assertEquals("file:///android_res/drawable/help_slide_0" + i + ".png", shadowOf(page).getLastLoadedUrl());
			// On the second page, Back returns to the first and Next returns to the second, before
			// the loop's own Next moves on.
			if (i == 1) {
				help.findViewById(R.id.helpBackButton).performClick();
				assertEquals(titles[0], text(help.getWindow().getDecorView(), R.id.helpTitle));
				help.findViewById(R.id.helpNextButton).performClick();
			}
			if (i < 3) {
				help.findViewById(R.id.helpNextButton).performClick();
			}
		}
		// The last page relabels Next, and clicking it closes the help screen.
		assertEquals(help.getString(R.string.help_next_button_end), text(help.getWindow().getDecorView(), R.id.helpNextButton));
		help.findViewById(R.id.helpNextButton).performClick();
		assertTrue(help.isFinishing());

		// On the first page, Back closes help instead of stepping back.
		guess.findViewById(R.id.helpInfo).performClick();
		Help again = follow(guess, Help.class).get();
		again.findViewById(R.id.helpBackButton).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void fullVersionPromptOpensTheStorePage() throws Exception {
		Guess guess = (Guess) launch().get();
		guess.findViewById(R.id.helpInfo).performClick();
		follow(guess, Help.class);
		// Opening help also raises the Full Version prompt, which dialog() finds by its title.
		AlertDialog prompt = dialog("Full Version");
		clickDialog(prompt, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prompt.isShowing());
		// Declining starts nothing; follow already took the help intent, so the queue must now be
		// empty.
		assertNull(shadowOf(guess).peekNextStartedActivity());

		EndOfGame end = playGame();
		// The end screen raises the same prompt, and dialog() returns the latest match; accepting
		// sends a view intent to the store page of the paid package.
		clickDialog(dialog("Full Version"), AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(end).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.syralix.ratethatrack", store.getDataString());
	}
}
