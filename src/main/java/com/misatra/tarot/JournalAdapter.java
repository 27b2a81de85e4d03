/*
 * Supplies the journal list rows from the activity's entries: either all of them, or only the
 * indexes a JournalFilter last published. Each row is summarized lazily when first shown and gets
 * a delete icon bound to its original date.
 */
package com.misatra.tarot;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatra.util.Util;

import java.util.ArrayList;
import java.util.Date;

public class JournalAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    final JournalAct activity;
    /**
     * While filtering is true, positions go through filteredPositions, a list of Integer indexes
     * into activity.entries.
     */
    boolean filtering = false;
    ArrayList filteredPositions;
    
    public JournalAdapter(JournalAct activity)
    {
    	super();
    	this.activity = activity;
    	this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	@Override
	public int getCount() {
		if(filtering)
			return(filteredPositions.size());
		else
			return(activity.entries.size());
	}

    @Override 
	public boolean hasStableIds() {
	    return true;
	}

	/**
	 * A new filter is made on each call, and it writes its results back into filtering and
	 * filteredPositions.
	 */
	public Filter getFilter() {
	    return new JournalFilter(this);
	}
	
	@Override
	public Object getItem(int position) {
		return(null);
	}

	@Override
	public long getItemId(int position) {
		// The id is always the row's index in activity.entries, which JournalItemClickListener
		// uses to open the right entry.
		if(filtering)
			return(((Integer)filteredPositions.get(position)).intValue());
		else
			return(position);
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(LayoutIds.explore_item, parent, false);
		}

		JournalEntry entry = (JournalEntry)activity.entries.get(filtering ? ((Integer)filteredPositions.get(position)).intValue() : position);
		// Later calls return early, since a description is then present.
		entry.fillSummary();
		
		TextView text = (TextView) view.findViewById(IdRes.explore_title);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		
    	String description = (String)entry.get("description");
    	long dateMillis = ((Date)entry.get("thisDate")).getTime();
    	// A leading plus marks rows whose latest date differs from their original date.
    	if(dateMillis != ((Date)entry.get("originalDate")).getTime()) description = "+" + description;
		text.setText(description);
		
		TextView subText = (TextView) view.findViewById(IdRes.explore_tag_line);
		// The tag line shows the date with its year and then the time, both formatted by DateUtils
		// for the device's settings.
		subText.setText(android.text.format.DateUtils.formatDateTime(activity, dateMillis, android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR) + ", " + 
				android.text.format.DateUtils.formatDateTime(activity, dateMillis, android.text.format.DateUtils.FORMAT_SHOW_TIME));
		
		ImageView deleteIcon = (ImageView) view.findViewById(IdRes.explore_accesory);

		int padding = Util.dpToPx(5);
		deleteIcon.setPadding(padding, padding, padding * 2, padding);
		deleteIcon.setImageResource(DrawableRes.icon_close);

		// The delete listener gets the original date because the store keys its records by it.
		Date originalDate = (Date)entry.get("originalDate");
		deleteIcon.setOnClickListener(new DeleteClickListener(this, originalDate));
		
		return (view);
	}

}
