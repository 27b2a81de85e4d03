/*
 * Opens PickAClothAct in "pick" mode from the host activity when the reading-cloth row is clicked;
 * returning true marks the click handled, and onResume later refreshes the row's summary.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

class OpenClothPickerListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settings;

    OpenClothPickerListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings.getActivity(), PickAClothAct.class);
        intent.putExtra("com.misatra.tarot.mode", "pick");
        settings.getActivity().startActivity(intent);
        return true;
    }
}
