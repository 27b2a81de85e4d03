/*
 * Handles the second feedback button by page. Page 0 jumps to page 2 and redraws the content, page
 * 1 only shows a toast, and page 2 composes a problem report e-mail to support and then closes the
 * activity.
 */
package com.misatra.tarot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

class FeedbackProblemListener implements View.OnClickListener {
	
	final FeedbackAct activity;
	
	FeedbackProblemListener(FeedbackAct activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (activity.page) {
		case 0: // jump to page 2	
			// The page must be set before updateContent, which redraws the screen for the current
			// page.
			activity.page = 2;
			activity.updateContent();
			break;
			
		case 1:
			Toast.makeText(activity,
					"Under Construction", Toast.LENGTH_LONG).show();
			break;
			
 		case 2: // jump straight to e-mail!
			try {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@cardapp.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
						String.format(activity.getString(StringRes.feedback_problem_subject),
								FeedbackAct.getDeckName(), FeedbackAct.getVersionName(activity),
								" on Android " + Build.VERSION.RELEASE));
				activity.startActivity(
						Intent.createChooser(emailIntent, "Send e-mail..."));
				// The activity is closed only if the chooser started; on failure the toast shows
				// and the page stays open.
				activity.finish();
			} catch (ActivityNotFoundException excp) {
				Toast.makeText(activity,
						activity.getString(StringRes.email_error_title),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
