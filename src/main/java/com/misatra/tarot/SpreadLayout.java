/*
 * Root FrameLayout of the spread screen; every touch passes through the activity's gesture
 * detector before child views see it.
 */
package com.misatra.tarot;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

class SpreadLayout extends FrameLayout
{
    final SpreadAct    activity;

    SpreadLayout(SpreadAct activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A true result intercepts the touch, so child views such as the cards get a cancel
        // instead.
        return activity.gestureDetector.onTouchEvent(event);
    }
}
