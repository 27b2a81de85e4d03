package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.misatra.text.LinkListener;
import com.misatra.text.ScrollTextView;
import com.misatra.util.GestureListener;
import com.misatra.util.Surface;
import com.misatra.util.Util;

/**
 * This activity shows the details of a spread and lets the user browse
 * its slots.
 */
public class SpreadDetailAct extends Activity implements Surface, LinkListener {
	private Spread spread;											// selected spread
	AbsoluteLayout cardLayout;										// view holding the slot views
	ScrollTextView textView;										// spread or slot description
	private int selectedSlot;										// selected slot, -1 for the spread
	private Point cardSize;											// size of a card slot in px
	private float offsetX, offsetY;									// translation to fit cards into screen
	private float scrollOffset;										// vertical offset of text
	int viewWidth, viewHeight;										// dimensions of root view
	int visibleHeight;
	int contentHeight;
	boolean cardsOnTop;												// cards above the text, not beside it
	
	/**
	 *  Change the color of all combined cards in the current cluster.
	 */
	private void highlightSlots(boolean active) {
		int curSlot = selectedSlot;
		if (curSlot < 0) {
			return;
		}

		for (;;) {
			// Slot views carry the id 100 plus the slot index, set in layoutSpread. A cluster
			// starts at the selected slot and continues while the next slot is combined with its
			// previous one.
			final View slotView = cardLayout.findViewById(curSlot + 100);
			if (slotView == null) {
				break;
			}
			LayerDrawable layer = (LayerDrawable) slotView.getBackground();
			ShapeDrawable shape = (ShapeDrawable) layer.getDrawable(0);
			shape.getPaint().setColor(active ? 0xffac4fc6 : Color.WHITE);
			slotView.invalidate();
			// Stops at the end of the spread or at the first slot that opens a new cluster.
			if (++curSlot >= spread.getSlotCount() || !spread.isCombinedWithPrevious(curSlot)) {
				break;
			}
		}
	}
	
	/**
	 * Return true if the point is inside the card and, if angle is different
	 * than zero, inside the slot after rotating it.
	 */
	private boolean hitTestCard(int screenX, int screenY, PointF position, float angle) {
		// The point is made relative to the card center and then rotated back by the card angle,
		// so the test becomes an axis-aligned box check against half the card size.
		final float[] point = new float[] { screenX - position.x, screenY - position.y };
		if (angle != 0) {
			final Matrix matrix = new Matrix();
			matrix.setRotate(-angle);
			matrix.mapPoints(point);
		}
		if (point[0] < -cardSize.x / 2 || point[0] > cardSize.x / 2 || point[1] < -cardSize.y / 2 || point[1] > cardSize.y / 2) {
			return false;
		}
		return true;
	}

	/**
	 * Select the next single slot or cluster.
	 */
	private void selectNext() {
		int slot = selectedSlot;
		// Skips forward over slots marked as combined so that the next selection lands past the
		// current cluster. Past the last slot the selection wraps to -1, the spread overview.
		while (slot >= 0 && slot < spread.getSlotCount() && spread.isCombine(slot)) {
			slot++;
		}
		if (++slot >= spread.getSlotCount()) {
			slot = -1;
		}
		showSlot(slot);
	}
	
	/**
	 * Select the previous single slot or cluster.
	 */
	private void selectPrevious() {
		// Stepping back from -1 (the overview) gives -2, which wraps to the last slot. The loop
		// then moves to the first slot of that cluster.
		int slot = selectedSlot - 1;
		if (slot < -1) {
			slot = spread.getSlotCount() - 1;
		}
		while (slot > 0 && spread.isCombinedWithPrevious(slot)) {
			slot--;
		}
		showSlot(slot);
	}

