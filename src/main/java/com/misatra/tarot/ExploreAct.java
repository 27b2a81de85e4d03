/*
 * Builds one list screen whose rows and click behaviour depend on a mode string in the launching
 * intent. onCreate turns that string into a numeric mode and unpacks a serialized reading for the
 * pick modes. buildItems then fills items (row maps keyed by "kind", "title" and more) and indices
 * (positions in items of the listed rows); mode 1 also fills sectionIndices. Clicks reach
 * onItemClick, which dispatches on the row's kind and then on mode. It opens another screen,
 * changes a preference, or returns the picked card to the caller. Pick modes 9, 10 and 11 also
 * hold music playback while resumed.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatra.util.MusicPlayer;
import com.misatra.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ExploreAct extends Activity {
	/**
	 * Built only in mode 1, where it holds header positions and the positions of deck, major card,
	 * spread, cloth and person rows; other modes leave it null.
	 */
	ArrayList sectionIndices;
	/**
	 * items holds row maps and indices holds the positions of rows in items, not the rows
	 * themselves; modes 3, 4 and 15 reuse AssetLookup's list unchanged as items.
	 */
	ArrayList items, indices;
	private ListView listView;
	ExploreAdapter adapter;
	private EditText searchBox;
	
	private Reading reading;
	/**
	 * Spread position being filled, read from the intent in modes 9 and 11 (-1 when the extra is
	 * absent) and sent back with the picked card.
	 */
	private int slot;
	private boolean hasReversals;
	boolean reversed; //true for reversed card
	/**
	 * Numeric form of the intent's mode string; the checks in onPause, onResume, buildItems,
	 * addHeader and onItemClick all test these numbers.
	 */
	int mode;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		Util.initScreenSize(this);
		
		items = AssetLookup.getAssets();

		Intent intent = getIntent();
		String intentMode = intent.getStringExtra("com.misatra.tarot.mode");
		// A missing or unrecognised mode string falls back to mode 1 here and in the final else.
		if (intentMode == null || intentMode.equals("explore")) {
			mode = 1;
		} else if (intentMode.equals("spreads")) {
			mode = 2;
		} else if (intentMode.equals("pick-card")) {
			mode = 9;
			slot = intent.getIntExtra("com.misatra.tarot.slot", -1);
		} else if (intentMode.equals("pick-significator")) {
			mode = 11;
			slot = intent.getIntExtra("com.misatra.tarot.slot", -1);
		} else if (intentMode.equals("settings-significator")) {
			mode = 8;
		} else if (intentMode.equals("reading-significator")) {
			mode = 10;
		} else if (intentMode.equals("deck")) {
			mode = 4;
		} else if (intentMode.equals("wisdom")) {
			mode = 3;
		} else if (intentMode.equals("deck-info")) {
			mode = 5;
		} else if (intentMode.equals("deck-include")) {
			mode = 6;
		} else if (intentMode.equals("card-include")) {
			mode = 12;
		} else if (intentMode.equals("people")) {
			mode = 7;
		} else if (intentMode.equals("alternates")) {
			mode = 13;
		} else if (intentMode.equals("multi-card")) {
			mode = 14;
		} else if (intentMode.equals("books")) {
			mode = 15;
		} else {
			mode = 1;
		}
		
		// Modes that pick a card or significator for a reading
		if (mode == 9 || mode == 11 || mode == 10) {
			HashMap<String,Object> readingMap =
				(HashMap<String,Object>) intent.getSerializableExtra("com.misatra.tarot.reading");
			if (readingMap != null) {
				reading = new Reading(readingMap);
			}
			// Reversals count only in mode 9 and only when the setting is a Boolean true; a
			// missing key leaves hasReversals false.
			if (mode == 9 && reading != null && reading.settings.get("reversals") != null &&
					((Boolean)reading.settings.get("reversals")).booleanValue()) {
				hasReversals = true;
			}
		}
		// Runs before the adapter and click listener are attached, so items and indices are
		// already filled when the list is set up.
		buildItems();
		
		searchBox = new EditText(this);
		// Sizes are in dp scaled by density; at density 2.0 the 40 dp minimum becomes 80 px.
		searchBox.setMinHeight((int) (40 * Util.density));
		searchBox.setBackgroundColor(Color.WHITE);
		searchBox.setCompoundDrawablesWithIntrinsicBounds(
				DrawableRes.magglass, 0, 0, 0);
		searchBox.setCompoundDrawablePadding((int) (15 * Util.density));
		searchBox.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		listView = new ListView(this);
		// The search box is a non-selectable ListView header, so it takes list position 0 ahead of
		// the first row.
		listView.addHeaderView(searchBox, null, false);
		adapter = new ExploreAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setBackgroundColor(TarotApp.getColorSetting("paperColor"));
		listView.setDivider(new ColorDrawable(Color.BLACK));
		listView.setDividerHeight((int) (1 * Util.density));
		listView.setOnItemClickListener(new ExploreItemClickListener(this));

		setContentView(listView);
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		String title;
		// Mode 1 takes the fifth main-menu title; modes 8, 10 and 11 have no case and get the
		// significator title.
		switch (mode) {
			case 1: title = getResources().getStringArray(ArrayRes.mainmenu_button_title)[4]; break;
			case 2: title = getString(StringRes.explore_s2_title); break;
			case 3: title = getString(StringRes.cdmenu_i3_title); break;
			case 4: title = getString(StringRes.explore_cardstyle_pagetitle); break;
			case 5: title = getString(StringRes.explore_s0_title); break;
			case 6: title = getString(StringRes.explore_deck_include_pagetitle); break;
			case 7: title = getString(StringRes.explore_s4_title); break;
			case 9: title = getString(StringRes.explore_card_pagetitle); break;
			case 12: title = getString(StringRes.explore_card_include_pagetitle); break;
			case 13: title = getString(StringRes.explore_alternate_pagetitle); break;
			case 14: title = getString(StringRes.explore_s1_title); break;
			case 15: title = getString(StringRes.explore_li5_title); break;
			default: title = getString(StringRes.explore_significator_pagetitle);
		}
		ab.setTitle(title);
		
		// The watcher is attached before saved text is restored below, so setText on a restored
		// search fires it and the filter applies again.
		searchBox.addTextChangedListener(new SearchWatcher(this));
		
		if (inState != null) {
			// Keys match those written in onSaveInstanceState; an empty saved search is not put
			// back.
			Parcelable state = inState.getParcelable("listView");
			if (state != null) {
				listView.onRestoreInstanceState(state);
			}
			String search = inState.getString("search");
			if (search != null && search.length() > 0) {
				searchBox.setText(search, TextView.BufferType.EDITABLE);
			}
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.plain, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish(); return true;
		}
		return super.onOptionsItemSelected(item);
	}
		
	@Override
	public void onPause() {
		// Paired with holdPlayback in onResume for the same three pick modes.
		if (mode == 9 || mode == 11 || mode == 10) {
            MusicPlayer.scheduleStop();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows each time the screen comes back to the front, e.g. after a screen
		// started from a row click closes.
		adapter.notifyDataSetChanged();
		if (mode == 9 || mode == 11 || mode == 10) {
			MusicPlayer.holdPlayback();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("listView", listView.onSaveInstanceState());
		outState.putString("search", searchBox.getText().toString());		
	}
	
	/**
	 * Fills items and indices for the current mode; for pick modes it needs reading, hasReversals
	 * and slot set by onCreate first. Rows are "ACTION", "CARD", "header", "DINFO" or "PREFS" maps
	 * built here, or asset maps taken from AssetLookup.
	 */
	private void buildItems() {
		HashMap<String,String> m;
		switch (mode) {
		case 1: {
			// ArrayList.clone is shallow: the catalog list keeps its size, but the asset maps are
			// shared, which is why rows that change a map clone it first.
			items = (ArrayList) items.clone();
			indices = new ArrayList();

			// Action codes match onItemClick: 1 about, 8 deck info, 9 multi-card or 2 pick a card,
			// 3 spreads, 4 cloths, 10 books, 7 people, 5 store search.
			addActionItem(getString(TarotApp.isSampler ?
					StringRes.explore_li0_title : StringRes.explore_li0a_title), 1);
			if (TarotApp.isSampler) {
				addActionItem(getString(StringRes.explore_s0_title), 8);
			}
			addActionItem(getString(StringRes.explore_s1_title), TarotApp.isSampler? 9 : 2);
			addActionItem(getString(StringRes.explore_s2_title), 3);
			addActionItem(getString(StringRes.explore_s3_title), 4);
			// With sampler or more than two BOOK assets a single books action is shown; otherwise
			// up to two books are listed inline, skipping any whose "doNotList" is set.
			if (TarotApp.isSampler || AssetLookup.getByKind("BOOK").size() > 2) {
				addActionItem(getString(StringRes.explore_li5_title), 10);
			} else {
				HashMap bookAsset =
					AssetLookup.getById(AssetLookup.getDefaultId("BOOK"));
				String bookDnl = bookAsset != null ? (String) bookAsset.get("doNotList") : null;
				if (bookAsset != null && bookDnl == null) {
					if ((String) bookAsset.get("associated") == null) {
						for (int i = 0; i < items.size(); i++) {
							// Match is by object identity, so the book is listed only if getById
							// returned the same map held in items; otherwise no row is added.
							if (items.get(i) == bookAsset) {
								indices.add(Integer.valueOf(i));
								break;
							}
						}					
					} else {
						// An associated book gets a copy so its title can move to tagLine under a
						// fixed label without altering the catalog's map.
						m = (HashMap) bookAsset.clone();
						m.put("tagLine", AssetLookup.getTitle(m));
						m.put("title", getString(StringRes.explore_li5a_title));
						int index = items.size();
						items.add(m);
						indices.add(index);
					}
					bookAsset =
						AssetLookup.getById(AssetLookup.findIdByKind("BOOK"));
					if (bookAsset != null && bookAsset.get("doNotList") == null) {
						if ((String) bookAsset.get("associated") == null) {
							for (int i = 0; i < items.size(); i++) {
								if (items.get(i) == bookAsset) {
									indices.add(Integer.valueOf(i));
									break;
								}
							}						
						} else {
							m = (HashMap) bookAsset.clone();
							m.put("tagLine", AssetLookup.getTitle(m));
							m.put("title", getString(StringRes.explore_li5b_title));
							int index = items.size();
							items.add(m);
							indices.add(index);
						}
					}
				}
			}
			if (TarotApp.isSampler || TarotApp.isReader) {
				addActionItem(getString(StringRes.explore_s4_title), 7);
			}
			// Manual row is a retitled copy without tagLine, left out when no "Manual-BOOK" asset
			// exists.
			m = AssetLookup.getById("Manual-BOOK");
			if (m != null) {
				m = (HashMap) m.clone();
				m.put("title", getString(StringRes.explore_li2_title));
				m.remove("tagLine");
				int index = items.size();
				items.add(m);
				indices.add(Integer.valueOf(index));
			}
			addActionItemWithTagLine(getString(StringRes.explore_li3_title), getString(StringRes.explore_li3_tagline), 5);

			// Build list of all decks.
			sectionIndices = new ArrayList();
			
			// Positions recorded from here on go to sectionIndices, since addHeader routes mode 1
			// headers there.
			if (TarotApp.isReader || TarotApp.isSampler) {
				addHeader(getString(StringRes.explore_s0_title));
				
				ArrayList decks = DeckCatalog.getDecks();
	
				String deckTitle, deckId;
				for (int di = 0; di < decks.size(); ++di) {
					HashMap deck = (HashMap) decks.get(di);
					deckTitle = AssetLookup.getLocalized(deck, "title");
					deckId = (String) deck.get("id");
					
					// Position is taken before the add, so it points at the row about to be
					// appended.
					sectionIndices.add(Integer.valueOf(items.size()));
					m = new HashMap();
					m.put("kind", "DINFO");
					m.put("title", deckTitle);
					m.put("id", deckId);
					items.add(m);
				}
			}
			
			// Add items to full-list of major cards.
			addHeader(getString(StringRes.explore_s1_title));
			TarotDeck defaultDeck = TarotDeck.getDefault();
			int[]	majors = defaultDeck.getMajorIds();
			// One row per major card of the default deck, in getMajorIds order.
			for (int i = 0; i < majors.length; i++) {
				sectionIndices.add(Integer.valueOf(items.size()));
				addCardItem(majors[i], defaultDeck);
			}
			
			addHeader(getString(StringRes.explore_s2_title));
			ArrayList l = AssetLookup.getByKind("SPREAD");
			for (int i = 0; i < l.size(); i++) {
				// Catalog positions stay valid in the cloned list because new rows are only
				// appended after the catalog entries.
				sectionIndices.add((Integer) l.get(i));
			}
			
			addHeader(getString(StringRes.explore_s3_title));
			l = AssetLookup.getByKind("CLOTH");
			for (int i = 0; i < l.size(); i++) {
				sectionIndices.add((Integer) l.get(i));
			}
	
			if (TarotApp.isReader || TarotApp.isSampler) {
				addHeader(getString(StringRes.explore_s4_title));
				// Person rows use kind PREFS and carry only the name as title.
				String personNames[] = DeckCatalog.getPersonNames();
				for (int i = 0; i < personNames.length; i++) {
					String name = personNames[i];
					sectionIndices.add(Integer.valueOf(items.size()));
					m = new HashMap();
					m.put("kind", "PREFS");
					m.put("title", name);
					items.add(m);
				}
			}
			break; }
		case 2: {
			// Headers are added to a copy, so the catalog's own list stays as it is.
			items = (ArrayList) items.clone();
			indices = new ArrayList<Integer>();
			ArrayList l = AssetLookup.getByKind("SPREAD");
			ArrayList folders = AssetLookup.getByKind("FOLDER");
			// fi walks the folders; rank is the sortOrder of folder fi, starting below any real
			// value so the first spread always advances it.
			int i = 0, fi = -1;
			int rank = -1;
			// Put a folder header before the first spread whose sort order reaches the next folder.
			for (; i < l.size(); i++) {
				int si = ((Integer)l.get(i)).intValue();
				String sortOrderVal =
					(String) ((HashMap)items.get(si)).get("sortOrder");
				// A spread without sortOrder sorts as MAX_VALUE-1, one below a missing folder
				// value, so it never passes a folder lacking sortOrder; a non-numeric value makes
				// parseInt throw.
				int sortOrder =
					sortOrderVal != null ? Integer.parseInt(sortOrderVal) : Integer.MAX_VALUE-1;
				for (;;) {
					// Folders are skipped until one ranks above this spread, and the last one
					// passed heads it. Folders ranked 10 and 20, spreads 5, 12 and 25: 5 gets no
					// header, 12 gets folder 0, 25 gets folder 1.
					if (sortOrder >= rank) {
						while (sortOrder >= rank) {
							if (++fi < folders.size()) {
								String o =
										(String) ((HashMap)items.get(((Integer)folders.get(fi)).intValue())).get("sortOrder");
								rank = o != null ? Integer.parseInt(o) : Integer.MAX_VALUE;
							} else {
								rank = Integer.MAX_VALUE;
							}
						}
						// Spreads ranked below the first folder get no header, and a folder
						// skipped over in one step gets none either.
						if (fi > 0) {
							addHeader(AssetLookup.getTitle((HashMap) items.get(((Integer)folders.get(fi-1)).intValue())));
						}
					}
					break;
				}
				indices.add(Integer.valueOf(si));
			}
			if (i < l.size()) {
				addHeader(getString(StringRes.explore_spreads_section_title_default));
				for (; i < l.size(); i++) {
					int si = ((Integer)l.get(i)).intValue();
					indices.add(Integer.valueOf(si));
				}
			}
			break; }
		case 3:
			// Modes 3, 4 and 15 list catalog positions of one asset kind straight from the shared
			// asset list.
			indices = AssetLookup.getByKind("DESC");
			break;
		case 4:
			indices = AssetLookup.getByKind("DECK");
			break;
		case 5: case 6:
			// Deck rows take positions 0 to n-1 of the deck list, all listed in catalog order.
			items = DeckCatalog.getDecks();
			indices = new ArrayList();
			for (int i = 0; i < items.size(); i++) {
				indices.add(Integer.valueOf(i));
			}
			break;
		case 7: {
			// Person rows carry only a title and no kind, so their clicks go to the kind-null
			// branch of onItemClick.
			String personNames[] = DeckCatalog.getPersonNames();
			items = new ArrayList();
			indices = new ArrayList();
			for (int i = 0; i < personNames.length; i++) {
				indices.add( Integer.valueOf(items.size()) );
				m = new HashMap();
				m.put("title", personNames[i]);
				items.add(m);
			}
			break; }
		case 8: case 10: case 11: {
			int selectedCard;
			if (reading == null) {
				reading = new Reading();
				selectedCard = -1;
			} else {
				// selectedCard is the card currently in the slot being replaced. It stays listed
				// even if it is not in the included set. getCardId returns -1 when the slot is
				// empty.
				selectedCard = reading.getSpread().getCardId(slot);
			}
			
			// Fixed choices come first: -3 always, -2 unless mode 11, -1 only in mode 8, -4 only
			// when the spread has a significator slot.
			items = new ArrayList();
			indices = new ArrayList();
			indices.add(Integer.valueOf(items.size()));
			addCardItem(-3, reading.getDeck());
			
			if (mode != 11) {
				indices.add(Integer.valueOf(items.size()));
				addCardItem(-2, reading.getDeck());
			}
			if (mode == 8) {
				indices.add(Integer.valueOf(items.size()));
				addCardItem(-1, reading.getDeck());
			}
			if (reading.getSpread().significatorSlot >= 0) {
				indices.add(Integer.valueOf(items.size()));
				addCardItem(-4, reading.getDeck());
			}
			
			int[] spreadSlots = reading.getDeck().getAllIds();
			for (int si = 0; si < spreadSlots.length; si++) {
				// A card is listed if it is in the included set or is the one currently in the
				// slot.
				if (!reading.getIncluded().contains(spreadSlots[si]) && spreadSlots[si] != selectedCard) {
					continue;
				}
				indices.add(Integer.valueOf(items.size()));
				addCardItem(spreadSlots[si], reading.getDeck());
			}
			break; }
		case 9: {
			items = new ArrayList();
			indices = new ArrayList();
			// The toggle row is added to the empty list, so items.get(0) is that row and gets the
			// reverse check mark.
			if (hasReversals) {
				addActionItem(getString(StringRes.explore_i1_title), 6);
				((HashMap) items.get(0)).put("reverseCHECK", "true");
			}
			int selectedCard = reading.getSpread().getCardId(slot);
			for (int si = 0; si < reading.getDeck().cardTotal; si++) {
				boolean empty = true;
				for (int di = 0; di < reading.getDeck().getCardRank(si); di++) {
					// This local slot shadows the field. The isAllowed call below uses this.slot
					// for the target position.
					int slot = reading.getDeck().findCardIndex(si, di);
					// Variants are filtered by the included set (keeping the current card) and by
					// reading.isAllowed for the target slot.
					if (!reading.getIncluded().contains(slot) && slot != selectedCard) {
						continue;
					}
					if (!reading.isAllowed(slot, this.slot)) {
						continue;
					}
					// A card title header is added only before its first listed variant, so cards
					// with no eligible variant get no header.
					if (empty) {
						addHeader(reading.getDeck().getCardTitle(si));
						empty = false;
					}
					indices.add(Integer.valueOf(items.size()));
					addCardItem(slot, reading.getDeck());
				}
			}
			break; }
		case 12: case 14: {
			items = new ArrayList();
			indices = new ArrayList();
			// Every card of the default deck is listed under its own header with all its ids, with
			// no filtering.
			TarotDeck cdeck = TarotDeck.getDefault();
			for (int i = 0; i < cdeck.cardTotal; i++) {
				addHeader(cdeck.getCardTitle(i));
				int[] cardIds = cdeck.getCardIds(i);
				for (int j = 0; j < cardIds.length; j++) {
					indices.add(Integer.valueOf(items.size()));
					addCardItem(cardIds[j], cdeck);
				}
			}
			break; }
		case 13: { //alternates
			// A fresh Reading supplies the deck; rows follow Prefs.getSlotList in its order.
			reading = new Reading();
			items = new ArrayList();
			indices = new ArrayList();
			ArrayList include = Prefs.getSlotList();
			for (int i = 0; i < include.size(); i++) {
				indices.add(Integer.valueOf(items.size()));
				addCardItem(((Integer)include.get(i)).intValue(), reading.getDeck());
			}
			break; }
		case 15:
			indices = AssetLookup.getByKind("BOOK");
			break;
		}
	}
	
	/**
	 * Appends one CARD row but leaves indices alone; callers record items.size() before calling.
	 * Ids of 0 or more show the card key and face name, negative ids a fixed label.
	 */
	private void addCardItem(int slot, TarotDeck deck) {
		HashMap<String,String> map = new HashMap();
		
		map.put("kind", "CARD");
		
		if (slot >= 0) {
			map.put("title", deck.getCardKey(slot));
			map.put("keywords", deck.getFaceName(slot));
		} else {
			String text;
			switch(slot) {
			case -1: text = getString(StringRes.significator_i1_title); break;
			case -2: text = getString(StringRes.significator_i0_title); break;
			case -4: text = getString(StringRes.significator_i2_title); break;
			// Any negative id other than -1, -2 and -4, such as -3, gets this label.
			default: text = getString(StringRes.significator_i3_title); break;
			}
			map.put("title", text);
		}
		// Stored as a decimal string and parsed back by onItemClick.
		map.put("cardID", "" + slot);

		items.add(map);
	}
	
	/**
	 * Sets the deck-include indicator image on a list item view.
	 * @param row An item view of the list.
	 * @param info Inclusion level: 0, 1, or anything else for the third image.
	 */
	void updateAppendage(View row, int info) {
		int resId;
		ImageView improva =
			(ImageView)row.findViewById(IdRes.explore_accesory);
		// Sets the 10 dp right inset on every call, so a reused row view keeps it.
		improva.setPadding(0, 0, Util.dpToPx(10), 0);
		switch (info) {
		case 0: resId = DrawableRes.decklight0; break;
		case 1: resId = DrawableRes.decklight1; break;
		default:
			resId = DrawableRes.decklight2; break;
		}
		improva.setImageResource(resId);
	}

	private void addHeader(String title) {
		HashMap<String,String> map = new HashMap();
		
		map.put("kind", "header");
		map.put("title", title);
		int index = items.size();
		items.add(map);
		// Mode 1 headers go to sectionIndices and so never appear in indices; other modes list
		// headers in indices like any row.
		if (mode == 1) {
			sectionIndices.add(Integer.valueOf(index));
		} else {
			indices.add(Integer.valueOf(index));

		}
	}
	
	private void addActionItem(String text, int action) {
		addActionItemWithTagLine(text, null, action);
	}

	/**
	 * Action rows always go to indices, also in mode 1 where they come before all sections; action
	 * is stored as a string and parsed in onItemClick.
	 */
	private void addActionItemWithTagLine(String text, String text2,
			int action) {
		HashMap<String,String> map = new HashMap();
		map.put("kind", "ACTION");
		map.put("title", text);
		if (text2 != null)
			map.put("tagLine", text2);
		map.put("action", "" + action);
		int index = items.size();
		items.add(map);
		indices.add(index);
	}
	
	/**
	 * Checks a missing kind first, then ACTION, then header, and finally the asset kind code; each
	 * matched branch returns or finishes there.
	 */
	void onItemClick(HashMap item, View adapterView) {
		Intent intent;
		String id = (String) item.get("id");
		String kind = (String) item.get("kind");
		
		if (kind == null) {
			// Rows without a kind act only in modes 5, 6 and 7; in other modes the click does
			// nothing.
			switch (this.mode) {
			case 5:
				intent = new Intent(this, DeckDetailAct.class);
				intent.putExtra("com.misatra.tarot.mode", "deck");
				intent.putExtra("com.misatra.tarot.name", (String)item.get("id"));
				startActivity(intent);
				break;
			case 6:
				int status = DeckPrefs.deckStatus((String) item.get("id"));
				// Status 2 means excluded and flips to 0; any other status becomes 2. Status 1
				// gives setDeckExcluded(id, true) and the third indicator image.
				int newstat = status == 2 ? 0 : 2;
				DeckPrefs.setDeckExcluded((String) item.get("id"), newstat == 2);
				updateAppendage(adapterView, newstat);
				break;
			case 7:
				intent = new Intent(this, DeckDetailAct.class);
				intent.putExtra("com.misatra.tarot.mode", "person");
				intent.putExtra("com.misatra.tarot.name", (String)item.get("title"));
				startActivity(intent);
				break;
			}
			return;
		}
		if (kind.equals("ACTION")) {
			int action = Integer.parseInt((String) item.get("action"));
			Intent i;
			switch (action) {
			case 1:
				i = new Intent(this, AboutAct.class);
				i.putExtra("com.misatra.tarot.mode", "about");
				startActivity(i);
				break;
			case 2:
				i = new Intent(this, PickACardAct.class);
				startActivity(i);
				break;
			case 3:
				i = new Intent(this, ExploreAct.class);
				i.putExtra("com.misatra.tarot.mode", "spreads");
				startActivity(i);
				break;
			case 4:
				i = new Intent(this, PickAClothAct.class);
				startActivity(i);
				break;
			case 5:
				i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://search?q=pub:Example%20Publisher"));
				startActivity(i);
				break;
			case 6:
				// Flips the flag sent back with the picked card and redraws the rows; no screen is
				// started.
				reversed = !reversed;
				adapter.notifyDataSetChanged();
				return;
			case 7:
				i = new Intent(this, ExploreAct.class);
				i.putExtra("com.misatra.tarot.mode", "people");
				startActivity(i);
				break;
			case 8:
				i = new Intent(this, ExploreAct.class);
				i.putExtra("com.misatra.tarot.mode", "deck-info");
				startActivity(i);
				break;
			case 9:
				Intent eintent = new Intent(this, ExploreAct.class);
				eintent.putExtra("com.misatra.tarot.mode", "multi-card");
				startActivity(eintent);
				break;
			case 10:
				eintent = new Intent(this, ExploreAct.class);
				eintent.putExtra("com.misatra.tarot.mode", "books");
				startActivity(eintent);
				break;
			default:
				// Any unmatched action code only shows its number in a toast.
				Toast.makeText(this, "Action " + action,
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (kind.equals("header")) {
			return;
		}

		switch (AssetLookup.getKindCode(kind)) {
		case 1:
			Prefs.setCardStyle(id);
			finish();
			break;
		case 7:
			intent = new Intent(this, DeckDetailAct.class);
			intent.putExtra("com.misatra.tarot.mode", "person");
			intent.putExtra("com.misatra.tarot.name", (String)item.get("title"));
			startActivity(intent);
			break;
		case 10:
			intent = new Intent(this, DeckDetailAct.class);
			intent.putExtra("com.misatra.tarot.mode", "deck");
			intent.putExtra("com.misatra.tarot.name", (String)item.get("id"));
			startActivity(intent);
			break;
		case 6: 
			int cardId = Integer.parseInt((String)item.get("cardID"));
			if (mode == 1) {
				int[] majors = TarotDeck.getDefault().getMajorIds();
				int offset = 0;
				// Offset is the card's place among the majors; if it is not found it stays 0, the
				// first major.
				for (int i = 0; i < majors.length; i++) {
					if (cardId == majors[i]) {
						offset = i;
						break;
					}
				}
				Intent i = new Intent(this, CardDetailAct.class);
				i.putExtra("com.misatra.tarot.offset", offset);
				i.putExtra("com.misatra.tarot.index", majors);
				startActivity(i);
			} else if (mode == 8) {
				Prefs.setSignificator(cardId);
				finish();
			} else if (mode == 10) {
				// The significator is stored in the reading's settings before the reading starts,
				// then this screen closes.
				reading.settings.put("significator", cardId);
				NewReadingAct.startReading(this, reading);
				finish();
			} else if (mode == 13) {
				Intent i = new Intent(this, CardPrefsAct.class);
				i.putExtra("com.misatra.tarot.mode", "alternates");
				i.putExtra("com.misatra.tarot.slot", cardId);
				startActivity(i);
			} else if (mode == 12) {
				Intent i = new Intent(this, CardPrefsAct.class);
				i.putExtra("com.misatra.tarot.mode", "include");
				i.putExtra("com.misatra.tarot.slot", cardId);
				startActivity(i);
			} else if (mode == 14) {
				Intent i = new Intent(this, SpreadAct.class);
				i.putExtra("com.misatra.tarot.mode", "cards");
				i.putExtra("com.misatra.tarot.card", cardId);
				startActivity(i);
			} else {
				// Return the picked card to the caller
				Intent result = new Intent();
				// Uses the slot field from the intent, not a local; pick modes 9 and 11 end here
				// and return the card with the reversal flag.
				result.putExtra("com.misatra.tarot.slot", slot);
				result.putExtra("com.misatra.tarot.card", cardId);
				result.putExtra("com.misatra.tarot.reversed", reversed);
				setResult(Activity.RESULT_OK, result);
				finish();

			}
			break;
			
		case 5:
			Prefs.setDefaultMeanings(id);
			finish();
			break;
		case 4:
			intent = new Intent(this, ClothDetailAct.class);
			intent.putExtra("com.misatra.tarot.cloth", (String)item.get("id"));
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(this, SpreadDetailAct.class);
			intent.putExtra("com.misatra.tarot.spread", (String)item.get("id"));
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(this, BookReaderAct.class);
			intent.putExtra("com.misatra.tarot.assetid", (String)item.get("id"));
			startActivity(intent);
			break;
		default:
			// Unmatched kind codes only show the item's id in a toast.
			Toast.makeText(this, "Item " + (String)item.get("id"), Toast.LENGTH_SHORT).show();
		}
	}
}
