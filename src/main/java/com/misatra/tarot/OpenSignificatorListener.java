/*
 * Opens ExploreAct in "settings-significator" mode from the host activity when the significator
 * row is clicked; onResume then rereads the chosen value into that row's summary.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

class OpenSignificatorListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settings;

    OpenSignificatorListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings.getActivity(), ExploreAct.class);
        intent.putExtra("com.misatra.tarot.mode", "settings-significator");
        settings.getActivity().startActivity(intent);
        return true;
    }
}
