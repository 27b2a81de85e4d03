/*
 * Counts down the wash listener's remaining path animations, one per ended card animation, and
 * advances the wash after the last one.
 */
package com.misatra.tarot;

import android.view.animation.Animation;

/**
 * Count-down listener for keeping track of cards dispersed in shuffle
 * activity.
 */
class CountdownListener implements Animation.AnimationListener {
    final WashAnimListener parent;

    CountdownListener(WashAnimListener p) {
        parent = p;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // Passing null works because the wash stage machine ignores its argument.
        if (--parent.remaining <= 0)
            parent.onAnimationEnd(null);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }
}
