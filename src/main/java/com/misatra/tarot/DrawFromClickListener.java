/*
 * Handles a choice in the draw-from dialog: a valid item index becomes the draw-from preference
 * and the new-reading list is refreshed, and the dialog closes on every click.
 */
package com.misatra.tarot;

import android.content.DialogInterface;

class DrawFromClickListener implements DialogInterface.OnClickListener
{
    final DrawFromDialog    fragment;

    DrawFromClickListener(DrawFromDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Checks the index against the same array the dialog lists, so only a real item index is
        // stored.
        if (which >= 0 && which < fragment.getResources().getStringArray(ArrayRes.nested_settings_pickfrom_item).length) {
            Prefs.setDrawFrom(which);

            NewReadingAct activity = (NewReadingAct)fragment.getActivity();
            activity.adapter.notifyDataSetChanged();
        }

        fragment.dismiss();
    }
}
