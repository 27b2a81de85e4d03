/*
 * Asks the user to confirm deleting one journal row. On the positive button it deletes every
 * record stored under the chosen date and refreshes the list. The date is set directly on the
 * public field before show, and it is kept in the saved state so it survives the fragment being
 * recreated.
 */
package com.misatra.tarot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Date;

public class DeleteDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public Date date;

    public DeleteDialogFragment()
    {
    	super();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// When the system rebuilds the fragment through the no-argument constructor, the date
    	// field starts null, so it is read back from the bundle written in onSaveInstanceState.
    	if(savedInstanceState != null)
    	{
    		Date localDate = (Date)savedInstanceState.getSerializable("date");
    		if(localDate != null) date = localDate;
    	}
    	
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(StringRes.journal_warn_button));
		builder.setMessage(getString(StringRes.journal_warn_title));
		builder.setPositiveButton(getString(StringRes.journal_warn_button), this);
		builder.setNegativeButton(getString(StringRes.alert_cancel_button), this);
		return (builder.create());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("date", date);
    }
    
	@Override
	public void onClick(DialogInterface dlg, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE)
    	{
			// Deletes both the index entries and the stored records, then filters the rows again by
			// the search text, as the filtered positions index the list as it was.
			JournalStore.getInstance().deleteEntry(date);
			JournalAct journal = (JournalAct)getActivity();
	        journal.adapter.getFilter().filter(journal.searchBox.getText());
    	}
		// Both buttons end here, so the dialog closes whether or not anything was deleted.
		dismiss();
	}

}
