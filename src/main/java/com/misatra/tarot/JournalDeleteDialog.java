/*
 * Asks the user to confirm deleting the journal entry shown by JournalDetailAct. On the positive
 * button it gets the entry's date from the activity's items, deletes that entry from the shared
 * JournalStore and finishes the activity; both buttons then dismiss the dialog.
 */
package com.misatra.tarot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class JournalDeleteDialog extends DialogFragment implements DialogInterface.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setTitle(getString(StringRes.journal_m3_title));
        bld.setMessage(getString(StringRes.journal_warn_title));
        bld.setPositiveButton(getString(StringRes.journal_warn_button), this);
        bld.setNegativeButton(getString(StringRes.alert_cancel_button), this);
        return bld.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // The cast requires the host activity to be a JournalDetailAct; shown from any other
            // activity this throws ClassCastException.
            JournalDetailAct act = (JournalDetailAct)getActivity();
            JournalStore store = JournalStore.getInstance();
            java.util.Date date = act.findDate(act.items);
            store.deleteEntry(date);
            act.finish();
        }
        dismiss();
    }
}
