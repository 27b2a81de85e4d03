package com.misatra.tarot;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.misatra.util.Util;

import java.util.ArrayList;

/**
 * A list of card choices in one of five modes: 0 "backs", 1 "optional" cards, 2 "man-woman",
 * 3 "include" (the versions of card slot in the sampler) and 4 "alternates" (the versions that
 * may take the place of card slot). A tap saves the choice.
 */
public class CardPrefsAct extends Activity {
	int mode;
	TarotDeck deck;
	/** Include: the samplers of each row; alternates: the card of each row. */
	ArrayList includedCards;
	int slot;
	CardPrefsAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);
		String[] modes = { "backs", "optional", "man-woman", "include", "alternates" };
		int[] titles = { StringRes.nested_settings_cardback, StringRes.nested_settings_optionalcard,
				StringRes.nested_settings_manwoman, StringRes.explore_card_include_pagetitle,
				StringRes.cardinslot_pagetitle };
		String modeName = getIntent().getStringExtra("com.misatra.tarot.mode");
		// The loop stops at 4, so a missing or unknown mode name means "alternates".
		for (mode = 0; mode < 4 && !modes[mode].equals(modeName); mode++)
			;
		// The slot is -1 when the extra is absent.
		slot = getIntent().getIntExtra("com.misatra.tarot.slot", -1);
		deck = TarotDeck.getDefault();
		if (mode == 3) {
			// Include mode lists a different deck, the one built for this slot's samplers.
			deck = TarotDeck.getByName(DeckPrefs.allCardsSynthId(slot));
			includedCards = DeckPrefs.cardSamplers(slot);
		} else if (mode == 4) {
			includedCards = new ArrayList();
			// Every version whose saved slot is this slot becomes a row.
			for (int card : deck.getAllIds())
				if (Prefs.getCardSlot(card) == slot)
					includedCards.add(card);
		}
		ListView list = new ListView(this);
		list.setBackgroundColor(TarotApp.getColorSetting("paperColor"));
		list.setDivider(new ColorDrawable(Color.BLACK));
		list.setDividerHeight(Util.dpToPx(1));
		listAdapter = new CardPrefsAdapter(this);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new CardPrefsClickListener(this));
		setContentView(list);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The titles are indexed by mode, in the same order as the mode names.
		getActionBar().setTitle(getString(titles[mode]));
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
