/*
 * Waits for the spread screen's first layout pass, then copies the measured width and height into
 * the owning activity and picks a layout: cards in a 240 dp column beside the text, or in a 240 dp
 * strip above it. Both branches set cardsOnTop, the card and text layout params and visibleHeight
 * before calling layoutSpread with the card area's size.
 */
package com.misatra.tarot;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import com.misatra.util.Util;

/**
 * Layout listener that waits for the layout to be measured so that the card
 * spread layout can be configured correctly.
 */
class SpreadLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SpreadDetailAct owner;
    private final LinearLayout layout;

    SpreadLayoutListener(SpreadDetailAct act, LinearLayout v) {
        owner = act;
        layout = v;
    }

    // Removes itself so it only runs once
    @Override
    public void onGlobalLayout() {
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        owner.viewWidth = layout.getWidth();
        owner.viewHeight = layout.getHeight();
        // Phones with width at least height put cards beside the text; tablets always stack.
        if (!Util.isTablet && owner.viewHeight <= owner.viewWidth) {
            // Landscape
            owner.cardsOnTop = false;
            layout.setOrientation(LinearLayout.HORIZONTAL);
            owner.cardLayout.setPadding(0, 0, Util.dpToPx(4), 0);
            LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(Util.dpToPx(240),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            owner.cardLayout.setLayoutParams(params);
            owner.visibleHeight = owner.viewHeight;
            // The text gets the measured width minus the card column, so both together fill the
            // row.
            params =
                new LinearLayout.LayoutParams(owner.viewWidth
                        - Util.dpToPx(240),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            owner.textView.setLayoutParams(params);
            // The card area passed on is 4 dp smaller than the column, matching the padding set on
            // the card layout.
            owner.layoutSpread(Util.dpToPx(236), owner.viewHeight);
        } else {
            // Portrait
            owner.cardsOnTop = true;
            layout.setOrientation(LinearLayout.VERTICAL);
            owner.cardLayout.setPadding(0, 0, 0, Util.dpToPx(4));
            LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Util.dpToPx(240));
            owner.cardLayout.setLayoutParams(params);
            owner.visibleHeight =
                owner.viewHeight - Util.dpToPx(240);
            // Tablets subtract a further 44 dp from the visible text height.
            if (Util.isTablet)
                owner.visibleHeight -= Util.dpToPx(44);
            params =
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            // Zero height with weight 1 lets the text take whatever height the card strip leaves.
            params.weight = 1.0f;
            owner.textView.setLayoutParams(params);
            owner.layoutSpread(owner.viewWidth, Util.dpToPx(236));
        }
    }

}
