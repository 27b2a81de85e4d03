package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The card of the day and the widget that shows it. */
@RunWith(RobolectricTestRunner.class)
public class CardOfTheDayTest {

	@Test
	public void sameCardAllDayAndANewOneNextDay() {
		int first = TarotApp.getCardOfTheDay();
		assertEquals(first, TarotApp.getCardOfTheDay());
		int today = TarotApp.getTodayNumber();
		assertEquals(today, (int) (Prefs.getLongPref("cardOfTheDay") >> 16));
		// Each round stores a card as yesterday's; today's must be another one.
		for (int round = 0; round < 300; round++) {
			int yesterday = round % 78;
			Prefs.putLongPref("cardOfTheDay", ((long) (today - 1) << 16) + yesterday);
			int card = TarotApp.getCardOfTheDay();
			assertNotEquals(yesterday, card & 0x7FFF);
			assertTrue((card & 0x7FFF) < 78);
			assertEquals(card, TarotApp.getCardOfTheDay());
		}
	}

	@Test
	public void widgetShowsTheCardAndOpensTheMenu() {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		ShadowAppWidgetManager shadow = Shadows.shadowOf(manager);
		int id = shadow.createWidget(WidgetCOD.class, LayoutIds.widget_layout);
		View view = shadow.getViewFor(id);
		ImageView card = (ImageView) view.findViewById(IdRes.widget_card);
		assertNotNull(((BitmapDrawable) card.getDrawable()).getBitmap());
		card.performClick();
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainMenuAct.class.getName(), started.getComponent().getClassName());
		assertEquals("cod", started.getStringExtra("com.misatra.tarot.mode"));
	}
}
