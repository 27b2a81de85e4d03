/*
 * Second half of the flip from card to text, run when the front image's animation ends. The
 * listener is detached first so later animations of the front image do not run this again. The
 * text panel then turns in from 90 degrees to flat over 300 ms.
 */
package com.misatra.tarot;

import android.animation.Animator;
import android.view.View;

class CardFlipToBackListener implements android.animation.Animator.AnimatorListener
{
    final CardDetailAct activity;

    CardFlipToBackListener(CardDetailAct da)
    {
        activity = da;
    }

    public void onAnimationCancel(Animator animator)
    {
    }

    public void onAnimationEnd(Animator animator)
    {
        activity.frontImage.animate().setListener(null);
        activity.frontImage.setRotationY(0.0F);
        activity.frontImage.setVisibility(View.INVISIBLE);
        activity.textPanel.setVisibility(View.VISIBLE);
        activity.textPanel.setRotationY(90F);
        activity.textPanel.animate().rotationY(0.0F).setDuration(300L);
    }

    public void onAnimationRepeat(Animator animator)
    {
    }

    public void onAnimationStart(Animator animator)
    {
    }
}
