/*
 * Second half of the flip from text back to card. It detaches itself from the text panel's
 * animator, hides the panel and resets its rotation. The front image then turns in from -90
 * degrees to flat over 300 ms.
 */
package com.misatra.tarot;

import android.animation.Animator;
import android.view.View;

class CardFlipToFrontListener implements android.animation.Animator.AnimatorListener
{
    final CardDetailAct activity;

    CardFlipToFrontListener(CardDetailAct da)
    {
        activity = da;
    }

    public void onAnimationCancel(Animator animator)
    {
    }

    public void onAnimationEnd(Animator animator)
    {
        activity.textPanel.animate().setListener(null);
        activity.textPanel.setRotationY(0.0F);
        activity.textPanel.setVisibility(View.INVISIBLE);
        activity.frontImage.setVisibility(View.VISIBLE);
        activity.frontImage.setRotationY(-90F);
        activity.frontImage.animate().rotationY(0.0F).setDuration(300L);
    }

    public void onAnimationRepeat(Animator animator)
    {
    }

    public void onAnimationStart(Animator animator)
    {
    }
}
