package com.misatra.tarot;

import android.animation.Animator;
import android.widget.ImageView;

class CardRevealListener implements Animator.AnimatorListener
{
	final ReadingTableAct table;
	private final ImageView view;
	private final int index;

	CardRevealListener(ReadingTableAct table, ImageView view, int index)
	{
		this.table = table;
		this.view = view;
		this.index = index;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {}

	@Override
	public void onAnimationEnd(Animator arg0) 
	{
		// animate the reveal: the face, reversed if it is, edge on
		table.showCard(index);
		view.setRotationY(90);
		// The listener is cleared so that ending the second half does not run this reveal again.
		view.animate().rotationY(0).setDuration(450).setListener(null);
		
		// if prompts enabled and no card is left hidden, play the completion prompt once
		if (Prefs.cardPrompts && !table.hasHiddenCard())
		{
			// Checked after every reveal, but the stored flag lets the completion sound play only
			// once.
			Boolean played = (Boolean) table.reading.prompts.get("complete");
			
			if (played == null || !played)
			{
				table.reading.prompts.put("complete", true);
				
				TarotApp.playCardSound("revealed", 3);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {}

	@Override
	public void onAnimationStart(Animator arg0) {}
}
