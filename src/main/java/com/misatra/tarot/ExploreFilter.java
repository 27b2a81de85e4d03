package com.misatra.tarot;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Filters the explore list by title or keywords while always keeping section headers.
 */
public class ExploreFilter extends Filter { 
	
	final ExploreAdapter adapter;
	
	public ExploreFilter(ExploreAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	/**
	 * Match title and keywords in list items if present. 
	 * Section headers are always included.
	 */
	@Override
	protected FilterResults performFiltering(CharSequence query) {
		FilterResults filterResults = new FilterResults();
		// A null query would throw here; an empty one takes the else branch.
		if (query.length()>0) {
			ArrayList<Integer> filteredItems = new ArrayList<Integer>();
			// Locale.US makes the lowercasing give the same result in every device locale.
			String keyword = query.toString().toLowerCase(Locale.US);
			// Mode 1 searches sectionIndices instead of the full index list.
			ArrayList<Integer> fromList = adapter.activity.mode == 1
					? adapter.activity.sectionIndices : adapter.activity.indices;
			for (int i=0; i<fromList.size(); i++) {
				HashMap thisItem = (HashMap) adapter.activity.items.get(fromList.get(i));
				String kind = (String)thisItem.get("kind");
				// Every item must have a title, because it is lowercased without a null check.
				String title = AssetLookup.getTitle(thisItem);
				// always allow headers through
				if (kind != null && kind.equals("header")) { 
					filteredItems.add(fromList.get(i));
				} else { // normal item
					String keywords = (String)thisItem.get("keywords");
					if (title.toLowerCase(Locale.US).contains(keyword)
							|| (keywords != null 
								&& keywords.toLowerCase(Locale.US).contains(keyword))) {
						filteredItems.add(fromList.get(i));
					}
				}
			}
			
			// Now assign the Values and Count to the FilterResults object		
			filterResults.values = filteredItems;
			filterResults.count = filteredItems.size();
		} else { // empty query: show the full list
			// Restores the full list itself, not a copy.
			filterResults.values = adapter.activity.indices;
			filterResults.count = adapter.activity.indices.size();
		}
		return filterResults;
	}

	/**
	 * Publish filter results on demand.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		adapter.visibleIds = (ArrayList<Integer>) results.values;
		adapter.notifyDataSetChanged();		
	}		
}
