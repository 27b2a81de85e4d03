/*
 * Opens EditTextAct to edit the tapped card's user meaning. It passes the key "user-meaning", the
 * card key as title, the card index, and the current text. id here is the adapter's item id, which
 * is the card index. The text extra is left out when getUserMeaningText returns null for an
 * out-of-range index.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class UserMeaningClickListener implements AdapterView.OnItemClickListener {

    final UserMeaningAct activity;

    UserMeaningClickListener(UserMeaningAct activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, EditTextAct.class);
        intent.putExtra("com.misatra.tarot.key", "user-meaning");
        intent.putExtra("com.misatra.tarot.title", activity.deck.getCardKey((int) id));
        intent.putExtra("com.misatra.tarot.card", (int) id);
        String meaning = CardMeanings.getUserMeaningText((int) id);
        if (meaning != null)
            intent.putExtra("com.misatra.tarot.text", meaning);
        activity.startActivityForResult(intent, 0);
    }
}
