package com.misatra.tarot;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Represents a tarot reading, be it still in progress or finished, containing:
 * <ol>
 * <li>settings (usually copied from the Prefs class which holds defaults);
 * <li>the spread being used, including the layout, and list and value of all
 *     cards drawn; and
 * <li>the physical state of the deck being used, including the record of
 *     cards drawn from that deck.
 * </ol>
 * It is created either with default settings or with settings copied from
 * a map, and can be saved back into a map with toMap().
 */
public class Reading {

	private Spread spread;
	private TarotDeck deck;
	private ShuffleDeck shuffle;
	public HashMap settings;
	/** The prompts already played in this reading ("tap_to_flip", "complete"), kept in settings. */
	public HashMap prompts;
	private CardMeanings description;
	private boolean logging;
	
	/** Create a new reading using defaults in Prefs */
	public Reading() {
		settings = new HashMap();
		settings.put("deckID", AssetLookup.getDefaultId("DECK"));
		settings.put("spreadID", AssetLookup.getDefaultId("SPREAD"));
		settings.put("clothID", AssetLookup.getDefaultId("CLOTH"));
		settings.put("descID", AssetLookup.getDefaultId("DESC"));
		settings.put("significator", Prefs.significator);
		settings.put("reversals", Prefs.reversals);
		settings.put("majorsOnly", Prefs.majorsOnly);
		settings.put("portionOf", Prefs.portionOf);
		settings.put("pickFrom", Prefs.drawFrom);
		settings.put("faceUp", Prefs.faceUp);
		settings.put("skipDraw", Prefs.skipShuffle);
		settings.put("prompts", prompts = new HashMap());
	}
	
	/** Open the Reading with (copied) settings from the HashMap */
	public Reading(HashMap useSettings) {
		// This is a shallow clone, so the reading does not modify the caller's map itself, but
		// mutable values inside it are shared.
		settings = (HashMap) useSettings.clone();
		prompts = (HashMap) settings.get("prompts");
		if (prompts == null)
			settings.put("prompts", prompts = new HashMap());
		// The "...IsNull" markers are written by toMap(). A marker leaves that field null so the
		// getter rebuilds it lazily, and a missing marker restores the saved state.
		if ((Boolean) settings.get("spreadIsNull") != null) {
			settings.remove("spreadIsNull");
		} else {
			spread = new Spread(settings);
		}
		if ((Boolean) settings.get("shuffleIsNull") != null) {
			settings.remove("shuffleIsNull");
		} else {
			shuffle = new ShuffleDeck(settings);
		}
		Boolean isLogging = (Boolean) settings.get("logging");
		logging = (isLogging != null && isLogging.booleanValue());
	}
	
	/**
	 * Counts how many cards in the deck appear eligible to be drawn next
	 * for a given slot.
	 * @param row slot index
	 * @return count of next matching cards, or remaining if rule is null
	 */
	public int countValidCards(int row) {
		// An out-of-range row or an empty rule places no restriction, so every remaining card
		// counts.
		if (row < 0 || row >= getSpread().getSlotCount())
			return getShuffle().remaining();
		final String rule = spread.getRule(row);
		if (rule == null || rule.length() < 1) {
			return getShuffle().remaining();
		} else {
			DrawRule eligible = new DrawRule(this, rule, getDeck());
			getShuffle();
			int nMatches = 0;
			// peek(i) returns a negative value past the last remaining card, and that is the only
			// way out of this loop.
			for (int i = 0; true; ++i) {
				int nextCard = shuffle.peek(i);
				if (nextCard < 0)
					break;
				else if (eligible.matches(nextCard)) {
					++nMatches;
				}
			}
			return nMatches;
		}
	}
	
	/**
	 * Finds the Nth card the deck deems eligible for a given slot, just after
	 * swapping it into the proper position (the current position often gets
	 * swapped with 0) like drawNext().
	 * @param row the slot index
	 * @param index the index of matching card, as "next", "next after that", etc.
	 * @return the deck physical position index, or -1 on failure
	 */
	public int findCardIndex(int row, int index) {
		if (row < 0 || row >= getSpread().getSlotCount())
			return getShuffle().draw();
		final String rule = spread.getRule(row);
		if (rule == null || rule.length() < 1) {
			return getShuffle().draw();
		} else {
			DrawRule eligible = new DrawRule(this, rule, getDeck());
			getShuffle();
			for (int i = 0; true; ++i) {
				int nextCard = shuffle.peek(i);
				if (nextCard < 0)
					break;
				else if (eligible.matches(nextCard)){
					// Count down to the match index:
					if (--index < 0) {
						return shuffle.drawAfterSwap(i);
					}
				}
			}
			return -1;
		}
	}

