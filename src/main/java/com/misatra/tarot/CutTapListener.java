/*
 * Starts a cut on tap, but only while the shuffle screen's stage is 0.
 */
package com.misatra.tarot;

import android.view.View;

class CutTapListener implements View.OnClickListener
{
	final ShuffleAct activity;
	
	CutTapListener(ShuffleAct activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		if (activity.stage == 0)
			activity.startCut();
	}
}
