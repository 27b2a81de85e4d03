/*
 * Builds an HTML page from DeckCatalog and shows it in a scrolling text. A person's page is their
 * bio, a rule, then every deck DeckCatalog lists for them, while any other mode, or none, shows
 * the single deck named in the extra. Links open in a browser only for web addresses.
 */
package com.misatra.tarot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.misatra.text.LinkListener;
import com.misatra.text.ScrollTextView;
import com.misatra.util.Util;

import java.util.HashMap;

/**
 * A deck's information (mode "deck", with the deck's id as name), or a person's biography with
 * the decks they made (mode "person").
 */
public class DeckDetailAct extends Activity implements LinkListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);
		String name = getIntent().getStringExtra("com.misatra.tarot.name");
		StringBuilder html = new StringBuilder();
		HashMap info;
		String title;
		// Only the exact mode "person" picks the biography, and a missing mode falls through to
		// the deck page.
		if ("person".equals(getIntent().getStringExtra("com.misatra.tarot.mode"))) {
			info = DeckCatalog.getBio(name);
			html.append(info.get("bioKey")).append("<hr>\n\n");
			for (Object deck : DeckCatalog.getDecksByPerson(name))
				DeckCatalog.appendDeckHtml((HashMap) deck, html, false);
			title = name;
		} else {
			info = DeckCatalog.getDeckInfo(name);
			DeckCatalog.appendDeckHtml(info, html, false);
			title = (String) info.get("title");
		}
		ScrollTextView text = new ScrollTextView(this, this);
		int padding = Util.dpToPx(10);
		text.setPadding(padding, padding, padding, padding);
		// Tokens are expanded once over the whole page, and the info map's path goes with it as
		// setText's second argument.
		text.setText(DeckCatalog.expandTokens(html.toString(), this), (String) info.get("path"));
		setContentView(text);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(title);
	}

	@Override
	public void onLinkClicked(String url) {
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
