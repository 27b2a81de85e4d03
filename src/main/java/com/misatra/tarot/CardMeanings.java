package com.misatra.tarot;

import android.util.Log;

import com.misatra.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * User meanings are stored as HTML-escaped strings with one entry per card. They are loaded lazily
 * and written only when changed.
 */
public abstract class CardMeanings {

    private static HashMap cache = null;
    private static ArrayList userMeanings = null;
    private static boolean userMeaningsDirty = false;

    /**
     * With genericMeanings set to 2, every deck uses the generic descriptions; a synthetic deck
     * takes them for each card's source card. Ids starting with "SYNTH-" are built anew on each
     * call and are never cached.
     */
    public static CardMeanings of(String deckId) {
        if (deckId == null) deckId = AssetLookup.getDefaultId("DESC");
        if (deckId.startsWith("SYNTH-")) {
            return new DescriptionDeck(deckId);
        }
        if (Prefs.genericMeanings == 2) deckId = "Generic-DESC";
        if (cache == null) cache = new HashMap();
        TrueCardMeanings meanings = (TrueCardMeanings) cache.get(deckId);
        // A cached instance is refreshed, not built again.
        if (meanings != null)
            meanings.refresh();
        else {
            meanings = new TrueCardMeanings(deckId);
            if (meanings != null) cache.put(deckId, meanings);
        }
        return meanings;
    }

    public static String getUserMeaning(int cardId) {
        // This does not call loadUserMeanings, so one of the loading methods must have run first.
        // It returns the stored HTML form.
        if (cardId < 0 || cardId >= userMeanings.size()) return "";
        return (String) userMeanings.get(cardId);
    }

    public static void clearCache() {
        cache = null;
    }

    public abstract String getCardMeaning(int cardId);

    public abstract String getCardName();

    public abstract String getKeywords(int cardId);

    public abstract String getReversedMeaning(int cardId);

    public abstract boolean hasReversedMeaning(int cardId);

    public abstract String getSourceName();

    public static void setUserMeaning(String text, int cardId) {
        loadUserMeanings();
        if (cardId < 0 || cardId >= userMeanings.size()) {
            Log.e("CardMeanings", "setUserMeaning cardID invalid ("
                    + cardId + "/" + userMeanings.size() + "!");
            return;
        }
        // Escapes the text to HTML. & must be replaced first, or the entities added later would be
        // escaped again. "a  b" becomes "a &nbsp;b", and a fixed trailer is added at the end.
        // Empty text is stored as "".
        if (text.length() > 0) {
            String fixedText = text;
            fixedText = fixedText.replace("&", "&amp;");
            fixedText = fixedText.replace("<", "&lt;");
            fixedText = fixedText.replace(">", "&gt;");
            fixedText = fixedText.replace("\n", "<br />\n");
            fixedText = fixedText.replace("  ", " &nbsp;");
            fixedText += "<br />&nbsp;<br />";
            text = fixedText;
        }
        String oldText = (String) userMeanings.get(cardId);
        // Only a real change marks the list dirty, so saving an unchanged list does not write the
        // file.
        if (!oldText.equals(text)) {
            userMeanings.set(cardId, text);
            userMeaningsDirty = true;
        }
    }

    public static String getUserMeaningText(int cardId) {
        loadUserMeanings();
        String text = null;
        // Returns null for an index out of range and "" for an empty entry.
        if (cardId >= 0 && cardId < userMeanings.size()) {
            text = (String) userMeanings.get(cardId);
            if (text.length() <= 0)
                text = "";
            else {
                // Undoes setUserMeaning in reverse order, with &amp; last, so that text typed as
                // "&lt;" comes back unchanged.
                if (text.endsWith("<br />&nbsp;<br />"))
                    text = text.substring(0, text.length() - "<br />&nbsp;<br />".length());
                text = text.replace("&nbsp;", " ");
                text = text.replace("<br />\n", "\n");
                text = text.replace("&gt;", ">");
                text = text.replace("&lt;", "<");
                text = text.replace("&amp;", "&");
            }
        }
        return text;
    }

    public static void loadUserMeanings() {
        if (userMeanings == null) {
            ArrayList meanings = null;
            TarotDeck master = TarotDeck.getDefault();
            // The file must hold exactly one entry per reversed-count card. Anything else is
            // thrown away.
            int totalReversed = master.getReversedCount();

            Object obj = Util.readObject(TarotApp.openInputFile("UserCardDesc.dat"));
            if (obj != null && (obj instanceof ArrayList)
                    && ((ArrayList) obj).size() == totalReversed) {
                meanings = (ArrayList) obj;
                // Make sure every entry is a string
                for (int i = 0; i < totalReversed; i++) {
                    if (meanings.get(i) instanceof String) continue;
                    // Bad format, discard it so a new list is made
                    Log.e("CardMeanings", "Problem loading user card meanings (not string)!");
                    meanings = null;
                    break;
                }
            } else if (obj != null) {
                Log.e("CardMeanings", "Problem loading user card meanings (not array or count wrong)!");
                meanings = null;
            }
            // A missing or rejected file leaves a list of empty strings, so callers can index any
            // valid card.
            if (meanings == null) {
                meanings = new ArrayList(totalReversed);
                for (int i = 0; i < totalReversed; i++)
                    meanings.add("");
            }

            userMeanings = meanings;
            userMeaningsDirty = false;
        }
    }

    public static void saveUserMeanings() {
        // Writes only when the list has changed since it was loaded or last saved.
        if (userMeaningsDirty) {
            Util.writeObject(userMeanings, TarotApp.openOutputFile("UserCardDesc.dat"));
            userMeaningsDirty = false;
        }
    }
}
