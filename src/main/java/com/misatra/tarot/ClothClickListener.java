/*
 * Click listener given to the spread's cloth view; it keeps the owning activity and takes no
 * action on a click.
 */
package com.misatra.tarot;

import android.view.View;

class ClothClickListener implements View.OnClickListener
{
    final SpreadAct    activity;

    ClothClickListener(SpreadAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    }
}
