package com.misatra.text;

/**
 * Text helpers shared by the parsers and the HTML renderer.
 */
public class TextUtil {

	/** The text without leading and trailing white space; null stays null. */
	public static String trim(String text) {
		return text == null ? null : text.trim();
	}
}
