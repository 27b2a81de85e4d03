package com.misatra.text;

import android.text.Html;
import android.text.Spanned;

import java.util.HashMap;

/**
 * Text helpers shared by the parsers and the HTML renderer.
 */
public class TextUtil {

	private static HashMap colorMap;

	/** The text without leading and trailing white space; null stays null. */
	public static String trim(String text) {
		return text == null ? null : text.trim();
	}

	/** Styled text from HTML, with images from getter and unknown tags passed to handler. */
	public static Spanned toSpanned(String html, Html.ImageGetter getter, Html.TagHandler handler) {
		return new TextFormatter(html, getter, handler).parse();
	}

	/** The sixteen HTML colour names, in lower case, with their RGB values. */
	public static HashMap colorMap() {
		// Built on first use, then shared by every caller.
		if (colorMap == null) {
			String[] names = { "aqua", "black", "blue", "fuchsia", "green", "grey", "lime", "maroon",
					"navy", "olive", "purple", "red", "silver", "teal", "white", "yellow" };
			// Values carry no alpha byte: red is 0xFF0000. Each entry pairs with the name at the
			// same index.
			int[] colors = { 0x00FFFF, 0x000000, 0x0000FF, 0xFF00FF, 0x008000, 0x808080, 0x00FF00,
					0x800000, 0x000080, 0x808000, 0x800080, 0xFF0000, 0xC0C0C0, 0x008080, 0xFFFFFF,
					0xFFFF00 };
			HashMap map = new HashMap();
			for (int i = 0; i < names.length; i++)
				map.put(names[i], colors[i]);
			colorMap = map;
		}
		return colorMap;
	}
}
