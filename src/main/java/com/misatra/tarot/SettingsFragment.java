/*
 * Builds the settings screen from an XML preference resource, then keeps or removes each row
 * according to deck features, app flags, sampler mode and the assets on hand. Each kept row gets a
 * click listener that opens a picker activity. updateSummary is the shared path: for one key it
 * reads the stored value into the matching static Prefs field, pulls list indexes back into range
 * and writes the row's title or summary. onResume registers for SharedPreferences changes and
 * refreshes several summaries by hand. onPause unregisters, calls Prefs.loadFromPrefs and requests
 * a backup.
 */
package com.misatra.tarot;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * onCreate assigns every one of these fields, removed rows included. A row taken out of its
     * category keeps its reference here, so updateSummary may still set text on a hidden row, as
     * onResume does for card_style.
     */
    private Preference fontSizePref;
    private Preference significatorPref;
    private Preference cardStylePref;
    private Preference readingClothPref;
    private Preference alternateCardsPref;
    private Preference cardBackPref;
    private Preference drawFromPref;
    private Preference detailShowsPref;
    private Preference whichMeaningPref;
    private Preference genericMeaningsPref;
    private Preference majorsOnlyPref;
    private Preference sourceWisdomPref;
    private Preference altLanguagePref;
    private Preference portionOfPref;
    private Preference manWomanPref;
    private Preference optionalCardsPref;

    /**
     * Keys matching no branch do nothing, so change events for rows without a summary are ignored.
     * List keys store an index as a string, parsed by Integer.valueOf; a non-numeric value throws
     * NumberFormatException. An index below zero or past the labels' end is then replaced by that
     * key's default, which changes only the Prefs field and not the stored string.
     */
    private void updateSummary(String key) {
        // portion_of and man_woman write the row's title, a fixed label plus the choice, and
        // return early; every later key belongs to one else-if chain.
        if (key.equals("portion_of")) {
            Prefs.portionOf = Integer.valueOf(Prefs.prefs.getString("portion_of", "0"));
            Resources r = TarotApp.getAppResources();
            String[] labels = r.getStringArray(ArrayRes.portion_of_preference);
            if (Prefs.portionOf < 0 || Prefs.portionOf >= labels.length) {
                Prefs.portionOf = 0;
            }
            // Example: a stored "2" with three labels gives the settings_i24_title text, a space,
            // then labels[2]; a stored "7" is first replaced by 0.
            portionOfPref.setTitle(getString(StringRes.settings_i24_title) + " " + labels[Prefs.portionOf]);
            return;
        }
        if (key.equals("man_woman")) {
            Prefs.manWoman = Integer.valueOf(Prefs.prefs.getString("man_woman", "0"));
            Resources r = TarotApp.getAppResources();
            String[] labels = r.getStringArray(ArrayRes.nested_settings_manwoman_item);
            if (Prefs.manWoman < 0 || Prefs.manWoman >= labels.length) {
                Prefs.manWoman = 0;
            }
            manWomanPref.setTitle(getString(StringRes.settings_i23_title) + " " + labels[Prefs.manWoman]);
            return;
        }
        if (key.equals("significator")) {
            // Zero and up is a card index, shown by that card's key in the default deck. -2, -1
            // and -4 each have their own string, and any other negative value falls through to
            // significator_i3_title. Nothing stored reads as -1.
            Prefs.significator = Prefs.prefs.getInt("significator", -1);
            String cardName = Prefs.significator < 0 ?
                    (Prefs.significator == -2 ? TarotApp.getAppResources().getString(StringRes.significator_i0_title) :
                    (Prefs.significator == -1 ? TarotApp.getAppResources().getString(StringRes.significator_i1_title) :
                    (Prefs.significator == -4 ? TarotApp.getAppResources().getString(StringRes.significator_i2_title) :
                    TarotApp.getAppResources().getString(StringRes.significator_i3_title)))) :
                        TarotDeck.getDefault().getCardKey(Prefs.significator);
            significatorPref.setSummary(cardName);
        }
        else if (key.equals("card_style")) {
            // The default is the DECK default id. When AssetLookup yields a null display name the
            // summary shows "[unknown]", as do the cloth and wisdom branches.
            Prefs.cardStyle = Prefs.prefs.getString("card_style", AssetLookup.getDefaultId("DECK"));
            String value = AssetLookup.getDisplayName(AssetLookup.getById(Prefs.cardStyle));
            if (value == null) value = "[unknown]";
            cardStylePref.setSummary(value);
        }
        else if (key.equals("reading_cloth")) {
            Prefs.readingCloth = Prefs.prefs.getString("reading_cloth", AssetLookup.getDefaultId("CLOTH"));
            String value = AssetLookup.getDisplayName(AssetLookup.getById(Prefs.readingCloth));
            if (value == null) value = "[unknown]";
            readingClothPref.setSummary(value);
        }
        else if (key.equals("card_back")) {
            // With one back or none, Prefs.cardBack is left unchanged and the row, already removed
            // by onCreate, gets no summary.
            if (TarotDeck.getDefault().getBackCount() > 1) {
                Prefs.cardBack = Prefs.prefs.getInt("card_back", 0);
                String cardName = TarotDeck.getDefault().getCardLabel(Prefs.cardBack);
                cardBackPref.setSummary(cardName);
            }
        }
        else if (key.equals("draw_from")) {
            Prefs.drawFrom = Integer.valueOf(Prefs.prefs.getString("draw_from", "0"));
            Resources r = TarotApp.getAppResources();
            String[] labels = r.getStringArray(ArrayRes.nested_settings_pickfrom_item);
            if (Prefs.drawFrom < 0 || Prefs.drawFrom >= labels.length) {
                Prefs.drawFrom = 0;
            }
            drawFromPref.setSummary(labels[Prefs.drawFrom]);
        }
        else if (key.equals("font_size")) {
            Prefs.fontSize = Integer.valueOf(Prefs.prefs.getString("font_size", "1"));
            Resources r = TarotApp.getAppResources();
            String[] labels = r.getStringArray(ArrayRes.nested_settings_fontsize_item);
            if (Prefs.fontSize < 0 || Prefs.fontSize >= labels.length) {
                Prefs.fontSize = 1;
            }
            fontSizePref.setSummary(labels[Prefs.fontSize]);
        }
        else if (key.equals("alt_language")) {
            Prefs.altLanguage = Integer.valueOf(Prefs.prefs.getString("alt_language", "0"));
            // The index is bounded by LANGUAGE_CODES but reads LANGUAGE_NAMES, so NAMES must be at
            // least as long as CODES.
            if (Prefs.altLanguage < 0 || Prefs.altLanguage >= LanguageHelper.LANGUAGE_CODES.length) {
                Prefs.altLanguage = 0;
            }
            altLanguagePref.setSummary(LanguageHelper.LANGUAGE_NAMES[Prefs.altLanguage]);
        }
        else if (key.equals("source_wisdom") || key.equals("default_meanings")) {
            // The row's key is "source_wisdom", but the value lives under "default_meanings".
            Prefs.defaultMeanings = Prefs.prefs.getString("default_meanings", AssetLookup.getDefaultId("DESC"));
            String value = AssetLookup.getDisplayName(AssetLookup.getById(Prefs.defaultMeanings));
            if (value == null) value = "[unknown]";
            sourceWisdomPref.setSummary(value);
        }
        else if (key.equals("detail_shows")) {
            Prefs.detailShows = Integer.valueOf(Prefs.prefs.getString("detail_shows", "0"));
            Resources r = TarotApp.getAppResources();
            String[] labels = r.getStringArray(ArrayRes.nested_settings_show_item);
            if (Prefs.detailShows < 0 || Prefs.detailShows >= labels.length) {
                Prefs.detailShows = 0;
            }
            detailShowsPref.setSummary(labels[Prefs.detailShows]);
        }
        else if (key.equals("which_meaning")) {
            Prefs.whichMeaning = Integer.valueOf(Prefs.prefs.getString("which_meaning", "3"));
            Resources r = TarotApp.getAppResources();
            String[] labels = r.getStringArray(ArrayRes.nested_settings_meaning_item);
            if (Prefs.whichMeaning < 0 || Prefs.whichMeaning >= labels.length) {
                Prefs.whichMeaning = 3;
            }
            whichMeaningPref.setSummary(labels[Prefs.whichMeaning]);
        }
        else if (key.equals("generic_meanings")) {
            // With nothing stored, the default depends on langSpec: a comma, meaning more than one
            // language, gives "1", and a single language or a null setting gives "0". An
            // out-of-range value becomes 1 regardless. The label comes from the full array even
            // when onCreate has narrowed the list's entries.
            String languages = TarotApp.getSetting("langSpec");
            Prefs.genericMeanings = Integer.valueOf(
                    Prefs.prefs.getString("generic_meanings",
                            (languages != null && languages.indexOf(',') >= 0) ? "1" : "0"));
            Resources r = TarotApp.getAppResources();
            String[] labels = r.getStringArray(ArrayRes.nested_settings_generic_item);
            if (Prefs.genericMeanings < 0 || Prefs.genericMeanings >= labels.length) {
                Prefs.genericMeanings = 1;
            }
            genericMeaningsPref.setSummary(labels[Prefs.genericMeanings]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findPreference call. Every key looked up below is expected in this
        // XML, since findPreference gives null for an unknown key and the next call on it would
        // throw.
        addPreferencesFromResource(Xml.preferences);
        final TarotDeck deck = TarotDeck.getDefault();

        majorsOnlyPref = findPreference("majors_only");
        // majors_only stays only when the portion is fixed, the deck's rank for card -1 is
        // positive, and the deck has neither reversed cards nor suits. Since portion_of is removed
        // when the portion is fixed, the two rows are never shown together.
        if (!Prefs.portionFixed ||
                deck.getCardRank(-1) <= 0 ||
                deck.hasReversed() || deck.hasSuits()) {
            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("which_category");
            aboutCategory.removePreference(majorsOnlyPref);
        }
        portionOfPref = findPreference("portion_of");
        if (Prefs.portionFixed) {
            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("which_category");
            aboutCategory.removePreference(portionOfPref);
        }
        else {
            updateSummary("portion_of");
        }
        manWomanPref = findPreference("man_woman");
        // onResume refreshes this title whenever the deck has reversed cards, even when a face
        // count under two removed the row here.
        if (deck.hasReversed() && deck.getFaceCount() >= 2) {
            updateSummary("man_woman");
            manWomanPref.setOnPreferenceClickListener(new OpenManWomanPrefsListener(this));
        }
        else {
            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("which_category");
            aboutCategory.removePreference(manWomanPref);
        }
        significatorPref = findPreference("significator");
        if (!TarotApp.getFlag("noSignificator")) {
            significatorPref.setOnPreferenceClickListener(new OpenSignificatorListener(this));
        } else {
            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("which_category");
            aboutCategory.removePreference(significatorPref);
        }
        Preference deckIncludePref = findPreference("decks_include");
        // decks_include and cards_include appear only in sampler builds, while card_style and
        // source_wisdom below are hidden in them.
        if (TarotApp.isSampler) {
            deckIncludePref.setOnPreferenceClickListener(new OpenDeckIncludeListener(this));
        }
        else {
            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("which_category");
            aboutCategory.removePreference(deckIncludePref);
        }
        Preference cardIncludePref = findPreference("cards_include");
        if (TarotApp.isSampler) {
            cardIncludePref.setOnPreferenceClickListener(new OpenCardIncludeListener(this));
        }
        else {
            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("which_category");
            aboutCategory.removePreference(cardIncludePref);
        }
        readingClothPref = findPreference("reading_cloth");
        readingClothPref.setOnPreferenceClickListener(new OpenClothPickerListener(this));
        cardStylePref = findPreference("card_style");
        if (!TarotApp.isSampler && AssetLookup.getByKind("DECK").size() > 1) {
            cardStylePref.setOnPreferenceClickListener(new OpenDeckListener(this));
            updateSummary("card_style");
        }
        else {
            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("appearance_category");
            aboutCategory.removePreference(cardStylePref);
        }
        cardBackPref = findPreference("card_back");
        if (deck.getBackCount() > 1) {
            cardBackPref.setOnPreferenceClickListener(new OpenCardBacksListener(this));
        }
        else {
            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("appearance_category");
            aboutCategory.removePreference(cardBackPref);
        }
        alternateCardsPref = findPreference("alternate_cards");
        // Kept once any card is picked; OpenAlternatesListener then chooses its target by whether
        // more than one is.
        if (Prefs.pickedCount > 0) {
            alternateCardsPref.setOnPreferenceClickListener(new OpenAlternatesListener(this));
        }
        else {
            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("appearance_category");
            aboutCategory.removePreference(alternateCardsPref);
        }
        optionalCardsPref = findPreference("optional_cards");
        if (TarotDeck.getDefault().getCardRank(TarotDeck.getDefault().cardTotal) > 0) {
            optionalCardsPref.setOnPreferenceClickListener(new OpenOptionalCardsListener(this));
        }
        else {
            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("appearance_category");
            aboutCategory.removePreference(optionalCardsPref);
        }
        // The "en,es" fallback feeds only the main-language choice. languages itself stays null,
        // so the alt_language and generic_meanings checks below treat a missing langSpec as a
        // single language.
        String languages = TarotApp.getSetting("langSpec");
        String languageList = languages;
        if (languageList == null) {
            languageList = "en,es";
        }
        String mainLanguage = null;
        if (languageList != null) {
            mainLanguage = LanguageHelper.resolveLanguage(languageList);
        }
        // For English the voice category stays, minus card_prompts when the noCardPrompts flag is
        // set. Any other result, null included, removes the whole voice_category from the screen.
        if (mainLanguage != null && "en".equals(mainLanguage)) {
            if (TarotApp.getFlag("noCardPrompts")) {
                Preference cardPromptsPref = findPreference("card_prompts");
                PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("voice_category");
                aboutCategory.removePreference(cardPromptsPref);
            }
        }
        else {
            PreferenceScreen prefScreen = (PreferenceScreen) findPreference("preference_screen");
            prefScreen.removePreference(findPreference("voice_category"));
        }
        drawFromPref = findPreference("draw_from");
        updateSummary("draw_from");
        fontSizePref = findPreference("font_size");
        updateSummary("font_size");
        altLanguagePref = findPreference("alt_language");
        ListPreference altLanguage = (ListPreference) altLanguagePref;
        if (languages == null || languages.indexOf(',') < 0) {
            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("text_category");
            aboutCategory.removePreference(altLanguage);
        }
        else {
            CharSequence[] entries = getResources().getStringArray(ArrayRes.alt_language_pref);
            String[] entryValues = getResources().getStringArray(ArrayRes.values_lang_preference);
            String[] primaryLanguages = languages.split(",");
            int count = primaryLanguages.length;
            CharSequence[] acceptableEntries = new CharSequence[count];
            CharSequence[] acceptableValues =new CharSequence[count];
            int index = 0;
            // Keeps entries whose language code occurs in langSpec, in array order, and stops
            // after count matches. Example: langSpec "en,fr" gives count 2; an entry is copied
            // when its value indexes a code that indexOf finds in "en,fr", and skipped otherwise.
            for (int i=0; i < entries.length && index < count; i++) {
                int languageIndex = Integer.valueOf(entryValues[i]);
                if (languages.indexOf(LanguageHelper.LANGUAGE_CODES[languageIndex]) >= 0) {
                    acceptableEntries[index] = entries[i];
                    acceptableValues[index] = entryValues[i];
                    index++;
                }
            }
            altLanguage.setEntries(acceptableEntries);
            altLanguage.setEntryValues(acceptableValues);
            updateSummary("alt_language");
        }
        // The alternate language option is always hidden in the end.
        Preference pref = findPreference("alt_language");
        // findPreference gives null when the row was already removed above for a single language,
        // hence the check. In the other case the filtering and updateSummary still ran first, so
        // Prefs.altLanguage is loaded and bounded though the row never shows.
        if (pref != null) {
            PreferenceCategory textCategory = (PreferenceCategory) findPreference("text_category");
            textCategory.removePreference(pref);
        }
        sourceWisdomPref = findPreference("source_wisdom");
        if (TarotApp.isSampler || AssetLookup.getByKind("DESC").size() <= 1) {
            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("meaning_category");
            aboutCategory.removePreference(sourceWisdomPref);
        }
        else {
            sourceWisdomPref.setOnPreferenceClickListener(new OpenWisdomListener(this));
        }
        detailShowsPref = findPreference("detail_shows");
        updateSummary("detail_shows");
        whichMeaningPref = findPreference("which_meaning");
        updateSummary("which_meaning");
        genericMeaningsPref = findPreference("generic_meanings");
        // Kept only when a Generic-DESC asset exists. With a single language the list keeps just
        // the first and third entries and values of the full arrays, so each of those arrays needs
        // at least three items.
        if (AssetLookup.getById("Generic-DESC") != null) {
            if (languages == null || languages.indexOf(',') < 0) {
                CharSequence[] entries = getResources().getStringArray(ArrayRes.nested_settings_generic_item);
                CharSequence[] entryValues = getResources().getStringArray(ArrayRes.values_3_preference);
                CharSequence[] oddEntries = new CharSequence[2];
                oddEntries[0] = entries[0];
                oddEntries[1] = entries[2];
                CharSequence[] oddValues = new CharSequence[2];
                oddValues[0] = entryValues[0];
                oddValues[1] = entryValues[2];
                ((ListPreference) genericMeaningsPref).setEntries(oddEntries);
                ((ListPreference) genericMeaningsPref).setEntryValues(oddValues);
            }
            updateSummary("generic_meanings");
        }
        else {
            PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("meaning_category");
            aboutCategory.removePreference(genericMeaningsPref);
        }
        final Preference userMeaningPref = findPreference("user_meaning");
        userMeaningPref.setOnPreferenceClickListener(new OpenUserMeaningListener(this));
    }

    @Override
    public void onPause() {
        // Unregistering first keeps updateSummary from running while paused. Prefs.loadFromPrefs
        // then gets the host activity, and TarotBackupAgent is asked for a backup, both before
        // super.onPause.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        Prefs.loadFromPrefs(getActivity());
        TarotBackupAgent.requestBackup(getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Changes made while paused reach no listener, so these summaries are reread by hand after
        // registering. source_wisdom goes to the default_meanings branch, and man_woman is
        // refreshed only for decks with reversed cards.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updateSummary("card_style");
        updateSummary("significator");
        updateSummary("reading_cloth");
        updateSummary("card_back");
        updateSummary("source_wisdom");
        if (TarotDeck.getDefault().hasReversed()) {
            updateSummary("man_woman");
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change to default_meanings refreshes the source_wisdom summary; any other key goes to
        // its own branch or to none.
        updateSummary(key);
    }
}
