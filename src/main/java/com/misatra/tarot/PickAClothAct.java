/*
 * Lists the catalog's CLOTH entries. A tap either saves the cloth as the reading cloth and closes
 * (mode "pick") or opens ClothDetailAct for it. cloths is filled once in onCreate before the
 * adapter is set, and onItemClick reads it by list position.
 */
package com.misatra.tarot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.misatra.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cloths of the catalog. A tap opens the cloth; in mode "pick", from the settings, it makes
 * the cloth the one readings are laid on.
 */
public class PickAClothAct extends Activity implements AdapterView.OnItemClickListener {
	/** The catalog entries of the cloths. */
	final ArrayList<HashMap> cloths = new ArrayList<HashMap>();
	private boolean pick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);
		// Only the exact mode "pick" saves; a missing or other mode only browses.
		pick = "pick".equals(getIntent().getStringExtra("com.misatra.tarot.mode"));
		// getByKind gives indexes into the full asset list, and each one is turned into its entry
		// map here.
		for (Object index : AssetLookup.getByKind("CLOTH"))
			cloths.add((HashMap) AssetLookup.getAssets().get((Integer) index));
		ListView list = new ListView(this);
		list.setBackgroundColor(TarotApp.getColorSetting("paperColor"));
		list.setAdapter(new ClothListAdapter(this));
		list.setOnItemClickListener(this);
		setContentView(list);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getString(StringRes.pick_cloth_pagetitle_short));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String clothId = (String) cloths.get(position).get("id");
		if (pick) {
			// Prefs keeps the id both in its field and in shared preferences.
			Prefs.setReadingCloth(clothId);
			finish();
		} else {
			Intent intent = new Intent(this, ClothDetailAct.class);
			intent.putExtra("com.misatra.tarot.cloth", clothId);
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
