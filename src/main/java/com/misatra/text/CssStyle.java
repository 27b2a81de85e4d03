package com.misatra.text;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;

/**
 * Marks an open tag with a style attribute and applies the CSS it understands when the tag
 * closes: text-align (on blocks), font-size in percent, margin-top:0, margin-bottom:0 and
 * list-style-type. Other properties are ignored.
 */
class CssStyle
	{
	boolean topMarginZero;
	boolean bottomMarginZero;
	/** 0 when not set, 2 for bullets (disc, circle, square), 3 for numbers, 1 for none. */
	int listStyleType;
	private Layout.Alignment alignment;
	private float fontScale;

	public CssStyle(final String style)
		{
		if (style == null)
			return;
		// A rule without a colon is skipped, such as the empty one after a trailing ';'.
		for (final String rule : style.split(";"))
			{
			final int colon = rule.indexOf(':');
			if (colon < 0)
				continue;
			// Names and values are lower-cased, so "Center" and "TEXT-ALIGN" still match.
			final String name = rule.substring(0, colon).trim().toLowerCase();
			final String value = rule.substring(colon + 1).trim().toLowerCase();
			if (name.equals("text-align"))
				alignment = value.equals("center") ? Layout.Alignment.ALIGN_CENTER
						: value.equals("right") ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
			else if (name.equals("font-size") && value.endsWith("%"))
				{
				// A value of "150%" gives a scale of 1.5. A number that doesn't parse leaves
				// fontScale at 0, so no size span is set.
				try { fontScale = Float.parseFloat(value.substring(0, value.length() - 1)) / 100; }
				catch (final NumberFormatException e) { }
				}
			else if (name.equals("margin-top"))
				topMarginZero = isZero(value);
			else if (name.equals("margin-bottom"))
				bottomMarginZero = isZero(value);
			else if (name.equals("list-style-type"))
				listStyleType = value.equals("decimal") ? 3 : value.equals("none") ? 1 : 2;
			}
		}

	/** "0", "0px" or "0.0em". */
	private static boolean isZero(final String value)
		{
		// Only zeros, then an optional fraction of zeros and a unit. "0.5em" and "10px" are not
		// zero.
		return value.matches("0+(\\.0*)?[a-z%]*");
		}

	protected boolean isBlockLevel()
		{
		return false;
		}

	/**
	 * Applies the style to the text from start to its end.
	 */
	void applySpans(final int start, final SpannableStringBuilder text)
		{
		// The span ends at the current length, so this must run when the tag closes, before later
		// text is appended.
		final int end = text.length();
		// Alignment applies only where isBlockLevel says so, because AlignmentSpan styles whole
		// paragraphs.
		if (alignment != null && isBlockLevel())
			text.setSpan(new AlignmentSpan.Standard(alignment), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (fontScale > 0)
			text.setSpan(new RelativeSizeSpan(fontScale), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
