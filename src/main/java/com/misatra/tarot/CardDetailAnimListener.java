/*
 * Runs when a card change animation ends. It hides the back image and clears the animating flag.
 * If the card index moved to a different card during the animation, it starts another swap in the
 * last direction, so quick repeated moves catch up one step at a time.
 */
package com.misatra.tarot;

import android.animation.Animator;
import android.view.View;

class CardDetailAnimListener implements android.animation.Animator.AnimatorListener
{
    final CardDetailAct activity;

    private final int index;

    CardDetailAnimListener(CardDetailAct da, int i)
    {
        activity = da;
        index = i;
    }

    public void onAnimationCancel(Animator animator)
    {
    }

    public void onAnimationEnd(Animator animator)
    {
        activity.backImage.setVisibility(View.INVISIBLE);
        activity.animating = false;
        if (activity.cardIndex != index)
            activity.swapImage(activity.lastDirection);
    }

    public void onAnimationRepeat(Animator animator)
    {
    }

    public void onAnimationStart(Animator animator)
    {
    }
}
