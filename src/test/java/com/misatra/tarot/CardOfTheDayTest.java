/*
 * Checks the card of the day from end to end: the screen that shows it and saves it to the
 * journal, how its spread lays out one or two versions of a card, how the daily choice is kept and
 * changed, and the home-screen widget that opens it. The stored preference "cardOfTheDay" packs
 * the day number above bit 16 and the card below it, with 0x8000 marking a reversed card. todayIs
 * writes that value directly, so a test can fix the card before the screen reads it. Each test
 * starts from the state Screens.freshStart sets up.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;

/** The card of the day and the widget that shows it. */
@RunWith(RobolectricTestRunner.class)
public class CardOfTheDayTest {

	@Before
	public void freshStart() throws Exception {
		// Runs before each test so that preferences, journal and started screens left by an
		// earlier test do not leak in.
		Screens.freshStart();
	}

	/** Makes card, with 0x8000 for reversed, today's card. */
	static void todayIs(int card) {
		// The cast to long makes the shift happen in 64 bits, so a large day number does not wrap.
		// For day number N and card 5 reversed, the stored value is (N << 16) + 0x8005; the card
		// stays below 0x10000, so adding it equals OR-ing it in.
		Prefs.putLongPref("cardOfTheDay", ((long) TarotApp.getTodayNumber() << 16) + card);
	}

