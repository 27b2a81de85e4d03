/*
 * Checks the shipped deck as TarotDeck exposes it: its groups, ranks, card keys, sizes and images,
 * the choices the settings build on it (backs, versions of a card, optional cards), and how
 * CardMeanings combines the book's meaning with the user's own note. Images are compared by
 * sampling one pixel of the drawn bitmap against the same pixel of the raw asset, so scaling does
 * not affect the result. The class runs with native graphics so that decoding and pixel reads
 * produce real colours. Each test starts from Screens.freshStart.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.Arrays;

/** The shipped deck read by FileDeck, its choices in Prefs, and its meanings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeckTest {

	@Before
	public void freshStart() throws Exception {
		Screens.freshStart();
	}

	/** The colour near the top middle of a card, away from its label and its corners. */
	static int topColour(Bitmap card) {
		// Samples the pixel at half the width and a tenth of the height; for a 150 × 250 bitmap
		// that is (75, 25).
		return card.getPixel(card.getWidth() / 2, card.getHeight() / 10);
	}

	static int imageColour(String file) throws Exception {
		// Decodes the raw asset at full size; only the sampled colour is compared, so its size
		// need not match the drawn card.
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Common/Deck/" + file);
		Bitmap image = BitmapFactory.decodeStream(in);
		in.close();
		return topColour(image);
	}

	@Test
	public void shippedDeck() throws Exception {
		TarotDeck deck = TarotDeck.getDefault();
		assertEquals("Misatra-DECK", deck.deckId);
		assertEquals("Misatra Tarot", deck.deckTitle);
		assertEquals("MWCSP", deck.getDeckName());
		// The group ranks add up as 22 + 4 × 14 = 78, the total getCardCount gives.
		assertEquals(5, deck.cardTotal);
		assertTrue(deck.hasBack());
		assertEquals(22, deck.getCardRank(-1));
		assertEquals(14, deck.getCardRank(4));
		assertEquals("Pentacles", deck.getCardTitle(4));
		assertEquals(78, deck.getCardCount());
		assertEquals(78, deck.getMajorIds().length);
		assertEquals(56, deck.getMinorIds().length);
		assertEquals("The Fool", deck.getCardKey(0));
		assertEquals("King of Pentacles", deck.getCardKey(77));
		assertEquals(4, deck.getCardGroup(77));
		assertEquals(13, deck.getCardFlags(77));
		// Ranks within a group count from 0, so rank 13 is the last of 14 Pentacles (card 77) and
		// rank 14 finds nothing.
		assertEquals(77, deck.findCardIndex(4, 13));
		assertEquals(-1, deck.findCardIndex(4, 14));
		Point size = deck.getCardPosition(250);
		// At a height of 250 the card is 150 wide, a width of three fifths of the height.
		assertEquals(new Point(150, 250), size);
		Bitmap face = deck.getCardBitmap(5, 100);
		// The drawn face takes exactly the size getCardPosition reports for the same height.
		assertEquals(deck.getCardPosition(100), new Point(face.getWidth(), face.getHeight()));
		assertEquals(imageColour("cards/m05.png"), topColour(face));
		// Id -1 draws the back, which must match the blue back image.
		Bitmap back = deck.getCardBitmap(-1, 100);
		assertEquals(100, back.getHeight());
		assertEquals(imageColour("backs/blue.png"), topColour(back));
		// Id -2 still yields a bitmap of the requested height.
		assertEquals(100, deck.getCardBitmap(-2, 100).getHeight());
	}

	@Test
	public void choicesTheSettingsOffer() {
		TarotDeck deck = TarotDeck.getDefault();
		assertEquals(2, deck.getBackCount());
		assertEquals("Red back", deck.getCardLabel(1));
		// The group after the last regular one, at index cardTotal, holds two ranks; rank 1 is The
		// Gift.
		assertEquals(2, deck.getCardRank(deck.cardTotal));
		assertEquals("The Gift", deck.getCardKey(deck.findCardIndex(deck.cardTotal, 1)));
		assertEquals(2, deck.getFaceCount());
		assertEquals("Queen of Wands", deck.getCardKey(deck.getSuitSize(1)));
		assertTrue(deck.hasReversed());
		// Card 80 is another version of card 0: it shares its place, rank and meaning.
		assertEquals(1, Prefs.pickedCount);
		assertEquals(Arrays.asList(0), Prefs.getSlotList());
		// Version 80 belongs to slot 0, the one place that has alternate versions.
		assertEquals(0, Prefs.getCardSlot(80));
		assertEquals(0, deck.getCardGroup(80));
		assertEquals(80, deck.getReversedCount());
		// The draw pool: the version chosen for each place, and the optional cards switched on.
		assertEquals(78, deck.getSuitCards().length);
		Prefs.putSlotCard(0, 80);
		Prefs.optionalCards = 2;
		int[] pool = deck.getSuitCards();
		assertEquals(79, pool.length);
		// Choosing version 80 for place 0 puts it first in the pool instead of card 0, and
		// optionalCards = 2 adds card 79 at the end, for 79 cards in all.
		assertEquals(80, pool[0]);
		assertEquals(79, pool[78]);
		// Ids run from 0 to 80, so 81 in all.
		assertEquals(81, deck.getAllIds().length);
	}

	@Test
	public void meaningsOfACard() {
		// With null, the default meanings set is used.
		CardMeanings meanings = CardMeanings.of(null);
		assertEquals("Misatra-DESC", meanings.getCardName());
		assertEquals("<p>A fresh start, trust and a leap into the unknown.</p>", meanings.getCardMeaning(0));
		assertEquals("<p>Command and responsibility in work, money and the body.</p>",
				meanings.getCardMeaning(77));
		// A version shares the meaning of the card it stands for.
		assertEquals(meanings.getCardMeaning(0), meanings.getCardMeaning(80));
		// Card 78 has no meaning, which comes back as an empty string rather than null.
		assertEquals("", meanings.getCardMeaning(78));
		assertFalse(meanings.hasReversedMeaning(0));
		CardMeanings.setUserMeaning("Mine <b>", 0);
		// The note is HTML-escaped and followed by a line break and a non-breaking-space line;
		// getUserMeaningText returns it unescaped.
		String mine = "Mine &lt;b&gt;<br />&nbsp;<br />";
		assertEquals("Mine <b>", CardMeanings.getUserMeaningText(0));
		String book = "<p>A fresh start, trust and a leap into the unknown.</p>";
		// whichMeaning 0 to 5 gives: book, mine, mine then book, book then mine, mine, book.
		String[] expected = { book, mine, mine + book, book + mine, mine, book };
		for (int which = 0; which < expected.length; which++) {
			Prefs.whichMeaning = which;
			assertEquals("whichMeaning " + which, expected[which], meanings.getCardMeaning(0));
		}
		// Without a note of the user's, "mine, else the book's" gives the book's.
		Prefs.whichMeaning = 1;
		// Card 1 has no user note, so setting 1 falls back to the book's text.
		assertEquals("<p>Skill, will and the means to act.</p>", meanings.getCardMeaning(1));
	}
}
