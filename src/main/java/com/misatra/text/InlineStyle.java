package com.misatra.text;

/**
 * Marks an open <span> tag.
 */
class InlineStyle extends CssStyle
	{
	/**
	 * Not block level, so text-align is ignored here. Font size still applies.
	 */
	public InlineStyle(final String style)
		{
		super(style);
		}
	}
