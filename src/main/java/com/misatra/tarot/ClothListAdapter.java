/*
 * Lists the maps in PickAClothAct's cloths in order, each row pairing a ClothView preview of the
 * cloth's id with its catalog title. getItem hands back that map, and the item id is just the
 * position.
 */
package com.misatra.tarot;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misatra.util.Util;

/**
 * The rows of PickAClothAct: a small piece of each cloth beside its title.
 */
class ClothListAdapter extends BaseAdapter {
	final PickAClothAct activity;

	ClothListAdapter(PickAClothAct activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.cloths.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.cloths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Each call builds a new row and preview and ignores the recycled view, so nothing from
		// another cloth carries over.
		String clothId = (String) activity.cloths.get(position).get("id");
		LinearLayout row = new LinearLayout(activity);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dpToPx(80)));
		row.addView(new ClothView(activity, clothId), new LinearLayout.LayoutParams(Util.dpToPx(100), Util.dpToPx(80)));
		TextView title = new TextView(activity);
		title.setText(AssetLookup.getTitle(activity.cloths.get(position)));
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setPadding(Util.dpToPx(10), 0, 0, 0);
		// After the fixed 100dp preview, the title takes the remaining width and the full 80dp row
		// height, centred vertically.
		row.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return row;
	}
}
