/*
 * Opens CardPrefsAct in "backs" mode from the fragment's host activity when the card-back row is
 * clicked, and returns true so the preference framework treats the click as handled.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

class OpenCardBacksListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settings;

    OpenCardBacksListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings.getActivity(), CardPrefsAct.class);
        intent.putExtra("com.misatra.tarot.mode", "backs");
        settings.getActivity().startActivity(intent);
        return true;
    }
}
