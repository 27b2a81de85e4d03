/*
 * Forwards list clicks to ExploreAct.onItemClick with the item map looked up by row id, not by
 * position, so filtered lists still reach the right entry.
 */
package com.misatra.tarot;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class ExploreItemClickListener implements AdapterView.OnItemClickListener {
	
	final ExploreAct activity;
	
	ExploreItemClickListener(ExploreAct activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int i, long id) {
		// ExploreAdapter returns entries of visibleIds as row ids, and these index items directly.
		activity.onItemClick((HashMap) activity.items.get((int)id), v);					// id is the index into items
	}
}
