/*
 * Feeds PickACardAct's grid from its cards array: the cell count is the array's length and each
 * cell's id is the card id at that position, so click handling reads the card from the id, as
 * getItem gives null.
 */
package com.misatra.tarot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.misatra.util.Util;

/**
 * The card images of PickACardAct's grid, each 120dp high.
 */
class CardGridAdapter extends BaseAdapter {
	final PickACardAct activity;

	CardGridAdapter(PickACardAct activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.cards.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return activity.cards[position];
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is reused, and its bitmap is replaced each time with one fetched at the
		// cell's pixel height.
		ImageView image = view != null ? (ImageView) view : new ImageView(activity);
		int height = Util.dpToPx(120);
		image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(TarotDeck.getDefault().getCardBitmap(activity.cards[position], height));
		return image;
	}
}
