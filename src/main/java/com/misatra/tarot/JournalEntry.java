/*
 * One journal list row: a map that starts with only its original and latest dates. fillSummary
 * then adds a description, the joined journal text as keyWords, the spread id and the ids of
 * showing cards, all taken from the stored records of the row's original date.
 */
package com.misatra.tarot;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

@SuppressWarnings("serial")
public class JournalEntry extends HashMap {

	final JournalStore journal;
	
	public JournalEntry(JournalStore journal) {
		this.journal = journal;
	}

	/**
	 * Synchronized because the list view, the search filter's worker thread and the trim task can
	 * all summarize the same row.
	 */
	public synchronized void fillSummary()
	{
		// A present description marks the row as summarized; addEntry removes it to force a
		// rebuild.
		if(get("description") != null) return;
		
		ArrayList dayEntries = journal.getEntriesForDate((Date)get("originalDate"));
		// Only the first record for the date, the first one written, supplies the question, the
		// text and the spread.
		Reading state = new Reading((HashMap)dayEntries.get(0));
		String spreadID = (String)((HashMap)dayEntries.get(0)).get("spreadID");
		put("spreadID", spreadID);

    	String description = (String)((HashMap)dayEntries.get(0)).get("question");
    	if(description == null || description.length() <= 0)
    	{
    		description = (String)((HashMap)dayEntries.get(0)).get("journalText");
    		if(description != null)
    		{
    			// Truncation happens before newlines are replaced, so a 150-character text keeps
    			// its first 120 characters, newlines included.
    			if(description.length() > 120)
    				description = description.substring(0, 120);
    			description = description.replaceAll("\n", " ");
    		}
    	}
    	if(description == null || description.length() <= 0)
    	{
    		description = AssetLookup.getTitle(AssetLookup.getById(spreadID));
    		if(state.getSpread().getSlotCount() == 1 && state.getSpread().getCardId(0) >= 0 && state.getSpread().isShowing(0))
    			description = description + " - " + state.getDeck().getCardKey(state.getSpread().getCardId(0)) + " " +
    				(state.getSpread().isReversed(0) ? TarotApp.getAppResources().getString(StringRes.journal_p0_reversal) : "");
    	}
		put("description", description);

    	String keyWords = "";
		Iterator iterator = dayEntries.iterator();
		while(iterator.hasNext())
		{
			HashMap record = (HashMap)iterator.next();
			String text = (String)record.get("journalText");
			if(text != null && text.length() > 0) keyWords += " " + text;
		}
		put("keyWords", keyWords);

		ArrayList cardList = new ArrayList();
		for(int i = 0; i < state.getSpread().getSlotCount(); i ++)
		{
			int cardId = state.getSpread().getCardId(i);
			if(cardId >= 0 && state.getSpread().isShowing(i)) cardList.add(cardId);
		}
		if(cardList.size() > 0) put("cardList", cardList);

		// totalSize grows by the summary's text length, and TrimTask compares it against its
		// limits.
		journal.totalSize += description.length() + keyWords.length();
	}
}
