package com.misatra.tarot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.misatra.text.BookModel;
import com.misatra.text.BookModelListener;
import com.misatra.text.BookPosition;
import com.misatra.util.Util;

/**
 * Pages through the book whose asset id comes in the extra com.misatra.tarot.assetid. The pager
 * holds three reader views that BookPagerAdapter turns around the current screen; the reading
 * position is kept in a preference per book.
 */
public class BookReaderAct extends Activity implements BookModelListener {
	BookPosition pagePosition = new BookPosition(0, 0, 0);
	BookModel bookLoader;
	ViewPager pager;
	BookPagerAdapter pagerAdapter;
	/** Set while the page-change listener turns the pages itself. */
	int currentPosition;
	private String positionKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.initScreenSize(this);
		String assetId = getIntent().getStringExtra("com.misatra.tarot.assetid");
		// There is one preference key per asset id, so each book keeps its own place.
		positionKey = "bookPosition-" + assetId;
		// The position is stored as one long, written by toLong and read back by
		// setPositionFromLong.
		pagePosition.setPositionFromLong(Prefs.getLongPref(positionKey));
		bookLoader = new BookModel(this, assetId);
		bookLoader.setListener(this);
		pager = new ViewPager(this);
		pagerAdapter = new BookPagerAdapter(this);
		pagerAdapter.createPages(this);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new BookPageChangeListener(this));
		// The pager item is 1 - index, so an index of 0 shows the middle of the three reader
		// views.
		pager.setCurrentItem(1 - pagerAdapter.getCurrentIndex());
		setContentView(pager);
		pager.getViewTreeObserver().addOnGlobalLayoutListener(new BookLayoutListener(this));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(bookLoader.title);
	}

	@Override
	protected void onPause() {
		// Saving on pause keeps the place even if the activity is never destroyed normally.
		Prefs.putLongPref(positionKey, pagePosition.toLong());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// This stops the book model's work when the activity goes.
		bookLoader.cancel();
		super.onDestroy();
	}

	/** Shows the screen at a position, with its neighbours on either side. */
	void goToPosition(BookPosition position) {
		int index = pagerAdapter.setBookmarkPages(position);
		pagerAdapter.notifyDataSetChanged();
		// With false, the jump to a new position shows at once, without a smooth scroll.
		pager.setCurrentItem(1 - index, false);
	}

	/** A link in the book, or one of the edge taps !STOP, !PREV, !NEXT and #TOC. */
	public void handleLink(String link) {
		if (link.equals("!STOP")) {
			finish();
		} else if (link.equals("!PREV")) {
			// This moves relative to the pager's current item; the page-change listener then turns
			// the pages.
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		} else if (link.equals("!NEXT")) {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		} else if (link.startsWith("#")) {
			// The text after '#' is the anchor name. An unknown anchor leaves the reader where it
			// is.
			BookPosition anchor = bookLoader.findAnchor(link.substring(1));
			if (anchor != null)
				goToPosition(anchor);
		} else {
			// Any other link is handed to whatever app views that URI.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		}
	}

	/** 0 small, 1 medium, 2 large: the book is laid out again at the same place. */
	void onFontSizeChanged(int size) {
		Prefs.setFontSize(size);
		// The model is reset before the jump, so the pages are laid out again at the new size.
		bookLoader.reset();
		goToPosition(pagePosition);
	}

	@Override
	public void onPaginationComplete() {
		// On both progress and completion the reader views are refreshed from the current
		// pagination.
		pagerAdapter.recycle();
	}

	@Override
	public void onPaginationProgress(int pageNum) {
		pagerAdapter.recycle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.book_reader, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == IdRes.action_toc) {
			handleLink("#TOC");
		} else if (id == IdRes.action_font) {
			View anchor = findViewById(IdRes.action_font);
			// The action view may not exist, for example when the item sits in the overflow menu.
			// The popup then hangs off the pager.
			PopupMenu popup = new PopupMenu(this, anchor != null ? anchor : pager);
			popup.inflate(MenuRes.font_size);
			popup.setOnMenuItemClickListener(new BookMenuItemListener(this));
			popup.show();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
