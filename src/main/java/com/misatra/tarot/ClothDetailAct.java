package com.misatra.tarot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.misatra.util.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One cloth with four sample cards laid on it. A sideways swipe moves to the next or previous
 * cloth, a swipe up or down deals the cards again. A cloth whose entry says "user" shows the
 * user's own picture, user.jpg, chosen from the menu.
 */
public class ClothDetailAct extends Activity {
	/** Set while a drag is in progress; the drag's horizontal and vertical distance in pixels. */
	boolean dragging;
	int dragX, dragY;
	private String clothId;
	private ClothView clothView;
	private final ImageView[] cards = new ImageView[4];

	private static final int REQUEST_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);
		setContentView(LayoutIds.cloth_detail);
		clothView = (ClothView) findViewById(IdRes.clothview);
		int[] ids = { IdRes.card1, IdRes.card2, IdRes.card3, IdRes.card4 };
		for (int i = 0; i < cards.length; i++)
			cards[i] = (ImageView) findViewById(ids[i]);
		GestureDetector detector = new GestureDetector(this, new ClothDetailGestureListener(this));
		findViewById(IdRes.rootview).setOnTouchListener(new ClothSwipeTouchListener(this, detector));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		showCloth(getIntent().getStringExtra("com.misatra.tarot.cloth"));
		shuffleCards();
	}

	private void showCloth(String id) {
		clothId = id;
		clothView.setAssetID(id);
		getActionBar().setTitle(AssetLookup.getTitle(AssetLookup.getById(id)));
		// This makes onPrepareOptionsMenu run again, so the user-picture items match the new
		// cloth.
		invalidateOptionsMenu();
	}

	/** The cloth delta places on from a cloth in the catalog, round from the last to the first. */
	static String nextCloth(String clothId, int delta) {
		ArrayList cloths = AssetLookup.getByKind("CLOTH");
		// The cloth list holds positions in getAssets(). The cloth's asset position is found
		// first, then where that position sits in the cloth list.
		int index = cloths.indexOf(AssetLookup.getAssets().indexOf(AssetLookup.getById(clothId)));
		// The double modulo keeps a negative step in range. Index 0, delta -1 and 5 cloths give
		// ((-1 % 5) + 5) % 5 = 4, the last cloth.
		index = ((index + delta) % cloths.size() + cloths.size()) % cloths.size();
		// This maps the asset position back to the cloth's id.
		return (String) ((HashMap) AssetLookup.getAssets().get((Integer) cloths.get(index))).get("id");
	}

	void changeCloth(int delta) {
		showCloth(nextCloth(clothId, delta));
	}

	/** Deals four cards of the default deck, at random, onto the cloth. */
	void shuffleCards() {
		TarotDeck deck = TarotDeck.getDefault();
		// The cards are drawn from the same set a reading uses, so versions and optional cards
		// follow the user's choices.
		ShuffleDeck shuffle = new ShuffleDeck(deck.getSuitCards());
		shuffle.reshuffle();
		for (ImageView card : cards)
			card.setImageBitmap(deck.getCardBitmap(shuffle.draw(), Util.dpToPx(150)));
	}

	private boolean isUserCloth() {
		String user = (String) AssetLookup.getById(clothId).get("user");
		// The entry counts as the user's cloth when it says "1" or "true".
		return "1".equals(user) || "true".equals(user);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.user_cloth, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both items show only for the user's cloth.
		menu.findItem(IdRes.action_user).setVisible(isUserCloth());
		menu.findItem(IdRes.action_default).setVisible(isUserCloth());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == IdRes.action_user) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_IMAGE);
		} else if (id == IdRes.action_default) {
			// Deleting user.jpg brings back the default picture once the view reloads.
			deleteFile("user.jpg");
			clothView.reload();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/** The chosen picture is kept as user.jpg, which the user's cloth shows. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or empty picks change nothing.
		if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap picture = BitmapFactory.decodeStream(in);
			in.close();
			OutputStream out = TarotApp.openOutputFile("user.jpg");
			// The picture is re-encoded as JPEG at quality 90, whatever format it came in.
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// The reload comes after the file is closed, so the view reads the whole picture.
			clothView.reload();
		} catch (Exception e) {
			// An unreadable picture leaves the cloth as it was.
		}
	}
}
