/*
 * Opens the alternate-card picker when that settings row is clicked: ExploreAct in "alternates"
 * mode when more than one card is picked, else CardPrefsAct for the single slot.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

import java.io.Serializable;

class OpenAlternatesListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment settings;

    OpenAlternatesListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // SettingsFragment attaches this only when pickedCount is above zero, so the else branch
        // runs with exactly one picked card and reads the first slot.
        if (Prefs.pickedCount > 1) {
            Intent intent = new Intent(settings.getActivity(), ExploreAct.class);
            intent.putExtra("com.misatra.tarot.mode", "alternates");
            settings.getActivity().startActivity(intent);
        }
        else {
            Intent intent = new Intent(settings.getActivity(), CardPrefsAct.class);
            intent.putExtra("com.misatra.tarot.mode", "alternates");
            intent.putExtra("com.misatra.tarot.slot", (Serializable) Prefs.getSlotList().get(0));
            settings.getActivity().startActivity(intent);
        }
        return true;
    }
}
