/*
 * Handles a tap on a CardPrefsAdapter row with the same mode numbers. Single-choice modes (card
 * back, man or woman, slot card) save the choice and close the activity. Toggle modes (optional
 * cards, exclusions) change one card, save it and refresh the list so the checkboxes redraw.
 */
package com.misatra.tarot;

import android.view.View;
import android.widget.AdapterView;

class CardPrefsClickListener implements AdapterView.OnItemClickListener {

    final CardPrefsAct activity;

    CardPrefsClickListener(CardPrefsAct activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (activity.mode == 0) {
            // Card back preferences
            Prefs.setCardBack(position);
            activity.finish();
        } else if (activity.mode == 1) {
            // Optional cards
            Prefs.optionalCards = Prefs.optionalCards
                    ^ (1 << position);
            Prefs.saveOptionalCards();
            activity.listAdapter.notifyDataSetChanged();
        } else if (activity.mode == 2) {
            // Man or woman
            Prefs.setManWoman(position);
            activity.finish();
        } else if (activity.mode == 3) {
            // Flips the card's state: a card that is available now gets excluded, and an excluded
            // one gets restored.
            DeckPrefs.setExcluded(activity.slot, (Integer) activity.includedCards
                    .get(position),
                    !DeckPrefs.isAvailable(
                            activity.slot,
                            (Integer) activity.includedCards
                                    .get(position)
                    )
            );
            activity.listAdapter.notifyDataSetChanged();
        }
        // Default slot card
        else {
            Prefs.putSlotCard(activity.slot,
                    (Integer) activity.includedCards.get(position)
            );
            activity.finish();
        }
    }
}
