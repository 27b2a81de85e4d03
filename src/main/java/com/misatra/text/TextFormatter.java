/*
 * Turns an HTML string into a Spanned by running TagSoup's SAX parser with this object as its
 * content handler. Each start tag places a zero-width marker span at the current end of the
 * builder. The matching end tag finds the most recent marker of that kind, removes it and styles
 * the text appended since. Character data is appended with whitespace runs collapsed. After the
 * parse, parse() trims the range of every paragraph-level span and re-flags it.
 */
package com.misatra.text;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Html.TagHandler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.ParagraphStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import com.misatra.util.Util;

/**
 * Builds styled text from HTML using the TagSoup parser. Understands only
 * style="text-align:center" in the image tag.
 */
class TextFormatter implements ContentHandler
	{
	/**
	 * Output built up by every SAX callback and returned by parse().
	 */
	private SpannableStringBuilder builder;
	private String html;
	private Html.ImageGetter imageGetter;
	private TagHandler tagHandler;
	private XMLReader reader;
	private boolean inTitle;
	/**
	 * Index of the innermost open list, or -1 outside any list. ul and ol increment it, their end
	 * tags decrement it, and li reads both arrays at this index.
	 */
	private int listDepth = -1;
	/**
	 * One slot per list nesting level: 2 for unordered, 3 for ordered, or the non-zero
	 * listStyleType from the list's style attribute.
	 */
	private int[] listTypes = new int[12];
	/**
	 * Number of li items seen so far at each nesting level. It is reset to 0 when a list opens and
	 * is used for ordered numbering.
	 */
	private int[] listItemCounts = new int[12];
	/**
	 * Indexed by heading level minus one: h1 gets 1.5x and h6 gets 1.0x.
	 */
	private static final float [] HEADING_SCALES = { 1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f };
	
	public TextFormatter(final String source, final Html.ImageGetter imageGetter, final TagHandler tagHandler)
		{
		html = source;
		builder = new SpannableStringBuilder();
		this.imageGetter = imageGetter;
		this.tagHandler = tagHandler;
		// Looks up TagSoup's parser class by name through the SAX factory, so malformed HTML still
		// produces events.
		try { reader = XMLReaderFactory.createXMLReader("org.ccil.cowan.tagsoup.Parser"); } catch (SAXException e) { }
		}

	/**
	 * Parses an optional '-' and then a number. "0x"/"0X" and '#' mean hex, a leading '0' means
	 * octal, and anything else is decimal. Examples: "0x1F" gives 31, "010" gives 8, "#ff8000"
	 * gives 0xff8000, "-12" gives -12. A null input gives def.
	 */
	public static final int parseNumber(final CharSequence str, final int def)
		{
		if (str == null)
			return def;
		int i = 0;
		int base = 10;
		int sign = 1;
		final String s = str.toString();
		final int length = s.length();
		if ('-' == s.charAt(0))
			{
			sign = -1;
			i++;
			}
		if ('0' == s.charAt(i))
			{
			//Hex or octal or zero.
			if (i == (length - 1))
				return 0;
			final char curChar = s.charAt(i + 1);
			if ('x' == curChar || 'X' == curChar)
				{
				base = 16;
				i += 2;
				}
			else
				{
				base = 8;
				i += 1;
				}
			}
		else if ('#' == s.charAt(i))
			{
			base = 16;
			i += 1;
			}
		// Integer.parseInt throws NumberFormatException on digits invalid for the base. parseColor
		// catches it.
		return sign * Integer.parseInt(s.substring(i), base);
		}

	private static Object getLastSpan(final Spanned text, final Class kind)
		{
		/*
		 * This knows that the last returned object from getSpans() will be the most
		 * recently added.
		 */
		final Object[] spans = text.getSpans(0, text.length(), kind);
		// Null here means no marker of this kind is open.
		if (spans.length == 0)
			return null;
		return spans[spans.length - 1];
		}

	/**
	 * Adds a newline unless the text is empty or already ends with one. This starts a block on a
	 * fresh line without stacking breaks or opening the document with one.
	 */
	private static void ensureTrailingNewline(final SpannableStringBuilder text)
		{
		final int len = text.length();
		if (len < 1)
			return;
		if (text.charAt(len - 1) != '\n')
			text.append("\n");
		}

	/**
	 * Closes a CssStyle marker. A block-level marker first pads the end with one newline
	 * (bottomMarginZero) or a blank line. Then the marker's own applySpans styles the range from
	 * its start to the current end. An empty range gets no styling.
	 */
	private static void closeBlock(final SpannableStringBuilder text, final Class kind)
		{
		final CssStyle m = (CssStyle) getLastSpan(text, kind);
		if (m.isBlockLevel())
			{
			if (m.bottomMarginZero)
				ensureTrailingNewline(text);
			else
				ensureBlankLine(text);
			}
		// Measured after the padding, so the styled range includes the appended line breaks.
		final int where = text.length();
		final int start = text.getSpanStart(m);
		text.removeSpan(m);
		if (start == where)
			return;
		m.applySpans(start, text);
		}

	/**
	 * Replaces the marker with equal leading and trailing margins over the text since it opened,
	 * indenting the block on both sides.
	 */
	private static void applyIndent(final SpannableStringBuilder text, final Class kind, final int amount)
		{
		final int where = text.length();
		final Object m = getLastSpan(text, kind);
		final int start = text.getSpanStart(m);
		text.removeSpan(m);
		if (start != where)
			{
			text.setSpan(new LeadingMarginSpan.Standard(amount), start, where, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new TrailingMarginSpan.Standard(amount), start, where, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

	/**
	 * Generic close for simple markers. The marker is swapped for obj over the text appended since
	 * the tag opened. Nothing is set if no text came in between.
	 */
	private static void applySpan(final SpannableStringBuilder text, final Class kind, final Object obj)
		{
		final int where = text.length();
		final Object m = getLastSpan(text, kind);
		final int start = text.getSpanStart(m);
		text.removeSpan(m);
		if (start != where)
			text.setSpan(obj, start, where, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	private static void openSpan(final SpannableStringBuilder text, final Object obj)
		{
		final int where = text.length();
		// A zero-width SPAN_MARK_MARK span at the end. Closers read only its start; the builder
		// length at close time supplies the end.
		text.setSpan(obj, where, where, Spannable.SPAN_MARK_MARK);
		}

	private static void openLink(final SpannableStringBuilder text, final Attributes attributes)
		{
		final String href = attributes.getValue("", "href");
		final int loc = text.length();
		// The href, possibly null, is kept in the marker until closeLink turns it into a URLSpan.
		text.setSpan(new TextHolder(href), loc, loc, Spannable.SPAN_MARK_MARK);
		}

	private static void openFont(final SpannableStringBuilder text, final Attributes attributes)
		{
		final String color = attributes.getValue("", "color");
		final String face = attributes.getValue("", "face");
		final int loc = text.length();
		// The color goes in the pair's name and the face in its value. closeFont reads them back
		// that way.
		text.setSpan(new NameValuePair(color, face), loc, loc, Spannable.SPAN_MARK_MARK);
		}

	/**
	 * Inserts an object-replacement character carrying the image. When the style contains
	 * "text-align:center", a newline is added and the range is centre-aligned.
	 */
	private static void appendImage(final SpannableStringBuilder text, final Attributes attributes, final Html.ImageGetter getter)
		{
		final String source = attributes.getValue("", "src");
		final String style = attributes.getValue("", "style");
		final Boolean centered = style != null && style.contains("text-align:center");
		Drawable img = null;
		if (getter != null)
			img = getter.getDrawable(source);
		if (img == null)
			{
			// Without a drawable, a system icon at its intrinsic size is shown, so the image
			// position stays visible.
			img = Resources.getSystem().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
			}
		final int where = text.length();
		// Append special char basically telling the text renderer that a drawable object is here.
		text.append("\ufffc");
		// The newline ends the image's line, so the centre alignment covers just that line.
		if (centered)
			text.append("\n");
		// ...and this is how we match the char with the drawable:
		text.setSpan(new ImageSpan(img, source), where, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (centered)
			text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), where, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	/**
	 * Dispatches on the case-insensitive tag name. Most tags only open a marker here and do the
	 * styling in handleEndTag. Tags not listed go to tagHandler if one is set; otherwise they are
	 * logged and ignored.
	 */
	private void handleStartTag(final String tag, final Attributes attributes)
		{
		if (tag.equalsIgnoreCase("br"))
			{
			// The line break is appended when the tag ends.
			}
		else if (tag.equalsIgnoreCase("p"))
			{
			final HeadingStyle m = new HeadingStyle(attributes.getValue("style"));
			// The HeadingStyle parsed from the style attribute decides the spacing. With a zero
			// top margin the paragraph starts on a new line; otherwise a blank line comes first.
			if (m.topMarginZero)
				ensureTrailingNewline(builder);
			else
				ensureBlankLine(builder);
			openSpan(builder, m);
			}
		else if (tag.equalsIgnoreCase("div"))
			{
			// A div starts on its own line but adds no blank line before it.
			ensureTrailingNewline(builder);
			openSpan(builder, new DivBlock(attributes.getValue("style")));
			}
		else if (tag.equalsIgnoreCase("span"))
			{
			openSpan(builder, new InlineStyle(attributes.getValue("style")));
			}
		else if (tag.equalsIgnoreCase("strong"))
			{
			openSpan(builder, new BoldMarker());
			}
		else if (tag.equalsIgnoreCase("b"))
			{
			openSpan(builder, new BoldMarker());
			}
		else if (tag.equalsIgnoreCase("em"))
			{
			openSpan(builder, new ItalicMarker());
			}
		else if (tag.equalsIgnoreCase("cite"))
			{
			openSpan(builder, new ItalicMarker());
			}
		else if (tag.equalsIgnoreCase("dfn"))
			{
			openSpan(builder, new ItalicMarker());
			}
		else if (tag.equalsIgnoreCase("i"))
			{
			openSpan(builder, new ItalicMarker());
			}
		else if (tag.equalsIgnoreCase("big"))
			{
			openSpan(builder, new BigMarker());
			}
		else if (tag.equalsIgnoreCase("small"))
			{
			openSpan(builder, new TagMarker());
			}
		else if (tag.equalsIgnoreCase("font"))
			{
			openFont(builder, attributes);
			}
		else if (tag.equalsIgnoreCase("blockquote"))
			{
			ensureBlankLine(builder);
			openSpan(builder, new QuoteMarker());
			}
		else if (tag.equalsIgnoreCase("tt"))
			{
			openSpan(builder, new MonospaceMarker());
			}
		else if (tag.equalsIgnoreCase("a"))
			{
			openLink(builder, attributes);
			}
		else if (tag.equalsIgnoreCase("u"))
			{
			openSpan(builder, new BreakMarker());
			}
		else if (tag.equalsIgnoreCase("sup"))
			{
			openSpan(builder, new ImageMarker());
			}
		else if (tag.equalsIgnoreCase("sub"))
			{
			openSpan(builder, new ListMarker());
			}
		else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') // must be between 1 and 6
			{
			ensureBlankLine(builder);
			// The level digit becomes a 0-based index into HEADING_SCALES. For example, h3 gives
			// '3' - '1' = 2, which is 1.3x.
			openSpan(builder, new OffsetStyle(tag.charAt(1) - '1', attributes.getValue("style")));
			}
		else if (tag.equalsIgnoreCase("img"))
			{
			appendImage(builder, attributes, imageGetter);
			}
		else if (tag.equalsIgnoreCase("ul"))
			{
			ensureTrailingNewline(builder);
			// Pushes a new list level, unordered by default. A non-zero listStyleType from the
			// style overrides the type.
			listDepth++;
			listTypes[listDepth] = 2;
			listItemCounts[listDepth] = 0;
			final ListItemStyle m = new ListItemStyle(attributes.getValue("style"));
			// A zero bottom margin makes closeBlock end the list with one newline rather than a
			// blank line.
			m.bottomMarginZero = true;
			if (m.listStyleType != 0)
				listTypes[listDepth] = m.listStyleType;
			openSpan(builder, m);
			}
		else if (tag.equalsIgnoreCase("ol"))
			{
			ensureTrailingNewline(builder);
			listDepth++;
			listTypes[listDepth] = 3;
			listItemCounts[listDepth] = 0;
			final DivStyle m = new DivStyle(attributes.getValue("style"));
			m.bottomMarginZero = true;
			if (m.listStyleType != 0)
				listTypes[listDepth] = m.listStyleType;
			openSpan(builder, m);
			}
		else if (tag.equalsIgnoreCase("li"))
			{
			ensureTrailingNewline(builder);
			openSpan(builder, new ParagraphMarker());
			// The counter is incremented before the prefix is written, so the first item is
			// numbered 1.
			listItemCounts[listDepth]++;
			switch (listTypes[listDepth])
				{
				case 2: // unordered
					// Even depths use a filled bullet and odd depths a hollow one: depth 0 gives
					// "•", depth 1 gives "◦".
					builder.append((listDepth & 1) == 1 ? "\u25E6 " : "\u2022 ");
					break;
				case 3: // ordered
					builder.append((listItemCounts[listDepth] < 10 ? "\u2007" : "") + listItemCounts[listDepth] + ". ");
					break;
				// Any other listStyleType adds no prefix.
				default:
					break;
				}
			}
		else if (tag.equalsIgnoreCase("hr"))
			{
			ensureTrailingNewline(builder);
			openSpan(builder, new SpacerSpan());
			// The space and newline give the rule a one-line, non-empty range for CenterLineSpan
			// when the tag closes.
			builder.append(" \n");
			}
		else if (tag.equalsIgnoreCase("chapter"))
			{
			}
		else if (tag.equalsIgnoreCase("html")) // these are ignorable top-level containers
			{
			}
		else if (tag.equalsIgnoreCase("head")) // these are ignorable top-level containers
			{
			}
		else if (tag.equalsIgnoreCase("title")) // title text is not shown
			{
			// characters() drops all text until the matching end tag clears this flag.
			inTitle = true;
			}
		else if (tag.equalsIgnoreCase("meta"))
			{
			}
		else if (tag.equalsIgnoreCase("body"))
			{
			}
		else if (tagHandler != null)
			tagHandler.handleTag(true, tag, builder, reader);
		else // Failing all else, flag it as an error but otherwise ignore it
			Log.e("BookHTML", "Unknown tag start '" + tag + "'");
		}

	/**
	 * Makes the text end in a blank line, adding only the newlines that are missing. "abc" becomes
	 * "abc\n\n", "abc\n" becomes "abc\n\n", and "abc\n\n" and "" stay unchanged.
	 */
	private static void ensureBlankLine(final SpannableStringBuilder text)
		{
		final int len = text.length();
		if (len < 1)
			return;
		if (text.charAt(len - 1) != '\n')
			{
			text.append("\n\n");
			return;
			}
		if (len < 2 || text.charAt(len - 2) != '\n')
			text.append("\n");
		}

	/**
	 * Mirror of handleStartTag. Each marker opened there is closed here into its final span.
	 */
	private void handleEndTag(final String tag)
		{
		if (tag.equalsIgnoreCase("br"))
			appendLineBreak(builder);
		else if (tag.equalsIgnoreCase("p"))
			closeBlock(builder, HeadingStyle.class);
		else if (tag.equalsIgnoreCase("div"))
			closeBlock(builder, DivBlock.class);
		else if (tag.equalsIgnoreCase("span"))
			closeBlock(builder, InlineStyle.class);
		else if (tag.equalsIgnoreCase("strong"))
			applySpan(builder, BoldMarker.class, new StyleSpan(Typeface.BOLD));
		else if (tag.equalsIgnoreCase("b"))
			applySpan(builder, BoldMarker.class, new StyleSpan(Typeface.BOLD));
		else if (tag.equalsIgnoreCase("em"))
			applySpan(builder, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
		else if (tag.equalsIgnoreCase("cite"))
			applySpan(builder, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
		else if (tag.equalsIgnoreCase("dfn"))
			applySpan(builder, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
		else if (tag.equalsIgnoreCase("i"))
			applySpan(builder, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
		else if (tag.equalsIgnoreCase("big"))
			applySpan(builder, BigMarker.class, new RelativeSizeSpan(1.25f));
		else if (tag.equalsIgnoreCase("small"))
			applySpan(builder, TagMarker.class, new RelativeSizeSpan(0.8f));
		else if (tag.equalsIgnoreCase("font"))
			closeFont(builder);
		else if (tag.equalsIgnoreCase("blockquote"))
			{
			ensureBlankLine(builder);
			// 30 dp in pixels, rounded. At density 1.5 this is 45.5, cast to 45.
			final int indentSize = (int) (30 * Util.density + 0.5);
			applyIndent(builder, QuoteMarker.class, indentSize);
			}
		else if (tag.equalsIgnoreCase("tt"))
			applySpan(builder, MonospaceMarker.class, new TypefaceSpan("monospace"));
		else if (tag.equalsIgnoreCase("a"))
			closeLink(builder);
		else if (tag.equalsIgnoreCase("u"))
			applySpan(builder, BreakMarker.class, new UnderlineSpan());
		else if (tag.equalsIgnoreCase("sup"))
			applySpan(builder, ImageMarker.class, new SuperscriptSpan());
		else if (tag.equalsIgnoreCase("sub"))
			applySpan(builder, ListMarker.class, new SubscriptSpan());
		else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') // must be between 1 and 6
			{
			// The blank line is added first. closeHeading then leaves the trailing newlines out of
			// the scaled, bold range.
			ensureBlankLine(builder);
			closeHeading(builder);
			}
		else if (tag.equalsIgnoreCase("ul"))
			{
			listDepth--;
			closeBlock(builder, ListItemStyle.class);
			}
		else if (tag.equalsIgnoreCase("ol"))
			{
			listDepth--;
			closeBlock(builder, DivStyle.class);
			}
		else if (tag.equalsIgnoreCase("li"))
			{
			ensureTrailingNewline(builder);
			// The first line is indented 30 dp per nesting level, and wrapped lines one level
			// further. At density 2, depth 0 gives 0/60 px and depth 1 gives 60/120 px.
			applySpan(builder, ParagraphMarker.class, new LeadingMarginSpan.Standard((int) (30 * listDepth * Util.density + 0.5), (int) (30 * Util.density + 0.5) + (int) (30 * listDepth * Util.density + 0.5)));
			}
		else if (tag.equalsIgnoreCase("img"))
			{
			// We don't need to handle this.  We handled it in
			// startElement.
			}
		else if (tag.equalsIgnoreCase("hr"))
			applySpan(builder, SpacerSpan.class, new CenterLineSpan());
		else if (tag.equalsIgnoreCase("chapter"))
			{
			}
		else if (tag.equalsIgnoreCase("html")) // these are ignorable top-level containers
			{
			}
		else if (tag.equalsIgnoreCase("head")) // these are ignorable top-level containers
			{
			}
		else if (tag.equalsIgnoreCase("title"))
			{
			inTitle = false;
			}
		else if (tag.equalsIgnoreCase("meta"))
			{
			}
		else if (tag.equalsIgnoreCase("body"))
			{
			}
		else if (tagHandler != null)
			tagHandler.handleTag(false, tag, builder, reader);
		else // Failing all else, flag it as an error but otherwise ignore it
			Log.e("BookHTML", "Unknown tag end '" + tag + "'");
		}

	/**
	 * Tries a lowercase named-color lookup first, then parseNumber. 0xffffffff means unparseable;
	 * closeFont takes that value to mean no color.
	 */
	private static int parseColor(final String nameOrRgb)
		{
		final Integer col = (Integer) TextUtil.colorMap().get(nameOrRgb.toLowerCase());
		if (col != null)
			return col;
		int color;
		try { color = parseNumber(nameOrRgb, 0xffffffff); }
		catch (final NumberFormatException e) { color = 0xffffffff; }
		return color;
		}

	private static void appendLineBreak(final SpannableStringBuilder text)
		{
		text.append("\n");
		}

	/**
	 * A color starting with '@' is looked up as a system "android" color resource and applied as a
	 * ColorStateList. Any other color goes through parseColor. A face becomes a TypefaceSpan.
	 * Nothing is applied if no text was enclosed.
	 */
	private static void closeFont(final SpannableStringBuilder text)
		{
		final int where = text.length();
		final Object m = getLastSpan(text, NameValuePair.class);
		final int start = text.getSpanStart(m);
		text.removeSpan(m);
		if (start == where)
			return;
		final NameValuePair nvp = (NameValuePair) m;
		if (!TextUtils.isEmpty(nvp.name))
			{
			if (nvp.name.startsWith("@"))
				{
				final Resources res = Resources.getSystem();
				final String name = nvp.name.substring(1);
				// getIdentifier returns 0 when no such resource exists, and then no color is set.
				final int colorRes = res.getIdentifier(name, "color", "android");
				if (colorRes != 0)
					{
					final ColorStateList c = res.getColorStateList(colorRes);
					text.setSpan(new TextAppearanceSpan(null, 0, 0, c, null), start, where, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			else
				{
				final int c = parseColor(nvp.name);
				if (c != 0xffffffff)
					text.setSpan(new ForegroundColorSpan(c | 0xFF000000), start, where, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		if (nvp.value != null)
			text.setSpan(new TypefaceSpan(nvp.value), start, where, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	private static void closeLink(final SpannableStringBuilder text)
		{
		final int where = text.length();
		final Object m = getLastSpan(text, TextHolder.class);
		final int start = text.getSpanStart(m);
		text.removeSpan(m);
		if (start == where)
			return;
		final TextHolder t = (TextHolder) m;
		// A link without href leaves its text unstyled.
		if (t.text != null)
			text.setSpan(new URLSpan(t.text), start, where, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	/**
	 * Here start is the current text end and where is the marker's start. Trailing newlines are
	 * trimmed back so "Title\n\n" gets size and bold only over "Title". The style's own spans then
	 * start at where.
	 */
	private static void closeHeading(final SpannableStringBuilder text)
		{
		final int start = text.length();
		final CssStyle m = (CssStyle) getLastSpan(text, OffsetStyle.class);
		final int where = text.getSpanStart(m);
		text.removeSpan(m);
		int end = start;
		while (end > where && text.charAt(end - 1) == '\n')
			end--;
		if (where == end)
			return;
		final OffsetStyle f = (OffsetStyle) m;
		text.setSpan(new RelativeSizeSpan(HEADING_SCALES[f.index]), where, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new StyleSpan(Typeface.BOLD), where, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		m.applySpans(where, text);
		}

	/**
	 * Runs the parse synchronously through the SAX callbacks below. I/O and SAX errors are
	 * rethrown as RuntimeException.
	 */
	public Spanned parse()
		{
		reader.setContentHandler(this);
		try { reader.parse(new InputSource(new StringReader(html))); }
		catch (final IOException e) { throw new RuntimeException(e); }
		catch (final SAXException e) { throw new RuntimeException(e); }
		// Fix flags and range for paragraph-type markers.
		final Object[] obj = builder.getSpans(0, builder.length(), ParagraphStyle.class);
		for (int i = 0; i < obj.length; i++)
			{
			final int start = builder.getSpanStart(obj[i]);
			int end = builder.getSpanEnd(obj[i]);
			// If the last line of the range is blank, back off by one.
			if (end - 2 >= 0 && builder.charAt(end - 1) == '\n' && builder.charAt(end - 2) == '\n')
				end--;
			// Ranges that end up empty are removed rather than re-flagged.
			if (end == start)
				builder.removeSpan(obj[i]);
			else
				{
				// Re-set with SPAN_PARAGRAPH in place of the exclusive flags the close helpers
				// used.
				builder.setSpan(obj[i], start, end, Spannable.SPAN_PARAGRAPH);
				}
			}
		return builder;
		}

	/**
	 * Collapses runs of spaces and newlines into one space. A space is dropped when the previous
	 * character, in this chunk or else at the builder's end, is a space or newline. An empty
	 * builder counts as a newline. After "x", the input "  a\n b" appends " a b".
	 */
	@Override
	public void characters(final char[] text, final int start, final int length)
		{
		final StringBuilder sb = new StringBuilder();
		/*
		 * Ignore whitespace that immediately follows other whitespace;
		 * newlines count as spaces.
		 */
		if (inTitle)
			return;
		for (int i = 0; i < length; i++)
			{
			char c = text[i + start];
			if (c == ' ' || c == '\n')
				{
				char pred;
				final int len = sb.length();
				if (len == 0)
					{
					final int len2 = builder.length();
					if (len2 == 0)
						pred = '\n';
					else
						pred = builder.charAt(len2 - 1);
					}
				else
					pred = sb.charAt(len - 1);
				if (pred != ' ' && pred != '\n')
					sb.append(' ');
				}
			else
				sb.append(c);
			}
		builder.append(sb);
		}

	@Override
	public void endDocument()
		{
		}

	@Override
	public void endElement(final String uri, final String localName, final String qName)
		{
		// Dispatches on the local name, the same key startElement uses, so open and close tags
		// match.
		handleEndTag(localName);
		}

	@Override
	public void endPrefixMapping(final String prefix)
		{
		}

	@Override
	public void ignorableWhitespace(final char[] ch, final int start, final int length)
		{
		}

	@Override
	public void processingInstruction(final String target, final String data)
		{
		}

	@Override
	public void setDocumentLocator(final Locator locator)
		{
		}

	@Override
	public void skippedEntity(final String name)
		{
		}

	@Override
	public void startDocument()
		{
		}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
		{
		handleStartTag(localName, attributes);
		}

	@Override
	public void startPrefixMapping(final String prefix, final String uri)
		{
		}
	}
