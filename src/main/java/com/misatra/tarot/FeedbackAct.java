package com.misatra.tarot;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misatra.util.Util;

/**
 * Feedback in three pages: 0 asks how the user likes the app, 1 is for a user who loves it and 2
 * for one with a problem. Each page has the same three buttons, whose listeners act on the page.
 */
public class FeedbackAct extends Activity {
	/**
	 * The page, 0 to 2, indexes both the page texts and the button label arrays.
	 */
	int page;
	/** The frame's border on tablets, in pixels. */
	int borderWidth;
	private TextView textView;
	private Button[] buttons;

	/** The name of the app, as the e-mails and the rating prompt give it. */
	static String getDeckName() {
		Context context = TarotApp.getAppContext();
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The version is empty when the package cannot be found.
			return "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);
		setContentView(LayoutIds.feedback);
		// The page is restored after a restart such as a rotation; a fresh start shows page 0.
		if (savedInstanceState != null)
			page = savedInstanceState.getInt("page");
		borderWidth = Util.dpToPx(40);
		LinearLayout container = (LinearLayout) findViewById(IdRes.text_container);
		// The frame is drawn once the container's size is known from layout.
		container.getViewTreeObserver().addOnGlobalLayoutListener(new FrameBackgroundListener(this, container));
		textView = (TextView) findViewById(IdRes.text_view);
		buttons = new Button[] { (Button) findViewById(IdRes.button_one),
				(Button) findViewById(IdRes.button_two), (Button) findViewById(IdRes.button_three) };
		// Every button keeps its one listener on all pages; the listener reads page to decide what
		// to do.
		buttons[0].setOnClickListener(new FeedbackStepListener(this));
		buttons[1].setOnClickListener(new FeedbackProblemListener(this));
		buttons[2].setOnClickListener(new FeedbackEmailListener(this));
		updateContent();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getStringArray(ArrayRes.mainmenu_button_title)[8]);
	}

	/** Shows the text and the button labels of the current page. */
	void updateContent() {
		int[] texts = { StringRes.feedback_main_text, StringRes.feedback_love_text, StringRes.feedback_problem_text };
		int[] labels = { ArrayRes.feedback_button_main, ArrayRes.feedback_button_love, ArrayRes.feedback_button_problem };
		textView.setText(texts[page]);
		// Each label array needs at least three entries, one per button.
		String[] titles = getResources().getStringArray(labels[page]);
		for (int i = 0; i < buttons.length; i++)
			buttons[i].setText(titles[i]);
	}

	/** The comment written on page 0 goes to support by e-mail. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Mail is sent only for a result that carries the key "comments" and non-empty text.
		if (resultCode == RESULT_OK && data != null
				&& "comments".equals(data.getStringExtra("com.misatra.tarot.key"))) {
			String text = data.getStringExtra("com.misatra.tarot.text");
			if (text != null && text.length() > 0) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// This type lets the chooser list e-mail apps.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@cardapp.example" });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						String.format(getString(StringRes.feedback_email_subject), getDeckName()));
				emailIntent.putExtra(Intent.EXTRA_TEXT, text);
				try {
					startActivity(Intent.createChooser(emailIntent, "Send e-mail..."));
					// The page closes only when the chooser started. With no app to send, a toast
					// shows and the page stays.
					finish();
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, getString(StringRes.email_error_title), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This keeps the page for onCreate to restore.
		outState.putInt("page", page);
	}
}
