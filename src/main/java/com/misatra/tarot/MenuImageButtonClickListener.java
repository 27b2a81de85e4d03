/*
 * Handles a tap on an image button placed by MenuLayoutBuilder: fades that button briefly and asks
 * MainMenuAct to open the item at the group index given when the button was built.
 */
package com.misatra.tarot;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;

class MenuImageButtonClickListener implements View.OnClickListener {
    final MenuLayoutBuilder owner;
    private final ImageButton imageButton;
    private final int index;

    MenuImageButtonClickListener(MenuLayoutBuilder owner, ImageButton imageButton, int index) {
        this.owner = owner;
        this.imageButton = imageButton;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        Interpolator interp = new CycleInterpolator(1.0f);
        // A one-cycle CycleInterpolator ends at fraction zero, so alpha is back at its start after
        // 400 ms.
        imageButton.animate().alpha(0.1f).setDuration(400).setInterpolator(interp);
        owner.activity.openMenuItem(index);
    }
}
