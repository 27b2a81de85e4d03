/*
 * Button click handler that starts the update download chain through Updates.downloadUpdate.
 */
package com.misatra.tarot;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	ApplyClickListener (UpdateActivity activity) { this.activity = activity; }


	@Override
	public void onClick(View v) {
		Updates.downloadUpdate();
	}
}
