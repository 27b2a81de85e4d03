/*
 * Plays the new-reading sound after the list view's first layout, guarded by the activity's
 * audioPlayed flag so it plays only once.
 */
package com.misatra.tarot;

import android.view.ViewTreeObserver;

class ReadingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final NewReadingAct activity;

    ReadingLayoutListener(NewReadingAct activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removes itself so later layout passes do not trigger it again.
        activity.listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (!activity.audioPlayed) {
            TarotApp.playCardSound("newReading", 4);
            activity.audioPlayed = true;
        }
    }
}
