/*
 * Opens UserMeaningAct with no mode extra from the host activity when the user-meaning row is
 * clicked, returning true to mark the click handled.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

class OpenUserMeaningListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settings;

    OpenUserMeaningListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings.getActivity(), UserMeaningAct.class);
        settings.getActivity().startActivity(intent);
        return true;
    }
}
