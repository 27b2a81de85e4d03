package com.misatra.tarot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** A new reading set up from the main menu, and the shuffle that leads to the table. */
@RunWith(RobolectricTestRunner.class)
public class NewReadingTest {

	@Before
	public void freshStart() throws Exception {
		// Each test starts without the journal index or the user's meanings that an earlier test
		// left in the process.
		Screens.freshStart();
	}

	/** The row of the spread with the given id, or the row of the given kind. */
	static HashMap row(NewReadingAct setup, String id) {
		// A row matches on its id or on its kind; the first match in list order wins, and no match
		// fails the test.
		for (Object row : setup.items)
			if (id.equals(((HashMap) row).get("id")) || id.equals(((HashMap) row).get("kind")))
				return (HashMap) row;
		throw new AssertionError("no row for " + id);
	}

	/**
	 * The undealt cards from the top down, so two decks can be compared card for card.
	 */
	static int[] order(ShuffleDeck deck) {
		int[] cards = new int[deck.remaining()];
		for (int i = 0; i < cards.length; i++)
			cards[i] = deck.peek(i);
		return cards;
	}

	static void tap(ShuffleAct shuffle, int x) throws InterruptedException {
		// Only a down event is sent, at height 100; the 3 seconds that follow let the step it
		// starts play out.
		shuffle.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
		Screens.run(3000);
	}

