/*
 * Opens ExploreAct in "wisdom" mode when the source-wisdom row is clicked; that row appears only
 * outside sampler builds that have more than one DESC asset.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

class OpenWisdomListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settings;

    OpenWisdomListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings.getActivity(), ExploreAct.class);
        intent.putExtra("com.misatra.tarot.mode", "wisdom");
        settings.getActivity().startActivity(intent);
        return true;
    }
}
