package com.misatra.text;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * The lines of a range of text that fit a width and a height. Offsets are into the whole
 * text; getLineStart(getLineCount()) is where the text that did not fit begins.
 */
class TextLayout
	{
	private final StaticLayout layout;
	private final int lineCount;

	TextLayout(final CharSequence text, final int start, final int end, final TextPaint paint, final int width,
			final int height, final Layout.Alignment align, final float spacingMult, final float spacingAdd,
			final boolean includePad)
		{
		layout = new StaticLayout(text, start, end, paint, width, align, spacingMult, spacingAdd, includePad);
		// At least one line counts, so a line taller than the height still moves on.
		int lines = 1;
		while (lines < layout.getLineCount() && layout.getLineBottom(lines) <= height)
			lines++;
		lineCount = Math.min(lines, layout.getLineCount());
		}

	int getLineCount()
		{
		return lineCount;
		}

	int getLineStart(final int line)
		{
		return layout.getLineStart(line);
		}

	int getLineTop(final int line)
		{
		return layout.getLineTop(line);
		}

	int getLineForY(final int y)
		{
		return layout.getLineForVertical(y);
		}

	int getOffsetAt(final int line, final float x)
		{
		return layout.getOffsetForHorizontal(line, x);
		}

	/** Draws the lines that fit. */
	void draw(final Canvas canvas)
		{
		canvas.save();
		// Clips at the top of the first line that did not fit, so a partly fitting line is left
		// for the next range.
		canvas.clipRect(0, 0, layout.getWidth(), layout.getLineTop(lineCount));
		layout.draw(canvas);
		canvas.restore();
		}
	}
