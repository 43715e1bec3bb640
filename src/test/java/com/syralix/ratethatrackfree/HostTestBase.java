package com.syralix.ratethatrackfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the tests: what a device has and Robolectric does not, and the steps that a
 * user takes from one of the app's screens to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

	/** The device's database folder of the app's package, where DataBaseHelper copies to. */
	static File databaseFolder() {
		Context app = RuntimeEnvironment.getApplication();
		return new File("/data/data/" + app.getPackageName() + "/databases");
	}

	@Before
	public void prepareDevice() {
		File folder = databaseFolder();
		// mkdirs comes first because listFiles gives null for a folder that does not exist.
		folder.mkdirs();
		// The folder is emptied before each test so every test starts as a first run, with no
		// copied Database.
		for (File left : folder.listFiles()) {
			left.delete();
		}
		// Every source the players are given gets a 1000 ms duration and no preparation delay, so
		// the music can play without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Starts the activity that the manifest's launcher intent resolves to. */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest's launcher entry; with none, the lookup below fails
		// with a NullPointerException.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup runs the screen through create, start and resume, so it is on screen when
		// returned.
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	/** Opens the screen that the activity started last, with the intent that it sent. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
		// This takes the started intent off the queue, so each started screen can be followed only
		// once; with none started, the test fails here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		// setup has run the screen through start, so its session start must already be logged.
		assertTrue(logs("FlurryAgent").contains("onStartSession " + screen.getSimpleName()));
		return controller;
	}

	/** Plays one round of the game screen as it stands: Submit, then Back on the result. */
	static void playRound(Guess guess) {
		guess.findViewById(R.id.submit).performClick();
		GuessResult result = follow(guess, GuessResult.class).get();
		clickButton(result, "Back");
		assertTrue(result.isFinishing());
		// A finished screen's result is not passed back on its own; this hands it to the game
		// screen, matched by the intent that started the result.
		shadowOf(guess).receiveResult(result.getIntent(), shadowOf(result).getResultCode(), null);
	}

	/** Plays rounds until the game screen finishes, and opens the end screen it started. */
	static EndOfGame playGame() throws ClassNotFoundException {
		Guess guess = (Guess) launch().get();
		// Relies on the game screen finishing after its last round; if it never does, this loop
		// does not end.
		while (!guess.isFinishing()) {
			playRound(guess);
		}
		return follow(guess, EndOfGame.class).get();
	}

	static void clickButton(Activity activity, String label) {
		View button = findButton(activity.getWindow().getDecorView(), label);
		if (button == null) {
			throw new AssertionError("no button " + label);
		}
		button.performClick();
	}

	private static View findButton(View view, String label) {
		// Depth first in child order, so the first button with this exact label wins.
		if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findButton(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The alert dialog shown last whose title or message is the given text. */
	static AlertDialog dialog(String words) {
		AlertDialog found = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof AlertDialog) {
				ShadowAlertDialog shadow = shadowOf((AlertDialog) shown);
				// String.valueOf turns a missing title or message into "null", so the comparison
				// never meets a null.
				if (words.equals(String.valueOf(shadow.getTitle()))
						|| words.equals(String.valueOf(shadow.getMessage()))) {
					// Later matches overwrite earlier ones, so the last shown wins; with no match
					// this gives null.
					found = (AlertDialog) shown;
				}
			}
		}
		return found;
	}

	/** Clicks a dialog's button; the click is posted to the main looper. */
	static void clickDialog(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Without idling the looper, the dialog's listener would not have run when the caller
		// checks the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's database helper, opened on the Database that it copies on first run. */
	static DataBaseHelper copiedDatabase() throws IOException {
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		helper.createDataBase();
		helper.openDataBase();
		return helper;
	}

	/** The stored high scores in the order that the app reads them, as "name score". */
	static List<String> storedHighScores() throws IOException {
		DataBaseHelper helper = copiedDatabase();
		Cursor rows = helper.fetchHighScore();
		List<String> stored = new ArrayList<String>();
		while (rows.moveToNext()) {
			// Each entry reads as name and float, e.g. "Ann 12.5" or "three 3.0".
			stored.add(rows.getString(0) + " " + rows.getFloat(1));
		}
		rows.close();
		helper.close();
		return stored;
	}

	/** A deer's row as the result screen shows it: points, state, name and type. */
	static String[] deerRow(int deer) throws IOException {
		DataBaseHelper helper = copiedDatabase();
		Cursor row = helper.fetchAll(deer);
		// Points go through Float.toString, e.g. 150 becomes "150.0", which is how the screens are
		// checked.
		String[] shown = { Float.toString(row.getFloat(row.getColumnIndex(DataBaseHelper.DB_DEERINFO_POINTS))),
				row.getString(row.getColumnIndex(DataBaseHelper.DB_DEERINFO_STATE)),
				row.getString(row.getColumnIndex(DataBaseHelper.DB_DEERINFO_NAME)),
				row.getString(row.getColumnIndex(DataBaseHelper.DB_DEERINFO_TYPE)) };
		row.close();
		helper.close();
		return shown;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
