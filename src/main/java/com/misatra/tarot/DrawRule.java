package com.misatra.tarot;

import android.util.Log;

/**
 * A compiled draw rule that filters the deck's cards for a slot in a Spread.
 */
class DrawRule {

	final Reading reading;
	TarotDeck deck;
	long suitMask, majorsMask, minorsMask;
	int suitIndex;
	
	public DrawRule(Reading result, String rule, TarotDeck deck) {
		reading = result;
		this.deck = deck;
		majorsMask = minorsMask = ~0L;
		boolean invert = false;
		// The deck name is used as a string of suit letters. A rule letter's position in it
		// becomes a bit in suitMask, and the position of 'M' marks the majors.
		String suits = deck.getDeckName();
		int k = suits.indexOf('M');
		if (k < 0)
			suitIndex = -1;
		else
			suitIndex = k;
		// A rule reads as suits:majors:minors, and '!' inverts its own section. For example, "!M"
		// allows every suit except the majors, and an omitted section allows everything.
		for (k = 0; k < rule.length(); ++k) {
			char ch = rule.charAt(k);
			if (ch == ':') {
				break;
			} else if (ch == '!') {
				invert = true;
			} else {
				// Look up the suit index, to build the mask
				int index = suits.indexOf(rule.substring(k, k+1));
				if (index < 0)
					Log.e("Reading", "Draw rule '" + rule + "' contains invalid char '" + rule.charAt(k) + "'! (suits " + suits + ")");
				else
					suitMask |= 1L << index;
			}
		}
		if (invert) {
			// XOR with all ones complements the mask, so an empty section followed by '!' allows
			// every value.
			suitMask ^= ~0L;
			invert = false;
		}
		if (k < rule.length()) {
			majorsMask = 0;
			for (++k; k < rule.length(); ++k) {
				char ch = rule.charAt(k);
				if (ch == ':') {
					break;
				} else if (ch == '!') {
					invert = true;
				} else {
					// Look up the major index, to build the mask
					int index = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(rule.charAt(k));
					if (index < 0)
						Log.e("Reading", "Draw rule '" + rule + "' contains invalid char '" + rule.charAt(k) + "' (majors)");
					else
						majorsMask |= 1L << index;
				}
			}
			if (invert) {
				majorsMask ^= ~0L;
				invert = false;
			}
			if (k < rule.length()) {
				minorsMask = 0;
				for (++k; k < rule.length(); ++k) {
					char ch = rule.charAt(k);
					if (ch == ':') {
						break;
					} else if (ch == '!') {
						invert = true;
					} else {
						// Look up the minor index, to build the mask
						int index = "A234567890PNQKXYZ".indexOf(rule.charAt(k));
						if (index < 0)
							Log.e("Reading", "Draw rule '" + rule + "' contains invalid char '" + rule.charAt(k) + "' (minors A234567890PNQKXYZ)");
						else
							minorsMask |= 1L << index;
					}
				}
				if (invert) {
					minorsMask ^= ~0L;
					invert = false;
				}
			}
		}
	}
	
	public boolean matches(int card) {
		// Does the card match this filter rule?
		int suit = deck.getCardGroup(card);
		// 1L << suit uses only the low six bits of the shift, so group and rank values must stay
		// between 0 and 63.
		boolean okSuit = (suitMask & (1L << suit)) != 0;
		if (!okSuit)
			return false;
		int rank = deck.getCardFlags(card);
		if (suit == suitIndex) {
			// It's a major
			return (majorsMask & (1L << rank)) != 0L;
		} else {
			// It's a minor
			return (minorsMask & (1L << rank)) != 0L;
		}
	}
}
