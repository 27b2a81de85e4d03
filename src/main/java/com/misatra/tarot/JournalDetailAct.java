/*
 * Shows one journal reading, or every entry stored for a date, as a vertically scrolled column of
 * absolutely placed views on a black AbsoluteLayout with a rounded paper view behind them.
 * buildItems flattens the entry maps into item maps tagged by kind, and layoutItem turns one item
 * into views placed from its start offset, returning the item's bottom. onCreate and
 * onActivityResult reset the parallel item lists in the same way. Touches arrive through the
 * Surface methods, where setOffset scrolls and starts a load task, indexOfPoint maps a point to an
 * action code, and onSelect opens the matching screen. buildHtml and shareReading render the same
 * entries as HTML for sharing by email.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatra.text.ScrollTextView;
import com.misatra.util.GestureListener;
import com.misatra.util.RoundedRectView;
import com.misatra.util.Surface;
import com.misatra.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Shows journal entries as a vertically scrolled stack of item views on an AbsoluteLayout; items,
 * itemOffsets, itemViews and itemStates are parallel lists indexed by item, and itemOffsets may
 * hold one more entry than have been laid out, the top of the next item.
 */
public class JournalDetailAct extends Activity implements Surface {
  /**
   * Always kept as the first child of container; onActivityResult adds it back after removing all
   * views.
   */
  private RoundedRectView paperView;
  AbsoluteLayout container;
  int totalHeight;
  int viewHeight;
  /**
   * Fractional scroll position; it is rounded with +0.5 each time it is applied to the container
   * or used for hit testing.
   */
  float scrollY;
  private Reading reading;
  private ArrayList readings;
  private String journalText;
  /**
   * True only when opened from a single reading map instead of a date; it hides the editing menu
   * items and stops taps on the spread from opening the reading table.
   */
  private boolean readOnly;
  ArrayList items;
  ArrayList<Integer> itemOffsets;
  ArrayList<ArrayList> itemViews;
  ArrayList<Integer> itemStates;
  /**
   * Null when no load is running; setOffset starts a new task only in that case.
   */
  DetailLoadTask loadTask;
  int width;
  int loadMargin;

