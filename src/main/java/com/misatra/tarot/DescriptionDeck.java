/*
 * Serves meanings for a synthetic deck by mapping each card index to an entry that names a source
 * deck and a card ID, then querying that source deck's description meanings. resolveDeck stores
 * the source card ID in the shared cardId field, so each getter passes cardId on right after the
 * call that set it.
 */
package com.misatra.tarot;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Retrieves card descriptions from the respective description deck of a
 * synthetic deck.
 * 
 */
public class DescriptionDeck extends CardMeanings {
    private String name;
    private int cardId;
    private ArrayList entries;

    DescriptionDeck(String synthName) {
        name = synthName;
        entries = DeckPrefs.resolveSynthId(name);
    }

    private CardMeanings resolveDeck(int card) {
        // Indices outside the entry list give null; the meaning and keyword getters then return an
        // empty string.
        if (card < 0 || card >= entries.size())
            return null;

        String name = (String) ((HashMap) entries.get(card)).get("srcDeck");
        // CardMeanings.of caches the source decks, and follows a change of the generic meanings.
        CardMeanings deck = CardMeanings.of(name + "-DESC");

        cardId = (Integer) ((HashMap) entries.get(card)).get("srcCardID");
        return deck;
    }

    @Override
    public String getCardMeaning(int card) {
        CardMeanings deck = resolveDeck(card);
        return deck != null ? deck.getCardMeaning(cardId) : "";
    }

    @Override
    public String getCardName() {
        return name;
    }

    @Override
    public String getKeywords(int card) {
        CardMeanings deck = resolveDeck(card);
        return deck != null ? deck.getKeywords(cardId) : "";
    }

    @Override
    public String getSourceName() {
        // The source name is the keywords of entry 0.
        return getKeywords(0);
    }

    @Override
    public boolean hasReversedMeaning(int card) {
        return resolveDeck(card).hasReversedMeaning(cardId);
    }

    @Override
    public String getReversedMeaning(int card) {
        return resolveDeck(card).getReversedMeaning(cardId);
    }
}
