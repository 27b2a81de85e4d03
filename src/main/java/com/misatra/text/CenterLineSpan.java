package com.misatra.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * The horizontal rule of an <hr> tag: a line across the middle of its own line of text.
 */
class CenterLineSpan implements LineBackgroundSpan
	{
	@Override
	public void drawBackground(final Canvas c, final Paint p, final int left, final int right, final int top,
			final int baseline, final int bottom, final CharSequence text, final int start, final int end,
			final int lineNumber)
		{
		// Midway between the line's top and bottom: a top of 10 and a bottom of 30 give y = 20.
		// The line uses the text's paint.
		final float y = (top + bottom) / 2f;
		c.drawLine(left, y, right, y, p);
		}
	}
