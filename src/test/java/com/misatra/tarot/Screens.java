package com.misatra.tarot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Steps a user takes through the app's screens, for the tests. */
class Screens {

	/**
	 * Drops what the process keeps of an earlier test's app folder: the journal's index and the
	 * user's meanings.
	 */
	static void freshStart() throws Exception {
		// The fields are reached by name through reflection, and nulling them makes the next use
		// load afresh.
		for (String[] field : new String[][] { { "JournalStore", "instance" }, { "CardMeanings", "userMeanings" } }) {
			Field f = Class.forName("com.misatra.tarot." + field[0]).getDeclaredField(field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Lets animations, posted work and background tasks run for the given time. */
	static void run(long millis) throws InterruptedException {
		// Looper time moves in 10 ms steps, so run(3000) is 300 steps; the 1 ms sleeps give work
		// on other threads real time to finish.
		for (long t = 0; t < millis; t += 10) {
			Thread.sleep(1);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
	}

	/** Runs the app until a filter, which works on a thread of its own, has shown its rows. */
	static void filter(android.widget.EditText search, String text, android.widget.BaseAdapter adapter)
			throws InterruptedException {
		// An array, so the observer can set the flag.
		final boolean[] shown = { false };
		android.database.DataSetObserver observer = new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				shown[0] = true;
			}
		};
		adapter.registerDataSetObserver(observer);
		search.setText(text);
		// At most 500 runs of 10 ms, stopping at the first change the adapter reports.
		for (int i = 0; i < 500 && !shown[0]; i++)
			run(10);
		adapter.unregisterDataSetObserver(observer);
	}

	/** The screen a step started, or null. */
	static Intent next() {
		// Each call takes the intent off the queue, so a second call gives the screen started
		// after it, or null.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the screen an intent names, shown and laid out. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start and resume, and visible attaches the window; the 300 ms let
		// posted layout run.
		T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
		run(300);
		return activity;
	}

	/** Opens the screen that the last step started. */
	static <T extends Activity> T openNext() throws Exception {
		return open(next());
	}

	/** Opens main menu button jj's screen. */
	static <T extends Activity> T fromMenu(int jj) throws Exception {
		MainMenuAct menu = Robolectric.buildActivity(MainMenuAct.class).setup().get();
		menu.openMenuItem(jj);
		return openNext();
	}

	/** Opens the screen of explore's row with the given title. */
	static <T extends Activity> T fromMenuRow(String title) throws Exception {
		ExploreAct explore = fromMenu(3);
		// Every row with the title is clicked, and only the last screen started is opened.
		for (Object index : explore.indices) {
			java.util.HashMap row = (java.util.HashMap) explore.items.get((Integer) index);
			if (title.equals(row.get("title")))
				explore.onItemClick(row, null);
		}
		return openNext();
	}

	static void menu(Activity activity, int id) throws InterruptedException {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		run(100);
	}

	/** Hands the screen that activity started for a result the answer it gives. */
	static void answer(Activity activity, Intent answer) throws InterruptedException {
		// get, unlike peek, takes the intent off the queue, so each answer goes to a different
		// request.
		Intent started = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		// The answer always comes back as RESULT_OK.
		Shadows.shadowOf(activity).receiveResult(started, Activity.RESULT_OK, answer);
		run(100);
	}

	/** What an editor started by activity gives back for a text. */
	static Intent edited(String key, String text) {
		return new Intent().putExtra("com.misatra.tarot.key", key).putExtra("com.misatra.tarot.text", text);
	}

	/** Presses a button of the dialog shown under tag. */
	static void press(Activity activity, String tag, int button) throws InterruptedException {
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		((AlertDialog) dialog.getDialog()).getButton(button).performClick();
		run(100);
	}

	static void pressYes(Activity activity, String tag) throws InterruptedException {
		press(activity, tag, DialogInterface.BUTTON_POSITIVE);
	}

	/** The text a ScrollTextView shows. */
	static String shown(com.misatra.text.ScrollTextView view) throws Exception {
		Field text = com.misatra.text.ScrollTextView.class.getDeclaredField("text");
		text.setAccessible(true);
		return text.get(view).toString();
	}

	static int backups() {
		// How many times the app has told backup that its data changed.
		return Shadows.shadowOf(new BackupManager(RuntimeEnvironment.getApplication())).getDataChangedCount();
	}
}
