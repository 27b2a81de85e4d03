/*
 * Runs once, on the first layout of the card area. It records the area's width and height, lays
 * out the card and positions it at offset 0. When animate is set, it also shows the card upright
 * and unreversed and refreshes the buttons.
 */
package com.misatra.tarot;

import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;

class CardDetailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final CardDetailAct activity;

    private final AbsoluteLayout layout;
    private final boolean animate;

    CardDetailLayoutListener(CardDetailAct da, AbsoluteLayout al, boolean acArg)
    {
        activity = da;
        layout = al;
        animate = acArg;
    }

    public void onGlobalLayout()
    {
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.viewWidth = layout.getWidth();
        activity.viewHeight = layout.getHeight();
        activity.layoutCard();
        activity.moveCard(0);
        if (animate)
        {
            activity.reversed = false;
            activity.frontImage.setRotation(0.0F);
            activity.updateButtons();
        }
    }
}
