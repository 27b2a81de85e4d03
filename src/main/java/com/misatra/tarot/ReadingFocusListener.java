/*
 * Passes focus on to the new-reading activity's question field whenever the watched view gains
 * focus, if that field exists.
 */
package com.misatra.tarot;

import android.view.View;

class ReadingFocusListener implements View.OnFocusChangeListener
{
    final NewReadingAct    activity;

    ReadingFocusListener(NewReadingAct activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean gotFocus) {
        if (gotFocus && activity.questionField != null) {
            activity.questionField.requestFocus();
        }
    }
}