	/**
	 * Layout the spread slots to fit the given size.
	 */
	final void layoutSpread(final int width, final int height) {
		// Create the background of the card area
		final float[] cornerRadii = new float[8];
		for (int i = 0; i < 8; i++) {
			cornerRadii[i] = Util.dpToPx(20);
		}
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
		background.getPaint().setColor(Color.DKGRAY);
		cardLayout.setBackgroundDrawable(background);
		
		// Find the bounds of the spread
		final Point pos = TarotDeck.getDefault().getCardPosition(100);
		cardSize = new Point(pos.x, pos.y);
		final RectF bounds = spread.computeBounds(cardSize.x, cardSize.y);
		
		// Move everything in the middle of the card table
		offsetX = -(bounds.left + bounds.right) / 2;
		offsetY = -(bounds.top + bounds.bottom) / 2;
		bounds.left += offsetX;
		bounds.right += offsetX;
		bounds.top += offsetY;
		bounds.bottom += offsetY;
		
		// Compute min scale ratio to fit all cards on table
		final Point spreadSize = new Point((int) (bounds.right - bounds.left), (int) (bounds.bottom - bounds.top));
		final Point viewSize = new Point(width, height);
		// One scale factor is applied to both card size and offsets to keep the spread's
		// proportions.
		final float scale = Util.minScaleRatio(spreadSize, viewSize);
		cardSize.x *= scale;
		cardSize.y *= scale;
		offsetX *= scale;
		offsetY *= scale;
		
		final PointF position = new PointF();
		final float radius = Util.dpToPx(30) * scale;
		final float[] slotRadii = new float[8];
		for (int i = 0; i < 8; i++) {
			slotRadii[i] = radius;
		}
		int number = 1;
		
		// Place each card slot
		for (int slot = 0; slot < spread.getSlotCount(); slot++) {
			// Compute the card position and angle
			spread.getSlotPosition(slot, position);
			position.x = position.x * cardSize.x + offsetX;
			position.y = position.y * cardSize.y + offsetY;
			float angle = spread.getAngle(slot);
			final boolean reversed = spread.isReversed(slot);
			if (reversed) {
				// A reversed slot is turned by 180 degrees and normalized into -180..180. For
				// example, 90 becomes 270 and then -90.
				angle += 180;
				if (angle > 180) {
					angle -= 360;
				}
			}
			
			// Create card slot number view
			final TextView slotView = new TextView(this);
			slotView.setId(100 + slot);
			slotView.setGravity(Gravity.CENTER);
			// Two-digit numbers use a smaller font so they fit inside the slot.
			slotView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cardSize.y / (number > 9 ? 3 : 2));
			if (spread.isFixed(slot)) {
				slotView.setText("*");
			} else if (spread.isSignificator(slot)) {
				slotView.setText("S");
			} else {
				// A slot may restart the numbering with its own number. Combined, significator and
				// fixed slots do not advance the counter.
				if (spread.hasNumber(slot)) {
					number = spread.getNumber(slot);
				}
				slotView.setText("" + number);
			}
			
			// Create slot background
			final Drawable[] layers = new Drawable[2];
			final ShapeDrawable fill = new ShapeDrawable(new RoundRectShape(slotRadii, null, null));
			fill.getPaint().setColor(Color.WHITE);
			layers[0] = fill;
			final ShapeDrawable outline = new ShapeDrawable(new RoundRectShape(slotRadii, null, null));
			outline.getPaint().setStrokeWidth(Util.dpToPx(2));
			outline.getPaint().setColor(Color.BLACK);
			outline.getPaint().setStyle(Paint.Style.STROKE);
			layers[1] = outline;
			final LayerDrawable layered = new LayerDrawable(layers);
			slotView.setBackgroundDrawable(layered);
			
			// Rotate slot view to match the spread layout
			slotView.setRotation(angle);
			
			// Layout the slot view on the table
			final AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(cardSize.x, cardSize.y, 
				width / 2 + (int) position.x - cardSize.x / 2, height / 2 + (int) position.y - cardSize.y / 2);
			slotView.setLayoutParams(lp);

			cardLayout.addView(slotView);
			if (!spread.isCombine(slot) && !spread.isSignificator(slot) && !spread.isFixed(slot)) {
				number++;
			}
		}

