/*
 * Runs the shuffle screen of a reading. It restores or creates a Reading, then builds a tilted
 * cloth, a layer of five stacked card-back views and a caption. It hands the riffle, wash, cut and
 * draw buttons, the layout pass and shakes to separate listener classes. The stage field records
 * the active step: startRiffle, startWash and startCut set it to 1, 2 and 3, and touches at stages
 * 0, 1, 4 and 6 start the riffle, advance it or pick cut piles. The reading travels as a
 * serializable map, both in saved state and to the reading table.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misatra.util.MusicPlayer;
import com.misatra.util.ShakeDetector;
import com.misatra.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This activity handles the shuffle of the cards.
 */
public class ShuffleAct extends Activity {
	private ClothView clothView;									// the table cloth (bottom layer)
	FrameLayout cardLayer;											// middle cards
	private TextView captionView;									// caption text

	Reading readingState;										// reading in progress

	RiffleAnimListener riffleAnim;										// riffle animation controller
	CutAnimListener cutAnim;											// cut animation controller
	ArrayList<ImageView> cardViews;											// card image views
	boolean isLandscape;											// landscape form factor
	/**
	 * With cardGap, this is 40 and 20 dp for a phone in landscape and 150 and 50 dp otherwise,
	 * converted with dpToPx where used.
	 */
	int cardSpacing;												// vertical offset of the cards in dp
	int cardGap;													// offset in dp, smaller than cardSpacing
	Bitmap cardBack;												// bitmap of card back
	/**
	 * Touch handling acts only on 0, 1, 4 and 6; the start methods here set 1, 2 and 3.
	 */
	int stage;														// current stage 0..
	/**
	 * A touch x times 3 divided by this width gives a pile index; for example, x 650 with width
	 * 900 gives 2.16, truncated to pile 2.
	 */
	int sectionWidth;												// section width for card selection
	int sectionHeight;
	/**
	 * Holds three distinct pile indices once both cut touches are handled.
	 */
	int[] pickedCards;												// piles chosen when cutting
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private ShakeDetector shakeDetector;

	/**
	 * Start or restart the riffle shuffle.
	 */
	final void startRiffle() {
		// Each restart gets a fresh listener; calling onAnimationEnd with null starts the first
		// step of its chain.
		riffleAnim = new RiffleAnimListener(this);
		riffleAnim.onAnimationEnd(null);

		stage = 1;
		// Buttons drop to 0.3 alpha while an animation runs; only their look changes and their
		// click listeners stay attached.
		setButtonsActive(false);
	}
	
	void setCaption(String caption) {
		// A null caption hides the view and leaves its old text in place.
		if (caption == null) {
			captionView.setVisibility(View.INVISIBLE);
		} else {
			captionView.setText(caption);
			captionView.setVisibility(View.VISIBLE);
		}
	}

	void setButtonsActive(boolean active) {
		float alpha = active ? 1.0f : .3f;
		findViewById(R.id.riffle).setAlpha(alpha);
		findViewById(R.id.wash).setAlpha(alpha);
		findViewById(R.id.cut).setAlpha(alpha);
		findViewById(R.id.draw).setAlpha(alpha);
	}

	final void startWash() {
		new WashAnimListener(this).onAnimationEnd(null);

		stage = 2;
		setButtonsActive(false);
	}
	
	final void startCut() {
		// The array is allocated on the first cut and reused on later cuts.
		if (pickedCards == null) {
			pickedCards = new int[3];
		}

		cutAnim = new CutAnimListener(this);
		cutAnim.onAnimationEnd(null);

		stage = 3;
		setButtonsActive(false);
	}

