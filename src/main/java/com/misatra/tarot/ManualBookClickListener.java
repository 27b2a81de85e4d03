/*
 * Opens BookReaderAct from the about screen, passing "Manual-BOOK" under the extra key
 * com.misatra.tarot.assetid to choose what the reader loads.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.view.View;

class ManualBookClickListener implements View.OnClickListener {
    final AboutAct activity;

    ManualBookClickListener(AboutAct act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, BookReaderAct.class);
        intent.putExtra("com.misatra.tarot.assetid", "Manual-BOOK");
        activity.startActivity(intent);
    }
}
