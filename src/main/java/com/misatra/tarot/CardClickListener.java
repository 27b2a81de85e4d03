/*
 * Opens the card detail screen for a tapped card view, passing the current reading as a map and
 * the view's tag as the slot index.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.view.View;

class CardClickListener implements View.OnClickListener
{
    final SpreadAct    activity;

    CardClickListener(SpreadAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent   intent = new Intent(activity, CardDetailAct.class);
        intent.putExtra("com.misatra.tarot.reading", activity.reading.toMap());
        // The tag is the slot index that SpreadAct.updateCardViews stored when it created this
        // view.
        intent.putExtra("com.misatra.tarot.slot", (Integer)view.getTag());
        activity.startActivityForResult(intent, 0);
    }
}
