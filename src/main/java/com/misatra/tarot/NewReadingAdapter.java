/*
 * Builds the rows of the new-reading list from the activity's items list, with one row layout for
 * every kind. Header rows are shorter, coloured and not clickable. The deck and drawfrom rows show
 * their current value from the catalog and Prefs under the title, and the spread whose id equals
 * the activity's spreadId gets a check. Nothing is copied from items, so changes to items or
 * spreadId show once notifyDataSetChanged is called.
 */
package com.misatra.tarot;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatra.util.Util;

import java.util.HashMap;

/**
 * The rows of a new reading: section headers, the spreads with the chosen one checked, and the
 * settings, each showing its current value.
 */
class NewReadingAdapter extends BaseAdapter {
	final NewReadingAct activity;
	private final LayoutInflater inflater;

	NewReadingAdapter(NewReadingAct activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return activity.items.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are disabled, so the list neither highlights them nor passes their taps on.
		return !"header".equals(((HashMap) activity.items.get(position)).get("kind"));
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row may have shown another kind, so every property below is set on every
		// call, not only after inflating.
		if (view == null)
			view = inflater.inflate(LayoutIds.explore_item, parent, false);
		HashMap item = (HashMap) activity.items.get(position);
		String kind = (String) item.get("kind");
		// Stays null for headers and spreads, which hides the tag line.
		String value = null;
		if (kind.equals("deck"))
			value = AssetLookup.getTitle(AssetLookup.getById(AssetLookup.getDefaultId("DECK")));
		else if (kind.equals("drawfrom"))
			value = activity.getResources().getStringArray(ArrayRes.nested_settings_pickfrom_item)[Prefs.drawFrom];
		boolean header = kind.equals("header");
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				Util.dpToPx(header ? 30 : 50)));
		view.setBackgroundColor(header ? TarotApp.getColorSetting("headerColor") : Color.TRANSPARENT);
		TextView title = (TextView) view.findViewById(IdRes.explore_title);
		title.setText((String) item.get("title"));
		title.setTextColor(header ? Color.WHITE : Color.BLACK);
		TextView tagLine = (TextView) view.findViewById(IdRes.explore_tag_line);
		tagLine.setVisibility(value == null ? View.GONE : View.VISIBLE);
		tagLine.setText(value);
		// The kind check comes first because only spread rows carry an id.
		boolean chosen = kind.equals("spread") && item.get("id").equals(activity.spreadId);
		ImageView accessory = (ImageView) view.findViewById(IdRes.explore_accesory);
		// A recycled row may still hold a check, so it is cleared.
		if (chosen)
			accessory.setImageResource(DrawableRes.check);
		else
			accessory.setImageDrawable(null);
		return view;
	}
}
