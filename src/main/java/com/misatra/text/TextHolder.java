package com.misatra.text;

/**
 * Marks an open <a> tag and holds its href.
 */
class TextHolder
	{
	final String text;

	/**
	 * The href is stored as given; this class does not resolve it.
	 */
	TextHolder(final String text)
		{
		this.text = text;
		}
	}
