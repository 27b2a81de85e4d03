/*
 * Lists every card in activity.cardIndexes with its image and the user's own meaning for that
 * card. Rows are built in code. Each row's id is its card index, which UserMeaningClickListener
 * uses to open the editor for that card.
 */
package com.misatra.tarot;

import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.misatra.util.Util;

public class UserMeaningAdapter extends BaseAdapter implements Filterable {

    final UserMeaningAct activity;

    public UserMeaningAdapter(UserMeaningAct activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.cardIndexes.length;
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
        // The item id is the card index, not the position. The click listener reads it back as the
        // card to edit.
        return activity.cardIndexes[position];
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        TextView textView;
        View view;

        int cardIndex = activity.cardIndexes[position];

        // New rows are built here. The fixed ids 344865 and 74565 let a recycled row find its
        // image and text views again.
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(activity);
            view = layout;
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dpToPx(80)));
            imageView = new ImageView(activity);
            // The image slot is activity.cardWidth wide, and FIT_CENTER scales the bitmap into it.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(activity.cardWidth, Util.dpToPx(80)));
            imageView.setPadding(Util.dpToPx(8), 0, Util.dpToPx(8), 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setId(344865);
            layout.addView(imageView);
            textView = new TextView(activity);
            // A width of 1 with weight 1 makes the text take whatever width the image leaves.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, Util.dpToPx(80));
            params.weight = 1.0f;
            textView.setLayoutParams(params);
            // With these settings the text wraps over as many lines as the meaning needs instead
            // of scrolling sideways.
            textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setHorizontallyScrolling(false);
            textView.setTransformationMethod(null);
            textView.setId(74565);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
            layout.addView(textView);
        } else {
            imageView = (ImageView) convertView.findViewById(344865);
            textView = (TextView) convertView.findViewById(74565);
            view = convertView;
        }
        imageView.setImageBitmap(activity.deck.getCardBitmap(cardIndex, Util.dpToPx(80)));
        // The card key shows as a hint when the saved meaning is empty.
        textView.setHint(activity.deck.getCardKey(cardIndex));
        // getUserMeaningText loads the saved meanings if needed and returns them with the HTML
        // escaping undone.
        textView.setText(CardMeanings.getUserMeaningText(cardIndex));
        return view;
    }
}
