/*
 * Shows one tarot card in detail, in one of two modes: as a slot of a spread reading handed over
 * by the launching intent (slot 0 and up), or while paging through a list of card ids (slot −1).
 * The screen holds the card image, a rounded text panel with the slot title and description plus
 * the card's meaning, and a bar of five icons. The showing field selects the card face (0), the
 * text panel (1) or both side by side (2); layoutCard sizes every view for that mode, and moveCard
 * loads the texts and then calls swapImage for the artwork. A GestureListener on the root view
 * turns touches into region numbers through indexOfPoint, then calls onSelect, setOffset,
 * setTransform, swap, remove and select to flip, page, zoom, pan and scroll. Sizing waits for a
 * global layout listener, so code that measures first checks viewWidth > 0, and edits made in
 * EditTextAct come back through onActivityResult.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misatra.util.GestureListener;
import com.misatra.util.MusicPlayer;
import com.misatra.util.Surface;
import com.misatra.util.Util;
import com.misatra.text.LinkListener;
import com.misatra.text.ScrollTextView;

import java.util.HashMap;

/**
 * Serves as the Surface that the GestureListener drives and as the LinkListener for its text
 * views, whose onLinkClicked handles the #FULL anchor and web links.
 */
public class CardDetailAct extends Activity
        implements Surface, LinkListener {
    /**
     * Layout ids of the five icon slots, read in one loop in onCreate together with iconIds and
     * textIds, so the three tables must keep the same length and order. Index 0 to 4 matches hit
     * regions 3 to 7 from indexOfPoint: previous, reverse, flip, journal, next.
     */
    private static final int[] slotIds =
            { IdRes.slot_0, IdRes.slot_1, IdRes.slot_2,
                    IdRes.slot_3, IdRes.slot_4 };

    private static final int[] iconIds =
            { IdRes.icon_0, IdRes.icon_1, IdRes.icon_2,
                    IdRes.icon_3, IdRes.icon_4 };

    private static final int[] textIds =
            { IdRes.text_0, IdRes.text_1, IdRes.text_2,
                    IdRes.text_3, IdRes.text_4 };

    private TextView[] labelViews;  // [5]

    // Data model
    private int slot;   // -1 when browsing cards without a reading, else spread slot #
    private int offset; // index into indexes[], if slot == -1
    /**
     * Card id on display. For spread slots moveCard sets −2 when the slot has no card and −1 when
     * its card is not showing, and the meaning menu item appears only when this is 0 or more.
     */
    int cardIndex;
    /**
     * Card ids to page through when browsing. onCreate fills it from the intent or from the deck's
     * major ids, and it stays null for spread readings, so every use sits behind a slot < 0 test.
     */
    private int[] indexes;
    /**
     * Whether the image is turned 180 degrees. For spread slots it starts from the spread's value
     * and toggleReversed flips it; for browsed cards moveCard clears it.
     */
    boolean reversed;

    /**
     * Supplies the deck, spread and description for every image and text. Its settings map also
     * stores the journal, question, lock, explore, deck and description ids.
     */
    private Reading reading;
    /**
     * Edited texts waiting to be returned to the launching screen on Back or Up. They are null
     * when nothing is pending or when a detailOnly reading took them straight into its settings.
     */
    String journalText, questionText;
    /**
     * fullTextShown makes moveCard use the reversed-meaning text after the #FULL link is tapped.
     * owner means this screen finishes the reading on leaving, requests a backup on Up, and saves
     * the reading across re-creation.
     */
    private boolean fullTextShown, owner;
    // The generic meanings mode the descriptions were chosen for: a synthetic deck keeps its id in
    // every mode.
    private int meaningsMode = -1;

    // Layout sizing.
    int viewWidth, viewHeight;
    /**
     * The panel offsets are nonzero only in side-by-side mode, where the panel sits right of or
     * below the card.
     */
    private int cardWidth, cardHeight, panelWidth, panelHeight;
    /**
     * contentHeight is the summed height of the panel's children as computed by sizeText;
     * setOffset uses it to limit scrolling.
     */
    private int contentHeight, panelX, panelY, lineHeight;
    /**
     * Card area as a Point, used with imageSize for the slide distance and the pan limits.
     */
    private Point cardSize;
    private float textScale;

    // Zoom controls.
    private float zoom, zoomStart, panX, panY;

    // Scroll controls.
    private float scrollY;

    // Animation controls.
    private int showing, wasShowing, slideOffset;
    /**
     * Most recent direction asked of swapImage, recorded even while a slide is running; the
     * no-animation branch calls again with it if the card changed meanwhile.
     */
    int lastDirection;
    /**
     * Card artwork size from the deck, fixed in onCreate; every card size is derived from its
     * aspect ratio.
     */
    private Point imageSize;
    /**
     * True while a slide runs; swapImage then only records lastDirection instead of starting
     * another slide.
     */
    boolean animating;

    // TextView controls.
    private Paint measurePaint;

    // Overlay views.
    ImageView frontImage, backImage;
    private LinearLayout[] iconLayouts;     // [5]
    private ImageView[] iconImages;         // [5]
    /**
     * Rotated as a whole for the flip, and scrolled as a whole through setScrollY rather than by
     * its text views.
     */
    LinearLayout textPanel;
    /**
     * titleView, topText and the two dividers above meaningView are created only when slot >= 0,
     * so every use of them is guarded by that test.
     */
    private TextView titleView;
    private ScrollTextView topText;
    private View topDivider, titleDivider;
    private TextView meaningView;
    private ScrollTextView bottomText;
    private View meaningDivider;

    //////////////////////////
    //  UI ACTIONS          //
    //////////////////////////

    // Sets card and text panel sizes and positions.
    final void layoutCard() {
        // Side by side, the card takes the side that fits its aspect ratio and the panel takes the
        // rest, less a 4dp gap.
        if (showing == 2) {
            if (viewWidth > viewHeight) {
                // Width follows from the full height at the image's aspect ratio. A 600×1000 image
                // in a 1920×1080 view gives 1080*600/1000 = 648, which is under half of 1920, so
                // it is kept.
                cardWidth = viewHeight * imageSize.x / imageSize.y;
                int half;
                // Caps the card at two thirds of the width on tablets and half on phones, each
                // less 10dp, which leaves the panel at least the rest.
                if (Util.isTablet)
                    half = (int)(viewWidth * 2f / 3f) - Util.dpToPx(10);
                else
                    half = (int)(viewWidth / 2f) - Util.dpToPx(10);
                if (cardWidth > half)
                    cardWidth = half;
                panelWidth = viewWidth - cardWidth - Util.dpToPx(4);
                cardHeight = viewHeight;
                panelHeight = viewHeight;
                panelX = viewWidth - panelWidth;
                panelY = 0;
            }
            else {  // Portrait
                // Portrait: height follows from the full width at the image's aspect ratio, capped
                // at 60% of the view height on tablets and 50% on phones.
                cardHeight = viewWidth * imageSize.y / imageSize.x;
                float portion = Util.isTablet ? .6f : .5f;
                int half = (int)(portion * viewHeight);
                if (cardHeight > half)
                    cardHeight = half;
                panelHeight = viewHeight - cardHeight - Util.dpToPx(4);
                cardWidth = viewWidth;
                panelWidth = viewWidth;
                panelX = 0;
                // The panel starts below the 4dp gap taken out of panelHeight.
                panelY = cardHeight + Util.dpToPx(4);
            }
            frontImage.setVisibility(View.VISIBLE);
            textPanel.setVisibility(View.VISIBLE);
        }
        else {
            // Single views fill the whole area at the origin, and visibility picks the card face
            // or the panel.
            panelX = panelY = 0;
            cardWidth = viewWidth;
            cardHeight = viewHeight;
            panelWidth = viewWidth;
            panelHeight = viewHeight;
            if (showing == 0) {
                frontImage.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.INVISIBLE);
            }
            else { // showing == 1
                frontImage.setVisibility(View.INVISIBLE);
                textPanel.setVisibility(View.VISIBLE);
            }
        }
        cardSize = new Point(cardWidth, cardHeight);

        // Store value for sliding animation.
        float scale = Util.minScaleRatio(imageSize, cardSize);
        // The distance is half the view width plus half the scaled image width, rounded and
        // negated. With a 1080 view and a 648-wide scaled image it is −(int)(0.5 + 864) = −864,
        // which moves a centred image whose left edge is at 216 until its right edge is at 0.
        slideOffset = -(int)(0.5f + (viewWidth + scale *
                imageSize.x) / 2f);

        // Apply the new layout parameters.
        frontImage.setLayoutParams(new AbsoluteLayout.LayoutParams(
                cardWidth, cardHeight, 0, 0));
        backImage.setLayoutParams(new AbsoluteLayout.LayoutParams(
                cardWidth, cardHeight, 0, 0));
        textPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(
                panelWidth, panelHeight, panelX, panelY));
        // Wide panels get a fixed scale of 100/256; narrower ones scale with width. A 300dp panel
        // gives 300/1024 ≈ 0.29, and the title and meaning rows are then about 0.29 × 120dp ≈ 35dp
        // tall.
        if (panelWidth > Util.dpToPx(400))
            textScale = 100f / 256f;
        else
            textScale = (float)panelWidth / Util.dpToPx(1024);
        lineHeight = (int)(0.5 +
                textScale * Util.dpToPx(120));
        // The title row, its dividers and topText exist only for spread slots.
        if (slot >= 0) {    // Has title and meaning text.
            titleView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, lineHeight));
            topDivider.setLayoutParams(new LinearLayout.LayoutParams(
                    panelWidth - Util.dpToPx(20), 1));
            topText.setDefaultWidth(panelWidth);
            titleDivider.setLayoutParams(new LinearLayout.LayoutParams(
                    panelWidth - Util.dpToPx(20), 1));
        }
        meaningView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, lineHeight));
        bottomText.setDefaultWidth(panelWidth);
        meaningDivider.setLayoutParams(new LinearLayout.LayoutParams(
                panelWidth - Util.dpToPx(20), 1));

        // Font size and icons.
        sizeText();
        // Icon visibility depends on showing, so it is refreshed after every layout change.
        updateButtons();
    }

    // Sets the font size of the title and meaning labels and totals the
    // height of the text panel content.
    private void sizeText() {
        // Recomputed from zero on each call, adding rows in the same order as onCreate added them
        // to the panel.
        contentHeight = 0;
        if( slot >= 0 ) {   // Spread cards also show the slot title.
            CharSequence s = titleView.getText();
            // Starts at 70 × textScale dp and steps down one pixel at a time until the title fits
            // the panel width less 20dp, stopping at 16px however long the text is. With textScale
            // 100/256, (int)27.3 gives a 27dp start. A null text skips the loop and keeps the
            // start size.
            int fontSize = Util.dpToPx( (int)(70 * textScale) );
            while( s != null && fontSize > 16 ) {
                measurePaint.setTextSize(fontSize);
                if( measurePaint.measureText(s, 0, s.length())
                        <= panelWidth - Util.dpToPx(20) )
                    break;
                fontSize--;
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            // Title row, then a 1px divider, then topText at its full text height, then another
            // 1px divider.
            contentHeight += lineHeight;
            contentHeight += 1;     // The divider line.
            int h = topText.getTotalHeight();
            // topText is given its whole text height, so the panel's own scroll is what moves
            // through long text.
            topText.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, h));
            contentHeight += h;
            contentHeight += 1;     // The divider line.
        }
        // The meaning row repeats the title's fitting loop with its own text and the same start
        // size.
        CharSequence s = meaningView.getText();
        int fontSize = Util.dpToPx( (int)(70 * textScale) );
        while( s != null && fontSize > 16 ) {
            measurePaint.setTextSize(fontSize);
            if( measurePaint.measureText(s, 0, s.length())
                    <= panelWidth - Util.dpToPx(20) )
                break;
            fontSize--;
        }
        meaningView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        contentHeight += lineHeight;
        contentHeight += 1;     // The divider line.
        int h = bottomText.getTotalHeight();
        bottomText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, h));
        contentHeight += h;
        contentHeight += Util.dpToPx(20);   // To bottom margin!
    }

    // Shows or hides the overlay icon buttons for the current state.
    final void updateButtons() {
        // Paging icons 0 and 4 appear only when there is more than one card to move between: more
        // than one browsed id, or more than one spread slot.
        boolean twoPlus;
        if( slot < 0 )
            twoPlus = indexes.length > 1;
        else
            twoPlus = reading.getSpread().getSlotCount() > 1;
        iconLayouts[0].setVisibility(twoPlus ? View.VISIBLE : View.INVISIBLE);

        // Reverse button only for reversible spread cards.
        iconLayouts[1].setVisibility((slot >= 0 && showing != 1 &&
                reading.getSpread().isReversed(slot)) ? View.VISIBLE : View.INVISIBLE);
        // The counter-clockwise icon shows only while a reversible slot is currently reversed;
        // every other case uses the clockwise one.
        iconImages[1].setImageResource(slot >= 0 &&
                reading.getSpread().isReversed(slot) && reversed
                ? DrawableRes.icon_reverse_ccw
                : DrawableRes.icon_reverse_cw);

        // Flip button hidden while card and text are side by side.
        iconLayouts[2].setVisibility(showing == 2
                ? View.INVISIBLE : View.VISIBLE);
        // Icon and label swap between two resources according to whether the card face (0) or the
        // text (1) is up.
        iconImages[2].setImageResource(showing == 0 ? DrawableRes.icon_flip_meaning
                : DrawableRes.icon_flip_card);
        labelViews[2].setText(showing == 0
                ? getString(StringRes.detail_b6_title)
                : getString(StringRes.detail_b7_title));

        // Journal icon only for spread slots, matching the slot test in onSelect.
        iconLayouts[3].setVisibility(
                slot >= 0 ? View.VISIBLE : View.INVISIBLE);
        iconLayouts[4].setVisibility(twoPlus
                ? View.VISIBLE : View.INVISIBLE);
    }

    private void flipCard() {
        if (showing == 2)   // Ignore during side-by-side mode.
            return;
        if (showing == 0) {
            // Only the outgoing view is turned edge-on here, over 300ms; what follows the quarter
            // turn is left to the listener, which receives this activity. showing changes at once,
            // so hit testing and icons already reflect the new side.
            frontImage.animate().rotationY(-90)
                    .setDuration(300)
                    .setListener( new CardFlipToBackListener(this) );
            showing = 1;
        }
        else {
            textPanel.animate().rotationY(90)
                    .setDuration(300)
                    .setListener( new CardFlipToFrontListener(this) );
            showing = 0;
        }
        updateButtons();
    }

    private void toggleReversed() {
        // Only reversible spread slots can toggle; the image rotates to 180 or 0 degrees and the
        // reverse icon updates.
        if( slot >= 0 && reading.getSpread().isReversed(slot) ) {
            reversed = !reversed;
            frontImage.animate().rotation( reversed ? 180 : 0 );
            updateButtons();
        }
    }

    // Moves to previous/next card and updates the display.
    final void moveCard(int delta) {
        // delta 0 redraws the current card and keeps the full text if it was chosen; a real move
        // returns to the short text.
        if (delta != 0)
            fullTextShown = false;
        ActionBar actionBar = getActionBar();
        if (slot < 0) {
            // With a single card, moves return at once and nothing is redrawn; delta 0 still
            // passes to refresh.
            if (delta == 0 || indexes.length > 1) {
                // Wraps around both ends: offset −1 in a list of 22 becomes 21, and 22 becomes 0.
                // A single add or subtract is enough because every caller here passes −1, 0 or 1.
                offset += delta;
                if (offset < 0)
                    offset += indexes.length;
                else if (offset >= indexes.length)
                    offset -= indexes.length;
                cardIndex = indexes[offset];
                reversed = false;
                actionBar.setTitle(reading.getDeck().getCardKey(cardIndex));
            } else {
                return;
            }
        }
        else {
            if (delta == 0 || reading.getSpread().getSlotCount() > 1) {
                // Same wraparound over the spread's slot count.
                slot += delta;
                if (slot < 0)
                    slot += reading.getSpread().getSlotCount();
                if (slot >= reading.getSpread().getSlotCount())
                    slot -= reading.getSpread().getSlotCount();
                cardIndex = reading.getSpread().getCardId(slot);
                reversed = reading.getSpread().isReversed(slot);
                // A negative card id means the slot has no card and becomes −2; otherwise a slot
                // whose card is not showing uses −1 and is drawn upright.
                if (cardIndex < 0) {
                    cardIndex = -2;
                } else if (!reading.getSpread().isShowing(slot)) {
                    cardIndex = -1;
                    reversed = false;
                }
                // Runs before the title is set because reversed and the slot have just changed.
                updateButtons();

                // Update the title from spread.
                String s = reading.getSpread().getSlotTitle(slot);
                actionBar.setTitle(s);
                titleView.setText(s);
                topText.setText(
                        reading.getSpread().getSlotDescriptionHtml(slot),
                        reading.getDescription().getSourceName());
            } else {
                return;
            }
        }
        // Zoom and pan reset so the new card starts unzoomed and centred.
        zoom = 1f;
        panX = panY = 0f;
        frontImage.setScaleX(zoom);
        frontImage.setScaleY(zoom);
        frontImage.setTranslationX(panX);
        frontImage.setTranslationY(panY);

        meaningView.setText( reading.getDeck().getCardKey(cardIndex) );

        // Choose the full or the short meaning text.
        String contents;
        // After the #FULL link the reversed meaning fills the panel. Otherwise the short meaning
        // gets a #FULL link appended, but only for a real card, when whichMeaning is not 5, and
        // when a reversed meaning exists.
        if (fullTextShown)
            contents = reading.getDescription().getReversedMeaning( cardIndex );
        else {
            contents = reading.getDescription().getCardMeaning(cardIndex);
            if (cardIndex >= 0 && Prefs.whichMeaning != 5
                    && reading.getDescription().hasReversedMeaning(cardIndex)) {
                contents += "<a href=\"#FULL\"><font color=\"blue\">" +
                        getString(StringRes.carddetail_fulltext_title) +
                        "</font></a><br><br>";
            }
        }

        // Get and expand any token strings right now.
        contents = DeckCatalog.expandTokens(contents, this);
        // Tokens are expanded before this call and before the paperColor scan, so both see the
        // final text.
        bottomText.setText(
                contents,
                reading.getDescription().getKeywords(cardIndex));

        // Scan text again for "paperColor" override.
        int paperColor = TarotApp.getColorSetting("paperColor");
        // The searched tag is 21 characters long, so the six hex digits start at i + 21. The test
        // also requires at least one character after them, or else the app's colour is kept.
        int i = contents.indexOf("<chapter paperColor=#");
        if( i >= 0 && i + 21 + 6 < contents.length() )
            paperColor = Util.parseHexColor(
                    contents.substring(i + 21, i + 21 + 6));
        // A fresh rounded background in the chosen colour on each call, with both text views
        // painted the same colour.
        PaintDrawable panel = new PaintDrawable();
        panel.getPaint().setColor(paperColor);
        panel.setCornerRadius(Util.dpToPx(20));
        textPanel.setBackgroundDrawable(panel);
        bottomText.setBackgroundColor(paperColor);
        if( slot >= 0 )
            topText.setBackgroundColor(paperColor);
        // Both the view's scroll and the scrollY field drive the panel offset; both start at the top.
        scrollY = 0;
        textPanel.setScrollY(0);
        // Before the first layout the panel has no width to measure against; the layout listener
        // sizes the text then.
        if( viewWidth > 0 )
            sizeText();
        // Runs last, once cardIndex and reversed are final.
        swapImage(delta);
    }

    // Replaces card image with appropriately sized artwork.
    final void swapImage(final int dir) {
        // The no-animation branch below re-calls with this value if the card changed while it ran.
        lastDirection = dir;
        if (!animating) {
            animating = true;
            // Captures the card this bitmap belongs to, so a later change of cardIndex can be
            // detected.
            final int n = cardIndex;
            backImage.setImageBitmap(null);
            // Requests the bitmap at 1.5 times the screen's largest dimension.
            Bitmap bm = reading.getDeck().getCardBitmap(cardIndex,
                    Util.screenMaxSize * 3 / 2);
            // Slides only after layout, for a real move, and while the card image can be seen (not
            // the text-only side).
            if( viewWidth > 0 && dir != 0 && showing != 1 ) {
                // Backward move: the new card enters on backImage from slideOffset to 0 over 500ms
                // while frontImage keeps the old one; the listener receives the new bitmap and n.
                if( dir < 0 ) {
                    backImage.setImageBitmap(bm);
                    backImage.setRotation(reversed ? 180f : 0f);
                    backImage.setVisibility(View.VISIBLE);
                    backImage.setTranslationX(slideOffset);
                    backImage.animate().translationX(0f)
                            .setDuration(500)
                            .setListener(new CardFlipBitmapListener(
                                    this, bm, n));
                } else {
                    // Forward move: the old bitmap and rotation are copied onto backImage, the new
                    // card goes straight into frontImage underneath, and backImage slides out to
                    // slideOffset. The cast relies on frontImage holding the BitmapDrawable that
                    // setImageBitmap creates.
                    backImage.setImageBitmap(((BitmapDrawable)
                            frontImage.getDrawable()).getBitmap());
                    backImage.setRotation(frontImage.getRotation());
                    backImage.setVisibility(View.VISIBLE);
                    frontImage.setImageBitmap(bm);
                    frontImage.setRotation(reversed ? 180f : 0f);
                    backImage.setTranslationX(0f);
                    backImage.animate().translationX(slideOffset)
                            .setDuration(500)
                            .setListener(
                                    new CardDetailAnimListener(this, n) );
                }
            }
            else {  // No animation desired or possible.
                // Direct swap with no slide; animating is cleared at once.
                frontImage.setImageBitmap(bm);
                frontImage.setRotation(reversed ? 180f : 0f);
                animating = false;
                if (cardIndex != n)
                    swapImage(lastDirection);
            }
        }
    }

    //////////////////////////////
    //  Gesture Control Methods //
    //////////////////////////////

    // Implements hit testing, returning the touched region.
    @Override
    public int indexOfPoint(int px, int py) {
        // Region codes: 1 card image, 2 text panel, 3 to 7 the five icons in order, with 3 and 7
        // also covering the left and right edge strips.
        int result = 0x0000;
        // The edge strips are 44dp wide, or 60dp on tablets; the icon row counts as half that
        // height from the bottom.
        final int tap = Util.dpToPx(Util.isTablet ? 60 : 44);
        if (px < tap)
            result = 0x0003;
        else if (px >= viewWidth - tap)
            result = 0x0007;
        else if (py >= viewHeight - (tap/2)) {
            // w is the gap per icon when five 44dp icons share the width; adding w/2 and dividing
            // by one icon plus gap picks the nearest slot. If 44dp is 132px in a 1080px view, w =
            // (1080 − 660)/5 = 84, and a tap at x = 540 gives (540 + 42)/216 = 2, which is region
            // 5, the flip icon.
            int w = ((viewWidth - Util.dpToPx(44) * 5) / 5);
            int h = px + (w/2);
            h /= w + Util.dpToPx(44);
            result = 0x0003 + h;
        }
        else {
            // In side-by-side mode the split follows layoutCard: the card is on the left in
            // landscape and on top in portrait.
            if( showing == 0 )
                result = 0x0001;    // Front of card.
            else if( showing == 1 )
                result = 0x0002;    // Back of card.
            else if( viewHeight < viewWidth )
                result = px <= cardWidth ? 0x0001 : 0x0002;
            else
                result = py < cardHeight ? 0x0001 : 0x0002;
        }
        return result;
    }

    // Runs the action of the selected region.
    @Override
    public void onSelect(int region) {
        // Icon taps are mapped whatever the icon's visibility, so the actions check for
        // themselves: moveCard ignores a single card, toggleReversed needs a reversible slot, and
        // the journal needs a spread slot.
        switch (region) {
            case 0x0001:    // Card image.
            case 0x0002:    // Text panel.
            case 0x0005:    // Flip icon.
                flipCard();
                break;
            case 0x0003:    // Left edge or first icon: previous card.
                moveCard(-1);
                break;
            case 0x0004:    // Reverse icon.
                toggleReversed();
                break;
            case 0x0006:    // Journal icon: open the journal editor.
                if (slot >= 0) {
                    Intent intent = new Intent(this, EditTextAct.class);
                    intent.putExtra("com.misatra.tarot.key","journal");
                    intent.putExtra("com.misatra.tarot.title",
                            getString(StringRes.detail_b3_title));
                    // Pending, not yet returned journal text takes priority over what the reading
                    // already holds.
                    String text =
                            journalText != null ? journalText :
                            (String)reading.settings.get("journalText");
                    if (text != null)
                        intent.putExtra("com.misatra.tarot.text",text);
                    // The reading's lock flag is passed on to the editor.
                    Boolean locked = (Boolean)reading.settings.get("locked");
                    if (locked != null && locked)
                        intent.putExtra("com.misatra.tarot.locked",true);
                    // Request code 0 is shared by every editor; onActivityResult tells them apart
                    // by the returned key extra.
                    startActivityForResult(intent,0);
                }
                break;
            case 0x0007:    // Right edge or last icon: next card.
                moveCard(1);
                break;
        }
    }

    @Override
    public void setAlpha(int region, float alpha) {
        // Nothing to crossfade.
    }

    @Override
    public void setOffset(int region, float dx, float dy) {
        // Region 2 scrolls only when the content is taller than the panel, clamped to 0 through
        // contentHeight − panelHeight; dy is subtracted, so dragging up scrolls down. With content
        // 2000 and panel 1200, scrollY stays within 0 to 800.
        if (region == 2 && contentHeight > panelHeight) {
            scrollY -= dy;  // Text scroll when side or back panel shown.
            if (scrollY < 0)
                scrollY = 0;
            int limit = contentHeight - panelHeight;
            if (scrollY > limit)
                scrollY = limit;
            textPanel.setScrollY((int) (0.5f + scrollY));
        } else if (region == 1 && zoom > 1.0) {
            // Region 1 pans a zoomed card by reusing setTransform with a scale factor of 1.
            setTransform(region, dx, dy, 1f);
        }
    }

    @Override
    public void setTransform(int region, float dx, float dy, float dz) {
        if (region == 1) {
            // Records the zoom at gesture start; select clears it so the next gesture records it
            // again.
            if (zoomStart == 0f)
                zoomStart = zoom;
            // dz multiplies the current zoom, which is then held between 1 and 2.
            zoom *= dz;
            if (zoom < 1f)
                zoom = 1f;
            if (zoom > 2f)
                zoom = 2f;
            frontImage.setScaleX(zoom);
            frontImage.setScaleY(zoom);

            // Apply panning corrections.
            float scale = Util.minScaleRatio(imageSize, cardSize);
            // w and h are how far the zoomed image overflows the card, and the pan is held to half
            // of that on each side. With scale 1.08, zoom 1.5 and a 600-wide image in a 648 card,
            // w = 972 − 648 = 324, so panX stays within ±162.
            int w = (int)(0.5f + imageSize.x*scale*zoom);
            w -= cardWidth;
            int h = (int)(0.5f + imageSize.y*scale*zoom);
            h -= cardHeight;
            panX += dx;
            panY += dy;
            float max = w / 2;
            // A negative overflow means the image fits in that direction, so the limit of 0 keeps
            // it centred.
            if (max < 0f)
                max = 0f;
            if (panX > max)
                panX = max;
            else if (panX < -max)
                panX = -max;
            max = h / 2;
            if (max < 0f)
                max = 0f;
            if (panY > max)
                panY = max;
            else if (panY < -max)
                panY = -max;
            frontImage.setTranslationX(panX);
            frontImage.setTranslationY(panY);
        }
    }

    // Catches and launches hyper-links from our text fields.
    @Override
    public void onLinkClicked(String href) {
        // #FULL redraws the same card with the full text through moveCard(0); http and https links
        // open in a viewing activity; any other href is ignored.
        if (href.equals("#FULL")) {
            fullTextShown = true;
            moveCard(0);
        } else if (href.startsWith("http://") ||
                href.startsWith("https://")) {
            Intent intent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(href));
            startActivity(intent);
        }
    }

    @Override
    public void remove(final int region) {
        // The card and panel regions reset rather than act: a dz of 0.01 drives zoom down to its
        // floor of 1 and the pan clamp pulls the image back, while a dy of 100000 pushes scrollY
        // below 0 so it clamps to the top. That scroll reset happens only when the content
        // overflows the panel. Any other region acts as a tap.
        switch (region) {
            case 0x0001:
                // Shrink the card back to its minimum zoom.
                setTransform(0x0001, 0f, 0f, 0.01f);
                break;
            case 0x0002:
                // Scroll the text panel back to the top.
                setOffset(0x0002, 0f, 100000f);
                break;
            default:
                onSelect(region);
                break;
        }
    }

    @Override
    public void swap(int region, int operation) {
        // Acts only on the card (and only when it is not zoomed), the panel and the two edge
        // regions. When the panel's text overflows, operations 2 and 4 are left to scrolling and
        // do not toggle side-by-side mode.
        if ((region == 0x0001 || region == 0x0002 ||
                region == 0x0003 || region == 0x0007) &&
                (region != 0x0001 || zoom == 1f)) {
            if (region != 0x0002 || contentHeight <= panelHeight ||
                    (operation != 0x0002 && operation != 0x0004)) {
                switch (operation) {
                    case 0x0001: // Next card.
                        moveCard(1);
                        break;
                    case 0x0002:
                    case 0x0004:      // Toggle side-by-side mode.
                        // Entering side-by-side mode remembers the single view and leaving
                        // restores it; onCreate never leaves wasShowing at 2.
                        if (showing == 2)
                            showing = wasShowing;
                        else {
                            wasShowing = showing;
                            showing = 2;
                        }
                        layoutCard();
                        break;
                    case 0x0003: // Previous card.
                        moveCard(-1);
                        break;
                }
            }
        }
    }

    @Override
    public boolean isEnabled(int region) {
        // Reports every region as disabled to the gesture listener.
        return false;
    }

    // Resets the zoom base for a new gesture.
    @Override
    public void select(int region) {
        if( region == 0x0001 )
            zoomStart = 0f;
    }

    //////////////////////////
    //  WINDOW MANAGEMENT   //
    //////////////////////////

    // Stores text returned from the editor screens.
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Results are told apart by the key extra. Journal and question texts stay pending for the
        // caller, except when the reading has detailOnly set; then they go into the reading's
        // settings at once and the pending copy is cleared.
        if (resultCode == RESULT_OK && data != null) {
            String key = data.getStringExtra("com.misatra.tarot.key");
            if (key.equals("journal")) {
                String text = data.getStringExtra("com.misatra.tarot.text");
                if (text != null)
                    journalText = text;
                Boolean detailOnly = (Boolean)
                        reading.settings.get("detailOnly");
                if (detailOnly != null && detailOnly && journalText != null) {
                    reading.settings.put("journalText", journalText);
                    journalText = null;
                }
            }
            if (key.equals("question")) {
                String text = data.getStringExtra("com.misatra.tarot.text");
                if (text != null)
                    questionText = text;
                Boolean detailOnly = (Boolean)
                        reading.settings.get("detailOnly");
                if (detailOnly != null && detailOnly && questionText != null) {
                    reading.settings.put("question", questionText);
                    questionText = null;
                }
            }
            if (key.equals("user-meaning")) {
                // Own meanings are stored by card id and saved, then the panel is redrawn through
                // moveCard(0); a missing card id or text changes nothing.
                int n = data.getIntExtra("com.misatra.tarot.card", -1);
                if (n >= 0) {
                    String text = data.getStringExtra("com.misatra.tarot.text");
                    if (text != null) {
                        CardMeanings.setUserMeaning(text, n);
                        CardMeanings.saveUserMeanings();
                        moveCard(0);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pairs with reading.onShow in onCreate, and an owned reading is also finished here.
        // Pending texts go back under key "both"; otherwise the result is a plain OK.
        reading.onHide();
        if (owner)
            reading.finish();
        if (journalText != null || questionText != null) {
            Intent intent = new Intent();
            intent.putExtra("com.misatra.tarot.key","both");
            if (journalText != null)
                intent.putExtra("com.misatra.tarot.journal",journalText);
            if (questionText != null)
                intent.putExtra("com.misatra.tarot.question", questionText);
            setResult(Activity.RESULT_OK, intent);
        } else
            setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    // Initializes data model and presentation.
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Screen metrics must be known before Util.screenMaxSize and dpToPx are used below.
        Util.initScreenSize(this);
        // The hardware volume keys then adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Get data model member from activity launch parameters.
        Intent intent = getIntent();
        owner = intent.getBooleanExtra("com.misatra.tarot.owner", false);
        // A reading map means a spread slot view; a slot outside the spread's range falls back to
        // 0.
        HashMap map = (HashMap)
                intent.getSerializableExtra("com.misatra.tarot.reading");
        if (map != null) {
            reading = new Reading(map);
            slot = intent.getIntExtra("com.misatra.tarot.slot", 0);
            if (slot < 0 || slot >= reading.getSpread().getSlotCount())
                slot = 0;
        } else {
            // Without a map, a fresh Reading is used for browsing; a deck id from the intent sets
            // both the deck and its descriptions.
            reading = new Reading();
            String s = intent.getStringExtra("com.misatra.tarot.deckid");
            if (s != null) {
                reading.settings.put("deckID", s);
                reading.settings.put("descID", s);
            }
            slot = -1;  // No reading slot.
            offset = intent.getIntExtra("com.misatra.tarot.offset", 0);

            indexes = intent.getIntArrayExtra("com.misatra.tarot.index");
            // With no id list given, the deck's major cards are browsed, and a bad offset falls
            // back to the first one.
            if (indexes == null)
                indexes = reading.getDeck().getMajorIds();
            if( offset < 0 || offset >= indexes.length )
                offset = 0;
        }
        // The start view comes from preferences. wasShowing never keeps 2, so leaving side-by-side
        // lands on the card (0) or the text (1).
        showing = Prefs.detailShows;
        wasShowing = showing;
        if (wasShowing == 2)
            wasShowing = 0; // No side-by-side mode memory.

        // Initializes data model from saved instance state, if any.
        if (state != null) {
            // Saved state overrides the intent values. The reading is restored only if one was
            // saved, which onSaveInstanceState does for owners only.
            slot = state.getInt("slot", slot);
            offset = state.getInt("offset", offset);
            showing = state.getInt("showing", showing);
            wasShowing = state.getInt("wasShowing", wasShowing);
            journalText = state.getString("journalText");
            questionText = state.getString("questionText");
            fullTextShown = state.getBoolean("full", false);

            HashMap readingMap =
                    (HashMap)state.getSerializable("reading");
            if (readingMap != null)
                reading = new Reading(readingMap);
        }
        // Set when a reversible slot had been turned upright; it is passed on to the layout
        // listener.
        boolean flipped = false;
        if( state != null )
            flipped = state.getBoolean("flipped", false);
        // Pairs with reading.onHide on Back and Up.
        reading.onShow();
        zoom = 1f;
        panY = panX = 0f;
        // The deck's card size at the screen's largest dimension fixes the aspect ratio used by
        // every layout.
        imageSize = reading.getDeck().getCardPosition(
                Util.screenMaxSize);

        // Create overlay views supporting rotation animations.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setOnTouchListener(new GestureListener(this));
        setContentView(layout);

        // Gets height 1 with weight 1, so it takes all the height the icon bar leaves.
        AbsoluteLayout absLayout = new AbsoluteLayout(this);
        absLayout.setBackgroundColor(0xff000000);
        LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutP.weight = 1f;
        absLayout.setLayoutParams(layoutP);
        layout.addView(absLayout);

        frontImage = new ImageView(this);
        // A large camera distance softens the perspective of the rotationY flips.
        frontImage.setCameraDistance(4000f * Util.density);
        absLayout.addView(frontImage);

        // Added after frontImage, so it draws on top; it is shown only during slides.
        backImage = new ImageView(this);
        backImage.setVisibility(View.INVISIBLE);
        absLayout.addView(backImage);
        
        // Added last, so the panel draws above both images.
        textPanel = new LinearLayout(this);
        textPanel.setCameraDistance(4000f * Util.density);
        textPanel.setOrientation(LinearLayout.VERTICAL);
        textPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        PaintDrawable drawable = new PaintDrawable();
        drawable.getPaint().setColor(TarotApp.getColorSetting("paperColor"));
        drawable.setCornerRadius(Util.dpToPx(20));
        textPanel.setBackgroundDrawable(drawable);
        absLayout.addView(textPanel);
        
        // Titles, meaning and description text go on panel.
        if( slot >= 0 ) {
            titleView = new TextView(this);
            titleView.setGravity(Gravity.CENTER);
            textPanel.addView(titleView);
            topDivider = new View(this);
            topDivider.setBackgroundColor(0xff000000);
            textPanel.addView(topDivider);
            topText = new ScrollTextView(this, this);
            topText.markDirty();
            topText.setPadding(Util.dpToPx(10), Util.dpToPx(5),
                    Util.dpToPx(10), Util.dpToPx(5));
            textPanel.addView(topText);
            titleDivider = new View(this);
            titleDivider.setBackgroundColor(0xff000000);
            textPanel.addView(titleDivider);
        }
        meaningView = new TextView(this);
        meaningView.setGravity(Gravity.CENTER);
        textPanel.addView(meaningView);
        meaningDivider = new View(this);
        meaningDivider.setBackgroundColor(0xff000000);
        textPanel.addView(meaningDivider);
        bottomText = new ScrollTextView(this, this);
        bottomText.markDirty();
        bottomText.setPadding(Util.dpToPx(10),Util.dpToPx(5),
                Util.dpToPx(10),Util.dpToPx(5));
        textPanel.addView(bottomText);

        // Overlay icons to symbolize each available card action.
        LayoutInflater inflater =
                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root given, inflate attaches the icon bar to layout and returns layout itself, so
        // the lookups below search the whole tree.
        LinearLayout iconPanel = (LinearLayout)
                inflater.inflate(LayoutIds.detail_icons, layout);

        // Cache these view references for complex enable/disable control.
        iconLayouts = new LinearLayout[5];
        iconImages = new ImageView[5];
        labelViews = new TextView[5];
        for (int i = 0; i < 5; i++) {
            iconLayouts[i] = (LinearLayout) iconPanel.findViewById(slotIds[i]);
            iconImages[i] = (ImageView) iconPanel.findViewById(iconIds[i]);
            labelViews[i] = (TextView) iconPanel.findViewById(textIds[i]);
        }

        // Calculate view metrics.
        measurePaint = new Paint();

        // Lays out the views once the screen size is known.
        // Sizing waits for the global layout, once the view dimensions are known.
        layout.getViewTreeObserver()
                .addOnGlobalLayoutListener( new CardDetailLayoutListener(this,
                        absLayout, flipped) );

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Card Detail");
    }

    // Inflates the menu. Adds items to the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.card_detail, menu);
        return true;
    }

    // Handles action bar item clicks.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up mirrors onBackPressed, and also requests a backup of an owned reading before
        // finishing.
        if (id == android.R.id.home) {
            reading.onHide();
            if (owner) {
                reading.finish();
                TarotBackupAgent.requestBackup(this);
            }
            if( journalText != null || questionText != null ) {
                Intent intent = new Intent();
                intent.putExtra("com.misatra.tarot.key", "both");
                if (journalText != null)
                    intent.putExtra("com.misatra.tarot.journal", journalText);
                if (questionText != null)
                    intent.putExtra("com.misatra.tarot.question", questionText);
                setResult(Activity.RESULT_OK, intent);
            }
            else
                setResult(RESULT_OK);
            finish();
            return true;
        } else if( id == IdRes.action_reveal ) {
            Toast.makeText(this, "Under Construction",
                    Toast.LENGTH_LONG).show();
            return true;
        } else if (id == IdRes.action_meaning) {
            // The own meaning belongs to the card that a synthetic deck's card stands for.
            int card = cardIndex;
            // For SYNTH- decks, the map from resolveSynthId is indexed by the shown cardIndex, and
            // its srcCardID entry replaces card; the editor title still names the shown card.
            String deckId = (String) reading.settings.get("deckID");
            if (deckId.startsWith("SYNTH-"))
                card = (Integer) ((HashMap) DeckPrefs.resolveSynthId(deckId).get(cardIndex)).get("srcCardID");
            Intent intent = new Intent(this, EditTextAct.class);
            intent.putExtra("com.misatra.tarot.key", "user-meaning");
            intent.putExtra("com.misatra.tarot.title",
                    reading.getDeck().getCardKey(cardIndex));
            intent.putExtra("com.misatra.tarot.card", card);
            String meaning = CardMeanings.getUserMeaningText(card);
            if( meaning != null )
                intent.putExtra("com.misatra.tarot.text", meaning);
            Boolean locked =
                    (Boolean)reading.settings.get("locked");
            if( locked != null && locked )
                intent.putExtra("com.misatra.tarot.locked", true);
            startActivityForResult(intent, 0);
            return true;
        } else if( id == IdRes.action_question ) {
            // The question editor follows the journal pattern: pending text first, then the
            // reading's stored question, plus the lock flag.
            Intent intent = new Intent(this, EditTextAct.class);
            intent.putExtra("com.misatra.tarot.key", "question");
            intent.putExtra("com.misatra.tarot.title",
                    getString(StringRes.editquestion_page_title));
            String text =
                    questionText != null ? questionText :
                            (String)reading.settings.get("question");
            if (text != null)
                intent.putExtra("com.misatra.tarot.text", text);
            Boolean locked =
                    (Boolean)reading.settings.get("locked");
            if( locked != null && locked )
                intent.putExtra("com.misatra.tarot.locked", true);
            startActivityForResult(intent, 0);
            return true;
        } else if (id == IdRes.action_wisdom) {
            Intent intent = new Intent(this, ExploreAct.class);
            intent.putExtra("com.misatra.tarot.mode", "wisdom");
            startActivity(intent);
            return true;
        } else if( id == IdRes.action_share ) {
            JournalDetailAct.shareReading(this, null, reading);
            return true;
        } else if (id == IdRes.action_deck_meanings ||
                id == IdRes.action_generic_meanings) {
            // Switches the meanings between the deck's own and the generic ones.
            Prefs.setGenericMeanings(id == IdRes.action_generic_meanings ? 2 : 0);
            // Rebuilding the menu swaps which of the two toggles shows, and chooseMeanings reloads
            // the descriptions for the new mode.
            invalidateOptionsMenu();
            chooseMeanings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Paired with MusicPlayer.holdPlayback in onResume.
        MusicPlayer.scheduleStop();
        super.onPause();
    }

    // Shows and enables specific options based on the settings.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Missing locked or explore settings count as false.
        boolean locked, explore;
        Boolean b;
        b = (Boolean)reading.settings.get("locked");
        locked = b != null ? b : false;
        b = (Boolean)reading.settings.get("explore");
        explore = b != null ? b : false;

        // Always false now.
        menu.findItem(IdRes.action_reveal).setVisible(false);

        // Meaning editing needs a visible card.
        menu.findItem(IdRes.action_meaning)
                .setVisible(Prefs.whichMeaning != 0 &&
                        cardIndex >= 0);

        // Question action displays only for spread readings.
        menu.findItem(IdRes.action_question).setVisible(
                slot >= 0 && !locked && !explore && !reading.settings.get("spreadID")
                .equals("CardOfTheDay-SPREAD"));

        // Meaning source toggles replace the wisdom action when generic meanings exist.
        if( AssetLookup.getById("Generic-DESC") != null ) {
            // When a generic description set exists, exactly one of the two meaning toggles shows:
            // deck meanings while generic mode 2 is on, generic meanings otherwise.
            menu.findItem(IdRes.action_wisdom).setVisible(false);
            menu.findItem(IdRes.action_deck_meanings).setVisible(
                    Prefs.genericMeanings == 2);
            menu.findItem(IdRes.action_generic_meanings).setVisible(
                    Prefs.genericMeanings != 2);
        }
        else {
            // Without a generic set, wisdom needs an unlocked reading, more than one description
            // set, and neither TarotApp.isSampler nor TarotApp.isReader.
            menu.findItem(IdRes.action_wisdom).setVisible(
                    !locked && AssetLookup.getByKind("DESC").size() > 1 &&
                            !TarotApp.isSampler && !TarotApp.isReader);
            menu.findItem(IdRes.action_deck_meanings).setVisible(false);
            menu.findItem(IdRes.action_generic_meanings).setVisible(false);
        }

        // Share action only for spread readings outside explore mode.
        menu.findItem(IdRes.action_share).setVisible(slot >= 0 && !explore);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicPlayer.holdPlayback();
        // Meanings are rechecked on every resume, so a preference change made elsewhere is picked
        // up.
        chooseMeanings();
        // An owned single-slot reading that is neither locked nor complete is marked complete here
        // and plays the spread's voice for slot 0; after that, later resumes stay silent.
        if (owner && slot >= 0 && reading.getSpread().getSlotCount() == 1) {
            Boolean locked = (Boolean)reading.settings.get("locked");
            boolean seen = false;
            if( locked != null && locked )
                seen = locked;
            if( !seen ) {
                Boolean complete = (Boolean)reading.settings.get("complete");
                if( complete != null && complete )
                    seen = complete;
            }
            if( !seen ) {
                reading.settings.put("complete", true);
                reading.getSpread().playVoice(this, 0);
            }
        }
    }

    // Picks the description set for the current meaning preference.
    private void chooseMeanings() {
        String defDeckId;
        // Generic meanings mode 2 forces the generic descriptions. Synthetic decks use their own
        // id, whose descriptions take each card's meanings from its source card, generic or not.
        // Mode 1 falls back to generic text only when the default description does not match
        // the current language but the generic one does.
        switch (Prefs.genericMeanings) {
            case 2:
                // For example, in mode 2 a deck id starting SYNTH- keeps its own id, and any other
                // id becomes Generic-DESC.
                defDeckId = ((String) reading.settings.get("deckID")).startsWith("SYNTH-")
                        ? (String) reading.settings.get("deckID") : "Generic-DESC";
                break;
            default:
                if (((String) reading.settings.get("deckID"))
                        .startsWith("SYNTH-"))
                    defDeckId = (String) reading.settings.get("deckID");
                else {
                    // Mode 0 always keeps the default description. Mode 1 switches only if the
                    // default's langSpec is set but not current, and Generic-DESC exists with the
                    // current language.
                    defDeckId = AssetLookup.getDefaultId("DESC");
                    if (Prefs.genericMeanings == 1) {
                        String langSpec = (String) AssetLookup
                                .getById(defDeckId).get("langSpec");
                        if (langSpec != null &&
                                !LanguageHelper.isCurrentLanguage(langSpec)) {
                            HashMap map = AssetLookup
                                    .getById("Generic-DESC");
                            if (map != null &&
                                    LanguageHelper.isCurrentLanguage
                                            ((String) map.get("langSpec")))
                                defDeckId = "Generic-DESC";
                        }
                    }
                }
        }
        // The descriptions are reloaded only when the source or the mode actually changes. The
        // screen is redrawn only after the first layout.
        if (!reading.settings.get("descID").equals(defDeckId)
                || meaningsMode != Prefs.genericMeanings) {
            // meaningsMode starts at −1, so the first call always reloads, even when descID
            // already matches.
            meaningsMode = Prefs.genericMeanings;
            reading.settings.put("descID", defDeckId);
            // The reading reloads from the new description id before the card is redrawn.
            reading.refresh();
            if( viewWidth > 0 )
                moveCard(0);
        }
    }

    // Saves the view state for re-creation.
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt("slot", slot);
        state.putInt("offset", offset);
        state.putInt("showing", showing);
        state.putInt("wasShowing", wasShowing);
        state.putString("journalText", journalText);
        state.putString("questionText", questionText);
        state.putBoolean("full", fullTextShown);
        // True only for a reversible slot now shown upright; onCreate reads it back and hands it
        // to the layout listener.
        state.putBoolean("flipped", (slot >= 0 && !reversed &&
                reading.getSpread().isReversed(slot)));
        // Only an owned reading is saved; for others onCreate rebuilds the reading from the
        // intent.
        if( owner )
            state.putSerializable("reading", reading.toMap());
    }
}
