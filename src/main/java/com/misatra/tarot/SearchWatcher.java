/*
 * Sends each finished edit of the search field to the explore list adapter's filter. The other two
 * change callbacks do nothing.
 */
package com.misatra.tarot;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the explore list each time the search text changes.
 */
class SearchWatcher implements TextWatcher {
	final ExploreAct activity;

	SearchWatcher(ExploreAct activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Android's Filter does its filtering off the main thread, so the list updates a little
		// after the keystroke.
		activity.adapter.getFilter().filter(s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
