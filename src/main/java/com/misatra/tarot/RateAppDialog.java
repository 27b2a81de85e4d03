package com.misatra.tarot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class RateAppDialog extends DialogFragment implements DialogInterface.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // do.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setTitle(String.format(
                  getString(StringRes.dialog_rate_title),
                  FeedbackAct.getDeckName()));
        // The body format receives the deck name, the version name and the store name, in that
        // order.
        bld.setMessage(String.format(
                getString(StringRes.dialog_rate_body),
                FeedbackAct.getDeckName(),
                FeedbackAct.getVersionName(getActivity()),
                "Google Play Store"));
        bld.setPositiveButton(getString(StringRes.dialog_rate_yes), this);
        bld.setNegativeButton(getString(StringRes.dialog_rate_no), this);
        return bld.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            final String appPackageName = getActivity().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException excp) {
                Toast.makeText(getActivity(),
                        "Unable to open the store!", Toast.LENGTH_LONG).show();
            }
        }
        dismiss();
    }
}
