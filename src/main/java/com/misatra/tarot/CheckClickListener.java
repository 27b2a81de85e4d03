/*
 * Button click handler that requests a status check, ignored unless Updates is idle.
 */
package com.misatra.tarot;

import android.view.View;

class CheckClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	CheckClickListener (UpdateActivity activity) { this.activity = activity; }


	@Override
	public void onClick(View v) {
		Updates.checkForUpdate();
	}
}
