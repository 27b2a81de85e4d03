/*
 * Fills a 120dp-row picture list for CardPrefsAct, chosen by activity.mode: card backs (0),
 * optional cards (1), man or woman (2), card exclusions (3), or the slot card among includedCards
 * (any other mode). Each row shows a card image and a label. Modes 1 and 3 add a checkbox; the
 * others show a check image on the current choice. CardPrefsClickListener acts on taps with the
 * same mode rules, and notifyDataSetChanged redraws the checks.
 */
package com.misatra.tarot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.misatra.util.Util;

public class CardPrefsAdapter extends BaseAdapter implements Filterable {

    final CardPrefsAct activity;
    private LayoutInflater inflater;

    public CardPrefsAdapter(CardPrefsAct activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The count source depends on the mode, and it must match the indexing used in getView for
     * that mode.
     */
    @Override
    public int getCount() {
        if (activity.mode == 0)
            return activity.deck.getBackCount();
        if (activity.mode == 1)
            return activity.deck.getCardRank(activity.deck.cardTotal);
        if (activity.mode == 2)
            return activity.deck.getFaceCount();
        if (activity.mode == 3)
            return activity.deck.getSuitCount();
        // Any mode other than 0 to 3 lists includedCards.
        return activity.includedCards.size();
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ids are just positions, which stay stable while the list's contents are fixed.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Only new rows get a checkbox, so a recycled row keeps its own checkbox. The checkbox
        // can't take focus or clicks, so taps reach the list's item click listener.
        if (convertView == null) {
            view = inflater.inflate(LayoutIds.explore_item, parent, false);
            if (activity.mode == 1 || activity.mode == 3) {
                // Create checkbox
                CheckBox cb = new CheckBox(activity);
                cb.setLayoutParams(new LinearLayout.LayoutParams(Util.dpToPx(44), LinearLayout.LayoutParams.MATCH_PARENT));
                cb.setPadding(0, 0, Util.dpToPx(10), 0);
                cb.setGravity(Gravity.CENTER);
                cb.setFocusable(false);
                cb.setClickable(false);
                ((LinearLayout) view).addView(cb);
            }
        } else {
            view = convertView;
        }
        // The height is set on every call, recycled rows included.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dpToPx(120));
        view.setLayoutParams(lp);
        ImageView image = (ImageView) view.findViewById(IdRes.explore_icon);
        image.setPadding(Util.dpToPx(10), 0, 0, 0);
        String label;
        Bitmap bitmap;
        // Card back preferences
        if (activity.mode == 0) {
            label = activity.deck.getCardLabel(position);
            // getCardBitmap(-1) draws the back named by Prefs.cardBack. That pref is briefly set
            // to this row's back and then restored, so drawing the list doesn't change the saved
            // choice.
            int cardBack = Prefs.cardBack;
            Prefs.cardBack = position;
            bitmap = activity.deck.getCardBitmap(-1, Util.dpToPx(120));
            Prefs.cardBack = cardBack;
        }
        // Optional cards
        else if (activity.mode == 1) {
            // List positions count only the optional cards, so findCardIndex maps each one to a
            // deck card index.
            int cardId = activity.deck.findCardIndex(activity.deck.cardTotal, position);
            label = activity.deck.getCardKey(cardId);
            bitmap = activity.deck.getCardBitmap(cardId, Util.dpToPx(120));
        }
        // Man or woman
        else if (activity.mode == 2) {
            label = activity.getResources().getStringArray(ArrayRes.nested_settings_manwoman_item)[position];
            int cardId = activity.deck.getSuitSize(position);
            bitmap = activity.deck.getCardBitmap(cardId, Util.dpToPx(120));
            // The gap is 12px for each whole multiple of 120dp in the bitmap height. Integer
            // division makes this 0 for a bitmap shorter than 120dp. For example, 360px at 3 px
            // per dp gives 1 * 12 = 12px.
            int inset = bitmap.getHeight() / Util.dpToPx(120) * 12;
            Bitmap pairBitmap = null;
            // If memory runs out, pairBitmap stays null and the row shows just the first card.
            try {
                pairBitmap = Bitmap.createBitmap(bitmap.getWidth() * 2 + inset, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
            }
            if (pairBitmap != null) {
                Canvas canvas = new Canvas(pairBitmap);
                canvas.drawBitmap(bitmap, 0, 0, null);
                cardId = activity.deck.getSuitOffset(position);
                Bitmap image2 = activity.deck.getCardBitmap(cardId, Util.dpToPx(120));
                // The second card is drawn to the right, past its own width plus the gap.
                canvas.drawBitmap(image2, image2.getWidth() + inset, 0, null);
                bitmap = pairBitmap;
            }
        }
        // Card exclusions
        else if (activity.mode == 3) {
            label = activity.deck.getCardKey(position);
            bitmap = activity.deck.getCardBitmap(position, Util.dpToPx(120));
        }
        // Default slot card
        else {
            int cardId = (Integer) activity.includedCards.get(position);
            label = activity.deck.getCardKey(cardId);
            bitmap = activity.deck.getCardBitmap(cardId, Util.dpToPx(120));
        }
        image.setImageBitmap(bitmap);
        // The image width keeps the bitmap's aspect ratio at a height of 120dp. For example, a
        // 200x400 bitmap at 360px gives 200 * 360 / 400 = 180px.
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
                bitmap.getWidth() * Util.dpToPx(120) / bitmap.getHeight(), LinearLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(llparams);
        TextView text = (TextView) view.findViewById(IdRes.explore_title);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        text.setText(label);
        ((TextView) view.findViewById(IdRes.explore_tag_line)).setVisibility(View.GONE);
        // Set checks
        if (activity.mode == 1) {
            ((CheckBox) ((LinearLayout) view).getChildAt(4)).setChecked(
                    (Prefs.optionalCards & 1 << position) != 0);
        }
        // Card exclusions
        else if (activity.mode == 3) {
            ((CheckBox) ((LinearLayout) view).getChildAt(4)).setChecked(
                    DeckPrefs.isAvailable(
                            activity.slot,
                            (Integer) activity.includedCards.get(position)
                    )
            );
        }
        // Card back, man or woman, or slot card
        else {
            // The rows with no checkbox mark the current choice with a check image in the
            // accessory view.
            ImageView accessory = (ImageView) view.findViewById(IdRes.explore_accesory);
            accessory.setPadding(0, 0, Util.dpToPx(10), 0);
            boolean selected;
            // Mode 0 and mode 2 compare the position with the saved back or man/woman choice.
            // Other modes compare the card at this position with the slot's saved card.
            if (activity.mode == 0)
                selected = position == Prefs.cardBack;
            else if (activity.mode == 2)
                selected = position == Prefs.manWoman;
            else
                selected = ((Integer) activity.includedCards.get(
                        position
                )).intValue() == Prefs.getSlotCard(activity.slot);
            // The image is cleared when not selected, because a recycled row may still show an old
            // check.
            if (selected)
                accessory.setImageResource(DrawableRes.check);
            else
                accessory.setImageDrawable(null);
        }
        return view;
    }
}
