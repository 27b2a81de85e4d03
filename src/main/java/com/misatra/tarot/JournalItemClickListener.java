/*
 * Opens the detail screen for a tapped journal row.
 */
package com.misatra.tarot;

import android.view.View;
import android.widget.AdapterView;

class JournalItemClickListener implements AdapterView.OnItemClickListener {
    final JournalAct activity;
    
    JournalItemClickListener(JournalAct activity)
    {
    	this.activity = activity;
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Under a filter, positions differ from entry indexes, so the adapter's id, an index into
		// entries, is used.
		activity.openDetail((JournalEntry)activity.entries.get((int)id));
	}
}
