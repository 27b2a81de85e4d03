/*
 * Passes the clicked list entry to NewReadingAct.onItemSelected.
 */
package com.misatra.tarot;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class ReadingItemClickListener implements AdapterView.OnItemClickListener
{
    final NewReadingAct    activity;

    ReadingItemClickListener(NewReadingAct activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The row id, not the position, indexes activity.items, so the adapter's ids must equal
        // item indexes; each item is cast to a HashMap.
        activity.onItemSelected((HashMap)activity.items.get((int)id));
    }
}
