/*
 * Loads card meanings for a deck from a text asset, or from the "Generic-DESC" asset when
 * preferences and language call for it, and serves them by card slot. loadCards walks the
 * Tokenizer through a header, one block per card and a footer. It fills shortMeanings and, in long
 * form, also longMeanings with the reversed meanings. getCardMeaning merges the read meaning with
 * the user's own notes as Prefs.whichMeaning selects, and refresh reloads only when the generic
 * choice has changed.
 */
package com.misatra.tarot;

import android.util.Log;

import com.misatra.util.Tokenizer;
import com.misatra.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

class TrueCardMeanings extends CardMeanings
{
	/**
	 * Both lists are indexed by the slot from Prefs.getCardSlot; longMeanings is allocated only in
	 * long form, so each reader checks longForm first.
	 */
	private ArrayList shortMeanings;
	private ArrayList longMeanings;
	private String deckId;
	private int paperColor;
	private boolean longForm;
	private boolean useGeneric;
	private String dataPath;
		
	TrueCardMeanings(String deck)
	{
		this.deckId = deck;
		// useGeneric is set before loadData, because loadData uses it to pick the asset.
		this.useGeneric = shouldUseGeneric();
		loadData();
	}
	
	private void loadCards(Tokenizer t)
	{
		if (t == null) {
			Log.e("TrueCardMeanings", "tok is null in loadCards!\n");
			return;
		}

		t.skipPast("<h2>");
		
		// The header must read "CARD-MEANINGS" after "<h2>"; a mismatch is only logged, and
		// parsing goes on.
		if (t.consumeOneOf(new String[] { "CARD-MEANINGS" }) != 0)
			Log.e("TrueCardMeanings", "Expected 'CARD-MEANINGS' on line "
				+ t.getLine());
		t.skipLine();

		// Title and author are read only to move past them; their values are not kept.
		t.readQuotedField("TITLE");
		t.readQuotedField("AUTHOR");
		int cardCount = t.readIntField("CARDS");
		
		longForm = true;
		// A "false-LONG" token marks short form, which has one section per card instead of a short
		// section and a long one.
		if (t.consumeOneOf(new String [] { "false-LONG" }) == 0)
			longForm = false;
		
		t.skipPast("</h2>");
		
		shortMeanings = new ArrayList();
		
		if (longForm)
			longMeanings = new ArrayList();
				
		for (int i = 0; i < cardCount; ++i) {
			t.skipPast("<h2>");
			if (t.atEnd()) {
				Log.e("TrueCardMeanings", "End of file trying to read card "
					+ i + "/" + cardCount + "!\n");
				break;
			}
			
			int readCount = t.readIntField("CARD");
			
			// A card number that differs from the loop index is only logged; meanings are still
			// stored in read order.
			if (readCount != i) {
				Log.e("TrueCardMeanings", "Card numbers inconsistent "
					+ i	+ "/" + readCount + " on line "
					+ t.getLine() + "!\n");
			}
			
			t.skipLine();
			
			if (longForm) {
				// In long form, the first section after the dashed line is the short meaning and
				// the second is the reversed one.
				t.skipPast("----------");
				t.skipLine();
				String meaning = t.readSection();
				if (meaning != null)
					shortMeanings.add(meaning);
				else 
					Log.e("TrueCardMeanings", "Short meaning is null on line "
						+ t.getLine() + "!");
						
				meaning = t.readSection();
				if (meaning != null)
					longMeanings.add(meaning);
				else
					Log.e("TrueCardMeanings", "Long meaning is null on line "
						+ t.getLine() + "!");
					
			} else {
				String meaning = t.readSection();
				if (meaning != null)
					shortMeanings.add(meaning);
				else
					Log.e("TrueCardMeanings", "Meaning is null on line "
						+ t.getLine() + "!");
			}
		}
		
		t.skipPast("<h2>");
		if (t.consumeOneOf(new String [] { "FOOTER" }) != 0)
			Log.e("TrueCardMeanings", "Expected 'FOOTER' on line "
				+ t.getLine() + "\n");
	}

