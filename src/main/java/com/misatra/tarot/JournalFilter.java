/*
 * Searches the journal rows for the text, ignoring case, in each row's description, its keyWords
 * and the names of its showing cards. It publishes the indexes of the matching rows in the entries
 * list to the adapter. Empty text publishes null, which turns filtering off and shows every row.
 */
package com.misatra.tarot;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class JournalFilter extends Filter {

	final JournalAdapter adapter;
	
	public JournalFilter(JournalAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence text) {
		FilterResults result = new FilterResults();
	    if(text.length() > 0)
	    {
	        ArrayList matches = new ArrayList();
	        for(int i = 0; i < adapter.activity.entries.size(); i++) 
	        {
	        	HashMap entry = (HashMap)adapter.activity.entries.get(i);
	        	// Rows not shown yet have not been summarized, so the summary is filled here.
	        	((JournalEntry)entry).fillSummary();
	        	String description = (String)entry.get("description");
	        	// keyWords is absent once TrimTask has dropped it, and then only the description
	        	// and the cards can match.
	        	String keywords = (String)entry.get("keyWords");

	        	// Both sides are lowercased with Locale.US, so matching does not follow the
	        	// device's locale casing rules.
	        	if(!(description.toLowerCase(Locale.US).contains(text.toString().toLowerCase(Locale.US)) ||
	        			(keywords != null && keywords.toLowerCase(Locale.US).contains(text.toString().toLowerCase(Locale.US)))))
	        	{
		        	ArrayList cards = (ArrayList)entry.get("cardList");
		        	if(cards != null)
		        	{
		        		boolean found = false;
	        			TarotDeck deck = TarotDeck.getDefault();
		        		for(int j = 0; j < cards.size(); j++)
		        		{
		        			String cardName = deck.getCardKey(((Integer)cards.get(j)).intValue()).toLowerCase(Locale.US);
		        			if(cardName.contains(text.toString().toLowerCase(Locale.US)))
		        			{
		        				found = true;
		        				break;
		        			}
		        		}
		        		// Setting entry to null marks the row as not matched for the add below.
		        		if(!found) entry = null;
		        	}
		        	else
		        		entry = null;
	        	}
	        	if(entry != null) matches.add(i);
	        }
	        result.values = matches;
	        result.count = matches.size();
	    }
	    else
	    {
	    	result.values = null;
	    }
	    return(result);
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// publishResults runs on the UI thread, so the adapter's fields change there before it
		// redraws.
		adapter.filtering = (results.values != null);
		adapter.filteredPositions = (ArrayList)results.values;
		adapter.notifyDataSetChanged();
	}

}
