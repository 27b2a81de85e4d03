/*
 * Turns touch gestures on the cloth detail screen into actions on the owning activity. Scrolls
 * record the running drag offset and set its dragging flag. Flings clear that flag and then either
 * change the cloth or shuffle, depending on their direction.
 */
package com.misatra.tarot;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.misatra.util.Util;

class ClothDetailGestureListener extends GestureDetector.SimpleOnGestureListener
	{
	final ClothDetailAct activity;
	/**
	 * Minimum fling travel on either axis, 25 dp converted to pixels.
	 */
	private final int flingThreshold = Util.dpToPx(25);

	ClothDetailGestureListener(ClothDetailAct activity)
		{
		super();
		this.activity = activity;
		}
	
	@Override 
	public boolean onDown(MotionEvent e)
		{
		return true;
		}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
		activity.dragging = false;
		try
			{
			// Distances in pixels, as is the threshold.
			final int y = Math.abs((int)(e2.getY() - e1.getY()));
			final int x = (int)(e2.getX() - e1.getX());
			if (y < flingThreshold && Math.abs(x) < flingThreshold)
				return false;
			// Mostly horizontal: move to the neighbouring cloth
			if (y <= Math.abs(x)/3)
				{
				if (x > 0)
					activity.changeCloth(-1);
				else if (x < 0)
					activity.changeCloth(1);
				return true;
				}
			// Mostly vertical: shuffle
			if (Math.abs(x) <= y/3)
				{
				if (y != 0)
					activity.shuffleCards();
				return true;
				}
			}
		catch (Exception e)
			{
			}
		return false;
		}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
		activity.dragging = true;
		// The drag in pixels from the gesture start.
		activity.dragX = Math.round(e2.getX() - e1.getX());
		activity.dragY = Math.round(e2.getY() - e1.getY());
		
		return false;
		}
	}
