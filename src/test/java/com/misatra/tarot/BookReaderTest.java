package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.misatra.text.BookBuilder;
import com.misatra.text.BookModel;
import com.misatra.text.BookReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** The help button opens the manual in the book reader, which pages, follows links and resizes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderTest {

	/** Opens the manual from the main menu and waits until it is laid out. */
	static BookReaderAct openManual() throws InterruptedException {
		MainMenuAct menu = Robolectric.buildActivity(MainMenuAct.class).setup().get();
		// Menu item 5 starts the book reader with the manual.
		menu.openMenuItem(5);
		// Robolectric doesn't start activities itself, so the started intent is taken and built
		// here.
		return openBook(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Opens a book in the reader and waits until it is laid out. */
	static BookReaderAct openBook(Intent started) throws InterruptedException {
		BookReaderAct reader = Robolectric.buildActivity(BookReaderAct.class, started).setup().visible().get();
		// Runs posted layout work before waiting on pagination.
		ShadowLooper.idleMainLooper();
		// Called only to wait; the count is not needed here.
		pageCount(reader.bookLoader);
		return reader;
	}

	/** The reader view that shows the current screen. */
	static BookReaderView shown(BookReaderAct reader) {
		for (int i = 0; i < reader.pager.getChildCount(); i++) {
			View v = reader.pager.getChildAt(i);
			// The pager keeps neighbouring pages as children; the one on screen starts at the
			// scroll position.
			if (v.getLeft() == reader.pager.getScrollX())
				return (BookReaderView) v;
		}
		throw new AssertionError("no page on screen");
	}

	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at one time and place, so the view sees a tap rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the book's pagination, which runs in the background. */
	public static int pageCount(BookModel book) throws InterruptedException {
		// A negative count means pagination is still running. Gives up after 1000 × 10 ms, about
		// 10 s, and returns the count as it is.
		for (int i = 0; i < 1000 && book.getScreenCount() < 0; i++) {
			Thread.sleep(10);
			// Runs what the background work posted to the main thread.
			ShadowLooper.idleMainLooper();
		}
		return book.getScreenCount();
	}

	@Test
	public void manualOpensAndPages() throws Exception {
		BookReaderAct reader = openManual();
		assertEquals("User manual", reader.getActionBar().getTitle());
		assertEquals(0, reader.pagePosition.page);
		BookReaderView view = shown(reader);
		StartApp.screenshot(reader, "manual.png");
		// "1 of N" once the book is laid out.
		assertTrue(reader.bookLoader.getScreenCount() > 7);
		assertEquals(1, reader.bookLoader.getScreenNumber(view.getBookmark()));
		// The right edge turns forward, the left edge back.
		tap(view, view.getWidth() - 5, view.getHeight() / 2);
		assertEquals(1, reader.pagePosition.page);
		assertEquals(2, reader.bookLoader.getScreenNumber(reader.pagePosition));
		tap(view, 5, view.getHeight() / 2);
		assertEquals(0, reader.pagePosition.page);
		// A swipe selects the next page of the pager.
		reader.pager.setCurrentItem(reader.pager.getCurrentItem() + 1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, reader.pagePosition.page);
		// The top left corner closes the book.
		tap(view, 5, 5);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void contentsLinkLandsOnItsChapter() throws Exception {
		BookReaderAct reader = openManual();
		BookReaderView view = shown(reader);
		// Taps down the left of the contents page until one lands on a link: the first chapter.
		for (int y = view.getHeight() / 4; y < view.getHeight() && reader.pagePosition.page == 0; y += 4)
			tap(view, view.getPaddingLeft() + 12, y);
		assertEquals(reader.bookLoader.findAnchor("Menu").page, reader.pagePosition.page);
		// The first chapter starts on screen index 1, straight after the contents.
		assertEquals(1, reader.pagePosition.page);
		// The contents action goes back to screen 0.
		reader.onOptionsItemSelected(new RoboMenuItem(IdRes.action_toc));
		assertEquals(0, reader.pagePosition.page);
	}

	@Test
	public void fontSizeChangesThePageCount() throws Exception {
		BookReaderAct reader = openManual();
		int medium = pageCount(reader.bookLoader);
		// The listener is called directly, with a fake menu item.
		new BookMenuItemListener(reader).onMenuItemClick(new RoboMenuItem(IdRes.action_large));
		ShadowLooper.idleMainLooper();
		// The large size is stored as the string "2".
		assertEquals("2", Prefs.prefs.getString("font_size", null));
		int large = pageCount(reader.bookLoader);
		// On failure the message shows both counts.
		assertTrue(medium + " then " + large, large > medium);
		new BookMenuItemListener(reader).onMenuItemClick(new RoboMenuItem(IdRes.action_small));
		ShadowLooper.idleMainLooper();
		assertTrue(pageCount(reader.bookLoader) < medium);
	}

	@Test
	public void generatedCardBookOpensAndPages() throws Exception {
		BookReaderAct reader = openBook(new Intent(RuntimeEnvironment.getApplication(), BookReaderAct.class)
				.putExtra("com.misatra.tarot.assetid", "Cards-BOOK"));
		BookModel book = reader.bookLoader;
		assertEquals("The Misatra Tarot", reader.getActionBar().getTitle());
		// The first screen is the title page.
		assertTrue(book.getPage(0).toString().contains("The Misatra Tarot"));
		// shown is looked up again each time, since the tap can change the page on screen.
		tap(shown(reader), shown(reader).getWidth() - 5, shown(reader).getHeight() / 2);
		assertEquals(1, reader.pagePosition.page);
		assertEquals("The Misatra Tarot", book.title);
		assertNotNull(book.findAnchor("TOC"));
		assertNotNull(book.findAnchor("Chapter1"));
		assertNotNull(book.findAnchor("Majors"));
		assertNotNull(book.findAnchor("suit4"));
		assertNotNull(book.findAnchor("Three-SPREAD"));
		// Checks the HTML built from the asset directly, apart from any layout.
		String html = BookBuilder.toHtml(AssetLookup.readText(AssetLookup.getFileName("Cards-BOOK")));
		assertTrue(html.contains("<a href=\"#Chapter1\">About this book</a>"));
		assertTrue(html.contains("<a href=\"#suit4\">Pentacles</a>"));
		assertTrue(html.contains("<img src=\"CARDS/C77\" alt=\"King of Pentacles\">"));
		assertTrue(html.contains("<h3>The Fool</h3>\n\n</div>\n\n<p>A fresh start"));
		assertTrue(html.contains("<p><b>1)</b> What led to the present.</p>"));
	}
}
