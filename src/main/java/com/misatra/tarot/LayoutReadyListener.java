/*
 * Runs once after the spread container's first layout: records the container size in the activity,
 * places the cards, and in reading mode moves the two icons to the bottom corners.
 */
package com.misatra.tarot;

import android.view.View;
import android.view.ViewTreeObserver;

import com.misatra.util.Util;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final SpreadAct    activity;

    LayoutReadyListener(SpreadAct activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so later layout passes, including those caused by the translations below,
        // do not repeat this work.
        activity.container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.width = activity.container.getWidth();
        activity.height = activity.container.getHeight();
        activity.layoutCards();

        if (activity.cardIndex < 0) {
            // The icons are the last two children and fill the container with a centered image, so
            // shifting by half the container size puts each icon's center 17dp in from a bottom
            // corner, inside the 34dp tap zones of SpreadGestureListener.
            View backView = activity.container.getChildAt(activity.container.getChildCount() - 2);
            backView.setTranslationX(Util.dpToPx(17) - activity.width/2);
            backView.setTranslationY(activity.height/2 - Util.dpToPx(17));

            View noteBook = activity.container.getChildAt(activity.container.getChildCount() - 1);
            noteBook.setTranslationX(activity.width/2 - Util.dpToPx(17));
            noteBook.setTranslationY(activity.height/2 - Util.dpToPx(17));
        }
    }
}
