/*
 * Records the shuffle frame's width and height into the activity after a layout pass; the cut
 * animation takes its slide distance from sectionWidth. The listener removes itself first, so it
 * runs only once.
 */
package com.misatra.tarot;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class ShuffleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final ShuffleAct activity;
	
	private final LinearLayout layout;
	private final FrameLayout frame;

	ShuffleLayoutListener(ShuffleAct activity, LinearLayout layoutLayout, 
			FrameLayout frameLayout)
	{
		this.activity = activity;
		this.layout = layoutLayout;
		this.frame = frameLayout;
	}
	
	@Override
	public void onGlobalLayout() 
	{
		layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		activity.sectionWidth = frame.getWidth();
		activity.sectionHeight = frame.getHeight();
	}
}