	public void refresh() {
		// Each cached object is dropped when its ID no longer matches settings, and the getter
		// reloads it on the next call.
		if (deck != null && !deck.deckId.equals(settings.get("deckID")))
			deck = null;
		if (spread != null && !spread.getId().equals(settings.get("spreadID")))
			spread = null;
		if (description != null && !description.getCardName().equals(settings.get("descID")))
			description = null;
	}
	
	public TarotDeck getDeck() {
		if (deck == null)
			deck = TarotDeck.getByName((String) settings.get("deckID"));
		return deck;
	}
	
	/**
	 * Checks if a given card -- physical index into this Reading's
	 * deck -- is allowed in a given slot in this Reading.
	 * @param card card index in the deck
	 * @param row row index from 0 up, as in getRow
	 * @return whether it is valid
	 */
	public boolean isAllowed(int card, int row) {
		if (row < 0 || row >= getSpread().getSlotCount())
			return true;
		final String rule = spread.getRule(row);
		if (rule == null || rule.length() < 1) {
			return true;
		} else {
			DrawRule eligible = new DrawRule(this, rule, getDeck());
			return eligible.matches(card);
		}
	}

	public Spread getSpread() {
		if (spread == null)
			spread = new Spread((String) settings.get("spreadID"));
		return spread;
	}

	public ShuffleDeck getShuffle() {
		if (shuffle == null) {
			int[] resultOf;
			if (Prefs.portionFixed) {
				resultOf = ((Boolean) settings.get("majorsOnly")).booleanValue() ?
						getDeck().getCardIds(-1) : getDeck().getSuitCards();
			} else {
				int portionOf = (Integer) settings.get("portionOf");
				// portionOf selects the pool: 1 gives getCardIds(-1), 2 gives all IDs, and values
				// above 2 map to a card group offset by 2, or by 3 when the deck has no back. For
				// example, 5 selects group 3 or group 2. Any other value gives the suit cards.
				if (portionOf == 1)
					resultOf = getDeck().getCardIds(-1);
				else if (portionOf == 2)
					resultOf = getDeck().getAllIds();
				else if (portionOf > 2)
					resultOf = getDeck().getCardIds(portionOf - (getDeck().hasBack() ? 2 : 3));
				else
					resultOf = getDeck().getSuitCards();
			}
			shuffle = new ShuffleDeck(resultOf);
			
			// Perform the initial shuffle + pick commands
			String jobs = getSpread().getShuffleInfo();
			if (jobs != null && jobs.length() > 0) {
				boolean doShuffle = true;
				shuffle.reshuffle();
				ArrayList<Integer> taken = new ArrayList<Integer>();
				for (int k = 0; k < jobs.length(); ++k) {
					int arg = 1;
					char verb = jobs.charAt(k);
					// A leading number, which may include '-', becomes the argument of the
					// following verb letter. For example, "3R" draws three random cards, and a
					// verb without a number defaults to 1.
					if (Character.isDigit(verb) || verb=='-') {
						int start = k, end = k;
						while (Character.isDigit(verb) || verb=='-') {
							++end;
							verb = end < jobs.length() ? jobs.charAt(end) : '.';
						}
						arg = Integer.parseInt(jobs.substring(start, end));
						// k is set to the verb's own position and then the loop's ++k advances
						// past it. A number at the very end of the string meets the '.' sentinel
						// and logs it as an unknown command.
						k = end;
					}
					switch (verb) {
					case 'C':
						// Put card #(arg) on top of the deck
						shuffle.moveToFront(arg);
						taken.add(arg);
						break;
					case 'R':
						// Take arg random cards
						while (--arg >= 0) {
							taken.add(shuffle.draw());
						}
						break;
					case 'S':
						for (int ofType: getDeck().getCardIds(arg)) {
							if (shuffle.containsRemaining(ofType)) {
								shuffle.moveToFront(ofType);
								taken.add(ofType);
							}
						}
						break;
					case 'D':
						doShuffle = false;
						break;
					case 'A':
						int[] suitCards = getDeck().getSuitCards();
						// 'A' replaces the deck with the suit cards, but earlier 'taken' entries
						// are kept.
						shuffle = new ShuffleDeck(suitCards);
						break;
					default:
						Log.e("Reading", "Unknown SHUFFLE command '" + verb + "'(" + arg + ")");
					}
				}
				// Unless 'D' appeared, the explicit picks are thrown away and the final deck
				// becomes every remaining card, in the order it is drawn.
				if (doShuffle) {
					taken = new ArrayList<Integer>();
					while (shuffle.hasRemaining()) {
						taken.add(shuffle.draw());
					}
				}
				int[] newShuffle = new int[taken.size()];
				for (int i = 0; i < taken.size(); ++i)
					newShuffle[i] = taken.get(i);
				shuffle = new ShuffleDeck(newShuffle);
			}
			
			shuffle.reshuffle();
		}
		return shuffle;
	}
	
