package com.misatra.tarot;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * The user's preferences, copied from the default SharedPreferences into fields. Each field is
 * stored under the key and with the type that SettingsFragment reads.
 */
public class Prefs {

	/**
	 * Null until loadPreferences runs; every getter and setter below uses it.
	 */
	public static SharedPreferences prefs;

	public static String cardStyle, readingCloth, defaultMeanings;
	public static int significator, cardBack, drawFrom, fontSize, altLanguage, portionOf, manWoman,
			detailShows, whichMeaning, genericMeanings, optionalCards, pickedCount;
	public static boolean reversals, majorsOnly, faceUp, skipShuffle, cardPrompts, voicePrompts,
			portionFixed;
	/** Asset folders of the voices for prompts, and the index of the one in use. */
	public static String[] speakerNames;
	public static int speakerIndex;

	public static void loadPreferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// prefs must be set before the fields are read from it.
		loadFromPrefs(context);
		loadPrompts();
	}

	public static void loadFromPrefs(Context context) {
		cardStyle = prefs.getString("card_style", null);
		readingCloth = prefs.getString("reading_cloth", null);
		defaultMeanings = prefs.getString("default_meanings", null);
		significator = prefs.getInt("significator", -1);
		cardBack = prefs.getInt("card_back", 0);
		optionalCards = prefs.getInt("optional_cards", 0);
		// These keys hold ints as strings, and their setters write strings too. Reading a key with
		// the other type throws ClassCastException.
		drawFrom = getIntString("draw_from", "0");
		fontSize = getIntString("font_size", "1");
		altLanguage = getIntString("alt_language", "0");
		portionOf = getIntString("portion_of", "0");
		manWoman = getIntString("man_woman", "0");
		detailShows = getIntString("detail_shows", "0");
		whichMeaning = getIntString("which_meaning", "3");
		String languages = TarotApp.getSetting("langSpec");
		// The default is 1 when langSpec names more than one language: "en,de" gives 1, "en" gives
		// 0.
		genericMeanings = getIntString("generic_meanings",
				(languages != null && languages.indexOf(',') >= 0) ? "1" : "0");
		reversals = prefs.getBoolean("reversals", true);
		majorsOnly = prefs.getBoolean("majors_only", false);
		faceUp = prefs.getBoolean("face_up", false);
		skipShuffle = prefs.getBoolean("skip_shuffle", false);
		cardPrompts = prefs.getBoolean("card_prompts", false);
		voicePrompts = prefs.getBoolean("voice_prompts", false);
		portionFixed = TarotApp.getFlag("portionFixed");
		// pickedCount is not stored; it is counted from the default deck on each load.
		pickedCount = getSlotList().size();
	}

	private static int getIntString(String key, String defValue) {
		try {
			// A stored value that does not parse falls back to the default, so every defValue must
			// parse itself.
			return Integer.parseInt(prefs.getString(key, defValue));
		} catch (NumberFormatException e) {
			return Integer.parseInt(defValue);
		}
	}

	/** The voice for prompts is the asset folder named after the content language. */
	public static void loadPrompts() {
		String languages = TarotApp.getSetting("langSpec");
		// Only one voice is listed; a missing langSpec falls back to "en".
		speakerNames = new String[] {
				LanguageHelper.resolveLanguage(languages != null ? languages : "en") };
		speakerIndex = 0;
	}

	public static long getLongPref(String key) {
		return prefs.getLong(key, 0);
	}

	public static void putLongPref(String key, long value) {
		// apply writes in the background; the setters update their field first, so reads see the
		// new value at once.
		prefs.edit().putLong(key, value).apply();
	}

	public static void setCardStyle(String id) {
		cardStyle = id;
		prefs.edit().putString("card_style", id).apply();
	}

	public static void setDefaultMeanings(String id) {
		defaultMeanings = id;
		prefs.edit().putString("default_meanings", id).apply();
	}

	public static void setSignificator(int card) {
		significator = card;
		prefs.edit().putInt("significator", card).apply();
	}

	public static void setCardBack(int back) {
		cardBack = back;
		prefs.edit().putInt("card_back", back).apply();
	}

	public static void setManWoman(int option) {
		manWoman = option;
		// Stored as a string to match how getIntString reads "man_woman".
		prefs.edit().putString("man_woman", Integer.toString(option)).apply();
	}

	public static void setDrawFrom(int choice) {
		drawFrom = choice;
		prefs.edit().putString("draw_from", Integer.toString(choice)).apply();
	}

	public static void setGenericMeanings(int choice) {
		genericMeanings = choice;
		prefs.edit().putString("generic_meanings", Integer.toString(choice)).apply();
	}

	public static void setReadingCloth(String id) {
		readingCloth = id;
		prefs.edit().putString("reading_cloth", id).apply();
	}

	public static void setCardPrompts(boolean on) {
		cardPrompts = on;
		prefs.edit().putBoolean("card_prompts", on).apply();
	}

	public static void setVoicePrompts(boolean on) {
		voicePrompts = on;
		prefs.edit().putBoolean("voice_prompts", on).apply();
	}

	public static void setFontSize(int size) {
		fontSize = size;
		prefs.edit().putString("font_size", Integer.toString(size)).apply();
	}

	public static void saveOptionalCards() {
		prefs.edit().putInt("optional_cards", optionalCards).apply();
	}

	/** The count of finished readings at which the main menu asks for a rating. */
	public static final int NAG_THRESHOLD = 10;

	/** Counts finished readings for the rating prompt; a reading of several cards counts twice. */
	public static void bumpNagCount(boolean multiCard) {
		// With a threshold of 10, five multi-card readings reach it, or four multi-card and two
		// single ones.
		putLongPref("nagCount", getLongPref("nagCount") + (multiCard ? 2 : 1));
	}

	/**
	 * The meaning slot of a card: the card itself, or for an alternate version the card whose
	 * place it takes; -1 for no card.
	 */
	public static int getCardSlot(int card) {
		// A negative card gives -1 without touching the deck.
		return card < 0 ? -1 : TarotDeck.getDefault().getCardSuit(card);
	}

	/** The cards of the default deck that have alternate versions. */
	public static ArrayList getSlotList() {
		ArrayList slots = new ArrayList();
		TarotDeck deck = TarotDeck.getDefault();
		for (int card : deck.getAllIds()) {
			int slot = deck.getCardSuit(card);
			// A card whose slot is not itself is an alternate version. Each slot is listed once,
			// in the order it is first met.
			if (slot != card && !slots.contains(slot))
				slots.add(slot);
		}
		return slots;
	}

	/** The version chosen for a slot; the slot's own card until one is chosen. */
	public static int getSlotCard(int slot) {
		// Each slot has its own key, for example slot 12 is "slot_card_12".
		return prefs.getInt("slot_card_" + slot, slot);
	}

	public static void putSlotCard(int slot, int card) {
		prefs.edit().putInt("slot_card_" + slot, card).apply();
	}
}
