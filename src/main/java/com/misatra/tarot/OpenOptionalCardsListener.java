/*
 * Opens CardPrefsAct in "optional" mode from the host activity when the optional-cards row is
 * clicked, returning true so the preference framework counts the click as handled.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

class OpenOptionalCardsListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settings;

    OpenOptionalCardsListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings.getActivity(), CardPrefsAct.class);
        intent.putExtra("com.misatra.tarot.mode", "optional");
        settings.getActivity().startActivity(intent);
        return true;
    }
}