  /**
   * Builds the views for item i into out, placed from y0 = itemOffsets.get(i), and returns the
   * item's bottom y. It returns 0 when i has no recorded offset yet, because the bounds check uses
   * itemOffsets rather than items. For example, a text item measured at 40 px and starting at 5
   * returns 45.
   */
  int layoutItem(int i, ArrayList out) {
	  if (i >= 0 && i < itemOffsets.size()) {
          HashMap item = (HashMap) items.get(i);
	      int y0 = itemOffsets.get(i);
	      int y1 = y0;
	      String kind = (String)item.get("kind");
	      if (kind.equals("date")) {
	        long t = ((Date)item.get("value")).getTime();
			// Date with year, then ", " and the time, all from the same timestamp.
			String text = DateUtils.formatDateTime(this, t, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
			text += ", " + DateUtils.formatDateTime(this, t, DateUtils.FORMAT_SHOW_TIME);
			View view = createTextView(String.format(TarotApp.getAppResources().getString(StringRes.journal_text_date), text), y0);
			y1 += view.getLayoutParams().height;
			out.add(view);
	      } else if (kind.equals("question")) {
		    String text = (String)item.get("value");
		    View view = createTextView(String.format(TarotApp.getAppResources().getString(StringRes.journal_text_question), text), y0);
		    y1 += view.getLayoutParams().height;
		    out.add(view);
	      } else if (kind.equals("name")) {
		    String text = (String)item.get("value");
		    View view = createTextView(String.format(TarotApp.getAppResources().getString(StringRes.journal_text_spread), text), y0);
		    y1 += view.getLayoutParams().height;
		    out.add(view);
	      } else if (kind.equals("journal")) {
		    String text = (String)item.get("value");
		    View view = createTextView(String.format(TarotApp.getAppResources().getString(StringRes.journal_text_journal), text), y0);
		    y1 += view.getLayoutParams().height;
		    out.add(view);
	      } else if (kind.equals("card")) {
		    Reading reading = (Reading)item.get("reading");
	        Integer pos = (Integer)item.get("value");
		    // A card item without a slot number falls back to slot 0.
		    int n = (pos == null) ? 0 : pos;
	        int deckIndex = reading.getSpread().getCardId(n);
	        // index is -2 when the slot holds no card, -1 when the card is face down, and the deck
	        // index otherwise; this value is passed on to getCardBitmap, getCardKey and the
	        // description lookups.
	        int index = deckIndex < 0 ? -2 : (reading.getSpread().isShowing(n) ? deckIndex : -1);
	        Boolean reversals = (Boolean)reading.settings.get("reversals");
	        if (reversals == null)
	          reversals = false;
	        // A card is drawn reversed only when reversals are enabled, the card is face up and
	        // the spread marks the slot as reversed.
	        boolean reversed = reversals && index >= 0 && reading.getSpread().isReversed(n);

	        ImageView cardView = new ImageView(this);
	        int maxH = Util.dpToPx(120);
			Point cardSize = reading.getDeck().getCardPosition(maxH);
			float scale = Util.minScaleRatio(cardSize, new Point(Util.dpToPx(80), Util.dpToPx(120)));
	        Bitmap picture = reading.getDeck().getCardBitmap(index, maxH);
			cardView.setImageBitmap(picture);
			if (reversed)
			  cardView.setRotation(180);
			// Scaled size rounded with +0.5f, placed 10 dp from the left and 5 dp below the row
			// top.
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams((int)(cardSize.x*scale+0.5f), (int)(cardSize.y*scale+0.5f),
					Util.dpToPx(10), y0+Util.dpToPx(5));
	        cardView.setLayoutParams(lp);
            out.add(cardView);
            // The extra 10 dp covers the 5 dp margins above and below the image, so the row height
            // is compared against the full image block.
            int imageH = (int)(cardSize.y*scale + Util.dpToPx(10) + 0.5f);

			ScrollTextView meaning = new ScrollTextView(this);
			meaning.setPadding(0, Util.dpToPx(5), 0, Util.dpToPx(5));
			// Text column width is the row width minus the card width minus 30 dp, which leaves a
			// 10 dp left margin, a 10 dp gap and a 10 dp right margin; the x of 20 dp plus the
			// card width below matches this.
			meaning.setDefaultWidth(width-Util.dpToPx(30)-(int)(cardSize.x*scale));
			String text = "<p><b>" + reading.getSpread().getSlotTitle(n) + "<br />" +
					reading.getDeck().getCardKey(index) + " " +
					((reversals && index >= 0) ? (reversed ? TarotApp.getAppResources().getString(StringRes.journal_p0_reversal) : 
						                                     TarotApp.getAppResources().getString(StringRes.journal_p1_reversal)) : "") +
				    "</b></p>" + reading.getDescription().getCardMeaning(index);
			text = DeckCatalog.expandTokens(text, this);
			meaning.setText(text, reading.getDescription().getKeywords(index));
	        int contentH = meaning.getTotalHeight();
			lp = new AbsoluteLayout.LayoutParams(width-Util.dpToPx(30)-(int)(cardSize.x*scale), contentH, Util.dpToPx(20)+(int)(cardSize.x*scale), y0);
	        meaning.setLayoutParams(lp);
            out.add(meaning);
            // the row is as tall as the taller of the card image and its text
            if (contentH <= imageH) contentH = imageH;
            y1 += contentH;
	      } else if (kind.equals("reading")) {
            Reading reading = (Reading)item.get("value");
		    ImageView view = new ImageView(this);
	        int p = Util.dpToPx(10);
		    view.setPadding(p, p/2, p, p/2);
			// Thumbnail height is 340 dp on large screens and 260 dp otherwise.
			int displayH = Util.dpToPx(Util.isLargeScreen ? 340 : 260);
			String clothStr = (String)reading.settings.get("clothID");
			HashMap<String,String> tokens = AssetLookup.getById(clothStr);
			int clothColor = Util.parseHexColor(tokens.get("color"));
            Bitmap rImage = reading.getSpread().renderThumbnail(reading.getDeck(), width-Util.dpToPx(20), displayH, -1, TarotApp.getColorSetting("paperColor"), clothColor, false);
            view.setImageBitmap(rImage);
			// Height is displayHeight plus p, which makes room for the p/2 padding above and below
			// the image.
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, displayH+p, 0, y0);
			view.setLayoutParams(lp);
	        y1 += displayH + p;
            out.add(view);
	      } else {
	        // Unknown kinds still get a labelled row, so offsets keep advancing past them.
	        View view = createTextView("Unknown: " + kind, y0);
	        y1 += view.getLayoutParams().height;
            out.add(view);
	      }
	      return y1;
	  }
      return 0;
  }

