/*
 * Starts a wash on the first shake of a series only, and only while the shuffle screen's stage is
 * 0.
 */
package com.misatra.tarot;

import com.misatra.util.ShakeListener;

class ShuffleStepListener implements ShakeListener
{
	final ShuffleAct activity;
	
	ShuffleStepListener(ShuffleAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onShake(int count) 
	{
		// 1st shake
		if (count == 1 && activity.stage == 0)
		{
			activity.startWash();
		}
	}
}
