/*
 * Base for decks of cards: subclasses answer card, suit and image queries through the abstract
 * methods, while the static getByName picks the implementation from the name. A name with the
 * "SYNTH-" prefix gives a new SynthDeck on each call. Any other name gives a FileDeck that is
 * built once and reused from a cache until reset clears it. getDefault resolves the catalog's
 * default "DECK" id through the same path.
 */
package com.misatra.tarot;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.HashMap;

public abstract class TarotDeck
	{
	public String deckId;		// Asset ID (for FileDeck) or symbolic ID (for SynthDeck)
	public String deckTitle;
	public String deckCredits;
	public int cardTotal;
	public int backIndex;

	/**
	 * Returns the deck whose ID the asset catalog lists as the default "DECK".
	 */
	public static TarotDeck getDefault()
		{
		String defaultID = AssetLookup.getDefaultId("DECK");
		return getByName(defaultID);
		}
	
	/**
	 * Drops every cached FileDeck, so the next lookups build new ones.
	 */
	public static void reset()
		{
		deckCache = null;
		}

	public static TarotDeck getByName(String deckName)
		{
		TarotDeck deck = null;
		if (deckName.startsWith("SYNTH-"))
			deck = new SynthDeck(deckName);
		else
			{
			FileDeck fileDeck;
			if (deckCache == null)
				deckCache = new HashMap();
			// A cache hit returns the same FileDeck object to every caller that asks for that
			// name.
			fileDeck = (FileDeck)deckCache.get(deckName);
			if (fileDeck == null)
				{
				fileDeck = new FileDeck(deckName);
				if (fileDeck != null)
					deckCache.put(deckName, fileDeck);
				}
			deck = fileDeck;
			}
		return deck;
		}
	
	/**
	 * Maps a deck name to its FileDeck; the map is created on the first file-deck lookup.
	 */
	private static HashMap deckCache = null;
	
	/**
	 * Returns the bitmap used for displaying this card.
	 */
	public abstract Bitmap getCardBitmap(int cardID, int quality);
	
	public abstract String getDeckName();
	public abstract String getCardKey(int cardIndex);
	public abstract String getCardLabel(int cardIndex);
	public abstract String getCardFileName(int cardIndex, boolean reversed);
	public abstract Point getCardPosition(int cardIndex);
	public abstract int[] getAllIds();
	public abstract int getCardCount();
	public abstract int[] getMajorIds();
	public abstract int[] getMinorIds();
	public abstract int[] getCardIds(int group);
	public abstract boolean hasReversed();
	public abstract boolean hasBack();
	public abstract int getReversedCount();
	public abstract int getBackCount();
	public abstract int getCardRank(int cardID);
	public abstract int getCardGroup(int cardID);
	public abstract int[] getSuitCards();
	public abstract int getSuitCount();
	public abstract int getSuitSize(int suit);
	public abstract int getSuitOffset(int suit);
	public abstract int getCardFlags(int cardID);
	public abstract int getFaceCount();
	public abstract String getFaceName(int cardID);
	public abstract boolean hasCourtCards();
	public abstract int getCardSuit(int cardID);
	public abstract boolean hasSuits();
	public abstract int findCardIndex(int suitOffset, int rank);
	public abstract String getCardTitle(int cardID);
	}