	static void tap(SpreadAct screen, int x, int y) {
		// Sends a synthetic ACTION_UP at (x, y) straight to onSingleTapConfirmed, so the tap needs
		// no down event and no detector timing.
		new SpreadGestureListener(screen).onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void cardOfTheDayScreenShowsTheCardAndSavesItToTheJournal() throws Exception {
		// Card 5 upright; the check two lines below expects its key to be The Hierophant.
		todayIs(5);
		SpreadAct screen = Screens.fromMenu(2);
		assertEquals("Card of the day", screen.getActionBar().getTitle());
		// The cloth, the card in its one version, and the flip and journal icons.
		assertEquals(4, screen.container.getChildCount());
		// The cloth is child 0, so the single card view is child 1, the one clicked below.
		assertTrue(screen.container.getChildAt(0) instanceof ClothView);
		assertEquals("The Hierophant", screen.reading.getDeck().getCardKey(screen.reading.getSpread().getCardId(0)));
		// A tap on the card opens it in card detail.
		screen.container.getChildAt(1).performClick();
		Intent detail = Screens.next();
		assertEquals(CardDetailAct.class.getName(), detail.getComponent().getClassName());
		// The detail screen is told slot 0, the only slot this spread has.
		assertEquals(0, detail.getIntExtra("com.misatra.tarot.slot", -1));
		// The flip icon shows the meaning; the journal icon opens the editor.
		tap(screen, 5, screen.height - 5);
		assertEquals(JournalDetailAct.class.getName(), Screens.next().getComponent().getClassName());
		// The bottom-right corner holds the journal icon, and its editor is started for a result,
		// so it is read with peekNextStartedActivityForResult.
		tap(screen, screen.width - 5, screen.height - 5);
		Intent editor = Shadows.shadowOf(screen).peekNextStartedActivityForResult().intent;
		assertEquals("journal", editor.getStringExtra("com.misatra.tarot.key"));
		// Feeds the edited text back as the editor's result before the screen closes.
		Screens.answer(screen, Screens.edited("journal", "A calm day"));
		int backups = Screens.backups();
		Screens.menu(screen, android.R.id.home);
		assertTrue(screen.isFinishing());
		// Leaving with the home button must finish the screen and make exactly one backup.
		assertEquals(backups + 1, Screens.backups());
		JournalEntry entry = (JournalEntry) JournalStore.getInstance().getEntries().get(0);
		// Finds the saved reading again through the entry's originalDate, which shows the entry is
		// filed under its date.
		HashMap saved = (HashMap) JournalStore.getInstance().getEntriesForDate((java.util.Date) entry.get("originalDate")).get(0);
		assertEquals("A calm day", saved.get("journalText"));
		// The saved map, rebuilt as a Reading, still resolves to card 5.
		assertEquals("The Hierophant", new Reading(saved).getDeck().getCardKey(new Reading(saved).getSpread().getCardId(0)));
	}

	@Test
	public void cardOfTheDayLaysOutEachVersionAndKeepsReversalsAsSet() throws Exception {
		// A second sampler of the first cards gives card 0 two versions.
		CatalogTest.loadUpdateCatalog("{\nid=\"Second-INDEX\"\nkind=\"INDEX\"\ndeck=\"Second\"\nsrcDeck=\"Misatra\"\n"
				+ "sampler=\"2\"\npacked=\"0\"\ncards=\"0,1,2\"\n}\n");
		DeckPrefs.buildIndex();
		todayIs(0x8000);
		Prefs.reversals = false;
		Spread spread = SpreadAct.createReading().getSpread();
		// Card 0 now has two versions, so the spread gets one slot per version.
		assertEquals(2, spread.getSlotCount());
		PointF left = new PointF(), right = new PointF();
		spread.getSlotPosition(0, left);
		spread.getSlotPosition(1, right);
		// The two versions sit symmetrically at x = -0.65 and x = 0.65, and their y values cancel
		// out.
		assertEquals(-0.65f, left.x, 1e-6f);
		assertEquals(0.65f, right.x, 1e-6f);
		assertEquals(0, left.y + right.y, 1e-6f);
		assertTrue(spread.isShowing(0) && spread.isShowing(1));
		assertFalse(spread.isReversed(0) || spread.isReversed(1));
		// The two slots must hold different versions, not the same id twice.
		assertNotEquals(spread.getCardId(0), spread.getCardId(1));
		// One version lies alone in the middle, reversed while reversals are on.
		todayIs(5 | 0x8000);
		Prefs.reversals = true;
		spread = SpreadAct.createReading().getSpread();
		// Card 5 has one version, so a single slot at the origin, checked through |x| + |y| = 0.
		assertEquals(1, spread.getSlotCount());
		spread.getSlotPosition(0, left);
		assertEquals(0, Math.abs(left.x) + Math.abs(left.y), 1e-6f);
		assertTrue(spread.isReversed(0));
	}

	@Test
	public void sameCardAllDayAndANewOneNextDay() {
		// The first call picks a card and stores it; the second must return the same value.
		int first = TarotApp.getCardOfTheDay();
		assertEquals(first, TarotApp.getCardOfTheDay());
		int today = TarotApp.getTodayNumber();
		assertEquals(today, (int) (Prefs.getLongPref("cardOfTheDay") >> 16));
		// Each round stores a card as yesterday's; today's must be another one.
		for (int round = 0; round < 300; round++) {
			int yesterday = round % 78;
			// Round r stores card r % 78 as yesterday's, so 300 rounds cycle every one of the 78
			// cards as yesterday's card almost four times.
			Prefs.putLongPref("cardOfTheDay", ((long) (today - 1) << 16) + yesterday);
			int card = TarotApp.getCardOfTheDay();
			// Masking with 0x7FFF drops the reversed bit before comparing card numbers.
			assertNotEquals(yesterday, card & 0x7FFF);
			// The daily pick stays within cards 0 to 77.
			assertTrue((card & 0x7FFF) < 78);
			assertEquals(card, TarotApp.getCardOfTheDay());
		}
	}

	@Test
	public void widgetShowsTheCardAndOpensTheMenu() {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		ShadowAppWidgetManager shadow = Shadows.shadowOf(manager);
		// Registers a widget of this provider with the widget layout, so its view can be inflated
		// and inspected.
		int id = shadow.createWidget(WidgetCOD.class, LayoutIds.widget_layout);
		View view = shadow.getViewFor(id);
		ImageView card = (ImageView) view.findViewById(IdRes.widget_card);
		// The widget must have drawn a real bitmap of the card into its image view.
		assertNotNull(((BitmapDrawable) card.getDrawable()).getBitmap());
		card.performClick();
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainMenuAct.class.getName(), started.getComponent().getClassName());
		// The click opens the main menu in mode "cod" rather than the card screen itself.
		assertEquals("cod", started.getStringExtra("com.misatra.tarot.mode"));
		// The menu, started so, opens the card of the day.
		Robolectric.buildActivity(MainMenuAct.class, started).setup();
		Intent cod = Screens.next();
		assertEquals(SpreadAct.class.getName(), cod.getComponent().getClassName());
		assertEquals("reading", cod.getStringExtra("com.misatra.tarot.mode"));
	}
}