  /**
   * Measures the text at most width wide with unbounded height, so the layout params carry the
   * wrapped height; layoutItem advances y by that height.
   */
  private View createTextView(String text, int y0) {
    TextView textView = new TextView(this);
    textView.setText(text);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
	int padding = Util.dpToPx(10);
	textView.setPadding(padding, padding/2, padding, padding/2);
	textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
		 			 View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	int frameH = textView.getMeasuredHeight();
	AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, frameH, 0, y0);
	textView.setLayoutParams(lp);
	return textView;
  }

  /**
   * Escapes &, < and > for HTML and keeps line breaks and runs of spaces. Each pair of spaces
   * becomes "&nbsp; ", so four spaces give "&nbsp; &nbsp; " and three give "&nbsp;  ".
   */
  private static String escapeHtml(String text) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
      case '&':
        out.append("&amp;");
        break;
      case '<':
        out.append("&lt;");
        break;
      case '>':
        out.append("&gt;");
        break;
      case ' ':
        if (i+1 < text.length() && text.charAt(i+1) == ' ') {
          ++i;
          out.append("&nbsp; ");
        } else {
          out.append(' ');
        }
        break;
      // A CR LF pair is consumed as one break; a lone CR falls through to the newline case and
      // becomes a <br> too.
      case '\r':
        if (i+1 < text.length() && text.charAt(i+1) == '\n')
          ++i;
      case '\n':
        out.append("<br>\n");
        break;
      default:
        out.append(c);
        break;
      }
    }
    return out.toString();
  }

  /**
   * Renders each entry map as HTML, in the order question, deck line (first entry only), spread
   * title and date, one block per card, then journal text, followed by one closing line.
   */
  public static String buildHtml(ArrayList readings, Reading reading, boolean comments) {
	StringBuilder html = new StringBuilder(20480);
	String deckTitle = TarotDeck.getDefault().deckTitle;

    boolean first = true;
    for (Object arg : readings) {
      HashMap map = (HashMap)arg;
      html.append("<p>");

	  String question = (String)map.get("question");
	  if (question != null && question.length() > 0) {
        html.append(String.format(TarotApp.getAppResources().getString(StringRes.journal_html_question), escapeHtml(question)));
	  }
      if (first) {
        html.append(String.format(TarotApp.getAppResources().getString(StringRes.journal_html_deck),
                                  TarotApp.getSetting("baseURL"), deckTitle, FeedbackAct.getDeckName()));
        first = false;
      }

      Boolean spreadIsNull = (Boolean)map.get("spreadIsNull");
      if (spreadIsNull == null || !spreadIsNull) {
        // A non-null reading is used for every entry; only when it is null does each map build its
        // own Reading.
        Reading entry = reading;
        if (entry == null)
          entry = new Reading(map);
        Point cardSize = entry.getDeck().getCardPosition(190);
        float scale = Util.minScaleRatio(cardSize, new Point(190, 190));
        Point thumbSize = new Point((int)(cardSize.x*scale), (int)(cardSize.y*scale));

        Boolean reversals = (Boolean)entry.settings.get("reversals");
        html.append(String.format(TarotApp.getAppResources().getString(StringRes.journal_html_spread), entry.getSpread().getTitle()));
        Date thisDate = (Date)entry.settings.get("thisDate");
        if (thisDate != null) {
          html.append(String.format(TarotApp.getAppResources().getString(StringRes.journal_html_date), thisDate));
        }
        html.append("</p><br>\n\n");

        if (entry.getSpread().getSlotCount() < 1) {
          html.append("<p>");
          html.append(TarotApp.getAppResources().getString(StringRes.journal_text_nocards));
          html.append("</p><br clear=all>\n\n");
        }

        for (int i = 0; i < entry.getSpread().getSlotCount(); i++) {
          int deckIndex = entry.getSpread().getCardId(i);
          // Slots whose card id is -2 produce no block; id -1 maps to index -2, and a face-down
          // card maps to -1.
          if (deckIndex == -2)
            continue;
          int index = deckIndex == -1 ? -2 : (entry.getSpread().isShowing(i) ? deckIndex : -1);
          Boolean reversed = entry.getSpread().isReversed(i);
          html.append("<p><b>");
          html.append(entry.getSpread().getSlotTitle(i)).append("<br />\n");
          html.append(entry.getDeck().getCardKey(index)).append(" ")
              .append(reversals != null && reversals ? (reversed ? TarotApp.getAppResources().getString(StringRes.journal_p0_reversal) : 
                                                    TarotApp.getAppResources().getString(StringRes.journal_p1_reversal)) : "");
          html.append("</b></p>\n");
          // Image tags in the meaning are replaced by their alt text; see stripImageAlt.
          html.append(stripImageAlt(entry.getDescription().getCardMeaning(index)));
          html.append("<br clear=all><br>\n\n");
        }
      } else {
        // An entry without a spread only closes the paragraph opened for its question.
        html.append("</p>\n\n");
      }

	  String text = (String)map.get("journalText");
      if (text != null && text.length() > 0) {
        html.append(String.format(TarotApp.getAppResources().getString(StringRes.journal_html_journal), escapeHtml(text)));
      }
    }

    html.append(String.format(TarotApp.getAppResources().getString(StringRes.journal_html_presented),
                              TarotApp.getSetting("baseURL"), deckTitle, FeedbackAct.getDeckName(), TarotApp.getSetting("baseURL")));
    return html.toString();
  }

  /**
   * For each entry it adds, in order, question, date, spread name, spread thumbnail, one card item
   * per slot whose id is at least -1, and journal text. Empty strings and missing values add
   * nothing. Card items carry the slot number and the Reading itself, so layoutItem needs no
   * lookup.
   */
  public static ArrayList buildItems(ArrayList readings, Reading reading) {
    ArrayList items = new ArrayList();

    for (Object arg : readings) {
      HashMap map = (HashMap)arg;
      String question = (String)map.get("question");
      if (question != null && question.length() > 0) {
		HashMap it = new HashMap();
		it.put("kind", "question");
		it.put("value", question);
		items.add(it);
      }

      Date thisDate = (Date)map.get("thisDate");
      if (thisDate != null) {
		HashMap it = new HashMap();
		it.put("kind", "date");
		it.put("value", thisDate);
		items.add(it);
      }

      Boolean spreadIsNull = (Boolean)map.get("spreadIsNull");
      if (spreadIsNull == null || !spreadIsNull) {
        Reading entry = reading;
        if (entry == null)
          entry = new Reading(map);
        HashMap it = new HashMap();
        it.put("kind", "name");
        it.put("value", entry.getSpread().getTitle());
        items.add(it);

        it = new HashMap();
        it.put("kind", "reading");
        it.put("value", entry);
        items.add(it);

        for (int i = 0; i < entry.getSpread().getSlotCount(); i++) {
          if (entry.getSpread().getCardId(i) < -1)
            continue;
          it = new HashMap();
          it.put("kind", "card");
          it.put("value", i);
          it.put("reading", entry);
          items.add(it);
        }
      }

	  String text = (String)map.get("journalText");
      if (text != null && text.length() > 0) {
		HashMap it = new HashMap();
		it.put("kind", "journal");
		it.put("value", text);
		items.add(it);
      }
    }

    return items;
  }

  // receives edited journal text or an additional comment, and reloads the entries after a comment
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK && data != null) {
      String key = data.getStringExtra("com.misatra.tarot.key");
	  if (key.equals("journal")) {
		String text = data.getStringExtra("com.misatra.tarot.text");
		if (text != null)
		  journalText = text;
	  }
	  if (key.equals("additional")) {
		String text = data.getStringExtra("com.misatra.tarot.text");
		if (text != null && text.length() > 0) {
          // The new entry is tied to the shown date through originalDate, which comes from the
          // first date item, and is stamped with the current time.
          Reading reading = new Reading();
		  Date date = findDate(items);
		  reading.settings.put("originalDate", date);
		  reading.settings.put("thisDate", new Date());
		  reading.settings.put("journalText", text);
          reading.finish();

          // cancel(false) lets the running step finish; the cancelled task no longer owns
          // loadTask, so the new one below takes its place at once.
          if (loadTask != null) {
		    loadTask.cancel(false);
            loadTask = null;
          }

	      // The whole view list is rebuilt, so every old view goes and the paper is put back as
	      // the first child.
	      container.removeAllViews();
		  container.addView(paperView);

	      // Reloads every entry for the same date so that the new comment shows.
	      readings = JournalStore.getInstance().getEntriesForDate(date);
	      items = buildItems(readings, this.reading);
		  itemOffsets = new ArrayList();
		  // The same reset as in onCreate: the first item starts 5 dp down, and each item begins
		  // with no views and a state of 0.
		  itemOffsets.add(Util.dpToPx(5));
		  itemViews = new ArrayList();
		  itemStates = new ArrayList();
		  for (int i = 0; i < items.size(); i++) {
		    itemViews.add(new ArrayList());
		    itemStates.add(0);
		  }

			loadTask = new DetailLoadTask(this);
	      loadTask.execute(0);
		}
	  }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	Util.initScreenSize(this);

	Intent intent = getIntent();
	// A date extra loads all entries for that date and uses the first one as the current reading;
	// failing that, a single reading map is shown read-only.
	Date date = (Date)intent.getSerializableExtra("com.misatra.tarot.date");
	if (date != null) {
	  readings = JournalStore.getInstance().getEntriesForDate(date);
	  reading = new Reading((HashMap)readings.get(0));
	} else {
      HashMap map = (HashMap)intent.getSerializableExtra("com.misatra.tarot.reading");
      if (map != null) {
        readings = new ArrayList();
        readings.add(map);
        reading = new Reading(map);
        readOnly = true;
      } else {
        Log.e("JournalDetail", "Nothing to display!");
      }
	}
    journalText = intent.getStringExtra("com.misatra.tarot.journal");

	container = new AbsoluteLayout(this);
	container.setBackgroundColor(0xff000000);
	// The gesture listener is built with this activity as its Surface, so drags and taps come back
	// through setOffset, indexOfPoint and onSelect.
	container.setOnTouchListener(new GestureListener(this));
	setContentView(container);

	scrollY = 0;
	paperView = new RoundedRectView(this);
    paperView.setRadius(Util.dpToPx(20));
    paperView.setColor(TarotApp.getColorSetting("paperColor"));
    container.addView(paperView);

    items = buildItems(readings, reading);
	itemOffsets = new ArrayList();
	itemOffsets.add(Util.dpToPx(5));
	itemViews = new ArrayList();
	itemStates = new ArrayList();
	for (int i = 0; i < items.size(); i++) {
      itemViews.add(new ArrayList());
      itemStates.add(0);
	}

	ViewTreeObserver vto = container.getViewTreeObserver();
	vto.addOnGlobalLayoutListener(new DetailLayoutListener(this));

    ActionBar actionBar = getActionBar();
	actionBar.setDisplayHomeAsUpEnabled(true);
	actionBar.setTitle(getString(StringRes.readingtable_iconlabel_al3));
  }

  /**
   * Places the rounded paper behind the visible part, clamping its height to viewHeight plus 40 dp
   * so it follows scrolling near the ends instead of covering the whole content.
   */
  final void updateLayout() {
	int padding = Util.dpToPx(20);
    int paperH = totalHeight;
    if (paperH < viewHeight)
      paperH = viewHeight;
	if (paperH > viewHeight + padding + padding)
	  paperH = viewHeight + padding + padding;
    // With padding 20, viewHeight 800 and totalHeight 2000, paperH is 840. At scrollY 10 the paper
    // sits at -10. At scrollY 500 it sits at 480, 20 above the visible top. At the maximum scrollY
    // of 1200 the formula reduces to totalHeight minus paperH, 1160, so the paper's bottom meets
    // the content's bottom.
    int ofsY = (int)(scrollY + 0.5);
	if (ofsY < padding)
	  ofsY = -ofsY;
	else if (totalHeight-ofsY-viewHeight < padding) {
      if (ofsY < 0) {
        ofsY = 0;
      } else {
        ofsY = viewHeight + ofsY + (totalHeight - ofsY - viewHeight) - paperH;
      }
    } else 
      ofsY -= padding;
    AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, paperH, 0, ofsY);
    paperView.setLayoutParams(lp);
  }

  /**
   * Returns the value of the first date item, or null when there is none.
   */
  Date findDate(ArrayList items) {
    for (Object arg : items) {
      HashMap map = (HashMap)arg;
	  if ("date".equals(map.get("kind")))
		return (Date)map.get("value");
    }
	return null;
  }

  /**
   * Builds an email intent: the subject names the deck type, the body is the HTML from buildHtml,
   * and a thumbnail of the spread is attached.
   */
  public static void shareReading(Context ctx, ArrayList readings, Reading reading) {
    try {
	  Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	  emailIntent.setType("message/rfc822");

      // Deck type is picked by the first feature found, in the order reversed cards, court cards,
      // suits, then the default.
      String deckType =  (reading.getDeck().hasReversed()) ? TarotApp.getAppResources().getString(StringRes.journal_c1_decktype) :
                        ((reading.getDeck().hasCourtCards()) ? TarotApp.getAppResources().getString(StringRes.journal_c2_decktype) : 
                        ((reading.getDeck().hasSuits()) ? TarotApp.getAppResources().getString(StringRes.journal_c3_decktype) : TarotApp.getAppResources().getString(StringRes.journal_c0_decktype)));
	  emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(TarotApp.getAppResources().getString(StringRes.journal_email_subject), deckType));
      // With no entry list, the reading's own settings map becomes the single entry.
      if (readings == null) {
        readings = new ArrayList();
        readings.add(reading.settings);
      }
      Spanned spanned = Html.fromHtml(JournalDetailAct.buildHtml(readings, reading, false));
      emailIntent.putExtra(Intent.EXTRA_TEXT, spanned);

      if (reading != null) {
		String clothStr = (String)reading.settings.get("clothID");
		HashMap<String,String> tokens = AssetLookup.getById(clothStr);
		int tint = Util.parseHexColor(tokens.get("color"));
        Reading bp = reading;
        // The 640 by 480 thumbnail is written as JPEG at quality 50 to the root of external
        // storage and attached by its file Uri.
        Bitmap rImage = bp.getSpread().renderThumbnail(bp.getDeck(), 640, 480, -1, -1, tint, true);
        String root = Environment.getExternalStorageDirectory().toString();
        File file = new File(root, TarotApp.getAppResources().getString(StringRes.journal_text_spreadfile) + ".jpg");
        OutputStream fos = new FileOutputStream(file);
        rImage.compress(Bitmap.CompressFormat.JPEG, 50, fos);
        fos.flush();
        fos.close();
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
      }

      ctx.startActivity(Intent.createChooser(emailIntent, "Send e-mail..."));
    }
    catch (Exception e) {
      Toast.makeText(ctx, TarotApp.getAppResources().getString(StringRes.email_error_title), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Replaces each img tag that has an alt attribute with its alt text. For <img src="a.png"
   * alt="Sun">, everything up to alt=" is deleted, leaving Sun">, and then everything from the
   * closing quote to > is deleted, leaving Sun. Tags without alt, or without a closing >, are left
   * as they are.
   */
  private static String stripImageAlt(String text) {
    int p = text.indexOf("<img ");
    if (p < 0)
      return text;
    StringBuilder sb = new StringBuilder(text);
    for (; p >= 0; p = sb.indexOf("<img ", p+1)) {
      int q = sb.indexOf(">", p);
      if (q < 0)
        break;
      q++;
      int r = sb.indexOf("alt=\"", p);
      if (r >= 0 && r < q) {
        sb.delete(p, r+5);
        // q shifts left by the number of deleted characters, so it still marks the end of the tag.
        q -= (r+5) - p;
        r += 5;
        int s = sb.indexOf("\"", p);
        if (s >= 0 && s < q) {
          sb.delete(s, q);
        }
      }
    }
    return sb.toString();
  }

/////////// Surface ///////////

  @Override
  public int indexOfPoint(int x, int y) {
    // Hit testing works in content coordinates: i ends up as the count of offsets at or above y,
    // so item i-1 holds the point. With offsets [5, 45, 305] and y 100, i is 2 and item 1 is hit.
    y += (int)(scrollY + 0.5f);
	int i = 0;
	while (i < itemOffsets.size() && y >= itemOffsets.get(i))
	  i++;
	// Returns 1 for plain rows and points outside every item, 2 for the spread thumbnail, and the
	// slot number plus 3 for a card.
	if (i <= 0 || i > items.size())
	  return 1;
    String kind = (String)((HashMap)items.get(i-1)).get("kind");
    if (kind.equals("reading"))
      return 2;
    if (kind.equals("card"))
      return (Integer)((HashMap)items.get(i-1)).get("value") + 3;
	return 1;
  }

  @Override
  public boolean isEnabled(int index) {
	return false;
  }

  @Override
  public void select(int index) {
  }

  @Override
  public void swap(int index1, int index2) {
  }

  @Override
  public void remove(int index) {
  }

  /**
   * Scrolls by the drag distance y, clamped to 0 through totalHeight-viewHeight, and starts a load
   * task if none is running so items coming into view get built.
   */
  @Override
  public void setOffset(int index, float x, float y) {
    // y is the drag distance, so a downward drag lowers scrollY. When the content is shorter than
    // the view, the second clamp sets scrollY to 0.
    scrollY -= y;
    if (scrollY > totalHeight - viewHeight)
      scrollY = totalHeight - viewHeight;
    if (scrollY < 0)
      scrollY = 0;
    container.setScrollY((int)(scrollY+0.5f));
    updateLayout();

    if (loadTask == null) {
      loadTask = new DetailLoadTask(this);
      loadTask.execute(0);
    }
  }

  @Override
  public void setAlpha(int index, float a) {
  }

  @Override
  public void setTransform(int index, float a, float x, float y) {
    // Passes x on as setOffset's vertical distance.
    setOffset(index, a, x);
  }

  @Override
  public void onSelect(int index) {
    // Codes follow indexOfPoint: 2 opens the reading table unless readOnly, and 3 and above open
    // the card detail for slot code minus 3. Both use the current reading, not the entry that was
    // tapped.
    if ((index == 2) && !readOnly) {
      Intent intent = new Intent(this, ReadingTableAct.class);
      intent.putExtra("com.misatra.tarot.reading", reading.toMap());
      startActivity(intent);
    } else if (index >= 3) {
      Intent intent = new Intent(this, CardDetailAct.class);
      intent.putExtra("com.misatra.tarot.reading", reading.toMap());
      intent.putExtra("com.misatra.tarot.slot", index - 3);
	  if (journalText != null)
		intent.putExtra("com.misatra.tarot.journal", journalText);
      startActivity(intent);
    }
  }

/////////// End Surface ///////////

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(MenuRes.journal_detail, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      // The journal text is returned under the key "journal", the same format onActivityResult
      // reads.
      if (journalText != null) {
        Intent intent = new Intent();
        intent.putExtra("com.misatra.tarot.key", "journal");
        intent.putExtra("com.misatra.tarot.text", journalText);
        setResult(RESULT_OK, intent);
      } else {
        setResult(RESULT_OK);
      }
      finish();
      return true;
    } else if (id == IdRes.action_comments) {
      Intent intent = new Intent(this, EditTextAct.class);
      intent.putExtra("com.misatra.tarot.key", "additional");
      intent.putExtra("com.misatra.tarot.title", getString(StringRes.journal_m2_title));
      // The edited text comes back with the key "additional" and is handled by onActivityResult.
      startActivityForResult(intent, 0);
      return true;
    } else if (id == IdRes.action_delete) {
	  FragmentManager fm = getFragmentManager();
      JournalDeleteDialog dialog = new JournalDeleteDialog();
 	  dialog.show(fm, "TAG");
      return true;
    } else if (id == IdRes.action_share_entry || id == IdRes.action_share) {
      shareReading(this, readings, reading);
      return true;
    } else {
      return super.onOptionsItemSelected(item);
	}
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Read-only views show only action_share; all other views show comments, delete and
    // share_entry instead.
    menu.findItem(IdRes.action_comments).setVisible(!readOnly);
    menu.findItem(IdRes.action_delete).setVisible(!readOnly);
    menu.findItem(IdRes.action_share_entry).setVisible(!readOnly);
    menu.findItem(IdRes.action_share).setVisible(readOnly);
	return true;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Nothing extra is saved; onCreate rebuilds everything from the intent.
    super.onSaveInstanceState(savedInstanceState);
  }
}