		// Reapplies the highlight and text for the restored or current selection after the slot
		// views exist.
		showSlot(selectedSlot);
	}

	/**
	 * Change the slot view highlight and show the spread or slot
	 * description.
	 */
	private void showSlot(int slot) {
		// The old cluster is unhighlighted before the selection changes. Out-of-range values keep
		// the previous selection.
		highlightSlots(false);

		// Only change the slot for valid values
		if (slot >= -1 && slot < spread.getSlotCount()) {
			selectedSlot = slot;
		}

		highlightSlots(true);
		
		// Show the description of the slot, or the spread if slot is not available
		String html;
		if (selectedSlot >= 0 && selectedSlot < spread.getSlotCount()) {
			html = spread.getSlotHtml(selectedSlot);
		} else {
			html = spread.getDescription();
			if (spread.getSlotCount() > 1) {
				html += "<p>";
				int number = 1;
				for (int i = 0; i < spread.getSlotCount(); i++) {
					// The overview lists one line per cluster, using the same numbering rules as
					// the slot labels in layoutSpread.
					if (!spread.isCombinedWithPrevious(i)) {
						String prefix;
						if (spread.isFixed(i)) {
							prefix = "*:";
						} else if (spread.isSignificator(i)) {
							prefix = "S.";
						} else {
							if (spread.hasNumber(i)) {
								number = spread.getNumber(i);
							}
							prefix = (number++) + ".";
						}
						html += prefix + " " + spread.getSlotTitle(i) + "<br>\n";
					}
				}
				html += "</p>\n";
			}
		}
		html = DeckCatalog.expandTokens(html, this);
		textView.setText(html, (String) AssetLookup.getById(spread.getId()).get("path"));
		// Each new text starts scrolled to the top, and its height is recorded for the scroll
		// clamp in setTransform.
		scrollOffset = 0;
		textView.setScrollY(0);
		contentHeight = textView.getTotalHeight();
	}
	
	/**
	 * Part of gesture handling interface, determines what the next action is
	 * based on the touch coordinates.
	 */
	@Override
	public int indexOfPoint(int x, int y) {
		// Area 1 is the text; 6 is the card area, which is the top 240dp when the cards are on top
		// and the left 240dp otherwise. Its center is shifted to 118dp.
		int area = 1;
		int localX = 0;
		int localY = 0;
		if (cardsOnTop) {
			if (y < Util.dpToPx(240)) {
				area = 6;
				localX = x - viewWidth / 2;
				localY = y - Util.dpToPx(118);
			}
		} else {
			if (x < Util.dpToPx(240)) {
				area = 6;
				localX = x - Util.dpToPx(118);
				localY = y - viewHeight / 2;
			}
		}
		if (area == 6) {
			// The cheap box check uses 1.4 times half the card height, enough to cover a rotated
			// card, before the exact rotated test.
			final int radius = (int) (cardSize.y / 2 * 1.4 + 0.5);
			PointF position = new PointF();
			// Slots are tested from last to first, so later slots drawn on top win overlaps. A hit
			// returns the slot plus 9 so it cannot clash with the areas 1..8.
			for (int slot = spread.getSlotCount() - 1; slot >= 0; slot--) {
				spread.getSlotPosition(slot, position);
				position.x = position.x * cardSize.x + offsetX;
				position.y = position.y * cardSize.y + offsetY;
				if (Math.abs((int)(position.x + 0.5) - localX) < radius && Math.abs((int)(position.y + 0.5) - localY) < radius 
					&& hitTestCard(localX, localY, position, spread.getAngle(slot))) 
				{
					return slot + 9;
				}
			}
		}
		if (area == 1 || area == 6) {
			// Taps within 60dp of the left edge add 1 and those within 60dp of the right edge add
			// 2, giving the previous and next actions handled in onSelect.
			if (x < Util.dpToPx(60)) {
				area++;
			} else if (x >= viewWidth - Util.dpToPx(60)) {
				area += 2;
			}
		}
		return area;
	}

	@Override
	public boolean isEnabled(int index) {
		return false;
	}

	@Override
	public void select(int index) {
	}

	@Override
	public void onSelect(int action) {
		if (action >= 9) {
			int slot = action - 9;
			// A tap on any card of a cluster selects the cluster's first slot.
			while (slot > 0 && spread.isCombinedWithPrevious(slot)) {
				slot--;
			}
			showSlot(slot);
		} else {
			switch (action) {
			case 2:	// previous cluster
			case 5:
			case 7:
				selectPrevious();
				break;
			case 3:	// next cluster
			case 4:
			case 8:
				selectNext();
				break;
			}
		}
	}

	@Override
	public void setAlpha(int index, float alpha) {
	}

	@Override
	public void setOffset(int index, float x, float y) {
		setTransform(index, x, y, 0);
	}

	@Override
	public void setTransform(int index, float x, float y, float angle) {
		// Only drags in the text areas 1..3 scroll it, and only when the text is taller than the
		// visible height. The offset is clamped to 0..contentHeight minus visibleHeight.
		if (index >= 1 && index <= 3 && contentHeight > visibleHeight) {
			scrollOffset -= y;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			final int maxScroll = contentHeight - visibleHeight;
			if (scrollOffset > maxScroll) {
				scrollOffset = maxScroll;
			}
			textView.setScrollY((int)(scrollOffset + 0.5f));
		}
	}

	@Override
	public void remove(int index) {
	}

	@Override
	public void swap(int from, int to) {
		switch (to) {
		case 1: 
			selectNext();
			break;
		case 3: 
			selectPrevious();
			break;
		}
	}

	@Override
	public void onLinkClicked(String target) {
		// Only web links are opened; other targets are ignored.
		if (target.startsWith("http://") || target.startsWith("https://")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);

		final Intent intent = getIntent();
		final String spreadId = intent.getStringExtra("com.misatra.tarot.spread");
		spread = Spread.create(spreadId);
		selectedSlot = savedInstanceState != null ? savedInstanceState.getInt("slot", -1) : -1;

		final LinearLayout rootView = new LinearLayout(this);
		rootView.setBackgroundColor(Color.BLACK);
		rootView.setOnTouchListener(new GestureListener(this));
		setContentView(rootView);

		cardLayout = new AbsoluteLayout(this);
		rootView.addView(cardLayout);
		
		// Show spread or slot description
		textView = new ScrollTextView(this, this);
		final int padding = Util.dpToPx(10);
		textView.setPadding(padding, padding, padding, padding);
		textView.setRadius(Util.dpToPx(20));
		textView.addOnLayoutChangeListener(new SpreadLayoutChangeListener(this));
		int color = TarotApp.getColorSetting("paperColor");
		String html = spread.getDescription();
		int pos = html.indexOf("<chapter paperColor=#");
		// The colour is read from the six hex characters after the 21-character marker, and only
		// when the description is long enough to hold them.
		if (pos >= 0 && pos + 21 + 6 < html.length()) {
			color = Util.parseHexColor(html.substring(pos + 21, pos + 21 + 6));
		}
		textView.setPaperColor(color);
		rootView.addView(textView);
		
		if (Util.isTablet) {
			final LinearLayout peekBar = new LinearLayout(this);
			final int weight = Util.dpToPx(44);
			peekBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, weight));
			peekBar.setOrientation(LinearLayout.HORIZONTAL);

			final ImageView peekLeft = new ImageView(this);
			peekLeft.setImageResource(R.drawable.icon_left);
			peekLeft.setScaleType(ImageView.ScaleType.CENTER);
			final int dimension = Util.dpToPx(44);
			peekLeft.setLayoutParams(new LayoutParams(dimension, dimension));
			peekBar.addView(peekLeft);
			
			final View sep = new View(this);
			final LayoutParams lp = new LayoutParams(0, 0);
			lp.weight = 1;
			sep.setLayoutParams(lp);
			peekBar.addView(sep);
			
			final ImageView peekRight = new ImageView(this);
			peekRight.setImageResource(R.drawable.icon_right);
			peekRight.setScaleType(ImageView.ScaleType.CENTER);
			peekRight.setLayoutParams(new LayoutParams(dimension, dimension));
			peekBar.addView(peekRight);
			
			rootView.addView(peekBar);
		}

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new SpreadLayoutListener(this, rootView));
		
		// Short title on phones, full title on tablets
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		String title = AssetLookup.getLocalized(AssetLookup.getById(spreadId), "shortTitle");
		actionBar.setTitle(title == null || Util.isTablet ? AssetLookup.getTitle(AssetLookup.getById(spreadId)) : title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 9000, 0, getString(R.string.spread_b1_title));
		for (int i = 0; i < spread.getSlotCount(); i++) {
			if (!spread.isCombinedWithPrevious(i)) {
				// Menu ids are 9001 plus the slot index, and only the first slot of each cluster
				// gets an item. The order value keeps them after the overview item 9000.
				menu.add(0, i + 9001, i * 10 + 10, spread.getSlotTitle(i));
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		// This range matches the slot items created in onCreateOptionsMenu for up to 100 slots.
		if (id >= 9001 && id < 9101) {
			showSlot(id - 9001);
		} else {
			switch (id) {
			case android.R.id.home:
				finish();
				break;
			case 9000:
				showSlot(-1);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("slot", selectedSlot);
	}
}
