package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

/** Readings on the shipped deck: the default spread, SHUFFLE commands and RULE strings. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	/** The cards left in a reading's shuffle, in order. */
	static Set<Integer> pool(Reading reading) {
		Set<Integer> cards = new HashSet<Integer>();
		// peek past the last card gives a negative value, which ends the loop.
		for (int i = 0; reading.getShuffle().peek(i) >= 0; i++)
			cards.add(reading.getShuffle().peek(i));
		return cards;
	}

	/** A reading of a one-slot spread, written into the updates folder, with the given lines. */
	static Reading readingOf(String spreadLines, String slotLines) throws Exception {
		// spreadLines go into the spread's header before SLOTS, and slotLines into slot 0's header
		// before its position.
		return readingOf("<html>\n----------\n<h2>SPREAD-DESCRIPTION\nTITLE=\"T\"\nTAG-LINE=\"L\"\n"
				+ "AUTHOR=\"A\"\n" + spreadLines + "SLOTS=1\n</h2>\n<p>About</p>\n----------\n"
				+ "<h2>SLOT=0\nTITLE=\"One\"\n" + slotLines + "X=0\nY=0\nANGLE=0\n</h2>\n<p>S</p>\n"
				+ "----------\n<h2>FOOTER</h2>\n</html>\n----------\n");
	}

	/** A reading of the spread that a file, written into the updates folder, describes. */
	static Reading readingOf(String spreadFile) throws Exception {
		// The spread file goes under the app's updates folder, where the catalog entry's fileName
		// "s.txt" is looked up.
		File dir = new File(RuntimeEnvironment.getApplication().getDir("updates", 0), "Test");
		dir.mkdirs();
		FileWriter out = new FileWriter(new File(dir, "s.txt"));
		out.write(spreadFile);
		out.close();
		// This registers the catalog entry Test-SPREAD, which the reading then selects by id.
		CatalogTest.loadUpdateCatalog("{\nid=\"Test-SPREAD\"\nkind=\"SPREAD\"\nfileName=\"s.txt\"\n}\n");
		Reading reading = new Reading();
		reading.settings.put("spreadID", "Test-SPREAD");
		return reading;
	}

	@Test
	public void defaultReadingOnTheShippedSpread() {
		Reading reading = new Reading();
		Spread spread = reading.getSpread();
		assertEquals("Past, Present, Future", spread.getTitle());
		assertEquals(3, spread.getSlotCount());
		assertEquals("Future", spread.getSlotTitle(2));
		PointF p = new PointF();
		spread.getSlotPosition(0, p);
		// Slot 0 of the shipped spread sits at x = -1.2.
		assertEquals(-1.2f, p.x, 0.001f);
		assertEquals("<p>Where things stand now.</p>", spread.getSlotDescription(1).trim());
		// A fresh reading's shuffle holds the whole deck of 78.
		assertEquals(78, pool(reading).size());
		int first = reading.getShuffle().draw();
		spread.setCard(first, 0);
		Reading again = new Reading(reading.toMap());
		assertEquals(first, again.getSpread().getCardId(0));
		// The round trip through toMap keeps the dealt card in its slot and leaves it out of the
		// shuffle: 78 - 1 = 77.
		assertEquals(77, again.getShuffle().remaining());
	}

	@Test
	public void aShortSlotDescriptionNamesAnotherSlots() throws Exception {
		// The second slot says "See @0".
		Reading reading = readingOf("<html>\n----------\n<h2>SPREAD-DESCRIPTION\nTITLE=\"T\"\nTAG-LINE=\"L\"\nAUTHOR=\"A\"\nSLOTS=2\n</h2>\n"
				+ "<p>About</p>\n----------\n<h2>SLOT=0\nTITLE=\"One\"\nX=0\nY=0\nANGLE=0\n</h2>\n<p>First</p>\n----------\n"
				+ "<h2>SLOT=1\nTITLE=\"Two\"\nX=1\nY=0\nANGLE=0\n</h2>\nSee @0\n----------\n<h2>FOOTER</h2>\n</html>\n----------\n");
		// "See @0" makes slot 1 show slot 0's description.
		assertEquals("<p>First</p>", reading.getSpread().getSlotDescription(1).trim());
	}

	@Test
	public void shuffleCommands() throws Exception {
		// C takes a card by number, D keeps only what was taken.
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(12, 5)),
				pool(readingOf("SHUFFLE=\"12C5CD\"\n", "")));
		// S takes the cards of a group: group 1 is the wands, ids 22 to 35.
		Set<Integer> wands = pool(readingOf("SHUFFLE=\"1SD\"\n", ""));
		assertEquals(14, wands.size());
		assertTrue(wands.contains(22) && wands.contains(35));
		// Without D the cards taken are left out: R takes random ones.
		assertEquals(75, pool(readingOf("SHUFFLE=\"3R\"\n", "")).size());
		Set<Integer> withoutFive = pool(readingOf("SHUFFLE=\"5C\"\n", ""));
		assertEquals(77, withoutFive.size());
		assertFalse(withoutFive.contains(5));
		// A starts again from the whole deck.
		assertEquals(78, pool(readingOf("SHUFFLE=\"3RA\"\n", "")).size());
	}

	@Test
	public void ruleStrings() throws Exception {
		Reading reading = new Reading();
		TarotDeck deck = reading.getDeck();
		// Ids 0 to 21 are majors, 22 to 35 wands, and cups begin at 36 and end before 50.
		assertTrue(new DrawRule(reading, "M", deck).matches(0));
		assertFalse(new DrawRule(reading, "M", deck).matches(22));
		DrawRule cups = new DrawRule(reading, "C", deck);
		assertTrue(cups.matches(36) && !cups.matches(35) && !cups.matches(50));
		DrawRule minors = new DrawRule(reading, "!M", deck);
		assertTrue(minors.matches(22) && minors.matches(77) && !minors.matches(21));
		// The second section picks majors by rank letter, the third minors by rank.
		DrawRule fool = new DrawRule(reading, "M:A", deck);
		assertTrue(fool.matches(0) && !fool.matches(1));
		DrawRule notFool = new DrawRule(reading, "M:!A", deck);
		assertTrue(!notFool.matches(0) && notFool.matches(21));
		DrawRule acesKings = new DrawRule(reading, "WCSP::AK", deck);
		// 22 and 35 are the first and last wands.
		assertTrue(acesKings.matches(22) && acesKings.matches(35) && !acesKings.matches(34));
		DrawRule court = new DrawRule(reading, "!M::PNQK", deck);
		assertTrue(court.matches(32) && court.matches(77) && !court.matches(31));
		// Another version of a card follows the rules of the card it stands for.
		assertTrue(fool.matches(80));
		// A slot's RULE limits what a reading draws for it.
		Reading ruled = readingOf("", "RULE=\"M\"\n");
		// 22 majors fit the rule; findCardIndex draws one of them, leaving 21.
		assertEquals(22, ruled.countValidCards(0));
		int card = ruled.findCardIndex(0, 0);
		assertTrue(card >= 0 && card < 22);
		assertEquals(21, ruled.countValidCards(0));
		// A reading restored from its map checks the rule before its deck is asked for.
		Reading restored = new Reading(readingOf("", "RULE=\"M\"\n").toMap());
		// The rule is checked on the restored reading before its deck has been asked for.
		assertTrue(restored.isAllowed(0, 0) && !restored.isAllowed(22, 0));
	}
}