	@Override
	public void onBackPressed() {
		MusicPlayer.stop();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Util.initScreenSize(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Orientation is read once here; a rotation recreates the activity and recomputes these
		// values.
		cardSpacing = isLandscape && !Util.isTablet ? 40 : 150;
		cardGap = isLandscape && !Util.isTablet ? 20 : 50;

		// restore reading in progress
		final Intent intent = getIntent();
		HashMap<String, Object> map = null;
		// Saved state wins over the intent extra; the two maps use different keys ("reading" and
		// the package-qualified one).
		if (savedInstanceState != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> savedMap = (HashMap<String, Object>) savedInstanceState.getSerializable("reading");
			map = savedMap;
		} else {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> initialMap = (HashMap<String, Object>) intent.getSerializableExtra("com.misatra.tarot.reading");
			map = initialMap;
		}
		if (map != null) {
			readingState = new Reading(map);
		} else {
			// When neither source has a map, the reading starts fresh.
			readingState = new Reading();
		}
		
		// Create main view container
		setContentView(R.layout.shuffle);
		LinearLayout container = (LinearLayout) findViewById(R.id.container);

		// Initialize main animated view
		final FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
		frame.setBackgroundColor(Color.BLACK);
		// Scaling the camera distance by density keeps the tilt perspective similar across
		// screens.
		frame.setCameraDistance(2500 * Util.density);

		clothView = new ClothView(this, AssetLookup.getDefaultId("CLOTH"));
		clothView.setRotationX(30);
		frame.addView(clothView);

		cardLayer = new FrameLayout(this);
		frame.addView(cardLayer);

		captionView = new TextView(this);
		captionView.setTextColor(Color.WHITE);
		captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.dpToPx(Util.isTablet ? 45 : 36));
		captionView.setGravity(Gravity.CENTER_HORIZONTAL);
		captionView.setTranslationY(isLandscape ? 0 : Util.dpToPx(15));
		captionView.setVisibility(View.INVISIBLE);
		frame.addView(captionView);
		
		cardBack = readingState.getDeck().getCardBitmap(-1, 300);

		// Show five cards stacked one on top of each other
		cardViews = new ArrayList<ImageView>();
		// All five views share one bitmap, are shrunk to 0.3, moved down by cardSpacing and tilted
		// 30 degrees like the cloth.
		final int stackCount = 5;
		for (int i = 0; i < stackCount; i++) {
			final ImageView view = new ImageView(this);
			view.setImageBitmap(cardBack);
			view.setCameraDistance(2500 * Util.density);
			view.setScaleX(0.3f);
			view.setScaleY(0.3f);
			view.setTranslationY(Util.dpToPx(cardSpacing));
			view.setRotationX(30);
			cardViews.add(view);
			cardLayer.addView(view);
		}

		// Set listeners
		findViewById(R.id.riffle).setOnClickListener(new RiffleTapListener(this));
		findViewById(R.id.wash).setOnClickListener(new WashTapListener(this));
		findViewById(R.id.cut).setOnClickListener(new CutTapListener(this));
		findViewById(R.id.draw).setOnClickListener(new StartReadingClickListener(this));

		// Continue once the layout is done
		ViewTreeObserver vto = container.getViewTreeObserver();
		// Work that needs measured sizes is deferred to this listener, which gets the container
		// and frame.
		vto.addOnGlobalLayoutListener(new ShuffleLayoutListener(this, container, frame));

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.shuffle_p0_title));
		
		// Play the cut sound once per reading
		final Boolean isPlayed = (Boolean) readingState.settings.get("shuffleCutSound");
		// The flag lives in the reading settings, so it is saved with the map and the sound is not
		// replayed after recreation.
		if (isPlayed == null || !isPlayed) {
			TarotApp.playCardSound("shuffleCut", 4);
			readingState.settings.put("shuffleCutSound", true);
		}
		
		// Setup shake detector
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shakeDetector = new ShakeDetector();
		shakeDetector.setListener(new ShuffleStepListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.shuffle, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			MusicPlayer.stop();
			finish();
		} else if (id == R.id.action_draw) {
			// The draw item passes the serialized reading and an owner flag, then finishes, so
			// back does not return to the shuffle.
			final Intent intent = new Intent(this, ReadingTableAct.class);
			intent.putExtra("com.misatra.tarot.reading", readingState.toMap());
			intent.putExtra("com.misatra.tarot.owner", true);
			MusicPlayer.stop();
			startActivity(intent);
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onPause() {
		// The shake listener is only registered between onResume and onPause, so shakes are
		// ignored while paused.
		sensorManager.unregisterListener(shakeDetector);
		MusicPlayer.scheduleStop();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with scheduleStop in onPause.
		MusicPlayer.holdPlayback();
		sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The same key is read back in onCreate.
		outState.putSerializable("reading", readingState.toMap());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			switch (stage) {
			case 0:
				startRiffle();
				break;

			case 1:
				riffleAnim.advanceStage();
				break;
				
			case 4:
				pickedCards[0] = (int) (event.getX() * 3 / sectionWidth);
				cutAnim.onAnimationEnd(null);
				break;

			case 6:
				pickedCards[1] = (int) (event.getX() * 3 / sectionWidth);
				// If the second touch lands on the first pile, random piles are drawn until they
				// differ.
				while (pickedCards[0] == pickedCards[1]) {
					pickedCards[1] = Util.nextRandomInt(3);
				}
				// The third pile is the remaining index of 0, 1 and 2; for example, first 2 and
				// second 0 takes the else branch and gives 1.
				if (pickedCards[0] == 0) {
					pickedCards[2] = pickedCards[1] == 1 ? 2 : 1;
				} else if (pickedCards[0] == 1) {
					pickedCards[2] = pickedCards[1] == 0 ? 2 : 0;
				} else {
					pickedCards[2] = pickedCards[1] == 1 ? 0 : 1;
				}
				// The cut is applied to the shuffle model before the animation continues.
				readingState.getShuffle().cut(pickedCards[0], pickedCards[1], pickedCards[2]);
				cutAnim.onAnimationEnd(null);
				break;
			}
			break;
		}

		// Every touch is reported as consumed, including those at stages with no action.
		return true;
	}
}
