package com.misatra.text;

/**
 * Marks an open <font> tag and holds its color (name) and face (value).
 */
class NameValuePair
	{
	final String name;
	final String value;

	/**
	 * Both values are stored as given; this class parses neither.
	 */
	NameValuePair(final String name, final String value)
		{
		this.name = name;
		this.value = value;
		}
	}
