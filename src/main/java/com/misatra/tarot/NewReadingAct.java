package com.misatra.tarot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misatra.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Sets up a new reading: the question, the spread and the settings of the reading. Each row of
 * the list is an item map whose "kind" is header, spread, deck or drawfrom; the row id is its
 * index in items.
 */
public class NewReadingAct extends Activity implements View.OnClickListener {
	EditText questionField;
	ArrayList items = new ArrayList();
	ListView listView;
	boolean audioPlayed;
	BaseAdapter adapter;
	/** The spread chosen for the reading. */
	String spreadId;

	/** Starts a reading set up here: the shuffle, or the table when the reading skips it. */
	static void startReading(Activity from, Reading reading) {
		// A missing "skipDraw" counts as false; the null check keeps the unboxing from throwing.
		Boolean skipDraw = (Boolean) reading.settings.get("skipDraw");
		Intent intent;
		if (skipDraw != null && skipDraw) {
			intent = new Intent(from, ReadingTableAct.class);
			// Only a reading that skips the draw goes to the table with "owner" set.
			intent.putExtra("com.misatra.tarot.owner", true);
		} else {
			intent = new Intent(from, ShuffleAct.class);
		}
		intent.putExtra("com.misatra.tarot.reading", reading.toMap());
		from.startActivity(intent);
	}

	private void addItem(String kind, String title, String id) {
		HashMap item = new HashMap();
		item.put("kind", kind);
		item.put("title", title);
		if (id != null)
			item.put("id", id);
		items.add(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);
		// The default spread is used unless a saved state replaces it after recreation.
		spreadId = AssetLookup.getDefaultId("SPREAD");
		if (savedInstanceState != null) {
			spreadId = savedInstanceState.getString("spread");
			audioPlayed = savedInstanceState.getBoolean("audioPlayed");
		}

		// Items are added in row order: header, the spreads, header, deck, drawfrom. The two
		// header views come before them in list positions.
		addItem("header", getString(StringRes.reading_header_i1_title), null);
		ArrayList spreads = AssetLookup.getByKind("SPREAD");
		for (int i = 0; i < spreads.size(); i++) {
			// getByKind gives indexes into getAssets, not the entries themselves.
			HashMap spread = (HashMap) AssetLookup.getAssets().get((Integer) spreads.get(i));
			addItem("spread", AssetLookup.getTitle(spread), (String) spread.get("id"));
		}
		addItem("header", getString(StringRes.reading_header_i2_title), null);
		addItem("deck", getString(StringRes.reading_setting_deck_title), null);
		addItem("drawfrom", getString(StringRes.nested_settings_drawfrom), null);

		listView = new ListView(this);
		listView.setBackgroundColor(TarotApp.getColorSetting("paperColor"));
		TextView questionHeader = new TextView(this);
		questionHeader.setText(getString(StringRes.reading_header_i0_title));
		questionHeader.setBackgroundColor(TarotApp.getColorSetting("headerColor"));
		questionHeader.setTextColor(0xFFFFFFFF);
		questionHeader.setPadding(Util.dpToPx(10), Util.dpToPx(5), 0, Util.dpToPx(5));
		// A tap on the label goes on to the question.
		questionHeader.setFocusableInTouchMode(true);
		questionHeader.setOnFocusChangeListener(new ReadingFocusListener(this));
		listView.addHeaderView(questionHeader, null, false);
		questionField = new EditText(this);
		questionField.setHint(getString(StringRes.question_placeholder));
		listView.addHeaderView(questionField, null, false);
		Button start = new Button(this);
		start.setText(getString(StringRes.reading_button_b1));
		start.setBackgroundResource(DrawableRes.button);
		start.setTextColor(0xFFFFFFFF);
		start.setOnClickListener(this);
		listView.addFooterView(start, null, false);
		adapter = new NewReadingAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ReadingItemClickListener(this));
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ReadingLayoutListener(this));
		setContentView(listView);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getString(StringRes.reading_main_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The deck may have been changed on another screen.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("spread", spreadId);
		outState.putBoolean("audioPlayed", audioPlayed);
	}

	void onItemSelected(HashMap item) {
		String kind = (String) item.get("kind");
		// kind is never null here, since addItem is only given literal kinds.
		if (kind.equals("spread")) {
			spreadId = (String) item.get("id");
			// Redraws the rows so the check mark moves to the new spread.
			adapter.notifyDataSetChanged();
		} else if (kind.equals("deck")) {
			Intent intent = new Intent(this, ExploreAct.class);
			intent.putExtra("com.misatra.tarot.mode", "deck");
			startActivity(intent);
		} else if (kind.equals("drawfrom")) {
			new DrawFromDialog().show(getFragmentManager(), "drawfrom");
		}
	}

	/**
	 * The start button: a reading of the chosen spread with the question and the settings from
	 * Prefs. A spread with a significator slot asks for the significator first when the settings
	 * say so.
	 */
	@Override
	public void onClick(View v) {
		Reading reading = new Reading();
		reading.settings.put("spreadID", spreadId);
		// The same key the journal uses to open an entry's detail.
		reading.settings.put("originalDate", new Date());
		// A blank or whitespace-only question is left out of the settings rather than stored
		// empty.
		String question = questionField.getText().toString().trim();
		if (question.length() > 0)
			reading.settings.put("question", question);
		// significatorSlot of -1 means the spread has none, and significator -1 means none is set
		// in Prefs. Then the reading goes to ExploreAct to pick one instead of being started here.
		if (reading.getSpread().significatorSlot >= 0 && Prefs.significator == -1) {
			Intent intent = new Intent(this, ExploreAct.class);
			intent.putExtra("com.misatra.tarot.mode", "reading-significator");
			intent.putExtra("com.misatra.tarot.reading", reading.toMap());
			startActivity(intent);
		} else {
			startReading(this, reading);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.new_reading, menu);
		return true;
	}

	/** Sound on shows the mute item, sound off the sound item. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// invalidateOptionsMenu after a toggle makes this run again, so exactly one of the two
		// items shows.
		menu.findItem(IdRes.action_mute).setVisible(Prefs.cardPrompts);
		menu.findItem(IdRes.action_sound).setVisible(!Prefs.cardPrompts);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == IdRes.action_mute || id == IdRes.action_sound) {
			// The sound item turns card prompts on, the mute item turns them off.
			Prefs.setCardPrompts(id == IdRes.action_sound);
			invalidateOptionsMenu();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
