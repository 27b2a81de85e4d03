/*
 * Handles a tap on a text button placed by MenuLayoutBuilder: fades that button briefly and asks
 * MainMenuAct to open the item at the group index the button was built with.
 */
package com.misatra.tarot;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;

class MenuTextButtonClickListener implements View.OnClickListener {
    final MenuLayoutBuilder owner;
    private final Button button;
    private final int index;

    MenuTextButtonClickListener(MenuLayoutBuilder owner, Button button, int index) {
        this.owner = owner;
        this.button = button;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        Interpolator interp = new CycleInterpolator(1.0f);
        button.animate().alpha(0.1f).setDuration(400).setInterpolator(interp);
        // Called right away, without waiting for the 400 ms fade, which ends back at full alpha.
        owner.activity.openMenuItem(index);
    }
}
