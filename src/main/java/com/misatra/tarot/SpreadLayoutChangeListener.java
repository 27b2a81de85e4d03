package com.misatra.tarot;

import android.view.View;

/**
 * Keeps the text's height current when the text view is laid out again at another size, since
 * scrolling is limited by it.
 */
class SpreadLayoutChangeListener implements View.OnLayoutChangeListener {
	final SpreadDetailAct activity;

	SpreadLayoutChangeListener(SpreadDetailAct activity) {
		this.activity = activity;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// This is read on every layout, so contentHeight follows text set since the last one.
		activity.contentHeight = activity.textView.getTotalHeight();
	}
}
