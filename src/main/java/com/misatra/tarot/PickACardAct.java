/*
 * Shows the default deck's major card ids in a grid and opens CardDetailAct on a tap. The tapped
 * position goes as the offset together with the whole id array, so the detail screen can start at
 * that card and page through the same list.
 */
package com.misatra.tarot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.misatra.util.Util;

/**
 * The default deck's cards in a grid; a tap opens the card in card detail, which pages through
 * the same cards.
 */
public class PickACardAct extends Activity implements AdapterView.OnItemClickListener {
	int[] cards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);
		// Kept in a field so onItemClick sends the same array that this screen was built from.
		cards = TarotDeck.getDefault().getMajorIds();
		setContentView(LayoutIds.activity_pick_a_card);
		GridView grid = (GridView) findViewById(IdRes.gridview);
		grid.setAdapter(new CardGridAdapter(this));
		grid.setOnItemClickListener(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getString(StringRes.explore_s1_title));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CardDetailAct.class);
		intent.putExtra("com.misatra.tarot.offset", position);
		intent.putExtra("com.misatra.tarot.index", cards);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
