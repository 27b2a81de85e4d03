package com.misatra.tarot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.misatra.util.MusicPlayer;
import com.misatra.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reading table: the spread's cards are dealt face down from the deck at the bottom to their
 * slots, a tap turns a card over, and a tap on a turned card opens it in card detail. Card views
 * are as large as the table fits a card and are scaled down to the spread; all of them are centred
 * on the table and placed by their translation.
 */
public class ReadingTableAct extends Activity implements View.OnClickListener {
	Reading reading;
	/** Whether the reading is the user's own, to be saved in the journal on leaving. */
	private boolean owner;
	/**
	 * Each deal adds one here, just before the card's flight from the deck starts.
	 */
	int pendingAnimations;
	/** Set for a reading that was dealt before, whose prompts are not played again. */
	boolean skipPrompt;
	int tableWidth, tableHeight, cardWidth, cardHeight;
	float cardWidthRatio, cardHeightRatio;
	int swipeRadiusX, swipeRadiusY;
	float zoomScale, overviewScale, defaultOverviewScale, fitScale, deckScale;
	/** The number of slots; from three on the spread is fitted to the table. */
	int spreadSize;
	/** The deck the cards are dealt from, and the close button. */
	View deckView, closeView;
	boolean layoutDone;
	private FrameLayout table;
	private ClothView cloth;
	private final ArrayList<ImageView> cardViews = new ArrayList<ImageView>();
	private int quality;

	private static final int REQUEST_TEXT = 1, REQUEST_CARD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Intent intent = getIntent();
		owner = intent.getBooleanExtra("com.misatra.tarot.owner", false);
		// Saved state is read before the intent, so a recreated table keeps the cards it had dealt
		// rather than starting from the reading it was opened with.
		HashMap map = (HashMap) (savedInstanceState != null
				? savedInstanceState.getSerializable("reading")
				: intent.getSerializableExtra("com.misatra.tarot.reading"));
		reading = new Reading(map);
		// Prompts are skipped for a reading restored from saved state and for a reading that is
		// not the user's own.
		skipPrompt = savedInstanceState != null || !owner;
		spreadSize = reading.getSpread().getSlotCount();
		// Card bitmaps are asked for at a quarter of the screen's longer side, e.g. 480 on a 1920
		// px screen.
		quality = Util.screenMaxSize / 4;
		Point imageSize = reading.getDeck().getCardPosition(quality);

		table = new FrameLayout(this);
		cloth = new ClothView(this, (String) reading.settings.get("clothID"));
		table.addView(cloth);
		ImageView deck = new ImageView(this);
		deck.setImageBitmap(reading.getDeck().getCardBitmap(-1, quality));
		deck.setScaleType(ImageView.ScaleType.FIT_XY);
		deckView = deck;
		// The deck starts at 0 by 0 and is sized by arrangeCards or layoutDeck once the table's
		// size is known.
		table.addView(deckView, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
		ImageView close = new ImageView(this);
		close.setImageResource(DrawableRes.icon_close);
		close.setOnClickListener(this);
		closeView = close;
		table.addView(closeView);
		setContentView(table);
		// The table has no size yet in onCreate, so sizes and scales wait for its first layout.
		table.getViewTreeObserver().addOnGlobalLayoutListener(new TableLayoutListener(this, table, imageSize));

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(reading.getSpread().getTitle());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("reading", reading.toMap());
	}

	/** The scale of the card views: a spread of fewer than three cards shows them zoomed. */
	private float cardScale() {
		return spreadSize >= 3 ? overviewScale : zoomScale;
	}

	/** Sets fitScale so that the spread's slots fill most of the table. */
	void computeFitScale() {
		RectF bounds = reading.getSpread().computeBounds(cardWidth, cardHeight);
		// Empty or flat bounds would divide by zero, so the default overview scale is used
		// instead.
		if (bounds.width() <= 0 || bounds.height() <= 0)
			fitScale = defaultOverviewScale;
		else
			fitScale = 0.9f * Math.min(tableWidth / bounds.width(),
					(tableHeight - Util.dpToPx(88)) / bounds.height());
	}

