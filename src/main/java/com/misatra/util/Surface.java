package com.misatra.util;

/**
 * A view of numbered items that GestureListener drives with taps, drags, swipes and pinches.
 */
public interface Surface {
	/**
	 * Maps a point to an item index, which the other methods take.
	 */
	int indexOfPoint(int x, int y);
	boolean isEnabled(int item);
	void select(int item);
	void onSelect(int item);
	/** dir: 1 swipe left, 2 up, 3 right, 4 down. */
	void swap(int item, int dir);
	void remove(int item);
	void setOffset(int item, float dx, float dy);
	void setAlpha(int item, float angleDelta);
	void setTransform(int item, float dx, float dy, float scale);
}
