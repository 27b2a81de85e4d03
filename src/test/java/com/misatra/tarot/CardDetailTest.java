/*
 * Robolectric tests of the card detail screen and the text editor it opens. Each test opens an
 * activity from an intent holding a reading's map form and a slot number. It drives the activity
 * through onSelect, setOffset and menu items, and reads private fields such as reading and
 * bottomText by reflection. Edits come back through Screens.answer. They are then checked in
 * CardMeanings, in the stored file and in the reading's description.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.misatra.text.ScrollTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;

/** Card detail, from a reading and from a list of cards, and the text editor it opens. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailTest {

	@Before
	public void freshStart() throws Exception {
		Screens.freshStart();
	}

	/** The default three-card reading with cards 0, 1 and 2 turned up. */
	static Reading threeCards() {
		// Slot i holds card i, so slot 1 shows card 1 and later assertions can use the same number
		// for both.
		Reading reading = new Reading();
		for (int i = 0; i < 3; i++) {
			reading.getSpread().setCard(i, i);
			reading.getSpread().setSlotShowing(true, i);
		}
		return reading;
	}

	static CardDetailAct openSlot(Reading reading, int slot) throws Exception {
		// The reading goes in as the map from toMap, with the slot to show, under the app's own
		// extra keys.
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), CardDetailAct.class)
				.putExtra("com.misatra.tarot.reading", reading.toMap()).putExtra("com.misatra.tarot.slot", slot));
	}

	static Reading readingOf(CardDetailAct detail) throws Exception {
		// The reading is a private field, so renaming it makes these tests fail at run time with
		// NoSuchFieldException.
		Field field = CardDetailAct.class.getDeclaredField("reading");
		field.setAccessible(true);
		return (Reading) field.get(detail);
	}

	static Menu preparedMenu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		// Running onPrepareOptionsMenu after inflating sets item visibility from the activity's
		// current meaning mode, as it would be before the menu shows.
		activity.getMenuInflater().inflate(MenuRes.card_detail, menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cardDetailFlipsMovesAndSavesMyMeaning() throws Exception {
		// Meanings long enough to scroll.
		for (int card = 0; card < 2; card++)
			CardMeanings.setUserMeaning(new String(new char[300]).replace("\0", "Long words. "), card);
		// Slot 0 holds card 0, so the first title and cardIndex are those of the first slot.
		CardDetailAct detail = openSlot(threeCards(), 0);
		assertEquals("Past", detail.getActionBar().getTitle());
		assertEquals(0, detail.cardIndex);
		// A tap on the card turns it to its text, and the right edge goes to the next slot.
		detail.onSelect(1);
		Screens.run(1000);
		assertEquals(View.INVISIBLE, detail.frontImage.getVisibility());
		assertEquals(View.VISIBLE, detail.textPanel.getVisibility());
		// A drag of dy -60 gives a scrollY of 60, so setOffset scrolls the text by the drag with
		// its sign flipped.
		detail.setOffset(2, 0, -60);
		assertEquals(60, detail.textPanel.getScrollY());
		// Item 7 moves from slot 0, Past, to slot 1, Present, which holds card 1.
		detail.onSelect(7);
		assertEquals("Present", detail.getActionBar().getTitle());
		assertEquals(1, detail.cardIndex);
		// The next card's text starts at the top, and a small drag moves it from there.
		detail.setOffset(2, 0, -1);
		// The result is 1, not 61, because the scroll from the previous card was not carried over.
		assertEquals(1, detail.textPanel.getScrollY());
		// My meaning of the card is written in the editor and kept in UserCardDesc.dat.
		Screens.menu(detail, IdRes.action_meaning);
		Intent editor = Shadows.shadowOf(detail).peekNextStartedActivityForResult().intent;
		assertEquals("user-meaning", editor.getStringExtra("com.misatra.tarot.key"));
		assertEquals(1, editor.getIntExtra("com.misatra.tarot.card", -1));
		// The card extra is sent back so the answer is tied to card 1, the card the editor was
		// opened for.
		Screens.answer(detail, Screens.edited("user-meaning", "Mine").putExtra("com.misatra.tarot.card", 1));
		assertEquals("Mine", CardMeanings.getUserMeaningText(1));
		assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("UserCardDesc.dat").length() > 0);
		// The own meaning is followed by an HTML blank line in the description.
		assertTrue(readingOf(detail).getDescription().getCardMeaning(1).endsWith("Mine<br />&nbsp;<br />"));
	}

	@Test
	public void myMeaningAndTheGenericMeaningInTheCardOfTheDayAreTodaysCards() throws Exception {
		// todayIs(5) makes card 5 today's card, and setGenericMeanings(2) stores the same "2" that
		// the menu writes.
		CardOfTheDayTest.todayIs(5);
		Prefs.setGenericMeanings(2);
		SpreadAct screen = Screens.fromMenu(2);
		screen.container.getChildAt(1).performClick();
		CardDetailAct detail = Screens.openNext();
		// bottomText is private, so the shown text is read through reflection.
		Field text = CardDetailAct.class.getDeclaredField("bottomText");
		text.setAccessible(true);
		// Today's card is card 0 of a deck of its versions; the meanings are card 5's.
		assertTrue(Screens.shown((ScrollTextView) text.get(detail)).contains("In most decks: tradition, teaching"));
		Screens.menu(detail, IdRes.action_meaning);
		Intent editor = Shadows.shadowOf(detail).peekNextStartedActivityForResult().intent;
		Screens.answer(detail, Screens.edited("user-meaning", "Keep it simple today.")
				.putExtra("com.misatra.tarot.card", editor.getIntExtra("com.misatra.tarot.card", -1)));
		assertEquals("Keep it simple today.", CardMeanings.getUserMeaningText(5));
		// Back to the deck's meanings, with the own one.
		Screens.menu(detail, IdRes.action_deck_meanings);
		String shown = Screens.shown((ScrollTextView) text.get(detail));
		assertTrue(shown, shown.contains("Keep it simple today.") && shown.contains("Tradition, teaching and shared beliefs."));
	}

	@Test
	public void menuSwitchesBetweenTheDecksAndTheGenericMeanings() throws Exception {
		CardDetailAct detail = openSlot(threeCards(), 0);
		Menu menu = preparedMenu(detail);
		// Only one switch item shows at a time. With no preference set, the deck meanings are
		// used, so only the generic item is offered.
		assertTrue(menu.findItem(IdRes.action_generic_meanings).isVisible());
		assertFalse(menu.findItem(IdRes.action_deck_meanings).isVisible());
		Screens.menu(detail, IdRes.action_generic_meanings);
		assertEquals("Generic-DESC", readingOf(detail).getDescription().getCardName());
		assertEquals("<p>In most decks: beginnings, trust.</p>", readingOf(detail).getDescription().getCardMeaning(0));
		// The choice is kept as the string "2" under generic_meanings.
		assertEquals("2", Prefs.prefs.getString("generic_meanings", null));
		menu = preparedMenu(detail);
		assertTrue(menu.findItem(IdRes.action_deck_meanings).isVisible());
		Screens.menu(detail, IdRes.action_deck_meanings);
		assertEquals("Misatra-DESC", readingOf(detail).getDescription().getCardName());
	}

	@Test
	public void editorGivesBackItsText() throws Exception {
		EditTextAct editor = Screens.open(new Intent(RuntimeEnvironment.getApplication(), EditTextAct.class)
				.putExtra("com.misatra.tarot.key", "question").putExtra("com.misatra.tarot.text", "Old"));
		// The row around the text is measured to leave room for a card image.
		assertTrue(editor.spareWidth > 0 && editor.spareHeight > 0);
		// The content view's first child is the editor's root, and findFocus gives the EditText
		// that is focused on open.
		EditText text = (EditText) ((android.view.ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)
				.findFocus();
		assertEquals("Old", text.getText().toString());
		text.setText("New question");
		Screens.menu(editor, IdRes.action_done);
		assertTrue(editor.isFinishing());
		// The result gives back the key it was started with, so the caller can tell which text was
		// edited.
		Intent result = Shadows.shadowOf(editor).getResultIntent();
		assertEquals("question", result.getStringExtra("com.misatra.tarot.key"));
		assertEquals("New question", result.getStringExtra("com.misatra.tarot.text"));
	}
}