	/**
	 * With cards drawn from a spread of face-down cards, the deck is shown fanned out across the
	 * bottom of the table.
	 */
	void layoutDeck() {
		// The fan shows 1 to 12 backs, so it is never empty even when no card remains.
		int count = Math.max(1, Math.min(12, reading.getShuffle().remaining()));
		Bitmap back = reading.getDeck().getCardBitmap(-1, quality);
		// Each back overlaps the previous one by two thirds. E.g. 12 backs 300 px wide give a 300
		// + 11 * 100 = 1400 px bitmap.
		int step = back.getWidth() / 3;
		Bitmap fan = Bitmap.createBitmap(back.getWidth() + step * (count - 1), back.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(fan);
		for (int i = 0; i < count; i++)
			canvas.drawBitmap(back, i * step, 0, null);
		((ImageView) deckView).setImageBitmap(fan);
		// The view keeps the fan's shape at card height. E.g. cardWidth 200 gives 200 * 1400 / 300
		// = 933 px.
		deckView.setLayoutParams(new FrameLayout.LayoutParams(
				cardWidth * fan.getWidth() / back.getWidth(), cardHeight, Gravity.CENTER));
		// The scale is capped so that the fan spans at most 90% of the table's width.
		float scale = Math.min(deckScale, tableWidth * 0.9f / (cardWidth * fan.getWidth() / back.getWidth()));
		deckView.setScaleX(scale);
		deckView.setScaleY(scale);
		// The view is centred, so half the table height puts its centre on the bottom edge and
		// half its scaled height puts its top there. The dp lift then leaves a strip of the fan in
		// sight.
		deckView.setTranslationY(tableHeight / 2 + cardHeight / 2 * scale - Util.dpToPx(Util.isTablet ? 60 : 44));
	}

	/** Makes a view for every slot and puts the cards dealt before in their places. */
	void arrangeCards() {
		// Except when drawFrom is 1, the deck is one card in size; otherwise its earlier layout
		// stands.
		if (Prefs.drawFrom != 1)
			deckView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.CENTER));
		// Filling the table, the close view takes any tap that reaches no view above it.
		closeView.setLayoutParams(new FrameLayout.LayoutParams(tableWidth, tableHeight, Gravity.CENTER));
		closeView.bringToFront();
		// Views are made only for slots that lack one, so this can run again after a slot is
		// added. The tag is the slot number that onClick reads back.
		while (cardViews.size() < spreadSize) {
			ImageView view = new ImageView(this);
			view.setTag(cardViews.size());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			// The camera distance scales with density so that a flip looks alike on every screen.
			view.setCameraDistance(4000 * Util.density);
			view.setOnClickListener(this);
			view.setVisibility(View.INVISIBLE);
			table.addView(view, new FrameLayout.LayoutParams(cardWidth, cardHeight, Gravity.CENTER));
			cardViews.add(view);
		}
		for (int i = 0; i < spreadSize; i++) {
			placeView(i);
			// Only undealt slots (-1) are left hidden here; empty slots (-2) go through showCard
			// too.
			if (reading.getSpread().getCardId(i) != -1)
				showCard(i);
		}
	}

	/** Scales and moves a card view to its slot. */
	private void placeView(int slot) {
		Spread spread = reading.getSpread();
		float scale = cardScale();
		RectF bounds = spread.computeBounds(cardWidth, cardHeight);
		PointF position = new PointF();
		spread.getSlotPosition(slot, position);
		ImageView view = cardViews.get(slot);
		view.setScaleX(scale);
		view.setScaleY(scale);
		// Slot positions are in card sizes, measured from the spread's centre because every view
		// is centred. E.g. x 1.5, cardWidth 200 and a bounds centre of 200 give (300 - 200) *
		// scale.
		view.setTranslationX((position.x * cardWidth - bounds.centerX()) * scale);
		view.setTranslationY((position.y * cardHeight - bounds.centerY()) * scale);
		view.setRotation(spread.getAngle(slot) + (spread.isReversed(slot) ? 180 : 0));
	}

	/**
	 * Shows a dealt card: its face when it is turned, else its back, upright, so that nothing
	 * about it shows; an empty slot shows none.
	 */
	void showCard(int slot) {
		Spread spread = reading.getSpread();
		int card = spread.getCardId(slot);
		ImageView view = cardViews.get(slot);
		// -2 marks a slot for which no card was left.
		view.setVisibility(card == -2 ? View.INVISIBLE : View.VISIBLE);
		// Card -1 asks the deck for the back.
		view.setImageBitmap(reading.getDeck().getCardBitmap(spread.isShowing(slot) ? card : -1, quality));
		view.setRotationY(0);
		// A face-down card is never turned upside down, so its reversal does not show.
		view.setRotation(spread.getAngle(slot) + (spread.isReversed(slot) && spread.isShowing(slot) ? 180 : 0));
	}

	/** Deals the slots that hold no card yet, one after another. */
	void startDeal() {
		// Deals start 300 ms apart. A delay still 0 means nothing was dealt, so the menu is
		// updated at once.
		int delay = 0;
		for (int i = 0; i < spreadSize; i++)
			if (reading.getSpread().getCardId(i) == -1) {
				table.postDelayed(new DealCardTask(this, i), delay);
				delay += 300;
			}
		if (delay == 0)
			onAnimationsDone();
	}

	/**
	 * The card for a slot: the reading's significator for a significator slot (none when it is
	 * -2), else the next card that the slot's rule allows, or a random one of them when cards are
	 * drawn from a spread of face-down cards; -2 when no card is left.
	 */
	private int drawCard(int slot) {
		if (reading.getSpread().isSignificator(slot)) {
			int significator = (Integer) reading.settings.get("significator");
			// A significator still in the deck is taken. Any other value but -2 falls through to a
			// normal draw.
			if (significator >= 0 && reading.getShuffle().containsRemaining(significator)) {
				reading.getShuffle().moveToFront(significator);
				return significator;
			}
			if (significator == -2)
				return -2;
		}
		Integer pickFrom = (Integer) reading.settings.get("pickFrom");
		int valid = reading.countValidCards(slot);
		// A random index is used only when pickFrom is 1 and some card fits the slot; otherwise
		// the first fitting card is taken.
		int index = pickFrom != null && pickFrom == 1 && valid > 0 ? Util.nextRandomInt(valid) : 0;
		int card = reading.findCardIndex(slot, index);
		// Finding no card leaves the slot marked empty (-2).
		return card < 0 ? -2 : card;
	}

	/** Deals a card to a slot, face down unless the reading is dealt face up. */
	void dealCard(int slot) {
		Spread spread = reading.getSpread();
		// Only an undealt slot (-1) is dealt, so a deal that runs twice does nothing.
		if (spread.getCardId(slot) != -1)
			return;
		int card = drawCard(slot);
		spread.setCard(card, slot);
		Boolean reversals = (Boolean) reading.settings.get("reversals");
		// An empty slot is never reversed.
		spread.setSlotReversed(card >= 0 && reversals != null && reversals && Util.nextRandomInt(2) == 1, slot);
		Boolean faceUp = (Boolean) reading.settings.get("faceUp");
		spread.setSlotShowing(faceUp != null && faceUp, slot);
		showCard(slot);
		ImageView view = cardViews.get(slot);
		// The view flies from the deck to the place that placeView gave it.
		float x = view.getTranslationX(), y = view.getTranslationY();
		view.setTranslationX(deckView.getTranslationX());
		view.setTranslationY(deckView.getTranslationY());
		pendingAnimations++;
		view.animate().translationX(x).translationY(y).setDuration(400)
				.setListener(new TapHintListener(this));
	}

	/** Turns a card face up; a card that is face up already opens in card detail. */
	void revealCard(int slot) {
		Spread spread = reading.getSpread();
		// Taps on undealt or empty slots are ignored.
		if (spread.getCardId(slot) < 0)
			return;
		if (!spread.isShowing(slot)) {
			spread.setSlotShowing(true, slot);
			ImageView view = cardViews.get(slot);
			// The view turns edge on, to 90 degrees, and CardRevealListener gets the end of that
			// turn.
			view.animate().rotationY(90).setDuration(300)
					.setListener(new CardRevealListener(this, view, slot));
			// The menu depends on whether any card is still hidden.
			invalidateOptionsMenu();
		} else {
			Intent intent = new Intent(this, CardDetailAct.class);
			intent.putExtra("com.misatra.tarot.reading", reading.toMap());
			intent.putExtra("com.misatra.tarot.slot", slot);
			startActivityForResult(intent, REQUEST_TEXT);
		}
	}

	void onAnimationsDone() {
		invalidateOptionsMenu();
	}

	boolean hasRevealedCard() {
		for (int i = 0; i < spreadSize; i++)
			if (reading.getSpread().getCardId(i) >= 0 && reading.getSpread().isShowing(i))
				return true;
		return false;
	}

	boolean hasHiddenCard() {
		return firstHiddenSlot() >= 0;
	}

	/** The first slot whose card is not face up yet, or -1. */
	private int firstHiddenSlot() {
		for (int i = 0; i < spreadSize; i++)
			if (reading.getSpread().getCardId(i) != -2 && !reading.getSpread().isShowing(i))
				return i;
		return -1;
	}

	/** The deck and the cards: the close view leaves, a card is turned or opened. */
	@Override
	public void onClick(View v) {
		if (v == closeView)
			leave();
		else
			v.post(new RevealCardTask(this, (Integer) v.getTag()));
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	/** The user's own reading is saved on leaving, after LeaveReadingDialog asks. */
	private void leave() {
		if (owner) {
			new LeaveReadingDialog().show(getFragmentManager(), "leave");
		} else {
			MusicPlayer.stop();
			finish();
		}
	}

	/** Puts a chosen card face up into a slot; the slot's card goes back to the deck. */
	private void placeCard(int slot, int card, boolean reversed) {
		Spread spread = reading.getSpread();
		ShuffleDeck shuffle = reading.getShuffle();
		// The slot's old card goes back first, so the card chosen may be that same one.
		if (spread.getCardId(slot) >= 0)
			shuffle.returnToDealt(spread.getCardId(slot));
		// A card not in the deck, or none chosen (-1), gives way to a normal draw.
		if (card >= 0 && shuffle.containsRemaining(card))
			shuffle.moveToFront(card);
		else
			card = drawCard(slot);
		spread.setCard(card, slot);
		spread.setSlotReversed(reversed, slot);
		spread.setSlotShowing(true, slot);
		showCard(slot);
		invalidateOptionsMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty result changes nothing.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == REQUEST_CARD) {
			placeCard(data.getIntExtra("com.misatra.tarot.slot", 0), data.getIntExtra("com.misatra.tarot.card", -1),
					data.getBooleanExtra("com.misatra.tarot.reversed", false));
			return;
		}
		String key = data.getStringExtra("com.misatra.tarot.key");
		if ("question".equals(key) || "journal".equals(key)) {
			// The key "journal" is stored as journalText. With "both", only the texts that were
			// sent are replaced.
			reading.settings.put("journal".equals(key) ? "journalText" : "question",
					data.getStringExtra("com.misatra.tarot.text"));
		} else if ("both".equals(key)) {
			if (data.getStringExtra("com.misatra.tarot.journal") != null)
				reading.settings.put("journalText", data.getStringExtra("com.misatra.tarot.journal"));
			if (data.getStringExtra("com.misatra.tarot.question") != null)
				reading.settings.put("question", data.getStringExtra("com.misatra.tarot.question"));
		}
	}

	/** Opens the editor for the question or the journal note. */
	private void editText(String key, int title, String settingKey) {
		Intent intent = new Intent(this, EditTextAct.class);
		intent.putExtra("com.misatra.tarot.key", key);
		intent.putExtra("com.misatra.tarot.title", getString(title));
		String text = (String) reading.settings.get(settingKey);
		// With no text set, the editor gets no text extra.
		if (text != null)
			intent.putExtra("com.misatra.tarot.text", text);
		startActivityForResult(intent, REQUEST_TEXT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.reading_table, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean hidden = hasHiddenCard();
		menu.findItem(IdRes.action_specific).setVisible(hidden);
		menu.findItem(IdRes.action_reselect).setVisible(hidden);
		menu.findItem(IdRes.action_sound_on).setVisible(!Prefs.voicePrompts);
		menu.findItem(IdRes.action_sound_off).setVisible(Prefs.voicePrompts);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Spread spread = reading.getSpread();
		if (id == android.R.id.home) {
			leave();
		} else if (id == IdRes.action_question) {
			editText("question", StringRes.editquestion_page_title, "question");
		} else if (id == IdRes.action_journal) {
			editText("journal", StringRes.detail_b3_title, "journalText");
		} else if (id == IdRes.action_specific) {
			// The item shows only while a card is hidden, so a slot is found here.
			int slot = firstHiddenSlot();
			Intent intent = new Intent(this, ExploreAct.class);
			intent.putExtra("com.misatra.tarot.mode", spread.isSignificator(slot) ? "pick-significator" : "pick-card");
			intent.putExtra("com.misatra.tarot.reading", reading.toMap());
			intent.putExtra("com.misatra.tarot.slot", slot);
			startActivityForResult(intent, REQUEST_CARD);
		} else if (id == IdRes.action_addon) {
			// The new slot goes to the right of the others.
			float right = 0;
			PointF position = new PointF();
			for (int i = 0; i < spreadSize; i++) {
				spread.getSlotPosition(i, position);
				right = Math.max(right, position.x);
			}
			int slot = spread.addSlot();
			// The new slot sits 1.2 card widths right of the rightmost one, at height 0. E.g. a
			// rightmost x of 2 gives 3.2.
			position.set(right + 1.2f, 0);
			spread.setSlotPosition(position, slot);
			spreadSize = spread.getSlotCount();
			computeFitScale();
			// A spread is fitted to the table only from three slots on.
			if (spreadSize >= 3)
				overviewScale = fitScale;
			arrangeCards();
			// arrangeCards must run first so that the new slot has a view to deal into.
			dealCard(slot);
		} else if (id == IdRes.action_reselect) {
			// The cards not yet turned go back into the deck, which is shuffled and dealt again.
			for (int i = 0; i < spreadSize; i++)
				if (spread.getCardId(i) >= 0 && !spread.isShowing(i)) {
					reading.getShuffle().returnToDealt(spread.getCardId(i));
					spread.setCard(-1, i);
				}
			// Slots emptied above hold -1, so startDeal deals them again from the reshuffled deck.
			reading.getShuffle().reshuffle();
			arrangeCards();
			startDeal();
		} else if (id == IdRes.action_cloth) {
			String clothId = ClothDetailAct.nextCloth((String) reading.settings.get("clothID"), 1);
			reading.settings.put("clothID", clothId);
			cloth.setAssetID(clothId);
		} else if (id == IdRes.action_share) {
			JournalDetailAct.shareReading(this, null, reading);
		} else if (id == IdRes.action_sound_on || id == IdRes.action_sound_off) {
			Prefs.setVoicePrompts(id == IdRes.action_sound_on);
			// Turning sound on plays prompt 0 at once.
			if (Prefs.voicePrompts)
				spread.playVoice(this, 0);
			invalidateOptionsMenu();
		} else if (id == IdRes.action_info) {
			Intent intent = new Intent(this, SpreadDetailAct.class);
			intent.putExtra("com.misatra.tarot.spread", spread.getId());
			startActivity(intent);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
