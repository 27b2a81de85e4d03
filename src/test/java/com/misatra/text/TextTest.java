/*
 * Checks TextUtil.toSpanned's HTML to span conversion, TextLayout's cut at a height, BookBuilder's
 * language selection, and BookModel's pages, anchors and moves. The helper at requires exactly one
 * span of a kind over a character, so a doubled or missing span fails with the kind and index in
 * its message. Native graphics mode makes text measuring and layout use real font metrics. built
 * runs BookBuilder on a daemon thread with a ten-second limit, so a build that never ends fails
 * its test instead of hanging the run.
 */
package com.misatra.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** HTML to styled text, the lines that fit a height, and a book's pages and anchors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

	static Spanned html(String source) {
		// Converts with no image getter and null for the third argument.
		return TextUtil.toSpanned(source, null, null);
	}

	/** The one span of a kind that covers the character at index. */
	static <T> T at(Spanned text, int index, Class<T> kind) {
		// The range index to index + 1 picks the spans over that single character.
		T[] spans = text.getSpans(index, index + 1, kind);
		assertEquals(kind.getSimpleName() + " at " + index, 1, spans.length);
		return spans[0];
	}

	@Test
	public void inlineTags() {
		// Each tag wraps one letter, so the letter's index names the tag: 0 for b, 1 for i, up to
		// 12 for the sized span.
		Spanned t = html("<b>B</b><i>I</i><em>E</em><u>U</u><tt>T</tt><big>G</big><small>S</small>"
				+ "<sup>P</sup><sub>D</sub><font color=\"red\">R</font><font color=\"#00ff00\">N</font>"
				+ "<a href=\"http://x/\">L</a><span style=\"font-size:200%\">Z</span>");
		assertEquals("BIEUTGSPDRNLZ", t.toString());
		assertEquals(android.graphics.Typeface.BOLD, at(t, 0, StyleSpan.class).getStyle());
		assertEquals(android.graphics.Typeface.ITALIC, at(t, 1, StyleSpan.class).getStyle());
		// em gives the same italic style as i.
		assertEquals(android.graphics.Typeface.ITALIC, at(t, 2, StyleSpan.class).getStyle());
		at(t, 3, UnderlineSpan.class);
		assertEquals("monospace", at(t, 4, TypefaceSpan.class).getFamily());
		// big scales by 1.25 and small by 0.8.
		assertEquals(1.25f, at(t, 5, RelativeSizeSpan.class).getSizeChange(), 0f);
		assertEquals(0.8f, at(t, 6, RelativeSizeSpan.class).getSizeChange(), 0f);
		at(t, 7, SuperscriptSpan.class);
		at(t, 8, SubscriptSpan.class);
		// Both the named colour "red" and the hex form "#00ff00" become opaque ARGB values.
		assertEquals(0xFFFF0000, at(t, 9, ForegroundColorSpan.class).getForegroundColor());
		assertEquals(0xFF00FF00, at(t, 10, ForegroundColorSpan.class).getForegroundColor());
		assertEquals("http://x/", at(t, 11, URLSpan.class).getURL());
		assertEquals(2f, at(t, 12, RelativeSizeSpan.class).getSizeChange(), 0f);
	}

	@Test
	public void blocksAndWhiteSpace() {
		// The title is dropped, each p ends in a blank line, div and br end in one newline, and
		// "five  a \n  b" collapses to "five a b".
		assertEquals("one\n\ntwo\n\nthree\nfour\nfive a b",
				html("<html><head><title>Hidden</title></head><body><p>one</p><p>two</p>"
						+ "<div>three</div>four<br>five  a \n  b</body></html>").toString());
		Spanned h = html("<h1>Big</h1>text");
		assertEquals("Big\n\ntext", h.toString());
		assertEquals(1.5f, at(h, 0, RelativeSizeSpan.class).getSizeChange(), 0f);
		// No StyleSpan covers index 4, the second newline after the heading.
		assertEquals(0, h.getSpans(4, 5, StyleSpan.class).length);
		Spanned lists = html("<ul><li>a<ul><li>b</li></ul></li></ul><ol><li>c</li><li>d</li></ol>");
		// Top-level items get a bullet (U+2022), nested ones a white bullet (U+25E6), and numbered
		// items a figure space (U+2007) before the number.
		assertEquals("\u2022 a\n\u25E6 b\n\u20071. c\n\u20072. d\n", lists.toString());
		// Items indent 30dp a level, and their later lines 30dp more.
		LeadingMarginSpan item = at(lists, lists.toString().indexOf('c'), LeadingMarginSpan.class);
		assertEquals(0, item.getLeadingMargin(true));
		assertEquals(30, item.getLeadingMargin(false));
		// Index 5 lies in the nested item, where spans from both list levels may overlap; the
		// widest first-line margin is 30.
		int nested = 0;
		for (LeadingMarginSpan m : lists.getSpans(5, 6, LeadingMarginSpan.class))
			nested = Math.max(nested, m.getLeadingMargin(true));
		assertEquals(30, nested);
		Spanned quote = html("x<blockquote>said</blockquote>y");
		// A blockquote indents its first line by 30.
		assertEquals(30, at(quote, quote.toString().indexOf("said"), LeadingMarginSpan.class).getLeadingMargin(true));
		Spanned rule = html("a<hr>b");
		// The rule becomes a space carrying a CenterLineSpan; indexOf finds it because "a" and "b"
		// contain no space.
		at(rule, rule.toString().indexOf(' '), CenterLineSpan.class);
		// A centred paragraph after other text starts on its own line.
		Spanned centred = html("first <p style=\"text-align:center\">middle</p>last");
		assertEquals(Layout.Alignment.ALIGN_CENTER,
				at(centred, centred.toString().indexOf("middle"), AlignmentSpan.class).getAlignment());
		// The text before the paragraph, "first", has no alignment span.
		assertEquals(0, centred.getSpans(0, 1, AlignmentSpan.class).length);
	}

	@Test
	public void imagesComeFromTheGetter() {
		final Drawable picture = new ColorDrawable(Color.BLUE);
		Spanned t = TextUtil.toSpanned("<p>a<img src=\"pic.png\">b</p><img src=\"c.png\" style=\"text-align:center\">",
				new Html.ImageGetter() {
					public Drawable getDrawable(String source) {
						// Gives null for c.png, so that image takes the path for a missing
						// picture.
						return source.equals("pic.png") ? picture : null;
					}
				}, null);
		// Each image becomes one object replacement character, at indexes 1 and 5.
		assertEquals("a\ufffcb\n\n\ufffc\n", t.toString());
		assertSame(picture, at(t, 1, ImageSpan.class).getDrawable());
		// A missing picture shows the system's close icon, centred here on its own line.
		assertTrue(at(t, 5, ImageSpan.class).getDrawable() != null);
		at(t, 5, AlignmentSpan.class);
	}

	@Test
	public void textLayoutKeepsTheLinesThatFit() {
		String text = "one\ntwo\nthree\nfour";
		TextPaint paint = new TextPaint();
		paint.setTextSize(20);
		// With width 200 and no height limit, all four lines are kept.
		TextLayout all = new TextLayout(text, 0, text.length(), paint, 200, Integer.MAX_VALUE,
				Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		assertEquals(4, all.getLineCount());
		int twoLines = all.getLineTop(2);
		TextLayout two = new TextLayout(text, 0, text.length(), paint, 200, twoLines,
				Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		assertEquals(2, two.getLineCount());
		assertEquals(text.indexOf("three"), two.getLineStart(2));
		// A height of 1 still keeps one line.
		assertEquals(1, new TextLayout(text, 0, text.length(), paint, 200, 1,
				Layout.Alignment.ALIGN_NORMAL, 1, 0, false).getLineCount());
		// Offsets count from the start of the whole text, not of the range laid out.
		TextLayout rest = new TextLayout(text, 4, text.length(), paint, 200, twoLines,
				Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		assertEquals(4, rest.getLineStart(0));
		assertEquals(text.indexOf("four"), rest.getLineStart(2));
		assertEquals(1, rest.getLineForY(twoLines - 1));
		assertEquals(text.indexOf("three"), rest.getOffsetAt(1, 0));
	}

	/** Builds a book's text on a thread of its own, and gives null if that takes over ten seconds. */
	static String built(final String raw) throws InterruptedException {
		// A one-element array lets the thread hand back its result.
		final String[] html = new String[1];
		Thread build = new Thread(new Runnable() {
			public void run() {
				html[0] = BookBuilder.toHtml(raw);
			}
		});
		// As a daemon, a build still running after the wait doesn't keep the JVM alive.
		build.setDaemon(true);
		build.start();
		// Waits up to ten seconds; if the build hasn't finished, html[0] is still null.
		build.join(10000);
		return html[0];
	}

	@Test
	public void aLanguageSelectionWithoutItsEndStopsAtTheEndOfTheText() throws Exception {
		String body = built("%%%CHAPTER\n\ttitle=\"One\"\nBefore @@@SELECT-LANG\nen Hello\nfr Bonjour\n");
		// With no end to the selection, the en line's text is used and nothing follows it.
		assertTrue(body, body.endsWith("Before Hello"));
		String attr = built("%%%CHAPTER\n\ttitle=@@@SELECT-LANG\n\ten Hello\n\tfr Bonjour\nText\n");
		// Inside an attribute, the selected "Hello" becomes the chapter's h2 with id Chapter1, and
		// the text after it is kept.
		assertTrue(attr, attr.contains("<h2 id=\"Chapter1\">Hello</h2>") && attr.endsWith("Text\n"));
	}

	@Test
	public void bookPagesAndAnchors() throws Exception {
		BookModel book = new BookModel(RuntimeEnvironment.getApplication(), "Manual-BOOK");
		// The manual has seven pages, and page 0 is the contents.
		assertEquals(7, book.getPageCount());
		assertTrue(book.getPage(0).toString().startsWith("Contents"));
		assertEquals(4, book.findAnchor("Journal").page);
		// An unknown anchor gives null.
		assertNull(book.findAnchor("Nowhere"));
		assertEquals(0xFFF5ECD7, book.getPaperColor(1));
		// Pages 1 and 2 each report their own paper colour.
		assertEquals(Color.parseColor("#FEF3E3"), book.getPaperColor(2));
		book.setViewSize(160, 280);
		com.misatra.tarot.BookReaderTest.pageCount(book);
		BookPosition p = new BookPosition(2, 0, 0);
		book.normalize(p);
		// The screen breaks of page 2 at 160 × 280 start at offset 0, and the page needs more than
		// one screen.
		Integer[] breaks = book.pageBreaks[0][2].breaks;
		assertTrue(breaks.length > 1);
		assertEquals(0, (int) breaks[0]);
		// Moving past the last screen of a page goes on to the next page, and back again.
		book.move(p, breaks.length);
		assertArrayEquals(new int[] { 3, 0 }, new int[] { p.page, p.offset });
		book.move(p, -1);
		assertArrayEquals(new int[] { 2, breaks[breaks.length - 1] }, new int[] { p.page, p.offset });
		BookPosition end = new BookPosition(6, 0, 0);
		// Moving 1000 screens stops at the end, and -1000 stops at the start.
		book.move(end, 1000);
		assertTrue(book.isAtEnd(end));
		book.move(end, -1000);
		assertTrue(book.isAtStart(end));
	}
}
