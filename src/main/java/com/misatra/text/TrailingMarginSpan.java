package com.misatra.text;

import android.text.style.ParagraphStyle;

/**
 * A margin on the trailing side of a paragraph, the counterpart of LeadingMarginSpan.
 */
interface TrailingMarginSpan extends ParagraphStyle
	{
	/**
	 * A fixed margin. As a ParagraphStyle it applies to whole paragraphs.
	 */
	class Standard implements TrailingMarginSpan
		{
		final int margin;

		Standard(final int margin)
			{
			this.margin = margin;
			}
		}
	}
