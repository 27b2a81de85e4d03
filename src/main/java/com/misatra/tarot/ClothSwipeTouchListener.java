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

    ClothSwipeTouchListener(ClothDetailAct cdAct, GestureDetector gesture) {
        activity = cdAct;
        detector = gesture;
        edgeMarginPx = Util.dpToPx(25);
        swipeThresholdPx = Util.dpToPx(30);
    }

    public boolean onTouch(View view, MotionEvent motion) {
        boolean flag = detector.onTouchEvent(motion);
        // The action value 1 is ACTION_UP. userCloth is reset here so that each gesture is handled
        // only once.
        if (motion.getActionMasked() == 1 && activity.userCloth) {
            activity.userCloth = false;
            // A straight swipe along cardCount's axis changes the cloth
            if (Math.abs(activity.cardIndex) <= swipeThresholdPx &&
                    Math.abs(activity.cardIndex) <= Math.abs(activity.cardCount) / 3) {
                // The sign of the movement picks the direction: a move to the left (negative) goes
                // to the next cloth and one to the right to the previous, as a fling does.
                if (-activity.cardCount > edgeMarginPx) {
                    activity.changeCloth(1);
                    return true;
                }
                if (activity.cardCount > edgeMarginPx) {
                    activity.changeCloth(-1);
                    return true;
                }
            }
            // A straight swipe along cardIndex's axis, either way, shuffles
            if (Math.abs(activity.cardCount) <= swipeThresholdPx &&
                    Math.abs(activity.cardCount) <= Math.abs(activity.cardIndex) / 3 &&
                    (-activity.cardIndex > edgeMarginPx || activity.cardIndex > edgeMarginPx)) {
                activity.shuffleCards();
                return true;
            }
        }
        // If there is no swipe, the gesture detector's result decides whether the touch was
        // consumed.
        return flag;
    }
}
