/*
 * Finishes a card swap. The front image takes the new bitmap and the back image's rotation, so the
 * card shown keeps the orientation drawn during the animation. The back image is then hidden and
 * animating cleared. If the target card changed meanwhile, another swap starts in the last
 * direction.
 */
package com.misatra.tarot;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.view.View;

class CardFlipBitmapListener implements android.animation.Animator.AnimatorListener
{
    final CardDetailAct activity;

    private final Bitmap bitmap;
    private final int index;

    CardFlipBitmapListener(CardDetailAct da, Bitmap b, int i)
    {
        activity = da;
        bitmap = b;
        index = i;
    }

    public void onAnimationCancel(Animator animator)
    {
    }

    public void onAnimationEnd(Animator animator)
    {
        activity.frontImage.setImageBitmap(bitmap);
        activity.frontImage.setRotation(activity.backImage.getRotation());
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
