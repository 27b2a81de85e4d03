/*
 * Runs the deck-cutting animation as a chain of steps: each time an animation carrying this
 * listener ends, onAnimationEnd runs the current step, which usually starts the next animation,
 * and then advances step. It works on the activity's five cardViews, and views 2, 3 and 4 register
 * this listener. The fields slideX, slideY and baseY are set in early steps and reused later. The
 * chain moves activity.stage through 4 to 7 and back to 0, and clears activity.cutAnim when it
 * ends.
 */
package com.misatra.tarot;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import com.misatra.util.Util;

class CutAnimListener implements Animator.AnimatorListener
{
	final ShuffleAct activity;
	
	CutAnimListener(ShuffleAct activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Index of the step to run on the next animation end; it counts from 0 to 18 and is never
	 * reset, so each instance runs the sequence once.
	 */
	private int step;
	/**
	 * Horizontal distance between the three cut piles, 30 percent of the section width; a 300 px
	 * wide section gives 90.
	 */
	private int slideX;
	/**
	 * Vertical drop that puts a card down into a pile, converted from the activity's cardGap in
	 * dp.
	 */
	private int slideY;
	/**
	 * Vertical position of the raised card; step 0 sets it to 0.
	 */
	private int baseY;

	@Override
	public void onAnimationCancel(Animator arg0) {}

	@Override
	public void onAnimationEnd(Animator arg0) 
	{
		switch (step)
		{
		// Hides views 0 to 3 and hands the chain to view 4, whose animator keeps this listener for
		// every later step that animates it.
		case 0:
			for (int i = 0; i < 4; i++)
				activity.cardViews.get(i).setVisibility(View.INVISIBLE);
			
			ImageView view = activity.cardViews.get(4);
			view.animate().setListener(this);
			
			baseY = 0;
			
			view.animate().translationY(baseY).setDuration(350);
			break;
		case 1:
			// Tilts the card layer and clears view 4's own tilt; step 16 reverses both settings.
			activity.cardLayer.setRotationX(30);
			activity.cardViews.get(4).setRotationX(0);
			
			slideX = (int) (activity.sectionWidth * 0.30f);
			activity.cardViews.get(4).animate()
				.translationX(slideX).setDuration(350);
			break;
		case 2:
			// View 2 appears where view 4 now sits, at the right pile, and drops into that pile
			// while shrinking to 0.23 scale.
			view = activity.cardViews.get(2);
			view.animate().setListener(this);
			
			view.setTranslationX(slideX);
			view.setTranslationY(baseY);
			view.setRotationX(0);
			view.setVisibility(View.VISIBLE);
			
			slideY = Util.dpToPx(activity.cardGap);
			
			view.animate().scaleX(0.23f).scaleY(0.23f);
			view.animate().translationY(slideY).setDuration(350);
			break;
		// Steps 3 to 6 repeat this for the middle pile with view 3, and then view 4 itself drops
		// into the left pile at -slideX.
		case 3:
			view = activity.cardViews.get(4);
			view.animate().translationX(0).setDuration(350);
			break;
		case 4:
			view = activity.cardViews.get(3);
			view.animate().setListener(this);
			
			view.setTranslationX(0);
			view.setTranslationY(baseY);
			view.setRotationX(0);
			view.setVisibility(View.VISIBLE);

			view.animate().scaleX(0.23f).scaleY(0.23f);
			view.animate().translationY(slideY).setDuration(350);
			break;
		case 5:
			view = activity.cardViews.get(4);
			view.animate().translationX(-slideX).setDuration(350);
			break;
		case 6:
			view = activity.cardViews.get(4);					
			
			view.animate().scaleX(0.23f).scaleY(0.23f);
			view.animate().translationY(slideY).setDuration(350);
			break;
		// Steps 7 and 9 start no animation, so the next step runs only when another animation
		// carrying this listener ends.
		case 7:
			activity.stage = 4;

			activity.setCaption(activity.getString(R.string.shuffle_p2_title));
						
			TarotApp.playCardSound("cut", 2);
			break;
		// pickedCards holds pile numbers 0 to 2, and 4 - pickedCards[0] maps them to views: 0 to
		// view 4 on the left, 1 to view 3 in the middle, 2 to view 2 on the right.
		case 8:
			activity.stage = 5;
			
			activity.setCaption(null);
			
			// enlarge selected card
			ImageView card = activity.cardViews.get(4 - activity.pickedCards[0]);				
			card.animate().scaleX(0.30f).scaleY(0.30f);
			card.animate().translationY(baseY).setDuration(350);
			break;
		case 9:
			activity.stage = 6;

			activity.setCaption(activity.getString(R.string.shuffle_p3_title));
			break;
		case 10:
			// The closing animation's duration is 350 ms per slot travelled; picks 0 then 2 give
			// 700 ms, and equal picks give 0.
			activity.stage = 7;

			activity.setCaption(null);

			// move first card to chosen slot
			if (activity.pickedCards[0] != 0)
			{
				view = activity.cardViews.get(4 - activity.pickedCards[0]);
				view.setScaleX(0.23f);
				view.setScaleY(0.23f);
				view.setTranslationY(slideY);
				
				view = activity.cardViews.get(4);
				view.setScaleX(0.30f);
				view.setScaleY(0.30f);
				view.setTranslationY(baseY);
				
				// Slot x is pile * slideX - slideX: pile 0 gives -slideX, 1 gives 0, and 2 gives
				// +slideX.
				view.setTranslationX(activity.pickedCards[0] * slideX - slideX);
			}
			
			// instantly place the other parts in their chosen slots
			activity.cardViews.get(3).setTranslationX(
					activity.pickedCards[1] * slideX - slideX);
			
			activity.cardViews.get(2).setTranslationX(
					activity.pickedCards[2] * slideX - slideX);
			
			// move floating card to new slot
			activity.cardViews.get(4).animate().translationX(
					activity.pickedCards[1] * slideX - slideX)
					.setDuration(Math.abs(activity.pickedCards[0] - activity.pickedCards[1]) * 350);
			break;
		case 11:
			view = activity.cardViews.get(4);
			
			view.animate().scaleX(0.23f).scaleY(0.23f);
			view.animate().translationY(slideY).setDuration(350);
			break;
		case 12:
			// Hides view 3 as view 4 rises from the same slot, where the two lay on top of each
			// other.
			activity.cardViews.get(3).setVisibility(View.INVISIBLE);

			view = activity.cardViews.get(4);
			view.animate().scaleX(0.30f).scaleY(0.30f);
			view.animate().translationY(baseY).setDuration(350);
			break;
		case 13:
			view = activity.cardViews.get(4);
			view.animate().translationX(
					activity.pickedCards[2] * slideX - slideX)
					.setDuration(Math.abs(activity.pickedCards[1] - activity.pickedCards[2]) * 350);
			break;
		case 14:
			view = activity.cardViews.get(4);
			view.animate().scaleX(0.23f).scaleY(0.23f);
			view.animate().translationY(slideY).setDuration(350);
			break;
		case 15:
			// The same happens for view 2, and view 4 returns to the centre.
			activity.cardViews.get(2).setVisibility(View.INVISIBLE);

			view = activity.cardViews.get(4);					
			view.animate().scaleX(0.30f).scaleY(0.30f);
			view.animate().translationX(0).translationY(0).setDuration(350);
			break;
		case 16:
			// Restores the layer tilt and moves view 4, tilted, down to the cardSpacing offset,
			// which matches the rest pose set in step 17.
			activity.cardLayer.setRotationX(0);
			
			view = activity.cardViews.get(4);
			view.setRotationX(30);
			
			view.animate().translationX(0).translationY(
					Util.dpToPx(activity.cardSpacing)).setDuration(350);
			break;
		case 17:
			// Puts all five views into one stacked rest pose and removes this listener from each
			// animator, so later animations do not re-enter the chain.
			for (int i = 0; i < 5; i++)
			{		
				view = activity.cardViews.get(i);
				
				view.setTranslationX(0);
				view.setTranslationY(Util.dpToPx(activity.cardSpacing));
				view.setRotationX(30);
				view.setScaleX(0.30f);
				view.setScaleY(0.30f);
				view.setVisibility(View.VISIBLE);
				
				view.animate().setListener(null);
			}
			
			activity.stage = 0;
			activity.setButtonsActive(true);
			break;
		}
		step++;
		
		// After step 17 the chain is done, and clearing cutAnim drops the activity's reference to
		// this instance.
		if (step == 18)
			activity.cutAnim = null;
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {}

	@Override
	public void onAnimationStart(Animator arg0) {}
}
