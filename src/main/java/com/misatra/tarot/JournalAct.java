package com.misatra.tarot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.misatra.util.Util;

import java.util.ArrayList;

/**
 * The journal: the saved readings, newest first, with a search field that filters them. A tap
 * opens an entry, the close icon of a row deletes it.
 */
public class JournalAct extends Activity implements TextWatcher {
	/** The journal's own list of entries, so that a delete shows at once. */
	ArrayList entries;
	JournalAdapter adapter;
	EditText searchBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);
		entries = JournalStore.getInstance().getEntries();
		// entries is the store's list as returned, taken before startTrim is called.
		JournalStore.getInstance().startTrim();

		searchBox = new EditText(this);
		searchBox.setMinHeight(Util.dpToPx(40));
		searchBox.setBackgroundColor(Color.WHITE);
		searchBox.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.magglass, 0, 0, 0);
		searchBox.setCompoundDrawablePadding(Util.dpToPx(15));
		searchBox.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchBox.addTextChangedListener(this);

		ListView listView = new ListView(this);
		// The search box is a header that cannot be selected, so positions given to the click
		// listener count it as position 0, one ahead of the adapter's rows.
		listView.addHeaderView(searchBox, null, false);
		adapter = new JournalAdapter(this);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(TarotApp.getColorSetting("paperColor"));
		listView.setDivider(new ColorDrawable(Color.BLACK));
		listView.setDividerHeight(Util.dpToPx(1));
		listView.setOnItemClickListener(new JournalItemClickListener(this));
		setContentView(listView);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getString(StringRes.journal_m0_title));
	}

	/** Entries may have been added, changed or deleted meanwhile: the rows are filtered anew. */
	@Override
	protected void onResume() {
		super.onResume();
		// The box keeps its text while paused, so the same search is applied again to the current
		// entries.
		adapter.getFilter().filter(searchBox.getText());
	}

	void openDetail(JournalEntry entry) {
		Intent intent = new Intent(this, JournalDetailAct.class);
		// The detail screen gets the entry's "originalDate" as its key; the value must be a Date
		// or this cast throws.
		intent.putExtra("com.misatra.tarot.date", (java.util.Date) entry.get("originalDate"));
		startActivity(intent);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit filters the whole list again; Filter does the work off the main thread and
		// publishes the rows after.
		adapter.getFilter().filter(s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up just closes the journal and goes back to the screen that opened it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
