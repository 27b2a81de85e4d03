package com.misatra.tarot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Timer;

/**
 * The main menu: MenuLayoutBuilder places the backdrop and the buttons of the catalog's MENU
 * entry once the layout has its size, and a timer refreshes the buttons while it is shown.
 */
public class MainMenuAct extends Activity {
	AbsoluteLayout layout;
	ImageView backgroundView;
	final Handler handler = new Handler();
	/** State of the ninth button in the sampler and reader editions. */
	boolean ready, isBusy, newsEnabled;
	String imageName, deckId;
	Button bottomButton;
	ImageButton readingButton;
	private Timer timer;

	/** Title n of the menu: 1 for the first button, 9 for the ninth. */
	static String getButtonTitle(int n) {
		return TarotApp.getAppResources().getStringArray(ArrayRes.mainmenu_button_title)[n];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new AbsoluteLayout(this);
		backgroundView = new ImageView(this);
		layout.addView(backgroundView);
		setContentView(layout);
		// The buttons are placed from the layout listener because the layout has no size before
		// its first layout pass.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new MenuLayoutBuilder(this));
		// The card of the day widget starts the menu in mode "cod".
		if ("cod".equals(getIntent().getStringExtra("com.misatra.tarot.mode")))
			openMenuItem(2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TarotApp.reloadIfChanged();
		// The count is reset before the dialog shows, so it appears once each time the threshold
		// is reached, not on every resume.
		if (Prefs.getLongPref("nagCount") >= Prefs.NAG_THRESHOLD) {
			Prefs.putLongPref("nagCount", 0);
			new RateAppDialog().show(getFragmentManager(), "rate");
		}
		// A cancelled Timer cannot be scheduled again, so each resume makes a new one: first tick
		// after one second, then every second.
		timer = new Timer();
		timer.schedule(new MenuTimerTask(this), 1000, 1000);
	}

	@Override
	protected void onPause() {
		// Ticks stop while the menu is hidden; without this each resume would add another running
		// timer.
		timer.cancel();
		super.onPause();
	}

	/** Opens the screen of button jj (0 for the first). */
	void openMenuItem(int jj) {
		// The order is the button order: index 2 opens the card of the day, 5 the manual, 6 about.
		Class[] screens = { NewReadingAct.class, JournalAct.class, SpreadAct.class, ExploreAct.class,
				SettingsAct.class, BookReaderAct.class, AboutAct.class, FeedbackAct.class, UpdateActivity.class };
		// An index outside the buttons opens nothing.
		if (jj < 0 || jj >= screens.length)
			return;
		Intent intent = new Intent(this, screens[jj]);
		if (jj == 2) {
			// The card of the day
			intent.putExtra("com.misatra.tarot.mode", "reading");
			// The card of the day gets a freshly created reading each time it is opened.
			intent.putExtra("com.misatra.tarot.reading", SpreadAct.createReading().toMap());
		} else if (jj == 5) {
			// Help: the manual
			intent.putExtra("com.misatra.tarot.assetid", "Manual-BOOK");
		} else if (jj == 6) {
			intent.putExtra("com.misatra.tarot.mode", "about");
		}
		startActivity(intent);
	}

	/** Runs on each timer tick: the ninth button tells of unseen news or an update to install. */
	void updateButtons() {
		// Ticks before the ninth button exists change nothing.
		if (bottomButton != null) {
			boolean news = Updates.hasUnseenNews();
			// When there is both unseen news and an update, the news text is shown.
			if (news || Updates.hasInstallableUpdate())
				bottomButton.setText(news ? StringRes.mainmenu_button_b9_alt1 : StringRes.mainmenu_button_b9_alt2);
			else
				bottomButton.setText(getButtonTitle(9));
		}
	}
}
