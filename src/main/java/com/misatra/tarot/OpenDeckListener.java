/*
 * Opens ExploreAct in "deck" mode from the host activity when the card-style row is clicked; the
 * row exists only outside sampler builds that have more than one DECK asset.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

class OpenDeckListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settings;

    OpenDeckListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings.getActivity(), ExploreAct.class);
        intent.putExtra("com.misatra.tarot.mode", "deck");
        settings.getActivity().startActivity(intent);
        return true;
    }
}
