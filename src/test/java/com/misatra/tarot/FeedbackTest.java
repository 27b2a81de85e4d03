/*
 * Checks the feedback screen's three pages and the prompt to rate the app. page() opens the screen
 * from menu row 7, then sets its page and rebuilds the content, so each check starts on the page
 * it needs. press() clicks a button and unwraps a chooser, so e-mails can be read directly. The
 * buttons open the store, the comment editor, e-mails and web pages, with a toast when the store
 * cannot open. The last test shows the main menu holds back its rating prompt until enough
 * readings are saved in the journal.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The feedback pages and the prompt to rate the app. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Before
	public void freshStart() throws Exception {
		Screens.freshStart();
	}

	static FeedbackAct page(int page) throws Exception {
		FeedbackAct feedback = Screens.fromMenu(7);
		// page must be set before updateContent, which lays out the buttons for that page.
		feedback.page = page;
		feedback.updateContent();
		return feedback;
	}

	static Button button(FeedbackAct feedback, int id) {
		return (Button) feedback.findViewById(id);
	}

	/** Presses a button and gives the e-mail its chooser hands on, or the started screen. */
	static Intent press(FeedbackAct feedback, int id) {
		button(feedback, id).performClick();
		Intent started = Screens.next();
		// A chooser carries the real intent in EXTRA_INTENT; any other started intent, or null, is
		// returned as is.
		return started != null && Intent.ACTION_CHOOSER.equals(started.getAction())
				? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	@Test
	public void eachPagesButtonsDoTheirWork() throws Exception {
		FeedbackAct feedback = page(0);
		assertEquals("How do you like the app?", ((TextView) feedback.findViewById(IdRes.text_view)).getText());
		assertEquals("Send a comment", button(feedback, IdRes.button_three).getText());
		button(feedback, IdRes.button_one).performClick();
		// On page 0, button one moves to page 1, and its third button becomes Tell a friend.
		assertEquals(1, feedback.page);
		assertEquals("Tell a friend", button(feedback, IdRes.button_three).getText());
		feedback = page(0);
		button(feedback, IdRes.button_two).performClick();
		assertEquals(2, feedback.page);
		feedback = page(0);
		button(feedback, IdRes.button_three).performClick();
		// The comment editor is started for a result under the key "comments".
		Intent editor = Shadows.shadowOf(feedback).getNextStartedActivityForResult().intent;
		assertEquals("comments", editor.getStringExtra("com.misatra.tarot.key"));
		// The love page: the store, a note, and an e-mail telling a friend.
		feedback = page(1);
		assertEquals("market://details?id=com.misatra.tarot", press(feedback, IdRes.button_one).getDataString());
		// Opening the store finishes the feedback screen.
		assertTrue(feedback.isFinishing());
		// With no store on the phone, the page stays and says so.
		feedback = page(1);
		// With activity checks on, starting an intent nothing can handle fails, which is how a
		// phone without a store is imitated; the checks are switched off again at once.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		button(feedback, IdRes.button_one).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertFalse(feedback.isFinishing());
		assertEquals("Unable to open the store!", ShadowToast.getTextOfLatestToast());
		button(feedback, IdRes.button_two).performClick();
		// The second button on this page only shows a toast.
		assertEquals("Under Construction", ShadowToast.getTextOfLatestToast());
		Intent mail = press(feedback, IdRes.button_three);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Feedback on Tarot", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I use Tarot (http://www.cardapp.example/) with the Misatra Tarot deck.",
				mail.getStringExtra(Intent.EXTRA_TEXT));
		// The problem page: the manual, an e-mail to support, the support page.
		feedback = page(2);
		// The manual button opens the manual book by its asset id.
		assertEquals("Manual-BOOK", press(feedback, IdRes.button_one).getStringExtra("com.misatra.tarot.assetid"));
		mail = press(feedback, IdRes.button_two);
		assertEquals("support@cardapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The support mail's subject names the app version and the Android version.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Problem with Tarot 1.0 on Android "));
		feedback = page(2);
		assertEquals("http://www.cardapp.example/android/support.html", press(feedback, IdRes.button_three).getDataString());
	}

	@Test
	public void theCommentComesBackAndGoesToSupport() throws Exception {
		FeedbackAct feedback = page(0);
		button(feedback, IdRes.button_three).performClick();
		// The edited comment comes back as the editor's result, which goes straight into a support
		// e-mail.
		Screens.answer(feedback, Screens.edited("comments", "A fine app."));
		Intent mail = (Intent) Screens.next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("A fine app.", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("support@cardapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Sending the comment also closes the screen.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void mainMenuAsksForARatingOnceEnoughReadingsAreDone() throws Exception {
		// Each finished reading of several cards counts twice; four are not enough.
		for (int i = 0; i < 4; i++)
			JournalTest.save("Reading " + i, System.currentTimeMillis() - i * 60000L);
		// After four saved readings the menu shows no rating prompt.
		ActivityController<MainMenuAct> menu = Robolectric.buildActivity(MainMenuAct.class).setup();
		assertNull(menu.get().getFragmentManager().findFragmentByTag("rate"));
		JournalTest.save("Reading 4", System.currentTimeMillis() - 4 * 60000L);
		// Pausing and resuming makes the menu check its count again, now with five readings saved.
		menu.pause().resume();
		// The check comes after Screens.run(100), so the prompt need not appear within resume
		// itself.
		Screens.run(100);
		assertNotNull(menu.get().getFragmentManager().findFragmentByTag("rate"));
		// Showing the prompt leaves nagCount at 0.
		assertEquals(0, Prefs.getLongPref("nagCount"));
		Screens.pressYes(menu.get(), "rate");
		// Answering yes opens the app's store page.
		assertEquals("market://details?id=com.misatra.tarot", Screens.next().getDataString());
		menu.pause();
	}
}
