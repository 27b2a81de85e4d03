/*
 * Keeps the detail container filled with the items near the scroll position. The worker lays out
 * items inside a window around scrollY and marks each one for adding or removing. publishProgress
 * hands each marked index to applyProgress on the UI thread, which changes the container's views
 * and resets the state. Passes repeat until scrollY stays put for a whole pass.
 */
package com.misatra.tarot;

import android.os.AsyncTask;
import android.view.View;

import com.misatra.util.Util;

import java.util.ArrayList;

/**
 * Lays out items near the scroll position in the background. itemStates: 0 is not loaded,
 * 1 is shown, 2 is pending add and 3 is pending remove.
 */
class DetailLoadTask extends AsyncTask<Integer, Integer, Integer> {
	final JournalDetailAct activity;
	
	DetailLoadTask(JournalDetailAct activity)
	{
		this.activity = activity;
	}
	
	protected Integer doInBackground(Integer... params) {
		float lastPos = 0;
		
		while(true)
		{
			lastPos = activity.scrollY;
			
			// When loadMargin is twice viewHeight, the window reaches four view heights past each
			// screen edge: viewHeight 800 and scrollY 1000 give startY -2199 and endY 5000.
			int startY = (int)(activity.scrollY - activity.loadMargin * 2 + 0.5);
			int endY = (int)(activity.scrollY + activity.viewHeight + activity.loadMargin * 2 + 0.5);
			
			for(int i = 0; i < activity.items.size(); i++)
			{
				if(isCancelled()) break;
				
		
				// Wait until any pending add or remove of this item completes
				{
					// Only applyProgress, on the UI thread, moves an item out of states 2 and 3,
					// so this spin ends once that update has run.
					while(activity.itemStates.get(i) >= 2)
					{
				    	try
				    	{
				    		Thread.sleep(0);
				    	}
				    	
				    	catch(Exception e)
				    	{
				    	}
					}
				}
				
				// An item with no next offset has never been measured, so it is laid out whatever
				// the window.
				if(i + 1 >= activity.itemOffsets.size() ||
						activity.itemOffsets.get(i + 1) > startY &&
						activity.itemOffsets.get(i) < endY)
				{
					if(i + 1 >= activity.itemOffsets.size() || activity.itemStates.get(i) == 0)
					{
						int height = activity.layoutItem(i, activity.itemViews.get(i));
						// The value layoutItem returns is used as the item's bottom y. For the
						// newest measured item it becomes the next start offset and sets
						// totalHeight plus a 5 dp gap.
						if(i + 1 == activity.itemOffsets.size())
						{
							activity.itemOffsets.add(height);
							activity.totalHeight = height + Util.dpToPx(5);
						}
						// Items laid out only to learn their height but lying outside the window
						// drop their views at once.
						if(height > startY && activity.itemOffsets.get(i) < endY)
						{
							activity.itemStates.set(i, 2);
						}
						else
							activity.itemViews.get(i).clear();
					}
				}
				else
				{
					if(activity.itemStates.get(i) == 1)
					{
						activity.itemStates.set(i, 3);
					}
				}
				
				if(activity.itemStates.get(i) >= 2)
				{
					publishProgress(i);
				}
			}
			if(lastPos == activity.scrollY) break;
		}
		return(0);
	}

	protected void onPostExecute(Integer result) {
		onLayoutFinished(result);
	}
	
	protected void onLayoutFinished(Integer result)
	{
		// The field is cleared only if no newer task has replaced this one.
		if (activity.loadTask == this)
			activity.loadTask = null;
	}

	protected void onCancelled(Integer result)
	{
		onLayoutCancelled(result);
	}

	protected void onLayoutCancelled(Integer result)
	{
		if (activity.loadTask == this)
			activity.loadTask = null;
	}

	protected void onProgressUpdate (Integer... progress)
	{
		applyProgress(progress);
	}

	protected void applyProgress(Integer... values)
	{
		if(values != null && values.length == 1 && values[0] >= 0 && values[0] < activity.items.size())
		{
	    	ArrayList page = activity.itemViews.get(values[0]);
			
			if(activity.itemStates.get(values[0]) == 2)
			{
				for(int j = page.size() - 1; j >= 0; j--)
					activity.container.addView((View)page.get(j));
				
				activity.itemStates.set(values[0], 1);
			}
			else if(activity.itemStates.get(values[0]) == 3)
			{
				for(int j = page.size() - 1; j >= 0; j--)
				{
					activity.container.removeView((View)page.get(j));
					page.remove(j);
				}
				activity.itemStates.set(values[0], 0);
			}
			
			activity.updateLayout();
		}
	}
}
