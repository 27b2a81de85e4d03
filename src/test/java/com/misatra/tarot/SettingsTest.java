/*
 * Drives the settings screen and the card preference pickers through the Screens helpers, then
 * reads back what Prefs stored. Before each test, freshStart drops the journal index and user
 * meanings the process still holds, so files from one test don't leak into the next. The helpers
 * find the settings fragment, click a row and name the screen and mode it starts, open the card
 * preference list for a mode and slot, and tap one of its rows. Several tests check one value
 * three ways: the SharedPreferences key, the Prefs field and a settings row's summary.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;

import com.misatra.text.ScrollTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The settings screen, the pickers its rows open, and the preferences they keep. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Without this, a journal index or user meanings loaded by an earlier test in the same process
	 * would still be in use here.
	 */
	@Before
	public void freshStart() throws Exception {
		Screens.freshStart();
	}

	static SettingsFragment settings(SettingsAct screen) {
		// The fragment is looked up under android.R.id.content, not by tag; the cast throws if
		// another fragment sits there.
		return (SettingsFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Clicks a row and names the screen and mode it opens. */
	static String open(SettingsFragment settings, String key) {
		Preference row = settings.findPreference(key);
		// Calls the row's click listener directly instead of clicking a view; a row with no
		// listener throws here.
		row.getOnPreferenceClickListener().onPreferenceClick(row);
		// Takes the click's intent from the application's queue of started screens; if the click
		// started nothing it is null and the next line throws.
		Intent started = Screens.next();
		String mode = started.getStringExtra("com.misatra.tarot.mode");
		// For example, ".CardPrefsAct" with mode "backs" gives ".CardPrefsAct backs", and a screen
		// with no mode extra gives just ".UserMeaningAct".
		return started.getComponent().getShortClassName() + (mode == null ? "" : " " + mode);
	}

	static CardPrefsAct cardPrefs(String mode, int slot) throws Exception {
		// The tests pass slot -1 for backs, optional and man-woman, and a card slot for alternates
		// and include.
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), CardPrefsAct.class)
				.putExtra("com.misatra.tarot.mode", mode).putExtra("com.misatra.tarot.slot", slot));
	}

	static void tapRow(CardPrefsAct screen, int position) throws InterruptedException {
		// Uses a new listener on the screen with no AdapterView or row view, passing the position
		// as the id too; the 100 ms run lets posted work finish before the asserts.
		new CardPrefsClickListener(screen).onItemClick(null, null, position, position);
		Screens.run(100);
	}

	@Test
	public void settingsShowTheDecksRowsAndAListChangesPrefs() throws Exception {
		// setup() runs create, start and resume, so the fragment's rows exist when they are looked
		// up.
		ActivityController<SettingsAct> controller = Robolectric.buildActivity(SettingsAct.class).setup();
		SettingsFragment settings = settings(controller.get());
		for (String key : new String[] { "reversals", "significator", "card_back", "alternate_cards",
				"optional_cards", "man_woman", "reading_cloth", "source_wisdom", "generic_meanings", "which_meaning",
				"user_meaning", "card_prompts" })
			assertNotNull(key, settings.findPreference(key));
		// One deck, no sampler, one language and no fixed portion leave these out.
		for (String key : new String[] { "card_style", "decks_include", "cards_include", "alt_language", "majors_only" })
			assertNull(key, settings.findPreference(key));
		assertEquals("Blue back", settings.findPreference("card_back").getSummary());
		assertEquals("Green cloth", settings.findPreference("reading_cloth").getSummary());
		assertEquals("Chosen for each reading", settings.findPreference("significator").getSummary());
		ListPreference meaning = (ListPreference) settings.findPreference("which_meaning");
		assertEquals("Book meaning, then mine", meaning.getSummary());
		// This stores the string "5"; the next asserts show Prefs.whichMeaning becomes the int 5
		// and the summary changes with it.
		meaning.setValue("5");
		assertEquals(5, Prefs.whichMeaning);
		assertEquals("Long meaning", meaning.getSummary());
		// The source of wisdom row follows the preference its picker changes.
		Prefs.setDefaultMeanings("Generic-DESC");
		// Posted work gets 100 ms before the summary is read.
		Screens.run(100);
		assertEquals("Generic meanings", settings.findPreference("source_wisdom").getSummary());
		// Counts BackupManager data-changed calls so far; pausing the screen must add exactly one.
		int backups = Screens.backups();
		controller.pause();
		assertEquals(backups + 1, Screens.backups());
	}

	@Test
	public void eachPickerRowOpensItsScreen() throws Exception {
		SettingsFragment settings = settings((SettingsAct) Screens.fromMenu(4));
		// Each call takes one intent off the queue, so every expected string belongs to the click
		// just before it.
		assertEquals(".ExploreAct settings-significator", open(settings, "significator"));
		assertEquals(".PickAClothAct pick", open(settings, "reading_cloth"));
		assertEquals(".CardPrefsAct backs", open(settings, "card_back"));
		assertEquals(".CardPrefsAct alternates", open(settings, "alternate_cards"));
		assertEquals(".CardPrefsAct optional", open(settings, "optional_cards"));
		assertEquals(".CardPrefsAct man-woman", open(settings, "man_woman"));
		assertEquals(".ExploreAct wisdom", open(settings, "source_wisdom"));
		assertEquals(".UserMeaningAct", open(settings, "user_meaning"));
	}

	@Test
	public void cardPrefsSaveTheChoiceOfEachMode() throws Exception {
		CardPrefsAct screen = cardPrefs("backs", -1);
		assertEquals(2, screen.listAdapter.getCount());
		// Tapping row 1 stores the int 1 under card_back and finishes the list.
		tapRow(screen, 1);
		assertEquals(1, Prefs.prefs.getInt("card_back", 0));
		assertTrue(screen.isFinishing());
		// Optional cards are checked on and off, and the list stays open.
		screen = cardPrefs("optional", -1);
		assertEquals(2, screen.listAdapter.getCount());
		tapRow(screen, 1);
		tapRow(screen, 0);
		// The stored int acts as a bit set: row 1 sets 2, row 0 adds 1 for 3, and tapping row 0
		// again takes that off, leaving 2.
		assertEquals(3, Prefs.prefs.getInt("optional_cards", 0));
		tapRow(screen, 0);
		assertEquals(2, Prefs.prefs.getInt("optional_cards", 0));
		assertFalse(screen.isFinishing());
		screen = cardPrefs("man-woman", -1);
		tapRow(screen, 1);
		// Man or woman is kept as the string "1", not as an int.
		assertEquals("1", Prefs.prefs.getString("man_woman", null));
		// The versions of card 0: the card and the one that may take its place.
		screen = cardPrefs("alternates", 0);
		assertEquals("[0, 80]", screen.includedCards.toString());
		tapRow(screen, 1);
		// Row 1 puts card 80 in slot 0, and the default deck's suit cards show it as well.
		assertEquals(80, Prefs.getSlotCard(0));
		assertEquals(80, TarotDeck.getDefault().getSuitCards()[0]);
		// In the sampler, the sampler versions of a card are checked in or out.
		CatalogTest.loadAsSampler();
		// The index is rebuilt after the sampler catalog is loaded, so DeckPrefs sees the
		// sampler's cards.
		DeckPrefs.buildIndex();
		screen = cardPrefs("include", 3);
		assertEquals(1, screen.listAdapter.getCount());
		int sampler = (Integer) screen.includedCards.get(0);
		assertTrue(DeckPrefs.isAvailable(3, sampler));
		// Row 0 toggles the one sampler version of slot 3, so isAvailable turns from true to
		// false.
		tapRow(screen, 0);
		assertFalse(DeckPrefs.isAvailable(3, sampler));
	}

	@Test
	public void myMeaningIsSavedAndShowsInCardDetail() throws Exception {
		ActivityController<UserMeaningAct> controller = Robolectric.buildActivity(UserMeaningAct.class).setup();
		UserMeaningAct meanings = controller.get();
		new UserMeaningClickListener(meanings).onItemClick(null, null, 5, 5);
		// Row 5 starts the editor for a result; answer hands back the key "user-meaning", the text
		// and card 5.
		Screens.answer(meanings, Screens.edited("user-meaning", "My own words").putExtra("com.misatra.tarot.card", 5));
		// Kept when the list is left, and read back from the file.
		controller.pause();
		// freshStart clears CardMeanings.userMeanings, so the text found in the card detail can
		// only come from what pause saved.
		Screens.freshStart();
		CardDetailAct detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CardDetailAct.class)
				.putExtra("com.misatra.tarot.offset", 5));
		// bottomText is private, so it is read by reflection, as Screens.shown reads the view's
		// text.
		Field bottom = CardDetailAct.class.getDeclaredField("bottomText");
		bottom.setAccessible(true);
		assertTrue(Screens.shown((ScrollTextView) bottom.get(detail)).contains("My own words"));
	}

	@Test
	public void prefsKeepEachSettingUnderItsKeyAndType() throws Exception {
		Prefs.setSignificator(12);
		Prefs.setCardBack(1);
		Prefs.setManWoman(1);
		Prefs.setDrawFrom(1);
		Prefs.setGenericMeanings(2);
		Prefs.setReadingCloth("Blue-CLOTH");
		Prefs.setCardPrompts(true);
		// Ints for significator and card_back, strings for man_woman, draw_from and
		// generic_meanings, a boolean for card_prompts.
		assertEquals(12, Prefs.prefs.getInt("significator", 0));
		assertEquals(1, Prefs.prefs.getInt("card_back", 0));
		assertEquals("1", Prefs.prefs.getString("man_woman", null));
		assertEquals("1", Prefs.prefs.getString("draw_from", null));
		assertEquals("2", Prefs.prefs.getString("generic_meanings", null));
		assertTrue(Prefs.prefs.getBoolean("card_prompts", false));
		// Zeroing these five fields first proves that loadFromPrefs sets them again from storage.
		Prefs.significator = Prefs.cardBack = Prefs.manWoman = Prefs.drawFrom = Prefs.genericMeanings = 0;
		Prefs.loadFromPrefs(RuntimeEnvironment.getApplication());
		assertEquals(12, Prefs.significator);
		assertEquals(1, Prefs.cardBack);
		assertEquals(1, Prefs.manWoman);
		assertEquals(1, Prefs.drawFrom);
		assertEquals(2, Prefs.genericMeanings);
		assertEquals("Blue-CLOTH", Prefs.readingCloth);
		assertTrue(Prefs.cardPrompts);
		// The settings screen reads the same keys with the same types.
		SettingsFragment settings = settings((SettingsAct) Screens.fromMenu(4));
		// Card back 1 shows "Red back", draw_from 1 gives "Cards spread face down", and man_woman
		// 1 puts "Woman" in the row's title.
		assertEquals("Red back", settings.findPreference("card_back").getSummary());
		assertEquals("Blue cloth", settings.findPreference("reading_cloth").getSummary());
		assertEquals("Cards spread face down", settings.findPreference("draw_from").getSummary());
		assertEquals("Man or woman: Woman", settings.findPreference("man_woman").getTitle());
	}
}
