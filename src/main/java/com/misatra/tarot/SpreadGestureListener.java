/*
 * Turns gestures seen by SpreadLayout into actions. Horizontal flings step through cards in
 * explore mode, and single taps in the bottom corners open journal screens in reading mode.
 * Results from those screens return to SpreadAct.onActivityResult.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.misatra.util.Util;

class SpreadGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final SpreadAct activity;

    SpreadGestureListener(SpreadAct activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent stop, float xVel, float yVel) {
        // A fling counts only above 300 px/s sideways and when it is faster sideways than
        // vertically. A leftward fling (negative velocity) moves to the next card, and moveToCard
        // itself ignores flings in reading mode.
        if (Math.abs(xVel) > 300 && Math.abs(xVel) > Math.abs(yVel)) {
            activity.moveToCard((xVel < 0) ? 1 : -1);
        }

        // Always returns true, so SpreadLayout intercepts the fling's final event.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        boolean handled = false;

        // The tap zones are 34dp squares in the bottom corners, matching the icon positions set by
        // LayoutReadyListener; taps elsewhere return false.
        if (activity.cardIndex < 0 && y >= activity.height - Util.dpToPx(34)) {
            if (x < Util.dpToPx(34) || x >= activity.width - Util.dpToPx(34)) {
                if (x < Util.dpToPx(34)) {
                    // The left corner opens JournalDetailAct with the whole reading.
                    Intent   intent = new Intent(activity, JournalDetailAct.class);
                    intent.putExtra("com.misatra.tarot.reading", activity.reading.toMap());
                    activity.startActivityForResult(intent, 0);
                } else {
                    // The right corner opens a text editor for the journal, passing any saved text
                    // and the locked flag. The "journal" key matches the branch in
                    // SpreadAct.onActivityResult that stores journalText.
                    Intent   intent = new Intent(activity, EditTextAct.class);
                    intent.putExtra("com.misatra.tarot.key", "journal");
                    intent.putExtra("com.misatra.tarot.title", activity.getString(StringRes.detail_b3_title));
                    String   text = (String)activity.reading.settings.get("journalText");
                    if (text != null) {
                        intent.putExtra("com.misatra.tarot.text", text);
                    }

                    Boolean   locked = (Boolean)activity.reading.settings.get("locked");
                    if (locked != null && locked) {
                        intent.putExtra("com.misatra.tarot.locked", true);
                    }
                    activity.startActivityForResult(intent, 0);
                }

                handled = true;
            }
        }

        return handled;
    }
}
