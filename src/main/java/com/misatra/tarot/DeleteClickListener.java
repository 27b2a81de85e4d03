/*
 * Opens the delete confirmation dialog for one journal row. It passes along the row's original
 * date, which is the key the store deletes by.
 */
package com.misatra.tarot;

import android.view.View;

import java.util.Date;

class DeleteClickListener implements View.OnClickListener {
	final JournalAdapter adapter;
	private final Date date;
	
	DeleteClickListener(JournalAdapter adapter, Date date)
	{
		this.adapter = adapter;
		this.date = date;
	}
	
	@Override
	public void onClick(View v) {
		DeleteDialogFragment alert = new DeleteDialogFragment();
		alert.date = date;
		alert.show(adapter.activity.getFragmentManager(), "TAG");
	}
}
