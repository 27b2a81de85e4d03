package com.misatra.tarot;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.misatra.util.Util;

/**
 * On finger-up after a gesture, decides whether the motion was a swipe to change the cloth or to
 * shuffle. The distances and the 25dp and 30dp thresholds are all in pixels.
 */
class ClothSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector detector;
    private final int edgeMarginPx;
    private final int swipeThresholdPx;

    final ClothDetailAct activity;

    ClothSwipeTouchListener(ClothDetailAct activity, GestureDetector gesture) {
        this.activity = activity;
        detector = gesture;
        edgeMarginPx = Util.dpToPx(25);
        swipeThresholdPx = Util.dpToPx(30);
    }

    public boolean onTouch(View view, MotionEvent motion) {
        boolean handled = detector.onTouchEvent(motion);
        // dragging is reset here so that each gesture is handled only once.
        if (motion.getActionMasked() == MotionEvent.ACTION_UP && activity.dragging) {
            activity.dragging = false;
            // A straight swipe along dragX's axis changes the cloth
            if (Math.abs(activity.dragY) <= swipeThresholdPx &&
                    Math.abs(activity.dragY) <= Math.abs(activity.dragX) / 3) {
                // The sign of the movement picks the direction: a move to the left (negative) goes
                // to the next cloth and one to the right to the previous, as a fling does.
                if (-activity.dragX > edgeMarginPx) {
                    activity.changeCloth(1);
                    return true;
                }
                if (activity.dragX > edgeMarginPx) {
                    activity.changeCloth(-1);
                    return true;
                }
            }
            // A straight swipe along dragY's axis, either way, shuffles
            if (Math.abs(activity.dragX) <= swipeThresholdPx &&
                    Math.abs(activity.dragX) <= Math.abs(activity.dragY) / 3 &&
                    (-activity.dragY > edgeMarginPx || activity.dragY > edgeMarginPx)) {
                activity.shuffleCards();
                return true;
            }
        }
        // If there is no swipe, the gesture detector's result decides whether the touch was
        // consumed.
        return handled;
    }
}
