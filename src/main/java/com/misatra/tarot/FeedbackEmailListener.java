/*
 * Handles the first feedback button, whose action depends on FeedbackAct.page. Page 0 opens the
 * text editor for comments and expects a result, page 1 composes a feedback e-mail through a
 * chooser and then closes the activity, and page 2 opens the support page in a browser. Any other
 * page value does nothing.
 */
package com.misatra.tarot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class FeedbackEmailListener implements View.OnClickListener {
	
	final FeedbackAct activity;
	
	FeedbackEmailListener(FeedbackAct activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (activity.page) {
		case 0: // open comment box
			Intent editIntent = new Intent(activity, EditTextAct.class);
			// ID extra for reading value back
			editIntent.putExtra("com.misatra.tarot.key", "comments");
			// Intent Extras for customization of edit page
			editIntent.putExtra("com.misatra.tarot.title", activity.getString(StringRes.feedbacktext_page_title));
			editIntent.putExtra("com.misatra.tarot.hint", activity.getString(StringRes.feedbacktext_page_placeholder));
			// launch new activity
			activity.startActivityForResult(editIntent, 0);
			break;
			
		case 1:
			try {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
						String.format(activity.getString(StringRes.feedback_email_subject), FeedbackAct.getDeckName()));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
						String.format(activity.getString(StringRes.feedback_email_body),
								FeedbackAct.getDeckName(),
								TarotApp.getSetting("baseURL"),
								TarotDeck.getDefault().deckTitle));
				activity.startActivity(
						Intent.createChooser(emailIntent, "Send e-mail..."));
				// Finishing only after the chooser starts means that if sending fails, the user
				// stays on this page with the toast.
				activity.finish(); // return home				
			} catch (ActivityNotFoundException excp) {
				Toast.makeText(activity,
						"Unable to send e-mail!", Toast.LENGTH_LONG).show();
			}
			break;

		case 2: // go to tech support page
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TarotApp.getSetting("baseURL") + "android/support.html"));
			activity.startActivity(webIntent);
			break;			
		}
	}
}
