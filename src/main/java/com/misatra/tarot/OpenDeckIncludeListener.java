/*
 * Opens ExploreAct in "deck-include" mode from the host activity when the decks-include row is
 * clicked; SettingsFragment wires it only in sampler builds, and true marks the click handled.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

class OpenDeckIncludeListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settings;

    OpenDeckIncludeListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings.getActivity(), ExploreAct.class);
        intent.putExtra("com.misatra.tarot.mode", "deck-include");
        settings.getActivity().startActivity(intent);
        return true;
    }
}
