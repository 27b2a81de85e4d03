/*
 * Shows a tarot spread over a cloth in two modes. Reading mode (cardIndex -1) shows a passed or
 * restored reading plus two journal icons. Explore mode shows one card at a time from the default
 * deck's major ids and rebuilds the reading when the user flings. The container's children are
 * ordered cloth, one view per slot, then viewOffset icons. onCreate builds the views,
 * LayoutReadyListener supplies the size and calls layoutCards, SpreadGestureListener and
 * CardClickListener turn flings and taps into actions, and edited text returns through
 * onActivityResult into reading.settings.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.misatra.util.Util;

import java.util.Date;
import java.util.HashMap;

public class SpreadAct extends Activity
{
    // Number of icon views that follow the card views in the container
    private       int         viewOffset;
    /**
     * Position in cardIds in explore mode, or -1 in reading mode; other classes test its sign to
     * tell the modes apart.
     */
    int                       cardIndex;
    /**
     * Unscaled card image size taken from the deck in onCreate; layoutCards scales this unit.
     */
    private       int         cardWidth;
    private       int         cardHeight;
    /**
     * In layoutCards, rows counts cards per line and columns counts stacked lines.
     */
    private       int         rows;
    private       int         columns;
    /**
     * Container size in pixels; zero until LayoutReadyListener records it after the first layout.
     */
    int                       width;
    int                       height;

    Reading                   reading;
    private       TarotDeck   deck;
    /**
     * Major card ids that moveToCard cycles through in explore mode; never set in reading mode.
     */
    private       int[]       cardIds;

    private       ClothView   cloth;

    /**
     * Holds the cloth at index 0, slot views at 1 through the slot count, then the icons.
     */
    FrameLayout               container;
    GestureDetector           gestureDetector;

    /**
     * Builds a reading from the card of the day, whose packed value holds the reversed flag in bit
     * 0x8000 and the card id in the low 15 bits.
     */
    public static Reading createReading() {
        int     info = TarotApp.getCardOfTheDay();
        boolean rev = (info & 0x8000) != 0;
        int     card = info & 0x7fff;

        if (rev && !Prefs.reversals) {
            // If card was drawn reversed, only pass it along if reversals
            // are still enabled.  Otherwise, convert to upright.
            rev = false;
        }

        return buildReading(card, rev);
    }

    /**
     * Creates a reading whose deck and description ids both come from cardId, then fills one
     * face-up slot per card in that deck, all with the same reversal, laid out in centered lines.
     */
    private static Reading buildReading(int cardId, boolean reversed) {
        Reading reading = new Reading();

        reading.settings.put("originalDate", new Date());

        String deckId = TarotApp.isReader
                ? DeckPrefs.kitCardSynthId(cardId)
                : DeckPrefs.availableCardId(cardId)
                ;

        reading.settings.put("deckID", deckId);
        reading.settings.put("descID", deckId);
        reading.settings.put("spreadID", TarotApp.isReader ? "FreeForm-SPREAD" : "MultiCOD-SPREAD");

        int     count = reading.getDeck().getCardCount();
        int     cols, rows;
        float   startY;

        // More cards are split over more lines, each line centered
        if (count < 4) {
            cols = 1;
        } else if (count < 11) {
            cols = 2;
        } else {
            cols = 3;
        }

        rows   = (count + cols - 1) / cols;
        startY = -1.2f * (cols-1)/2.0f;

        for (int col=0, offset=0; col < cols; col++) {
            // Only the last line can be short; it holds the cards left after the full lines.
            int cardsInLine = (col == cols-1 && count < cols*rows) ? (count - rows*col) : rows;
            float startX = -1.3f * (cardsInLine-1)/2.0f;

            PointF basePos = new PointF();

            for (int row=0; row < cardsInLine; row++, offset++) {
                // Adds a slot only when the spread has too few, so existing slots are reused.
                if (reading.getSpread().getSlotCount() <= offset) {
                    reading.getSpread().addSlot();
                }

                // Reader builds place card ids in slot order; otherwise each slot draws from the
                // reading's shuffle.
                reading.getSpread().setCard(TarotApp.isReader ? offset : reading.getShuffle().draw(), offset);
                reading.getSpread().setSlotReversed(reversed, offset);
                reading.getSpread().setSlotShowing(true, offset);

                basePos.x = startX;
                basePos.y = startY;

                reading.getSpread().setSlotPosition(basePos, offset);

                // Positions are in card units: 1.3 apart within a line and 1.2 apart between
                // lines.
                startX += 1.3;
            }

            startY += 1.2;
        }

        return reading;
    }

    /**
     * Steps through cardIds, only in explore mode and only for a nonzero delta. The new card gets
     * a fresh upright reading, then the views, the layout and the title are refreshed in that
     * order, so the views exist before they are placed.
     */
    final void moveToCard(int delta) {
        if (cardIndex >= 0 && delta != 0) {
            cardIndex += delta;

            int nCards = cardIds.length;

            // Wrap back around in either direction
            if (cardIndex < 0) {
                // Example with 5 ids: index 4 plus 1 gives 5, which wraps to 0; index 0 minus 1
                // gives -1, which wraps to 4.
                cardIndex += nCards;
            } else if (cardIndex >= nCards) {
                cardIndex -= nCards;
            }

            reading = buildReading(cardIds[cardIndex], false);
            reading.settings.put("explore", true);

            updateCardViews();
            layoutCards();

            getActionBar().setTitle(deck.getCardKey(cardIds[cardIndex]));
        }
    }

    /**
     * Finds the line count that makes the cards largest in the container, then sets each slot
     * view's scale and translation. It needs width and height, so it can only run after
     * LayoutReadyListener has measured the container.
     */
    final void layoutCards() {
        int     count = reading.getSpread().getSlotCount();
        float   bestArea = 0.0f;
        float   bestScale = 1.0f;
        int     bestCols = 0;

        // Pick the line count that gives the largest cards
        for (int cols=1; cols <= count; cols++) {
            // Example, if dpToPx(2) is 4: three 400x700 cards in a 1000x1000 container get scale
            // 0.828 on one line, 0.712 on two lines and 0.474 on three, so one line wins. Because
            // the test is strict, a tie keeps the smaller line count.
            int rows = (int)Math.ceil((float)count / cols);

            float xScale = (float)width / (rows*cardWidth + (rows-1)*Util.dpToPx(2));
            float yScale = (float)height / (cols*cardHeight + (cols-1)*Util.dpToPx(2));
            float scale = (xScale < yScale) ? xScale : yScale;
            float area = scale*scale;
            if (area > bestArea) {
                bestCols = cols;
                bestArea = area;
                bestScale = scale;
            }
        }

        columns = bestCols;
        rows = (int)Math.ceil((float)count / columns);

        // Continuing the example, the cards become 331x580.
        int actualW = Math.round(bestScale * cardWidth);
        int actualH = Math.round(bestScale * cardHeight);

        // Vertical spare space: one line is centered, two lines split it into three equal parts
        // (top, gap, bottom), and three or more lines put it all into the gaps so the outer lines
        // touch the edges. Example: one 580px line in 1000px starts 210px down.
        int leftoverSpaceH = height - columns*actualH;

        int offsetV = 0;

        if (columns == 1) {
            offsetV = leftoverSpaceH / 2;
        } else if (columns == 2) {
            offsetV = leftoverSpaceH / 3;
            leftoverSpaceH = offsetV;
        } else {
            leftoverSpaceH /= (columns-1);
        }

        // The scale is the target height divided by the card height scaled by Util.minScaleRatio
        // of card size to container size, so the drawn card ends up actualH tall.
        float backScale = (float)actualH / (Util.minScaleRatio(new Point(cardWidth, cardHeight), new Point(width, height))*cardHeight);

        for (int col=0, dest=0; col < columns; col++) {
            int cardsInLine = (col == columns-1 && count < columns*rows) ? (count - rows*col) : rows;

            // Horizontal spare space per line follows the same scheme, except that lines of three
            // or more give each card an equal share, split between both sides, unless that share
            // is under 50px; then the space goes only between the cards. Example: three 331px
            // cards in 1000px leave 7px, which is 2 per card, so the gaps are 3px and the line
            // starts at 0.
            int leftoverSpaceV = width - cardsInLine*actualW;
            int offsetH = 0;

            if (cardsInLine == 1) {
                offsetH = leftoverSpaceV / 2;
            } else if (cardsInLine == 2) {
                offsetH = leftoverSpaceV / 3;
                leftoverSpaceV = offsetH;
            } else if (leftoverSpaceV/cardsInLine < 50) {
                leftoverSpaceV /= (cardsInLine-1);
            } else {
                leftoverSpaceV /= cardsInLine;
                offsetH = leftoverSpaceV / 2;
            }

            for (int row=0; row < cardsInLine; row++, dest++) {
                // Slot views start at child index 1, after the cloth.
                View view = container.getChildAt(dest + 1);
                view.setScaleX(backScale);
                view.setScaleY(backScale);
                // The views fill the container and are centered, so subtracting half the container
                // size turns a position measured from the left or top edge into a translation from
                // the center.
                view.setTranslationX((actualW + leftoverSpaceV)*row + offsetH + actualW/2 - width/2);
                view.setTranslationY((actualH + leftoverSpaceH)*col + offsetV + actualH/2 - height/2);
            }
        }
    }

    /**
     * Makes the container hold exactly one ImageView per slot between the cloth and the icons, by
     * creating, reusing or removing views, and sets each view's bitmap and rotation.
     */
    private void updateCardViews() {
        for (int offset=0; offset < reading.getSpread().getSlotCount(); offset++) {
            ImageView view;

            // Inserting at offset+1 keeps the icons after the cards. Example: in reading mode the
            // container first holds the cloth and two icons, 3 children, so slot 0 (3 <= 3) gets a
            // new view at index 1.
            if (container.getChildCount() <= offset+1+viewOffset) {
                view = new ImageView(this);
                // The tag is the slot index that CardClickListener sends to the detail screen.
                view.setTag(offset);
                view.setOnClickListener(new CardClickListener(this));
                container.addView(view, offset+1);
            }

            view = (ImageView)container.getChildAt(offset+1);

            // A single-card deck asks for a bitmap at the container height, or 1000 before layout;
            // other decks ask for 400.
            view.setImageBitmap(reading.getDeck().getCardBitmap(
                    reading.getSpread().getCardId(offset),
                    reading.getDeck().getCardCount() <= 1
                            ? (height > 0 ? height : 1000)
                            : 400
            ));
            view.setRotation(reading.getSpread().isReversed(offset) ? 180 : 0);
        }

        // Surplus slot views sit right after the last needed one, at index slot count + 1, so
        // repeated removal there drops them while the icons stay.
        int extra = reading.getSpread().getSlotCount() + 1 + viewOffset;
        while (container.getChildCount() > extra) {
            container.removeViewAt(extra - viewOffset);
        }
    }

    /**
     * Copies text returned by other screens into reading.settings. Key "journal" or "question"
     * carries one text extra, while "both" carries separate journal and question extras; a missing
     * extra leaves its setting unchanged.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        if (result == RESULT_OK && data != null) {
            String  key = data.getStringExtra("com.misatra.tarot.key");

            if (key.equals("journal")) {
                String journal = data.getStringExtra("com.misatra.tarot.text");
                if (journal != null) {
                    reading.settings.put("journalText", journal);
                }
            }

            if (key.equals("question")) {
                String question = data.getStringExtra("com.misatra.tarot.text");
                if (question != null) {
                    reading.settings.put("question", question);
                }
            }

            if (key.equals("both")) {
                String journal = data.getStringExtra("com.misatra.tarot.journal");
                if (journal != null) {
                    reading.settings.put("journalText", journal);
                }

                String question = data.getStringExtra("com.misatra.tarot.question");
                if (question != null) {
                    reading.settings.put("question", question);
                }
            }
        }
    }

    /**
     * Chooses the mode from the mode extra, sets up the reading and the card size, then builds the
     * container with its touch and layout hooks. The reading must exist before its deck and cloth
     * are read, and the icons are added before updateCardViews so the card views are inserted
     * ahead of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.initScreenSize(this);

        Intent intent = getIntent();

        String  mode = intent.getStringExtra("com.misatra.tarot.mode");

        if (!mode.equals("reading")) {
            // In explore mode the card extra is a card id, defaulting to 0, which the loop below
            // turns into a position in cardIds.
            cardIndex = intent.getIntExtra("com.misatra.tarot.card", 0);
            deck = TarotDeck.getDefault();
            cardIds = deck.getMajorIds();

            // Convert the card id into its position in the card list
            for (int i=0; i < cardIds.length; i++) {
                if (cardIds[i] == cardIndex) {
                    cardIndex = i;
                    break;
                }
            }

            reading = buildReading(cardIds[cardIndex], false);
            reading.settings.put("explore", true);
            viewOffset = 0;
        } else {
            cardIndex = -1;
            HashMap map = (HashMap)intent.getSerializableExtra("com.misatra.tarot.reading");
            if (map != null) {
                reading = new Reading(map);
            }
            // In reading mode two icon views follow the cards: the flip-meaning button and the
            // journal button.
            viewOffset = 2;
        }

        // Restoring state overrides the intent. A reading map is saved only in reading mode, so
        // explore mode rebuilds from the card index, upright as before.
        if (savedInstanceState != null) {
            cardIndex = savedInstanceState.getInt("card");

            HashMap map = (HashMap)savedInstanceState.getSerializable("reading");
            if (map != null) {
                reading = new Reading(map);
            } else if (cardIndex >= 0) {
                reading = buildReading(cardIds[cardIndex], false);
                reading.settings.put("explore", true);
            }
        }

        // Single-card decks use a larger size hint, 800 instead of 400.
        Point imageSize = reading.getDeck().getCardPosition(reading.getDeck().getCardCount() <= 1 ? 800 : 400);
        cardWidth  = imageSize.x;
        cardHeight = imageSize.y;

        // SpreadLayout passes every intercepted touch to this detector.
        gestureDetector = new GestureDetector(this, new SpreadGestureListener(this));

        container = new SpreadLayout(this, this);
        setContentView(container);
        // The container size is known only after layout, so card placement waits for
        // LayoutReadyListener.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));

        cloth = new ClothView(this, (String)reading.settings.get("clothID"));
        cloth.setOnClickListener(new ClothClickListener(this));
        container.addView(cloth);

        if (cardIndex < 0) {
            ImageView backView = new ImageView(this);
            backView.setImageResource(DrawableRes.icon_flip_meaning);
            backView.setScaleType(ImageView.ScaleType.CENTER);
            container.addView(backView);

            ImageView noteBook = new ImageView(this);
            noteBook.setImageResource(DrawableRes.icon_journal);
            noteBook.setScaleType(ImageView.ScaleType.CENTER);
            container.addView(noteBook);
        }

        updateCardViews();

        ActionBar   actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Reading mode uses the fourth main-menu title; explore mode shows the current card's key.
        actionBar.setTitle(cardIndex < 0 ? getResources().getStringArray(ArrayRes.mainmenu_button_title)[3] : deck.getCardKey(cardIds[cardIndex]));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater    menuInflater = getMenuInflater();
        menuInflater.inflate(MenuRes.plain, menu);

        return true;
    }

    /**
     * Up navigation: in reading mode the reading is finished and a backup is requested before the
     * screen closes; explore mode just closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                if (cardIndex < 0) {
                    reading.finish();
                    TarotBackupAgent.requestBackup(this);
                }

                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Plays the spread's voice when the reading is not locked, not complete and not in explore
     * mode, marking it complete first so later resumes skip it. A missing flag counts as false.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Boolean locked = (Boolean)reading.settings.get("locked");
        Boolean lck = (locked != null) ? locked : false;

        Boolean exploring = (Boolean)reading.settings.get("explore");
        Boolean expl = (exploring != null) ? exploring : false;

        Boolean enabled = (Boolean)reading.settings.get("complete");
        Boolean cmpl = (enabled != null) ? enabled : false;

        if (!lck && !cmpl && !expl) {
            reading.settings.put("complete", true);
            reading.getSpread().playVoice(this, 0);
        }
    }

    /**
     * Always saves the card index, but saves the reading map only in reading mode; explore mode
     * rebuilds its reading from the index in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("card", cardIndex);
        if (cardIndex < 0) {
            savedInstanceState.putSerializable("reading", reading.toMap());
        }
    }
}
