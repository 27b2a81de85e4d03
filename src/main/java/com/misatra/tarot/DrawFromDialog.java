/*
 * Shows a cancelable single-choice dialog of draw-from options with the saved Prefs.drawFrom
 * preselected. A pick goes to DrawFromClickListener, which stores the choice and dismisses the
 * dialog; the cancel button reports to this fragment's own listener.
 */
package com.misatra.tarot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DrawFromDialog extends DialogFragment
        implements DialogInterface.OnClickListener
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NORMAL, 0);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder    builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(StringRes.nested_settings_drawfrom));
        builder.setNegativeButton(getString(StringRes.alert_cancel_button), this);
        builder.setSingleChoiceItems(
                getResources().getStringArray(ArrayRes.nested_settings_pickfrom_item),
                Prefs.drawFrom,
                new DrawFromClickListener(this)
        );

        return builder.create();
    }
}