	/** The cards still in the deck, which a pick may take. */
	public ArrayList<Integer> getIncluded() {
		ArrayList<Integer> included = new ArrayList<Integer>();
		for (int i = 0; getShuffle().peek(i) >= 0; ++i)
			included.add(shuffle.peek(i));
		return included;
	}

	public CardMeanings getDescription() {
		if (description == null)
			description = CardMeanings.of((String) settings.get("descID"));
		return description;
	}
	
	/**
	 * Turns on logging for this Reading; the flag is saved by toMap().
	 */
	public void enableLogging() {
		logging = true;
	}

	/**
	 * Resets the shuffle deck so it can receive new Shuffle commands; this
	 * can be done when going back to an earlier card.
	 */
	public void resetShuffle() {
		shuffle = null;
	}
	
	/**
	 * Hook called when the Reading is shown; does nothing by default.
	 */
	public void onShow() {
	}
	
	
	/**
	 * Hook called when the Reading is hidden; does nothing by default.
	 */
	public void onHide() {
	}

	public void finish() {
		logging = false;
		
		// See if a CARD OF THE DAY Reading should merely update today's entry.
		if (settings.get("spreadID") != null && settings.get("spreadID").equals("CardOfTheDay-SPREAD")) {
			ArrayList<JournalEntry> entries = JournalStore.getInstance().getEntries();
			final int today = TarotApp.getTodayNumber();
			for (int i = 0; i < entries.size(); ++i) {
				JournalEntry e = entries.get(i);
				// This assumes entries are ordered newest first, so the first entry dated before
				// today ends the search.
				if (TarotApp.toDayNumber((Date) e.get("thisDate")) < today) {
					// Entries before today: stop searching
					break;
				} else if (TarotApp.toDayNumber((Date) e.get("originalDate")) == today) {
					e.fillSummary();
					if (e.get("spreadID").equals("CardOfTheDay-SPREAD")) {
						String journalText = (String) settings.get("journalText");
						if (journalText != null && journalText.length() > 0) {
							Reading mustFinish = new Reading();
							mustFinish.onShow();
							mustFinish.settings.put("originalDate", e.get("originalDate"));
							mustFinish.settings.put("thisDate", new Date());
							mustFinish.settings.put("journalText", journalText);
							mustFinish.onHide();
							mustFinish.finish();
						}
						return;
					}
				}
			}
		}
		
		HashMap m = toMap();
		m.put("locked", Boolean.TRUE);
		JournalStore.getInstance().addEntry(m);
		
		if (spread != null) {
			// Count the dealt cards and those among them that are showing.
			int nCards = 0, nSettled = 0;
			for (int i=0; i < spread.getSlotCount(); ++i) {
				// A card ID of -2 marks a slot with no card, and other negative IDs count as dealt
				// but not settled. The nag count rises only when every dealt card is showing.
				if (spread.getCardId(i) != -2) {
					++nCards;
					if (spread.getCardId(i) >= 0) {
						if (spread.isShowing(i)) ++nSettled;
					}
				}
			}
			if (nCards > 0 && nSettled == nCards) {
				Prefs.bumpNagCount(nCards > 1);
			}
		}
	}

	public HashMap toMap() {
		HashMap m = (HashMap) settings.clone();
		if (spread != null)
			spread.saveInto(m);
		else
			m.put("spreadIsNull", Boolean.TRUE);
		if (shuffle != null)
			shuffle.saveTo(m);
		else
			m.put("shuffleIsNull", Boolean.TRUE);
		// Every value toMap() writes, including the logging flag and the null markers, is read
		// back by the Reading(HashMap) constructor.
		m.put("logging", logging);
		return m;
	}
	
}
