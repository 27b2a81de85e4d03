package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** The reading table: the deal, the reveal, its menu, and leaving with the reading saved. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTableTest {

	@Before
	public void freshStart() throws Exception {
		Screens.freshStart();
	}

	/** Opens a reading on the table and lets the deal run. */
	static ReadingTableAct table(Reading reading, boolean owner) throws Exception {
		// With owner false the table treats the reading as another's, and leaving it saves
		// nothing.
		ReadingTableAct table = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ReadingTableAct.class)
				.putExtra("com.misatra.tarot.reading", reading.toMap()).putExtra("com.misatra.tarot.owner", owner));
		// Three seconds let the deal animation finish before the slots are checked.
		Screens.run(3000);
		return table;
	}

	static Reading newReading() {
		Reading reading = new Reading();
		reading.settings.put("question", "Which way?");
		// The journal files an entry under its originalDate, which is how the saved map is found
		// again.
		reading.settings.put("originalDate", new Date());
		return reading;
	}

	/** The view of a slot's card. */
	static View card(ReadingTableAct table, int slot) {
		// The card views are the children of the content view's first child, each tagged with its
		// slot as an Integer.
		ViewGroup cards = (ViewGroup) ((ViewGroup) table.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < cards.getChildCount(); i++)
			if (Integer.valueOf(slot).equals(cards.getChildAt(i).getTag()))
				return cards.getChildAt(i);
		throw new AssertionError("no card view for slot " + slot);
	}

	static Set<Integer> remaining(Reading reading) {
		return ReadingTest.pool(reading);
	}

	@Test
	public void threeCardsAreDealtRevealedAndSavedToTheJournal() throws Exception {
		// Prompts are recorded in the reading only when card prompts are on.
		Prefs.cardPrompts = true;
		ReadingTableAct table = table(newReading(), true);
		// The prompt to turn a card is played once the deal is done, and kept in the reading.
		assertEquals(Boolean.TRUE, table.reading.prompts.get("tap_to_flip"));
		Spread spread = table.reading.getSpread();
		Set<Integer> dealt = new HashSet<Integer>();
		for (int i = 0; i < 3; i++) {
			assertTrue(spread.getCardId(i) >= 0);
			assertFalse(spread.isShowing(i));
			assertEquals(View.VISIBLE, card(table, i).getVisibility());
			dealt.add(spread.getCardId(i));
		}
		assertEquals(3, dealt.size());
		// 78 cards less the 3 dealt.
		assertEquals(75, remaining(table.reading).size());
		for (int i = 0; i < 3; i++) {
			card(table, i).performClick();
			Screens.run(1000);
			assertTrue(spread.isShowing(i));
		}
		// "complete" is set once every slot is face up.
		assertEquals(Boolean.TRUE, table.reading.prompts.get("complete"));
		// A card that is face up opens in card detail.
		card(table, 1).performClick();
		Screens.run(100);
		Intent detail = Screens.next();
		assertEquals(CardDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("com.misatra.tarot.slot", -1));
		// Leaving asks, then saves the reading to the journal.
		table.onBackPressed();
		Screens.run(100);
		// Back only opens the "leave" dialog; the screen stays until Yes is pressed.
		assertFalse(table.isFinishing());
		Screens.pressYes(table, "leave");
		assertTrue(table.isFinishing());
		assertEquals(1, JournalStore.getInstance().getEntries().size());
		JournalEntry entry = (JournalEntry) JournalStore.getInstance().getEntries().get(0);
		// The entry's originalDate leads to the full saved map with its question and spread.
		HashMap saved = (HashMap) JournalStore.getInstance().getEntriesForDate((Date) entry.get("originalDate")).get(0);
		assertEquals("Which way?", saved.get("question"));
		assertEquals(Boolean.TRUE, new Reading(saved).prompts.get("complete"));
		Spread savedSpread = new Reading(saved).getSpread();
		for (int i = 0; i < 3; i++) {
			assertEquals(spread.getCardId(i), savedSpread.getCardId(i));
			assertTrue(savedSpread.isShowing(i));
		}
	}

	@Test
	public void aSpecificCardDrawnIntoASlotLandsThere() throws Exception {
		ReadingTableAct table = table(newReading(), true);
		Spread spread = table.reading.getSpread();
		int before = spread.getCardId(0);
		// Any card still in the deck will do, since only cards not already dealt can be chosen.
		int chosen = remaining(table.reading).iterator().next();
		Screens.menu(table, IdRes.action_specific);
		// Peeked rather than taken, so answer can still take this intent and reply to it.
		Intent pick = Shadows.shadowOf(table).peekNextStartedActivityForResult().intent;
		assertEquals("pick-card", pick.getStringExtra("com.misatra.tarot.mode"));
		assertEquals(0, pick.getIntExtra("com.misatra.tarot.slot", -1));
		Screens.answer(table, new Intent().putExtra("com.misatra.tarot.slot", 0)
				.putExtra("com.misatra.tarot.card", chosen).putExtra("com.misatra.tarot.reversed", true));
		assertEquals(chosen, spread.getCardId(0));
		// A chosen card lands face up, with the reversal it was given.
		assertTrue(spread.isReversed(0) && spread.isShowing(0));
		// The card it replaced is back in the deck.
		assertTrue(remaining(table.reading).contains(before));
		assertFalse(remaining(table.reading).contains(chosen));
		// The cloth switches to the catalog's next one, round from the last to the first.
		Screens.menu(table, IdRes.action_cloth);
		// The reading starts on Green-CLOTH; the next is User-CLOTH, and after that the round
		// wraps to Blue-CLOTH.
		assertEquals("User-CLOTH", table.reading.settings.get("clothID"));
		Screens.menu(table, IdRes.action_cloth);
		assertEquals("Blue-CLOTH", table.reading.settings.get("clothID"));
	}

	@Test
	public void additionalCardsAddASlotAndReselectReturnsTheHiddenOnes() throws Exception {
		ReadingTableAct table = table(newReading(), true);
		Spread spread = table.reading.getSpread();
		Screens.menu(table, IdRes.action_addon);
		Screens.run(1000);
		assertEquals(4, spread.getSlotCount());
		assertTrue(spread.getCardId(3) >= 0);
		// 78 cards less the 4 now dealt.
		assertEquals(74, remaining(table.reading).size());
		// The revealed card stays; the hidden ones go back into the deck and are dealt anew.
		card(table, 0).performClick();
		Screens.run(1000);
		int kept = spread.getCardId(0);
		Set<Integer> hidden = new HashSet<Integer>();
		for (int i = 1; i < 4; i++)
			hidden.add(spread.getCardId(i));
		Screens.menu(table, IdRes.action_reselect);
		Screens.run(2000);
		assertEquals(kept, spread.getCardId(0));
		Set<Integer> deckAndSlots = new HashSet<Integer>(remaining(table.reading));
		for (int i = 1; i < 4; i++) {
			assertTrue(spread.getCardId(i) >= 0);
			assertFalse(spread.isShowing(i));
			deckAndSlots.add(spread.getCardId(i));
		}
		// Still 74: the three hidden cards went back and three were dealt again.
		assertEquals(74, remaining(table.reading).size());
		// Each old hidden card is either back in the deck or dealt again into a slot.
		assertTrue(deckAndSlots.containsAll(hidden));
	}

	@Test
	public void eachSlotIsDealtByItsRules() throws Exception {
		// A slot whose rule takes majors only, with reversals off.
		Reading reading = ReadingTest.readingOf("", "RULE=\"M\"\n");
		reading.settings.put("reversals", false);
		ReadingTableAct table = table(reading, true);
		int card = table.reading.getSpread().getCardId(0);
		// Group 0 is the majors.
		assertEquals(0, table.reading.getDeck().getCardGroup(card));
		assertFalse(table.reading.getSpread().isReversed(0));
		// A significator slot takes the reading's significator; a face-up reading shows it at once.
		reading = ReadingTest.readingOf("", "SIGNIFICATOR\n");
		reading.settings.put("significator", 40);
		reading.settings.put("faceUp", true);
		table = table(reading, true);
		assertEquals(40, table.reading.getSpread().getCardId(0));
		assertTrue(table.reading.getSpread().isShowing(0));
		// "None" leaves it empty.
		reading = ReadingTest.readingOf("", "SIGNIFICATOR\n");
		reading.settings.put("significator", -2);
		table = table(reading, true);
		// A significator of -2 leaves the slot holding -2, with its card view hidden.
		assertEquals(-2, table.reading.getSpread().getCardId(0));
		assertEquals(View.INVISIBLE, card(table, 0).getVisibility());
	}

	@Test
	public void aSavedReadingRestoresOnTheTable() throws Exception {
		// Slots 0, 1 and 2 hold cards 0, 1 and 2.
		Reading reading = CardDetailTest.threeCards();
		reading.getSpread().setSlotShowing(false, 2);
		reading.getSpread().setSlotReversed(true, 1);
		reading.getSpread().setSlotReversed(true, 2);
		ReadingTableAct table = table(reading, false);
		Spread spread = table.reading.getSpread();
		for (int i = 0; i < 3; i++)
			assertEquals(i, spread.getCardId(i));
		assertEquals(180f, card(table, 1).getRotation(), 0.01f);
		assertFalse(spread.isShowing(2));
		// A face-down card is still laid out with a width.
		assertNotEquals(0, card(table, 2).getWidth());
		// A reversed card lies upright while face down, and reversed once it is turned.
		assertEquals(0f, card(table, 2).getRotation(), 0.01f);
		card(table, 2).performClick();
		Screens.run(1000);
		assertEquals(180f, card(table, 2).getRotation(), 0.01f);
		// Not the user's own: leaving saves nothing.
		table.onBackPressed();
		assertTrue(table.isFinishing());
		// No journal entry, since the table was opened with owner false.
		assertEquals(0, JournalStore.getInstance().getEntries().size());
	}
}
