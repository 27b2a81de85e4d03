/*
 * Lists the major arcana cards of the default deck, each with a meaning the user can edit. An edit
 * is made in another activity, and its result comes back through onActivityResult, which stores
 * the text in CardMeanings and refreshes the list. Edited meanings are saved whenever the activity
 * pauses, and the Up button simply finishes the activity.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.misatra.util.Util;

public class UserMeaningAct extends Activity {

	int cardWidth;
	TarotDeck deck;
	int[] cardIndexes;
	private ListView listView;
	private UserMeaningAdapter adapter;
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The requestCode isn't checked; a result is accepted only if its key is "user-meaning",
		// the card number is not negative and text is present.
		if (resultCode == RESULT_OK && data != null &&
				data.getStringExtra("com.misatra.tarot.key").equals("user-meaning")) {
			int card = data.getIntExtra("com.misatra.tarot.card", -1);
			if (card >= 0) {
				String text = data.getStringExtra("com.misatra.tarot.text");
				if (text != null) {
					CardMeanings.setUserMeaning(text, card);
					// Refreshing the adapter redraws the rows, so the new meaning appears without
					// rebuilding the list.
					adapter.notifyDataSetChanged();
				}
			}			
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Util.initScreenSize(this); // must do for divider to work
		
		deck = TarotDeck.getDefault();
		// Only the major arcana IDs are listed here.
		cardIndexes = deck.getMajorIds();
		
		// Cards will fit nicely into the given width
		Point cardSize = deck.getCardPosition(Util.dpToPx(80));
		// The formula scales card width to an 80dp height, rounded to nearest, and adds 8dp
		// margins on both sides. At density 1 with a 50x80 card: (50*80+40)/80 = 50, plus 16 gives
		// 66px.
		cardWidth = (cardSize.x*Util.dpToPx(80) + (cardSize.y/2))/ cardSize.y + Util.dpToPx(8)*2;
		
		listView = new ListView(this);
		
		adapter = new UserMeaningAdapter(this);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Util.parseColor(TarotApp.getSetting("paperColor")));

		// use a solid color, 1dp 
		listView.setDivider(new ColorDrawable(Color.BLACK));
		// One dp is rounded to whole pixels; for example, density 1.5 gives (int)2.0 = 2px.
		listView.setDividerHeight((int) (1 * Util.density + 0.5f));

		listView.setOnItemClickListener( new UserMeaningClickListener(this) );
		setContentView(listView);
		
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(getString(StringRes.user_meaning_pagetitle));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(MenuRes.plain, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	        	// return to menu
	            finish();
	            // Returning true marks the Up press as handled, so the superclass doesn't see it.
	            return true;
	    default: break;
	    }			
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	protected void onPause() {
		// Saving here, before the activity loses focus, keeps edits made through onActivityResult
		// when the user leaves this page.
		CardMeanings.saveUserMeanings(); // save anything that changed
		super.onPause();
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Always call the superclass so it can save the view hierarchy state			
	}

}
