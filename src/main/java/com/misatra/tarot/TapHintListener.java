/*
 * Counts down the table's pending animations when a tap hint animation ends, and calls
 * onAnimationsDone once the count reaches zero or less. It then plays the tap-to-flip prompt sound
 * at most once per reading, only while prompts are on, the prompt is not skipped and no card has
 * been revealed.
 */
package com.misatra.tarot;

import android.animation.Animator;

class TapHintListener implements Animator.AnimatorListener
{
	final ReadingTableAct table;

	TapHintListener(ReadingTableAct table)
	{
		this.table = table;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {}

	@Override
	public void onAnimationEnd(Animator arg0) 
	{
		table.pendingAnimations--;
		
		if (table.pendingAnimations <= 0)
			table.onAnimationsDone();
		
		// if prompts enabled, play the flip prompt once
		if (Prefs.cardPrompts && !table.skipPrompt && !table.hasRevealedCard())
		{
			Boolean played = (Boolean) table.reading.prompts.get("tap_to_flip");
			
			if (played == null || !played)
			{
				table.reading.prompts.put("tap_to_flip", true);
				
				TarotApp.playCardSound("facedown", table.reading.getShuffle().remaining() <= 1 ? 3 : 4);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {}

	@Override
	public void onAnimationStart(Animator arg0) {}
}
