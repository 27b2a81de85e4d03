/*
 * Confirmation dialog for leaving the reading table. Yes finishes the reading, requests a backup,
 * stops the music and closes the activity, while No only closes the dialog.
 */
package com.misatra.tarot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.misatra.util.MusicPlayer;

public class LeaveReadingDialog extends DialogFragment implements DialogInterface.OnClickListener 
{
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			// The cast assumes the host is a ReadingTableAct, and it throws for any other
			// activity.
			ReadingTableAct activity = (ReadingTableAct) getActivity();
			
			// The reading is saved to the journal before a backup is requested, so the backup sees
			// the current data.
			activity.reading.finish();
			
			TarotBackupAgent.requestBackup(getActivity());
						
			MusicPlayer.stop();
			activity.finish();
		}
		
        // Runs for both buttons, so the dialog closes either way.
        dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Cancelable lets back or an outside tap dismiss it without onClick running, which leaves
		// the reading open.
		this.setCancelable(true);
		this.setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// The fragment itself handles both buttons through onClick.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())	
			.setTitle(getString(R.string.dialog_leavereading_header))		    	
			.setMessage(getString(R.string.dialog_leavereading_title))
			.setPositiveButton(getString(R.string.dialog_leavereading_yes), this)
			.setNegativeButton(getString(R.string.dialog_leavereading_no), this);
		
	    return builder.create();
	}
}
