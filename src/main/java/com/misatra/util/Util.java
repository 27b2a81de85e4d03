package com.misatra.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Screen metrics, random numbers, colour parsing and object streams shared by the whole app.
 */
public class Util {

	/** Display density; set here so dpToPx works before any activity measured the screen. */
	public static float density = Resources.getSystem().getDisplayMetrics().density;
	public static boolean isTablet;
	public static boolean isLargeScreen;
	/** Smaller and larger edge of the display, in pixels. */
	public static int screenMinSize, screenMaxSize;

	private static final Random random = new Random();

	public static void initScreenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		density = dm.density;
		screenMinSize = Math.min(dm.widthPixels, dm.heightPixels);
		screenMaxSize = Math.max(dm.widthPixels, dm.heightPixels);
		Configuration config = activity.getResources().getConfiguration();
		// 600 dp smallest width is the usual Android tablet threshold.
		isTablet = config.smallestScreenWidthDp >= 600;
		// Size classes are ordered values, so xlarge screens count as large too.
		isLargeScreen = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int dpToPx(int dp) {
		// Rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5, giving 5 px.
		return (int) (dp * density + 0.5f);
	}

	/** A random integer from 0 to n-1. */
	public static int nextRandomInt(int n) {
		// n must be positive; Random.nextInt throws for 0 or less.
		return random.nextInt(n);
	}

	/** A random index from 0 to n-1, or 0 when n is 0. */
	public static int randomIndex(int n) {
		// Unlike nextRandomInt, an n of 0 or less gives 0 instead of throwing.
		return n > 0 ? random.nextInt(n) : 0;
	}

	public static int bitCount(long mask) {
		return Long.bitCount(mask);
	}

	/** The scale that fits src inside dst. */
	public static float minScaleRatio(Point src, Point dst) {
		// The smaller ratio, so both sides fit: 200x100 into 100x100 gives 0.5. A zero side in src
		// gives Infinity.
		return Math.min((float) dst.x / src.x, (float) dst.y / src.y);
	}

	/** The scale that makes src cover dst. */
	public static float maxScaleRatio(Point src, Point dst) {
		// The larger ratio, so both sides cover: 200x100 over 100x100 gives 1.0.
		return Math.max((float) dst.x / src.x, (float) dst.y / src.y);
	}

	/** A colour name such as "darkGray" or "#RRGGBB"; black when it can't be read. */
	public static int parseColor(String color) {
		try {
			// Any exception, from an unknown name or null, gives black.
			return Color.parseColor(color);
		} catch (Exception e) {
			return Color.BLACK;
		}
	}

	/** An opaque colour from "RRGGBB" or "#RRGGBB"; black when it can't be read. */
	public static int parseHexColor(String color) {
		if (color != null && color.startsWith("#"))
			color = color.substring(1);
		try {
			// Alpha is forced opaque: "FF0000" gives 0xFFFF0000. Null, and eight digits from
			// 80000000 up, which exceed int, give black.
			return 0xFF000000 | Integer.parseInt(color, 16);
		} catch (Exception e) {
			return Color.BLACK;
		}
	}

	/** Reads one serialized object; null for a null, empty or corrupt stream. */
	public static Object readObject(InputStream input) {
		if (input == null)
			return null;
		try {
			// The constructor reads the stream header, so an empty stream already fails here and
			// gives null.
			ObjectInputStream in = new ObjectInputStream(input);
			Object obj = in.readObject();
			// Closing the object stream also closes input.
			in.close();
			return obj;
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes one serialized object and closes the stream; a null stream writes nothing. */
	public static void writeObject(Object obj, OutputStream output) {
		if (output == null)
			return;
		try {
			ObjectOutputStream out = new ObjectOutputStream(output);
			out.writeObject(obj);
			// Closing flushes the object and closes output. Write errors are dropped.
			out.close();
		} catch (Exception e) {
		}
	}
}