	@Test
	public void newReadingFromTheMenuReachesTheShuffle() throws Exception {
		NewReadingAct setup = Screens.fromMenu(0);
		assertEquals("Three-SPREAD", setup.spreadId);
		setup.onItemSelected(row(setup, "CardOfTheDay-SPREAD"));
		// Draw from: the dialog sets the preference, and the row shows it.
		setup.onItemSelected(row(setup, "drawfrom"));
		Screens.run(100);
		DrawFromDialog dialog = (DrawFromDialog) setup.getFragmentManager().findFragmentByTag("drawfrom");
		((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 1, 1);
		Screens.run(100);
		assertEquals("1", Prefs.prefs.getString("draw_from", null));
		// A freshly built row view is read, so the tag line reflects the preference as it stands
		// now.
		assertEquals("Cards spread face down", ((TextView) setup.adapter.getView(
				setup.items.indexOf(row(setup, "drawfrom")), null, setup.listView).findViewById(IdRes.explore_tag_line)).getText());
		setup.questionField.setText("Will it rain?");
		setup.onClick(null);
		ShuffleAct shuffle = Screens.openNext();
		assertEquals("CardOfTheDay-SPREAD", shuffle.readingState.settings.get("spreadID"));
		assertEquals("Will it rain?", shuffle.readingState.settings.get("question"));
		assertNotNull(shuffle.readingState.settings.get("originalDate"));
	}

	@Test
	public void riffleWashAndCutRunToTheirEndAndDrawStartsTheTable() throws Exception {
		ShuffleAct shuffle = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ShuffleAct.class)
				.putExtra("com.misatra.tarot.reading", new Reading().toMap()));
		shuffle.findViewById(IdRes.riffle).performClick();
		// Stage 1 is the riffle and 2 the wash; 0 means no step is running.
		assertEquals(1, shuffle.stage);
		Screens.run(3000);
		// A tap ends the riffle early.
		tap(shuffle, 10);
		Screens.run(10000);
		assertEquals(0, shuffle.stage);
		assertNull(shuffle.riffleAnim);
		shuffle.findViewById(IdRes.wash).performClick();
		assertEquals(2, shuffle.stage);
		Screens.run(10000);
		assertEquals(0, shuffle.stage);
		// The cut waits for a tap on the first pile, then on the second.
		int[] before = order(shuffle.readingState.getShuffle());
		shuffle.findViewById(IdRes.cut).performClick();
		Screens.run(5000);
		// Stage 4 waits for the first pile; the first tap moves it on to 6, which waits for the
		// second.
		assertEquals(4, shuffle.stage);
		tap(shuffle, shuffle.sectionWidth - 10);
		assertEquals(6, shuffle.stage);
		tap(shuffle, 10);
		Screens.run(5000);
		assertEquals(0, shuffle.stage);
		// The piles chosen, in the order they are laid back; the same order is replayed on the
		// copy.
		assertArrayEquals(new int[] { 2, 0, 1 }, shuffle.pickedCards);
		ShuffleDeck expected = new ShuffleDeck(before);
		expected.cut(2, 0, 1);
		assertArrayEquals(order(expected), order(shuffle.readingState.getShuffle()));
		// Draw takes the reading, cut as it is, to the table, and leaves the shuffle.
		shuffle.findViewById(IdRes.draw).performClick();
		assertTrue(shuffle.isFinishing());
		Intent table = Screens.next();
		assertEquals(ReadingTableAct.class.getName(), table.getComponent().getClassName());
		// The owner flag marks the reading as the user's own, which is what has the table save it
		// on leaving.
		assertTrue(table.getBooleanExtra("com.misatra.tarot.owner", false));
		Reading drawn = new Reading((HashMap) table.getSerializableExtra("com.misatra.tarot.reading"));
		assertArrayEquals(order(expected), order(drawn.getShuffle()));
	}

	@Test
	public void shuffleDeckCutsAndDraws() {
		ShuffleDeck deck = new ShuffleDeck(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 });
		assertEquals(0, deck.draw());
		// Only the undealt nine are cut, into piles of three: 1-3, 4-6 and 7-9.
		deck.cut(2, 0, 1);
		// The third pile goes on top, then the first, then the second.
		assertArrayEquals(new int[] { 7, 8, 9, 1, 2, 3, 4, 5, 6 }, order(deck));
		// A pile chosen twice is no cut at all.
		deck.cut(1, 1, 0);
		assertArrayEquals(new int[] { 7, 8, 9, 1, 2, 3, 4, 5, 6 }, order(deck));
		// Ten cards left cut 4, 3, 3.
		deck = new ShuffleDeck(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 });
		deck.cut(1, 2, 0);
		// The piles are 0-3, 4-6 and 7-9; laid as 1, 2, 0 they give 4..9 and then 0..3.
		assertArrayEquals(new int[] { 4, 5, 6, 7, 8, 9, 0, 1, 2, 3 }, order(deck));
		// A card moved to the front is drawn at once, and the top card takes its place.
		deck.moveToFront(9);
		// Card 9 is swapped with the top card 4 and then drawn, leaving 5 6 7 8 4 0 1 2 3.
		assertArrayEquals(new int[] { 5, 6, 7, 8, 4, 0, 1, 2, 3 }, order(deck));
		assertEquals(5, deck.draw());
		while (deck.hasRemaining())
			deck.draw();
		// Drawing from an empty deck gives -1 rather than failing.
		assertEquals(-1, deck.draw());
	}

	@Test
	public void readingTakesItsSettingsFromPrefsAndStartsWhereTheyLead() throws Exception {
		Prefs.reversals = false;
		Prefs.faceUp = true;
		Prefs.skipShuffle = true;
		Prefs.drawFrom = 1;
		Prefs.significator = 7;
		// The reading copies Prefs when it is made, and two keys differ: skipShuffle lands under
		// "skipDraw" and drawFrom under "pickFrom".
		Reading reading = new Reading();
		assertEquals(Boolean.FALSE, reading.settings.get("reversals"));
		assertEquals(Boolean.TRUE, reading.settings.get("faceUp"));
		assertEquals(Boolean.TRUE, reading.settings.get("skipDraw"));
		assertEquals(1, reading.settings.get("pickFrom"));
		assertEquals(7, reading.settings.get("significator"));
		assertEquals("Misatra-DECK", reading.settings.get("deckID"));
		assertEquals("Green-CLOTH", reading.settings.get("clothID"));
		// A reading that skips the shuffle goes straight to the table, as the user's own.
		NewReadingAct setup = Screens.fromMenu(0);
		// skipShuffle is still true here, so no shuffle screen comes between.
		setup.onClick(null);
		Intent started = Screens.next();
		assertEquals(ReadingTableAct.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("com.misatra.tarot.owner", false));
		// A spread with a significator slot asks for it first when the settings say to ask.
		Prefs.skipShuffle = false;
		// A significator of -1 has it asked for at each reading.
		Prefs.significator = -1;
		setup.onItemSelected(row(setup, "Self-SPREAD"));
		setup.onClick(null);
		ExploreAct ask = Screens.openNext();
		assertEquals(10, ask.mode);
		// The last row the list shows is picked.
		HashMap card = (HashMap) ask.items.get((Integer) ask.indices.get(ask.indices.size() - 1));
		ask.onItemClick(card, null);
		Intent shuffle = Screens.next();
		assertEquals(ShuffleAct.class.getName(), shuffle.getComponent().getClassName());
		HashMap map = (HashMap) shuffle.getSerializableExtra("com.misatra.tarot.reading");
		// The row holds the card id as a string; the reading map holds it as an Integer.
		assertEquals(Integer.parseInt((String) card.get("cardID")), map.get("significator"));
		assertEquals("Self-SPREAD", map.get("spreadID"));
	}
}
