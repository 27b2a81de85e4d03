/*
 * Presents a list of entries, each naming a source deck and a card ID in it, as one flat deck
 * without suits, reversals or court cards. resolveDeck maps a synthetic index to its entry, loads
 * the source deck by name on first use, and stores the source card ID in the shared cardId field
 * that image, file name and key lookups then pass on. With exactly 78 entries, rank, index and ID
 * queries go to the first entry's source deck instead.
 */
package com.misatra.tarot;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Synthetic deck implementation which combines cards from any number of
 * regular decks into a flat structure.
 * 
 */
public class SynthDeck extends TarotDeck {
    private ArrayList cards;
    private HashMap decks;
    private int cardId;

    /**
     * Constructs a synthetic deck from the given synthetic ID, which must be
     * valid (loaded in the {@link DeckPrefs}).
     * 
     * @param synthId
     *            the synthetic ID
     */
    public SynthDeck(String synthId) {
        deckId = synthId;
        // Entries must already be loaded in DeckPrefs.
        cards = DeckPrefs.resolveSynthId(deckId);
        decks = new HashMap();
        // The card total is taken from the first entry's source deck, or is 1 when none is found.
        TarotDeck deck = resolveDeck(0);
        if (deck != null)
            cardTotal = deck.cardTotal;
        else
            cardTotal = 1;
        backIndex = -1;
    }

    private TarotDeck resolveDeck(int card) {
        // An index past the end is logged and replaced by 0; an empty list gives null instead.
        if (card >= cards.size()) {
            if (cards.size() > 0)
                Log.e("SynthDeck", "Card invalid (" + card + "/"
                        + cards.size() + ")");
            else
                return null;
            card = 0;
        }

        String name =
            (String) ((HashMap) cards.get(card < 0 ? 0 : card))
                .get("srcDeck");
        // Source decks are kept in decks by name, so each is looked up once per synthetic deck as
        // long as the lookup finds it.
        TarotDeck deck = (TarotDeck) decks.get(name);
        if (deck == null) {
            deck = TarotDeck.getByName(name + "-DECK");
            decks.put(name, deck);
        }

        // A negative index reads entry 0's deck but keeps the negative value as cardId, so -1 is
        // passed to that deck unchanged.
        cardId =
            card < 0
                    ? card
                    : ((Integer) ((HashMap) cards.get(card))
                        .get("srcCardID")).intValue();
        return deck;
    }

    @Override
    public boolean hasBack() {
        return true;
    }

    @Override
    public String getCardLabel(int card) {
        return TarotApp.getAppResources().getString(
            StringRes.error_unknown);
    }

    @Override
    public String getCardFileName(int card, boolean large) {
        // Java evaluates resolveDeck(card) before reading the cardId argument, so the source ID
        // passed is the one this call set.
        return resolveDeck(card).getCardFileName(cardId, large);
    }

    @Override
    public Bitmap getCardBitmap(int card, int size) {
        return resolveDeck(card).getCardBitmap(cardId, size);
    }

    @Override
    public String getCardKey(int card) {
        return resolveDeck(card).getCardKey(cardId);
    }

    @Override
    public boolean hasReversed() {
        return false;
    }

    @Override
    public boolean hasSuits() {
        return false;
    }

    @Override
    public boolean hasCourtCards() {
        return false;
    }

    @Override
    public int getReversedCount() {
        return cards.size();
    }

    @Override
    public int getSuitOffset(int suit) {
        return 0;
    }

    @Override
    public int getSuitSize(int suit) {
        return 0;
    }

    @Override
    public int getSuitCount() {
        return cards.size();
    }

    @Override
    public int getBackCount() {
        return 1;
    }

    @Override
    public int getCardRank(int suit) {
        // Outside the 78-entry case, suit 0 holds every card and any other suit none: with 22
        // entries suit 0 gives 22 and suit 1 gives 0.
        if (cards.size() == 78 && suit >= 0 && suit <= 4) {
            TarotDeck deck = resolveDeck(0);
            return deck.getCardRank(suit);
        }

        return suit == 0 ? cards.size() : 0;
    }

    @Override
    public int getCardSuit(int card) {
        return -1;
    }

    @Override
    public int getCardGroup(int card) {
        return 0;
    }

    @Override
    public int getCardFlags(int card) {
        return 0;
    }

    @Override
    public String getCardTitle(int card) {
        // The title comes from the first entry's deck for the synthetic index, not from the
        // resolved source card.
        TarotDeck deck = resolveDeck(0);
        return deck != null ? deck.getCardTitle(card)
                : TarotApp.getAppResources().getString(
                    StringRes.error_unknown);
    }

    @Override
    public int findCardIndex(int type, int number) {
        if (cards.size() == 78 && type >= 0 && type <= 4 && number >= 0
                && number < getCardRank(type)) {
            TarotDeck deck = resolveDeck(0);
            return deck.findCardIndex(type, number);
        } else if (type >= 0 && type <= 0 && number >= 0
                && number < cards.size()) {
            // With other than 78 entries only type 0 is valid and the number is the index itself:
            // with 22 entries, number 5 gives 5 and 22 gives -1.
            return number;
        } else {
            return -1;
        }
    }

    @Override
    public Point getCardPosition(int card) {
        TarotDeck deck = resolveDeck(0);
        return deck.getCardPosition(card);
    }

    @Override
    public String getDeckName() {
        TarotDeck deck = resolveDeck(0);
        return deck.getDeckName();
    }

    @Override
    public int getCardCount() {
        return cards.size();
    }

    @Override
    public int[] getCardIds(int size) {
        // IDs follow the first source deck only for 78 entries; otherwise every index is returned.
        if (cards.size() == 78) {
            TarotDeck deck = resolveDeck(0);
            return deck != null ? deck.getCardIds(size) : getMajorIds();
        }
        return getMajorIds();
    }

    @Override
    public int getFaceCount() {
        return 0;
    }

    @Override
    public int[] getSuitCards() {
        return getMajorIds();
    }

    @Override
    public String getFaceName(int suit) {
        return "";
    }

    @Override
    public int[] getMajorIds() {
        // Builds the identity list 0 to n-1, which also serves as the suit, all-ID and fallback
        // lists.
        int[] rval = new int[cards.size()];
        for (int i = 0; i < cards.size(); ++i)
            rval[i] = i;
        return rval;
    }

    @Override
    public int[] getMinorIds() {
        if (cards.size() == 78) {
            TarotDeck deck = resolveDeck(0);
            return deck != null ? deck.getMinorIds() : getMajorIds();
        }
        return getMajorIds();
    }

    @Override
    public int[] getAllIds() {
        return getMajorIds();
    }
}
