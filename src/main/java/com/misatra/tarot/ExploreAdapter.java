package com.misatra.tarot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misatra.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ExploreAdapter extends BaseAdapter implements Filterable {    
	
	final ExploreAct activity;
	
	/**
	 * Starts out as the activity's own list; a filter swaps in a new list and never changes the
	 * original.
	 */
	ArrayList visibleIds; // items to display, either all or filtered subset
	private LayoutInflater inflater; // for new views
	
	public ExploreAdapter(ExploreAct activity) {
		super();
		this.activity = activity;
		visibleIds = activity.indices; // start with full list
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return visibleIds == null ? 0 : visibleIds.size();
	}

	@Override
	public Filter getFilter() {
		return new ExploreFilter(this);
	}	

	@Override
	public Object getItem(int position) {
		// Callers use getItemId to reach the data, because this returns no item object.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the index into activity.items, and it is stable across filtering.
		return (Integer)visibleIds.get(position);
	}

	@Override
	public boolean hasStableIds() {
		return true; // so IDs can be depended on
	}

	/**
	 * Get the indexed view, with context-sensitive configuration.
	 */
	@Override
	public  View getView(int position, View convertView,  ViewGroup parent) {
		final View newView;
		if (convertView == null) {
			// Views are recycled, so every property set below must also be reset in the other
			// branch.
			newView = inflater.inflate(LayoutIds.explore_item, parent, false); 
		} else {
			newView = convertView;
		}
		
		// grab the hashmap for this item		
		HashMap thisItem = (HashMap) activity.items.get((Integer) visibleIds.get(position));
		String kind = (String)thisItem.get("kind"); // null if not set
		boolean isSection = (kind != null && kind.equals("header"));
		
		// Set a default height for the views
		int minHeight;
		// Modes 5 and 6 show deck rows with icons; others are text lists.
		if (activity.mode == 5
				|| activity.mode == 6) { // decks or samplers
			minHeight = 60;
		} else { // mainly for list views
			minHeight = isSection ? 30 : 44;
		}
		newView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dpToPx(minHeight)));
		if (isSection) { // highlight headers
			newView.setBackgroundColor(TarotApp.getColorSetting("headerColor"));
		} else {
			newView.setBackgroundDrawable(null); // clear
		}
		
		// Context-sensitive icons
		if (activity.mode == 2) { // spreads have a calculated icon
			ImageView iconview = ((ImageView) newView.findViewById(IdRes.explore_icon));
			// This assumes every item in mode 2 has a kind; a null kind would throw here.
			if (kind.equals("SPREAD")) {
				iconview.setPadding(Util.dpToPx(10), 0,	0, 0);
					Spread s = new Spread((String)thisItem.get("id"));
					Bitmap b = s.renderThumbnail(null, Util.dpToPx(43), Util.dpToPx(43), -1,
							TarotApp.getColorSetting("paperColor"), 0, false);
				iconview.setImageBitmap(b);
			} else { // header has no icon				
				iconview.setPadding(0, 0, 0, 0);
				iconview.setImageBitmap(null);
			}
		} else if (  activity.mode == 5 
					|| activity.mode == 6) { // decks or samplers

			// set the card image into the icon view, assuming the view structure :)
			ImageView iconview = ((ImageView) newView.findViewById(IdRes.explore_icon));		
			Drawable iconImg = AssetLookup.loadDrawable((String)thisItem.get("path"),
								 (String)thisItem.get("iconKey"), false, 3);		
			iconview.setImageDrawable(iconImg); 
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconview.getLayoutParams();
			lp.width = Util.dpToPx(60);
			iconview.setLayoutParams(lp); // resize width			
			iconview.setPadding(Util.dpToPx(10), 0,	0, 0);

			TextView titleView = (TextView) newView.findViewById(IdRes.explore_title);
			titleView.setPadding(0, Util.dpToPx(7),
					 				0, 0);

			if (activity.mode == 6) {
				// add sampler status glyphs
				activity.updateAppendage(newView, DeckPrefs.deckStatus((String)thisItem.get("id")));					
			}
		}

		//  line 2 is now naturally wrapped in text view panel
		String tagLine = AssetLookup.getLocalized(thisItem, "tagLine");

		TextView textview = (TextView) newView.findViewById(IdRes.explore_title);
		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						Util.dpToPx((tagLine == null && !isSection ? 44 : 25) // one or two lines
								+ (activity.mode == 6 || activity.mode == 5 ? 7 : 0)));
		textview.setLayoutParams(tlp);
		// In mode 12 a title turns red when the card has no active samplers; cardID must hold a
		// numeric string.
		if (activity.mode == 12 && !isSection) { // mark missing samplers
			textview.setTextColor(
					DeckPrefs.hasActiveSamplers(Integer.valueOf((String)thisItem.get("cardID")))
					? Color.BLACK : Color.RED);
		} else {
			textview.setTextColor(isSection ? Color.WHITE : Color.BLACK);
		}
		textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tagLine == null && !isSection ? 24 : 20);
		// Set or clear title
		textview.setText(AssetLookup.getTitle(thisItem));
		// Set or clear tag line
		TextView tagLineView = (TextView) newView.findViewById(IdRes.explore_tag_line);		
		if (tagLine == null) {
			tagLineView.setVisibility(TextView.GONE); // no line 2 -- reclaim vertical space		
		} else {
			tagLineView.setVisibility(TextView.VISIBLE);
			tagLineView.setText(tagLine);
		}
		
		LinearLayout reverseBview = (LinearLayout) newView;
		if (thisItem.get("reverseCHECK") != null) {
			// provide CheckBox for reverse status
			CheckBox revBox;
			// Child index 4 is the appended checkbox; a recycled view may already carry one.
			if (reverseBview.getChildCount() <= 4) { // new reverse checkbox
				revBox = new CheckBox(activity);
				LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(Util.dpToPx(44), LinearLayout.LayoutParams.MATCH_PARENT);
				revBox.setLayoutParams(clp);
				revBox.setPadding(0, 0, Util.dpToPx(10), 0);
				revBox.setGravity(Gravity.CENTER);
				revBox.setFocusable(false); // not sensible since it's display only!
				revBox.setClickable(false); // not sensible since it's display only!
				reverseBview.addView(revBox); // attach to linear item view
			}
			else { // reuse previous allocated box
				revBox = (CheckBox)(reverseBview.getChildAt(4));
			}
			revBox.setChecked(activity.reversed); // shared state				
		}
		else if (reverseBview.getChildCount() > 4) {
			reverseBview.removeView(reverseBview.getChildAt(4));
		}
		return newView;
	}
}
