/*
 * Builds the about screen in code: a scrolling text, made by expanding the about, credits and
 * version tokens, sits above a row of two buttons that hand off to BuyClickListener and
 * ManualBookClickListener. Links in the text reach onLinkClicked, which opens web addresses only,
 * and the action bar's home arrow closes the screen.
 */
package com.misatra.tarot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import com.misatra.text.LinkListener;
import com.misatra.text.ScrollTextView;
import com.misatra.util.Util;

/**
 * About the app: the decks, their credits and the version, with a button to buy and one for the
 * manual.
 */
public class AboutAct extends Activity implements LinkListener {
	/** The catalog folder of the default deck, which the buy page is named after. */
	String assetPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);
		// Looked up before the text is set, since setText takes this path as its second argument.
		assetPath = (String) AssetLookup.getById(AssetLookup.getDefaultId("DECK")).get("path");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ScrollTextView text = new ScrollTextView(this, this);
		int padding = Util.dpToPx(10);
		text.setPadding(padding, padding, padding, padding);
		text.setText(DeckCatalog.expandTokens("###ABOUT######CREDITS###<p>###VERSION#DATE###</p>", this), assetPath);
		// A height of 0 with weight 1 gives the text all the height the button row leaves, so the
		// buttons stay at the bottom.
		layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// The two buttons stand side by side at the height of the taller one.
		LinearLayout buttons = new LinearLayout(this);
		buttons.setBaselineAligned(false);
		buttons.addView(button(StringRes.credits_button_buy), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		buttons.addView(button(StringRes.credits_help_using), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		// Children 0 and 1 are the buy and manual buttons in the order they were added, so
		// reordering the addView calls would swap their listeners.
		buttons.getChildAt(0).setOnClickListener(new BuyClickListener(this));
		buttons.getChildAt(1).setOnClickListener(new ManualBookClickListener(this));
		layout.addView(buttons);
		setContentView(layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getStringArray(ArrayRes.mainmenu_button_title)[7]);
	}

	private Button button(int label) {
		Button button = new Button(this);
		button.setText(getString(label));
		button.setBackgroundResource(DrawableRes.button);
		button.setTextColor(0xFFFFFFFF);
		return button;
	}

	@Override
	public void onLinkClicked(String url) {
		// Links with any other scheme are ignored.
		if (url.startsWith("http://") || url.startsWith("https://"))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
