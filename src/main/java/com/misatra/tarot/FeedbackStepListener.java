/*
 * Handles the third feedback button by page. Page 0 moves to page 1, page 1 opens this app's store
 * listing using its package name, and page 2 opens the manual in BookReaderAct.
 */
package com.misatra.tarot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class FeedbackStepListener implements View.OnClickListener {
	
	final FeedbackAct activity;
	
	FeedbackStepListener(FeedbackAct activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (activity.page) {
		case 0: // jump to page 1
			activity.page = 1;
			// The redraw must follow the page change so the buttons show the page 1 actions.
			activity.updateContent();
			break;
		case 1: // open the market page to rate the app
			Intent goMarket = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName()));
			try {
				activity.startActivity(goMarket);
				// Finishing only after a successful launch keeps the page open if no store app is
				// installed.
				activity.finish();
			} catch (ActivityNotFoundException excp) {
				Toast.makeText(activity,
						"Unable to open the store!", Toast.LENGTH_LONG).show();
			}
			break;
		case 2: // jump straight to manual
			Intent intent = new Intent(activity, BookReaderAct.class);
			intent.putExtra("com.misatra.tarot.assetid", "Manual-BOOK");
			activity.startActivity(intent);
			break;			
		}
	}
}
