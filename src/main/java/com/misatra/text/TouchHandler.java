/*
 * Turns touches on the scroll text view into link taps or drag scrolling. Moving beyond the 10 dp
 * slop in either axis switches from TAPPED to FLICKING. Each later move scrolls by the change
 * since the previous event. Releasing while still tapped, within 1.5 s, follows any link at the
 * down point.
 */
package com.misatra.text;

import android.view.MotionEvent;
import android.view.View;

import com.misatra.util.Util;

class TouchHandler implements View.OnTouchListener
	{
	final ScrollTextView view;
	private final int slop;
	private int touchState;
	private static final int TAPPED = 1, FLICKING = 2;
	private float downX, downY, lastX, lastY;
	
	TouchHandler(final ScrollTextView view)
		{
		this.view = view;
		slop = Util.dpToPx(10); // max tap shift (display pixels) - this threshold is 10dp
		}

	@Override
	public boolean onTouch(final View touchSource, final MotionEvent event)
		{
		float x, y;
		switch (event.getActionMasked())
			{
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				// A dirty view returns false unless a link lies under the finger, so the gesture
				// is not consumed.
				if (view.dirty && !view.hasLinkAt(downX, downY))
					return false;
				touchState = TAPPED;
				break;
			case MotionEvent.ACTION_CANCEL:
				touchState = 0;
				break;
			case MotionEvent.ACTION_UP:
				if (touchState == TAPPED && (event.getEventTime() - event.getDownTime()) < 1500) // a press shorter than 1.5s counts as a tap
					view.followLinkAt(downX, downY);
				touchState = 0;
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_OUTSIDE:
				x = event.getX();
				y = event.getY();
				if (touchState == TAPPED && (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop))
					touchState = FLICKING;
				if (touchState == FLICKING)
					{
					// lastX/lastY advance only while flicking, so each scroll covers just the
					// latest movement.
					view.scrollBy(x - lastX, y - lastY);
					lastX = x;
					lastY = y;
					}
				break;
			}
		return true;
		}
	}
