/*
 * Waits for the detail container's first layout and records its size. It then sets the load margin
 * to twice the visible height and starts the background layout task.
 */
package com.misatra.tarot;

import android.view.ViewTreeObserver;

class DetailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final JournalDetailAct activity;
	
	DetailLayoutListener(JournalDetailAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onGlobalLayout() {
		// Remove the listener
		activity.container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		activity.width = activity.container.getWidth();
		activity.viewHeight = activity.container.getHeight();
		activity.loadMargin = activity.viewHeight * 2;
		activity.loadTask = new DetailLoadTask(activity);
		activity.loadTask.execute(0);
	}
}
