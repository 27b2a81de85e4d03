/*
 * Shows the settings fragment over the whole screen under an action bar. Its Up arrow closes this
 * activity instead of moving up to a parent.
 */
package com.misatra.tarot;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.misatra.util.Util;

/**
 * Shows the settings, SettingsFragment, with Up to close.
 */
public class SettingsAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);
		// After a restore, the fragment manager re-adds the old fragment, so adding another here
		// would stack two copies.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The title is entry 5, the sixth, of the main menu button titles.
		getActionBar().setTitle(getResources().getStringArray(ArrayRes.mainmenu_button_title)[5]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up calls finish and returns to whatever screen lies below in the back stack.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