	private void loadData()
	{
		String searchKey = useGeneric ?  "Generic-DESC" : deckId;
		
		dataPath = (String) AssetLookup.getById(searchKey).get("path");
		String filename = AssetLookup.getFileName(searchKey);
		
		String spec = (String) AssetLookup.getById(searchKey).get("langSpec");
		// When the chosen asset has a langSpec, "." plus the resolved language is appended to the
		// file name.
		if (spec != null)
			filename += ("." + LanguageHelper.resolveLanguage(spec));
			
		String cards = AssetLookup.readText(filename);
		Tokenizer t = new Tokenizer(cards);
		loadCards(t);
					
		// The paper color always comes from the deck's own asset, even when generic text is used,
		// and falls back to the paperColor setting.
		String color = (String)AssetLookup.getById(deckId).get("paperColorKey");
		if (color == null)
			color = TarotApp.getSetting("paperColor");
		paperColor = Util.parseHexColor(color);
	}
	
	private boolean shouldUseGeneric()
	{
		// Mode 2 always uses the generic text; mode 1 uses it only when the deck's language is not
		// current and the generic asset's language is; any other mode never does.
		boolean useGen = false;

		if (Prefs.genericMeanings == 2) {
			useGen = true;

		} else if (Prefs.genericMeanings == 1) {
			String spec = (String) AssetLookup.getById(deckId).get("langSpec");
			if (spec != null && !LanguageHelper.isCurrentLanguage(spec)) {
				HashMap asset = AssetLookup.getById("Generic-DESC");
				if (asset != null
					&& LanguageHelper.isCurrentLanguage
					((String) asset.get("langSpec"))) {
					useGen = true;
				}
			}
		}
		
		return useGen;
	}
	
	@Override
	public String getCardMeaning(int card)
	{
		// User meanings are loaded before getUserMeaning is read below.
		loadUserMeanings();
		
		int slot = Prefs.getCardSlot(card);
		// An out-of-range slot yields an empty string before any notes are read.
		if (slot < 0 || slot >= shortMeanings.size())
			return "";
		
		String userNotes = CardMeanings.getUserMeaning(card);
		if (userNotes == null)
			userNotes = "";
		
		String readMeaning; 
	
		// Mode 5 shows the reversed meaning when the card has one, and the short meaning
		// otherwise.
		if (Prefs.whichMeaning == 5 && hasReversedMeaning(card))
			readMeaning = (String) longMeanings.get(slot);
		else
			readMeaning = (String) shortMeanings.get(slot);
			
		if (readMeaning == null)
			readMeaning = "";
		
		// Mode 1 prefers non-empty notes, mode 2 puts notes first, mode 3 puts them last and mode
		// 4 shows notes alone; unknown modes give an empty string.
		switch (Prefs.whichMeaning) {
			
			case 0:
			case 5:
				return readMeaning;
				
			case 1:
				if (userNotes.length() > 0)				
					return userNotes;
				else
					return readMeaning;
					
			case 2:
				return userNotes + readMeaning;
				
			case 3:
				return readMeaning + userNotes;
				
			case 4:
				return userNotes;
				
			default:
				return "";
		}
	}

	@Override
	public String getCardName()
	{
		return deckId;
	}
	
	@Override
	public boolean hasReversedMeaning(int card)
	{
		int slot = Prefs.getCardSlot(card);
		// Checking longForm first keeps short-form data, whose longMeanings may never have been
		// allocated, from being indexed.
		if (longForm && slot >= 0 && slot < longMeanings.size()) {
			String meaning = (String) longMeanings.get(slot);
			return meaning != null && meaning.length() > 0;
		} else {
			return false;
		}
	}

	@Override
	public String getSourceName()
	{
		return dataPath;
	}

	@Override
	public String getReversedMeaning(int card)
	{
		int slot = Prefs.getCardSlot(card);
		if (longForm && slot >= 0 && slot < longMeanings.size()) {
			String meaning = (String) longMeanings.get(slot);
			return (meaning != null && meaning.length() > 0) ? meaning : "";
		} else {
			return "";
		}
	}


	@Override
	public String getKeywords(int card)
	{
		return dataPath;
	}
	
	public void refresh()
	{
		boolean useGen = shouldUseGeneric();
		// Reloading only on a change avoids rereading the asset while the preferences still pick
		// the same source.
		if (useGen != useGeneric) {
			useGeneric = useGen;
			loadData();
		}
	}

}
