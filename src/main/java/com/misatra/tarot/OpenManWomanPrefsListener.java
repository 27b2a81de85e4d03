/*
 * Opens CardPrefsAct in "man-woman" mode from the host activity when that row is clicked; the row
 * is kept only for decks with reversed cards and at least two faces.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

class OpenManWomanPrefsListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settings;

    OpenManWomanPrefsListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings.getActivity(), CardPrefsAct.class);
        intent.putExtra("com.misatra.tarot.mode", "man-woman");
        settings.getActivity().startActivity(intent);
        return true;
    }
}
