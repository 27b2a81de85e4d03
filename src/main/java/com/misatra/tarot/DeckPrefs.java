/*
 * Keeps an in-memory index of card entries, with one map per card listed by each INDEX asset, and
 * per-card bitmasks recording which samplers (1 to 64) hold that card and which the user has
 * excluded. Selections are encoded as "SYNTH-" strings built by the *SynthId methods, and
 * resolveSynthId decodes such a string back into a list of entry maps. buildIndex must run before
 * any lookup, because entries and both mask arrays start out null. Exclusion changes are written
 * through Prefs, so they persist per card.
 */
package com.misatra.tarot;

import android.util.Log;

import com.misatra.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class DeckPrefs
{
	/**
	 * Builds the ID that resolveSynthId turns into the card's non-excluded entries, or into all of
	 * its entries when every one is excluded.
	 */
	public static String availableCardId(int id)
	{
		return "SYNTH-AVAIL-CARD-" + id;
	}
	
	/**
	 * Dispatches on the prefix and hands the rest of the string to the matching builder. Numeric
	 * suffixes go through Integer.valueOf, so a non-numeric suffix throws NumberFormatException.
	 * An unknown prefix is logged and null is returned.
	 */
	public static ArrayList resolveSynthId(String synth)
	{
		ArrayList e = null;
		
		if (synth.startsWith("SYNTH-DECK-")) {
			String deckName = synth.substring("SYNTH-DECK-".length());
			e = deckCards(deckName);
		
		} else if (synth.startsWith("SYNTH-CARD-")) {
			String code = synth.substring("SYNTH-CARD-".length());
			e = cardsForCode(code);
			
		} else if (synth.startsWith("SYNTH-AVAIL-CARD-")) {
			int cardIndex = Integer.valueOf(synth.substring(
				"SYNTH-AVAIL-CARD-".length()));
			e = availableCards(cardIndex);
		
		} else if (synth.startsWith("SYNTH-ALL-CARDS-")) {
			int cardIndex = Integer.valueOf(synth.substring(
				"SYNTH-ALL-CARDS-".length()));
			e = allCards(cardIndex);

		} else if (synth.startsWith("SYNTH-RANDOM-")) {
			int count = Integer.valueOf(synth.substring(
				"SYNTH-RANDOM-".length()));
			e = randomCards(count);

		} else if (synth.startsWith("SYNTH-KITCARD-")) {
			int cardIndex = Integer.valueOf(synth.substring(
				"SYNTH-KITCARD-".length()));
			e = kitCards(cardIndex);

		} else if (synth.startsWith("SYNTH-LIST-")) {
			String list = synth.substring("SYNTH-LIST-".length());
			e = parseSamplerList(list);
			
		} else if (synth.startsWith("SYNTH-SAMPLER-")) {
			String uidStr = synth.substring("SYNTH-SAMPLER-".length()); 
			e = samplerCards(uidStr);
		} else {
			Log.e("DeckPrefs", "Unknown SYNTH ID '" + synth + "'");
		}
		
		return e;
	}
	
	/**
	 * Holds exactly 64 characters, one per sampler: sampler n is written as uidChars.charAt(n -
	 * 1), so sampler 1 is '0', sampler 11 is 'A' and sampler 64 is '$'. Since '-' is not among
	 * them, it can mark a card that has no sampler.
	 */
	private static final String uidChars =
		"0123456789"
		+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
		+ "abcdefghijklmnopqrstuvwxyz"
		+ "_$";
	
	/**
	 * Entry maps with keys deckID, srcDeck, sampler, cardID and srcCardID, in asset order; each
	 * buildIndex call rebuilds the list from scratch.
	 */
	private static ArrayList entries = null; 
	/**
	 * Indexed by card 0 to 79; bit (sampler - 1) is set when that sampler holds the card.
	 */
	private static long[] samplerMasks = null;
	/**
	 * Uses the same layout as samplerMasks, but a set bit means the user excluded that sampler's
	 * copy of the card; each element mirrors one exclusionKey preference.
	 */
	private static long[] excludedMasks = null;
	private static boolean initialized = false;
	
	/**
	 * Flattens each INDEX asset's comma-separated card list into entries, then recomputes
	 * samplerMasks from those entries.
	 */
	public static void buildIndex()
	{
		entries = new ArrayList();
		
		ArrayList indices = AssetLookup.getByKind("INDEX");
		ArrayList assets = AssetLookup.getAssets();
		
		Iterator i = indices.iterator();
		while (i.hasNext()) {
			HashMap asset = (HashMap)assets.get((Integer)i.next());
			
			String deck = (String)asset.get("deck");
			String srcDeck = (String)asset.get("srcDeck");
			int sampler = Integer.valueOf((String)asset.get("sampler"));
			String[] ids = ((String)asset.get("cards")).split(",");
			// When packed is "1", srcCardID is the card's position in the list rather than its ID:
			// the list "3,7" gives srcCardID 0 for card 3 and 1 for card 7.
			boolean readSrcID = ((String)asset.get("packed")).equals("1");
			
			for (int ix = 0; ix < ids.length; ++ix) {
				HashMap entry = new HashMap();
				entry.put("deckID", deck);
				entry.put("srcDeck", srcDeck);
				entry.put("sampler", Integer.valueOf(sampler));
				entry.put("cardID", Integer.valueOf(ids[ix]));
				entry.put("srcCardID", readSrcID ? Integer.valueOf(ix) :
					Integer.valueOf(ids[ix]));
				entries.add(entry);
			}
		}
		
		// Exclusions are read from preferences only while initialized is false; otherwise the
		// existing excludedMasks array is kept.
		if (!initialized)
			loadExclusions();
			
		samplerMasks = new long[80];
		
		Iterator iter = entries.iterator();
		while (iter.hasNext()) {
			HashMap e = (HashMap)iter.next();
			// Samplers are 1-based in assets but 0-based as bit positions here.
			int sampler = ((Integer)e.get("sampler")).intValue() - 1; 
			int card = ((Integer)e.get("cardID")).intValue();
			
			// Out-of-range entries are logged and left out of the masks, but they remain in
			// entries.
			if (sampler < 0 || sampler >= 64 || card < 0 || card >= 80) {
				Log.e("DeckPrefs", "Invalid card "
					+ (sampler + 1) + ":" + card);
				continue;
			}
			
			long flag = 1L << sampler;
			// A second entry for the same card and sampler is only logged; the bit is set either
			// way.
			if ((samplerMasks[card] & flag) != 0)
				Log.e("DeckPrefs", "Duplicate card "
					+ (sampler + 1) + ":" + card);
				
			samplerMasks[card] |= flag;
		}
	}
	
	/**
	 * include true clears the exclusion bit and false sets it; out-of-range arguments are ignored.
	 * For sampler 3 the flag is 1L << 2, that is 4. Each call stores the card's whole mask, not
	 * just the changed bit.
	 */
	public static void setExcluded(int card, int sampler, boolean include)
	{
		if (card < 0 || card >= 80 || sampler < 1 || sampler > 64)
			return;
			
		long flag = 1L << (sampler - 1);
		
		if (include) {
			excludedMasks[card] &= ~flag;
		} else {
			excludedMasks[card] |= flag;
		}
		
		Prefs.putLongPref(exclusionKey(card),
			excludedMasks[card]);
	}
	
	/**
	 * Applies setExcluded to each entry of the named deck, so all of its (card, sampler) pairs are
	 * switched the same way.
	 */
	public static void setDeckExcluded(String deck, boolean include)
	{
		Iterator i = entries.iterator();
		
		while (i.hasNext()) {
			HashMap e = (HashMap)i.next();
			if (deck.equals(e.get("deckID"))) {
				int sampler = ((Integer)e.get("sampler")).intValue();
				int card = ((Integer)e.get("cardID")).intValue();
				setExcluded(card, sampler, include);
			}
		}
	}
	
	/**
	 * The range is checked first, so out-of-range arguments return false without indexing
	 * excludedMasks.
	 */
	public static boolean isAvailable(int card, int sampler)
	{
		return !(card < 0 || card >= 80
			|| sampler < 1 || sampler > 64)
			&& ((excludedMasks[card] & (1L << (sampler - 1))) == 0);
	}
	
	/* Picks one of the card's active samplers, or one of all its samplers
	 * if every sampler is excluded. Returns the 1-based sampler number,
	 * or 0 if the card has none.  */
	private static int pickSamplerIndex(int card)
	{
		long mask = samplerMasks[card] & ~excludedMasks[card];
		
		if (mask == 0)
			mask = samplerMasks[card];
		
		int score = Util.randomIndex(Util.bitCount(mask));
		
		long bit = 1L;
		// Returns the (score + 1)th set bit counted from bit 0. For mask 0b1010 (samplers 2 and 4)
		// and score 1, bit 1 takes score to 0 and bit 3 takes it to -1, so 4 is returned.
		for (int i = 0; i < 64; ++i, bit <<= 1)
			if ((bit & mask) != 0 && --score < 0)
				return i + 1;
		 
		// Reached when the mask is empty, meaning no sampler holds the card.
		return 0;
	}

	/**
	 * Builds one character per card of the default deck, each naming a sampler picked at random. A
	 * card that has no sampler gets '-', which names none, so a filler card takes its place.
	 */
	public static String samplerSynthId()
	{
		StringBuilder uid = new StringBuilder("SYNTH-SAMPLER-");

		// The ID gets one character per card of the default deck, and samplerCards later reads one
		// character per card index.
		int totalCards = TarotDeck.getByName(AssetLookup.getDefaultId("DECK")).getCardCount();
		
		for (int i = 0; i < totalCards; ++i) {
			int index = pickSamplerIndex(i);
			uid.append(index > 0 ? uidChars.charAt(index - 1) : '-');
		}
		
		return uid.toString();
	}
	
	/**
	 * card must be 0 to 79, since it indexes both masks without a check. Returns true when at
	 * least one sampler holding the card is not excluded.
	 */
	public static boolean hasActiveSamplers(int card)
	{
		if ((samplerMasks[card] & ~excludedMasks[card]) != 0)
			return true;
		else
			return false;
	}
	
	private static String exclusionKey(int card)
	{
		// Pads cards below 10 with a zero, so card 7 uses "SYNTH-EXCLUDE-07" and card 42 uses
		// "SYNTH-EXCLUDE-42".
		return "SYNTH-EXCLUDE-" + (card < 10 ? "0" : "") + card;
	}
	
	/**
	 * Replaces excludedMasks with a fresh 80-element array filled from each card's stored
	 * preference.
	 */
	private static void loadExclusions()
	{
		excludedMasks = new long[80];
		
		for (int i = 0; i < 80; ++i)
			excludedMasks[i] = Prefs.getLongPref(exclusionKey(i));
	}

	/**
	 * Builds "SYNTH-CARD-<card>-" followed by one uidChars character per entry of the card,
	 * keeping only non-excluded samplers when the card has any.
	 */
	public static String cardSynthId(int card)
	{
		StringBuilder uid = new StringBuilder("SYNTH-CARD-");

		uid.append(card);
		uid.append('-');
		
		boolean samplersActive = hasActiveSamplers(card);
		
		for (int i = 0; i < entries.size(); ++i) {
			HashMap e = (HashMap)entries.get(i);
			
			if (card != ((Integer)e.get("cardID")).intValue())
				continue;
			
			int val = ((Integer)e.get("sampler")).intValue();
	
			// If samplers 1 and 3 hold card 5 and sampler 3 is excluded, the ID is
			// "SYNTH-CARD-5-0"; if both are excluded, samplersActive is false and the ID is
			// "SYNTH-CARD-5-02".
			if (samplersActive && !isAvailable(card, val))
				continue;
			
			uid.append(uidChars.charAt(val - 1));
		}

		// Falls back to every sampler of the card when no character followed the '-'.
		if (uid.charAt(uid.length() - 1) == '-') {
			for (int i = 0; i < entries.size(); ++i) {
				HashMap e = (HashMap)entries.get(i);
				
				if (card != ((Integer)e.get("cardID")).intValue())
					continue;
					
				uid.append(uidChars.charAt(((Integer)e.get("sampler")).intValue() - 1));
			}
		}
		
		return uid.toString();
	}
	
	public static String deckSynthId(String name)
	{
		return "SYNTH-DECK-" + name;
	}
	
	/**
	 * Counts the deck's entries by isAvailable and maps the counts to a status: -1 when the deck
	 * has no entries, 2 when all are available, 1 when only some are, and 0 when none are.
	 */
	public static int deckStatus(String name)
	{
		int included = 0;
		int excluded = 0;
		int status = -1;
		
		for (int i = 0; i < entries.size(); ++i) {
			HashMap e = (HashMap)entries.get(i);
			
			if (!name.equals((String)e.get("deckID")))
				continue;
				
			int sampler = ((Integer)e.get("sampler")).intValue();
			int card = ((Integer)e.get("cardID")).intValue(); 
						
			if (isAvailable(card, sampler))
				++included;
			else 
				++excluded;
		}
		
		if (included == 0 && excluded == 0)
			status = -1;
		else if (included > 0)
			status = (excluded == 0 ? 2 : 1);
		else
			status = 0;
			
		return status;
	}

	public static String allCardsSynthId(int card)
	{
		return("SYNTH-ALL-CARDS-" + card);
	}

	public static String randomSynthId(int count)
	{
		return("SYNTH-RANDOM-" + count);
	}
	
	// Parses "<card>-<sampler chars>" into the matching entries.
	private static ArrayList cardsForCode(String code)
	{
		ArrayList cards = new ArrayList();
		String[] parts = code.split("-");
		int card = Integer.valueOf(parts[0]);
		String samplers = parts[1];
		
		// Each sampler character keeps the first matching entry of the card, so the result follows
		// the order of the characters rather than the order of the entries.
		for (int ix = 0; ix < samplers.length(); ++ix) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				HashMap e = (HashMap)i.next();
				
				if (card != ((Integer)e.get("cardID")).intValue())
					continue;
				
				int sampler = ((Integer)e.get("sampler")).intValue();
				if (samplers.charAt(ix) == uidChars.charAt(sampler - 1)) {
					cards.add(e);
					break;
				}
			}
		}
		
		// When no character matched, every entry of the card is returned.
		if (cards.size() <= 0)
			cards = allCards(card);
		
		return cards;
	}
	
	public static String kitCardSynthId(int card)
	{
		return("SYNTH-KITCARD-" + card);
	}

	/**
	 * Returns the named deck's entries sorted by ascending cardID.
	 */
	private static ArrayList deckCards(String deck)
	{
		ArrayList all = new ArrayList(9);
		
		for (int i = 0; i < entries.size(); ++i) {
			HashMap e = (HashMap)entries.get(i);
			
			if (e.get("deckID").equals(deck))
				all.add(e);
		}

		Collections.sort(all, new CardIdComparator());
		
		return all;
	}

	/**
	 * Lists the sampler number of each entry that holds the card, in entry order, with duplicates
	 * kept.
	 */
	public static ArrayList cardSamplers (int id)
	{
		ArrayList samplers = allCards(id);
		ArrayList results = new ArrayList(samplers.size());
		
		Iterator i = samplers.iterator();
		while (i.hasNext()) {
			HashMap e = (HashMap)i.next();
			results.add((Integer) (e.get("sampler")));
		}

		return results;
	}

	// Parses a ';'-separated list of srcDeck#srcCardID pairs
	private static ArrayList parseSamplerList(String list)
	{
		String[] pieces = list.split(";");
		ArrayList results = new ArrayList(pieces.length);
		Iterator i = Arrays.asList(pieces).iterator();
		
		while (i.hasNext()) {
			String [] fields = ((String) i.next()).split("#");
			// Pieces that do not split into exactly two fields are dropped; the resulting maps
			// carry only srcDeck and srcCardID.
			if (fields.length == 2) {
				HashMap e = new HashMap();
				e.put("srcDeck", fields[0]);
				e.put("srcCardID", Integer.valueOf(fields[1]));
				results.add(e);
			}
		}

		return results;
	}
	
	/**
	 * uid holds one character per card index; an entry is used when its sampler's character sits
	 * at its card's position, so '-' positions match nothing.
	 */
	private static ArrayList samplerCards(String uid)
	{
		ArrayList usedCards = new ArrayList(uid.length());
		Iterator i = entries.iterator();
		
		while (i.hasNext()) {
			HashMap e = (HashMap) i.next();
			int sampler = ((Integer) e.get("sampler")).intValue() - 1;
			int card = ((Integer) e.get("cardID")).intValue(); 
			
			if (uidChars.charAt(sampler) == uid.charAt(card)) {
				// The copies hold only srcDeck, srcCardID and cardID.
				HashMap used = new HashMap();
				used.put("srcDeck", e.get("srcDeck"));
				used.put("srcCardID", e.get("srcCardID"));
				used.put("cardID", e.get("cardID"));
				usedCards.add(used);
			}
		}
	
		// Sorting by cardID lets the filler pass below compare each list position with its card
		// index.
		Collections.sort(usedCards, new CardIdOrder());
		
		/* If cards are missing, put in filler cards.  */
		if (usedCards.size() < uid.length()) {
			// Walks the card indices and inserts a filler wherever the cardID at that position
			// does not match, which keeps list index equal to cardID. If samplers 1 and 2 hold
			// cards 0 and 2, uid "0-1" matches those two, giving [0, 2]; at card 1 the list holds
			// card 2, so a filler with srcCardID -2 is inserted, giving [0, filler, 2].
			for (int card = 0; card < uid.length(); ++card) {
				if (card >= usedCards.size()
					|| ((Integer)((HashMap) usedCards.get(card)).get("cardID")).intValue() != card) {
					HashMap e = new HashMap();
					e.put("srcDeck", "Sampler1");
					e.put("srcCardID", Integer.valueOf(-2));
					e.put("cardID", card);
					usedCards.add(card, e);
				}
			}
		}

		return usedCards;
	}
	
	/**
	 * Returns the card's entries whose samplers are not excluded, or all of its entries when none
	 * remain.
	 */
	private static ArrayList availableCards(int cardIndex)
	{
		ArrayList cards = new ArrayList(6);
		
		Iterator i = entries.iterator();
		while (i.hasNext()) {
			HashMap e = (HashMap)i.next();
			int c = ((Integer)e.get("cardID")).intValue();
			int s = ((Integer)e.get("sampler")).intValue();
			
			if (c == cardIndex && isAvailable(cardIndex, s))
				cards.add(e);
		}
		
		if (cards.size() <= 0)
			cards = allCards(cardIndex);
			
		return cards;
	}

	/**
	 * Collects every entry of the card, in entry order; the result is empty when no asset lists
	 * the card.
	 */
	private static ArrayList allCards(int cardIndex)
	{
		ArrayList cards = new ArrayList(6);
		
		Iterator i = entries.iterator();
		while (i.hasNext()) {
			HashMap e = (HashMap)i.next();
			if (((Integer)e.get("cardID")).intValue() == cardIndex)
				cards.add(e);
		}
		
		return cards;
	}
	
	/**
	 * Draws card indices from a freshly reshuffled ShuffleDeck of 78. For each draw, it adds the
	 * first entry that matches both the card and the sampler chosen by pickSamplerIndex.
	 */
	private static ArrayList randomCards(int count)
	{
		ArrayList cards = new ArrayList(count);
		int cardCount = 78;
		ShuffleDeck sh = new ShuffleDeck(cardCount);
		sh.reshuffle();
		
		while (cards.size() < count && sh.remaining() > 0) {
			int card = sh.draw();
			// When pickSamplerIndex returns 0, no entry matches, so that draw adds nothing and the
			// result can hold fewer than count entries.
			int sampler = pickSamplerIndex(card);
			
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				HashMap e = (HashMap)i.next();
				if (((Integer)e.get("cardID")).intValue() == card
					&& ((Integer)e.get("sampler")).intValue() == sampler) {
					cards.add(e);
					break;
				}
			}
		}
	
		return cards;
	}

	/**
	 * Builds one entry per KIT asset that points at cardIndex in that kit's source deck, then
	 * sorts the entries by srcDeck.
	 */
	private static ArrayList kitCards(int cardIndex)
	{
		ArrayList assets = AssetLookup.getAssets();
		ArrayList indices = AssetLookup.getByKind("KIT");
		ArrayList cards = new ArrayList();
		
		Iterator i = indices.iterator();
		while (i.hasNext()) {
			HashMap kit = (HashMap)assets.get((Integer)i.next());
			String decksKey = (String)kit.get("decksKey");
			String refName = decksKey.split(",")[0];
			// srcDeck is the first comma-separated name in decksKey with its last five characters
			// removed.
			String srcDeck = refName.substring(0, refName.length() - 5);
			
			HashMap e = new HashMap();
			e.put("srcDeck", srcDeck);
			e.put("srcCardID", cardIndex);
			cards.add(e);
		}
		
		Collections.sort(cards, new SrcDeckComparator());
		
		return cards;
	}
}
