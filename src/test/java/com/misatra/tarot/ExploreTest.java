/*
 * Drives ExploreAct in each of its modes and the screens its rows open: spread, card, cloth, deck
 * and person details, the about page, the settings pickers and the card picker that answers a
 * reading's slot. The helpers open ExploreAct from an intent, collect the rows the adapter shows
 * (which follows the search filter), and click the first row of a kind, saving the intent it
 * started in the static field started for later checks. Catalogue sorting and the search box are
 * checked against the same shipped data, and one test adds update cloths through
 * CatalogTest.loadUpdateCatalog.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.misatra.text.ScrollTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Explore and the screens it opens: spreads, cards, cloths, about, decks and people. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

	@Before
	public void freshStart() throws Exception {
		Screens.freshStart();
	}

	static ExploreAct explore(String mode, Reading reading) throws Exception {
		// The mode is the only extra needed; a reading, when given, is passed as its map together
		// with slot 0.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExploreAct.class)
				.putExtra("com.misatra.tarot.mode", mode);
		if (reading != null)
			intent.putExtra("com.misatra.tarot.reading", reading.toMap()).putExtra("com.misatra.tarot.slot", 0);
		return Screens.open(intent);
	}

	/** The rows the list shows, headers left out. */
	static ArrayList<HashMap> rows(ExploreAct explore) {
		ArrayList<HashMap> rows = new ArrayList<HashMap>();
		// visibleIds holds indices into items, so after a search only the matching rows are
		// walked.
		for (Object index : explore.adapter.visibleIds) {
			HashMap row = (HashMap) explore.items.get((Integer) index);
			if (!"header".equals(row.get("kind")))
				rows.add(row);
		}
		return rows;
	}

	static String titles(ExploreAct explore) {
		ArrayList<String> titles = new ArrayList<String>();
		// Titles come from AssetLookup.getTitle, the text each row shows.
		for (HashMap row : rows(explore))
			titles.add(AssetLookup.getTitle(row));
		return titles.toString();
	}

	/** The screen that clickFirst's click started. */
	static Intent started;

	/** Clicks the first row of a card, or of anything else, and names the screen it opens. */
	static String clickFirst(ExploreAct explore, String kind) {
		// The && binds tighter than ||, so a null kind accepts the first row of any kind, and for
		// kind CARD, rows with a negative cardID (such as choices that are not cards) are skipped.
		for (HashMap row : rows(explore))
			if (kind == null || kind.equals(row.get("kind"))
					&& (!"CARD".equals(kind) || Integer.parseInt((String) row.get("cardID")) >= 0)) {
				explore.onItemClick(row, null);
				started = Screens.next();
				// Gives the short class name, such as ".SpreadAct", or null when the click started
				// nothing.
				return started == null ? null : started.getComponent().getShortClassName();
			}
		// Fails the test when no row of the kind is listed.
		throw new AssertionError("no " + kind + " row");
	}

	@Test
	public void eachModeListsItsKindAndAClickOpensItsScreen() throws Exception {
		// Menu row 3 opens Explore.
		ExploreAct explore = Screens.fromMenu(3);
		ArrayList<String> opened = new ArrayList<String>();
		for (HashMap row : rows(explore)) {
			explore.onItemClick(row, null);
			Intent started = Screens.next();
			// A row that opens a link has no component, so its URI scheme is recorded instead.
			opened.add(started.getComponent() != null ? started.getComponent().getShortClassName() : started.getData().getScheme());
		}
		// Seven rows, each opening its own screen; the last opens a store link.
		assertEquals("[.AboutAct, .PickACardAct, .ExploreAct, .PickAClothAct, .BookReaderAct, .BookReaderAct, market]",
				opened.toString());
		assertEquals("[Past, Present, Future, Card of the Day, You and Your Question]", titles(explore("spreads", null)));
		assertEquals(".SpreadDetailAct", clickFirst(explore("spreads", null), "SPREAD"));
		assertEquals("[Misatra Tarot]", titles(explore("deck-info", null)));
		assertEquals(".DeckDetailAct", clickFirst(explore("deck-info", null), null));
		assertEquals("[Ana Misatra]", titles(explore("people", null)));
		assertEquals(".DeckDetailAct", clickFirst(explore("people", null), null));
		// Both card-include and alternates lead to the card preferences screen.
		assertEquals(".CardPrefsAct", clickFirst(explore("card-include", null), "CARD"));
		assertEquals(".CardPrefsAct", clickFirst(explore("alternates", null), "CARD"));
		assertEquals(".SpreadAct", clickFirst(explore("multi-card", null), "CARD"));
		// The card browser's card stays upright when the screen is built again.
		SpreadAct browser = Robolectric.buildActivity(SpreadAct.class, started).setup().recreate().get();
		assertFalse(browser.reading.getSpread().isReversed(0));
		assertEquals("[The Misatra Tarot, User manual]", titles(explore("books", null)));
		assertEquals(".BookReaderAct", clickFirst(explore("books", null), "BOOK"));
		// The settings' pickers keep the choice and close.
		ExploreAct picker = explore("wisdom", null);
		assertEquals("[Generic meanings, Short meanings]", titles(picker));
		clickFirst(picker, "DESC");
		// Picking a meanings set stores its id under default_meanings.
		assertEquals("Generic-DESC", Prefs.prefs.getString("default_meanings", null));
		assertTrue(picker.isFinishing());
		clickFirst(explore("deck", null), "DECK");
		assertEquals("Misatra-DECK", Prefs.prefs.getString("card_style", null));
		picker = explore("settings-significator", null);
		// The significator picker lists its three choices that are not cards before the cards
		// themselves.
		assertTrue(titles(picker).startsWith("[Drawn at random, None, Chosen for each reading, The Fool,"));
		clickFirst(picker, "CARD");
		// The first real card, The Fool, is stored as significator 0.
		assertEquals(0, Prefs.prefs.getInt("significator", -1));
		picker = explore("deck-include", null);
		// The status is read first so the test holds whichever state the deck starts in.
		int status = DeckPrefs.deckStatus("Misatra");
		// This click is given an inflated explore_item view rather than null.
		picker.onItemClick(rows(picker).get(0), picker.getLayoutInflater().inflate(LayoutIds.explore_item, null));
		// The click switches the deck between status 2 and 0.
		assertEquals(status == 2 ? 0 : 2, DeckPrefs.deckStatus("Misatra"));
		// A card picked for a slot of a reading goes back with the slot.
		Reading reading = CardDetailTest.threeCards();
		picker = explore("pick-card", reading);
		assertTrue(titles(picker).startsWith("[Reversed, The Fool, The Magician"));
		clickFirst(picker, "CARD");
		Intent result = Shadows.shadowOf(picker).getResultIntent();
		assertEquals(0, result.getIntExtra("com.misatra.tarot.slot", -1));
		// The result names slot 0 and card 0, The Fool.
		assertEquals(0, result.getIntExtra("com.misatra.tarot.card", -1));
		// With a reading, the significator picker offers Drawn at random and then the cards.
		assertTrue(titles(explore("pick-significator", reading)).startsWith("[Drawn at random, The Fool, The Magician,"));
	}

	@Test
	public void searchKeepsTheMatchingRows() throws Exception {
		ExploreAct explore = Screens.fromMenu(3);
		// The search field is the ListView's first child, inside the content root.
		EditText search = (EditText) ((ListView) ((ViewGroup) explore.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// Titles and keywords both match, in any case.
		Screens.filter(search, "TRUST", explore.adapter);
		// "TRUST" matches The Fool's keywords regardless of case.
		assertEquals("[The Fool]", titles(explore));
		Screens.filter(search, "cloth", explore.adapter);
		assertEquals("[Blue cloth, Green cloth]", titles(explore));
		Screens.filter(search, "", explore.adapter);
		// An empty search brings back all seven rows.
		assertEquals(7, rows(explore).size());
	}

	@Test
	public void spreadDetailSelectsASlotAndShowsItsText() throws Exception {
		SpreadDetailAct detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SpreadDetailAct.class)
				.putExtra("com.misatra.tarot.spread", "Three-SPREAD"));
		// The screen opens on the first slot, Past.
		assertTrue(Screens.shown(detail.textView).contains("1. Past"));
		// A tap on slot 1, a swipe on to the next, and the menu back to the first.
		detail.onSelect(9 + 1);
		assertTrue(Screens.shown(detail.textView).contains("Where things stand now."));
		detail.onSelect(3);
		assertTrue(Screens.shown(detail.textView).contains("Where things are heading."));
		// Menu item 9001 returns to the first slot.
		Screens.menu(detail, 9001);
		assertTrue(Screens.shown(detail.textView).contains("What led to the present."));
		// The text must have been laid out to a positive height.
		assertTrue(detail.contentHeight > 0);
	}

	@Test
	public void cardGridOpensCardDetail() throws Exception {
		PickACardAct grid = Screens.fromMenuRow("Cards");
		// The grid lists all 78 cards.
		assertEquals(78, grid.cards.length);
		// Position 5 is card 5, whose detail title is The Hierophant.
		grid.onItemClick(null, null, 5, 5);
		CardDetailAct detail = Screens.openNext();
		assertEquals("The Hierophant", detail.getActionBar().getTitle());
	}

	@Test
	public void clothSwipeChangesTheClothAndPickModeSavesIt() throws Exception {
		ClothDetailAct cloth = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ClothDetailAct.class)
				.putExtra("com.misatra.tarot.cloth", "Green-CLOTH"));
		View root = cloth.findViewById(IdRes.rootview);
		long t = 0;
		// A drag from x = 250 to 50 at y = 200 in 10-px steps 500 ms apart, a slow leftward swipe
		// of 200 px, moves on to another cloth.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
		for (int x = 240; x >= 50; x -= 10)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t += 500, MotionEvent.ACTION_MOVE, x, 200, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 200, 0));
		assertEquals("Your own picture", cloth.getActionBar().getTitle());
		PickAClothAct pick = Screens.open(new Intent(RuntimeEnvironment.getApplication(), PickAClothAct.class)
				.putExtra("com.misatra.tarot.mode", "pick"));
		// Position 0 in the picker is Blue-CLOTH, the first cloth in catalogue order.
		pick.onItemClick(null, null, 0, 0);
		assertEquals("Blue-CLOTH", Prefs.prefs.getString("reading_cloth", null));
		// A new Reading takes the picked cloth from the preference as its default.
		assertEquals("Blue-CLOTH", new Reading().settings.get("clothID"));
		assertTrue(pick.isFinishing());
	}

	@Test
	public void aboutShowsTheCreditsAndDeckDetailADeckAndAPerson() throws Exception {
		// Menu row 6 opens About.
		AboutAct about = Screens.fromMenu(6);
		String text = Screens.shown((ScrollTextView) ((ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0));
		assertTrue(text, text.contains("Cards and text by Ana Misatra"));
		assertTrue(text, text.contains("Version 1.0, built"));
		// The about page reads its assets from the Common folder.
		assertEquals("Common", about.assetPath);
		// Each entry gives the mode, the name to show and a phrase its page must contain.
		for (String[] shown : new String[][] { { "deck", "Misatra", "A deck of plain colours" },
				{ "person", "Ana Misatra", "draws and writes" } }) {
			DeckDetailAct detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DeckDetailAct.class)
					.putExtra("com.misatra.tarot.mode", shown[0]).putExtra("com.misatra.tarot.name", shown[1]));
			text = Screens.shown((ScrollTextView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0));
			assertTrue(text, text.contains(shown[2]));
			assertTrue(text, text.contains("Misatra Tarot"));
		}
	}

	@Test
	public void catalogueSortsBySortOrderThenTitle() throws Exception {
		// The three update cloths have titles in reverse of their expected order, so the order
		// seen proves that sortOrder and sortText win over title.
		CatalogTest.loadUpdateCatalog("{\nid=\"Late-CLOTH\"\nkind=\"CLOTH\"\ntitle=\"Aardvark\"\nsortOrder=\"5\"\n}\n"
				+ "{\nid=\"Early-CLOTH\"\nkind=\"CLOTH\"\ntitle=\"Zebra\"\nsortOrder=\"1\"\n}\n"
				+ "{\nid=\"Sorted-CLOTH\"\nkind=\"CLOTH\"\ntitle=\"Yak\"\nsortText=\"Able\"\n}\n");
		ArrayList<String> ids = new ArrayList<String>();
		// getByKind returns indices into getAssets, not the assets themselves.
		for (Object index : AssetLookup.getByKind("CLOTH"))
			ids.add((String) ((HashMap) AssetLookup.getAssets().get((Integer) index)).get("id"));
		// Sort order 1 comes before 5, the sortText cloth follows them, and the shipped cloths
		// come after all three.
		assertEquals(Arrays.asList("Early-CLOTH", "Late-CLOTH", "Sorted-CLOTH", "Blue-CLOTH", "Green-CLOTH", "User-CLOTH"), ids);
		// People sort by their last name.
		String[] names = { "Zoe Adams", "Al Brown", "Cy" };
		Arrays.sort(names, new AuthorNameComparator());
		// Adams sorts before Brown, and the single name Cy comes last.
		assertEquals("[Zoe Adams, Al Brown, Cy]", Arrays.toString(names));
	}
}
