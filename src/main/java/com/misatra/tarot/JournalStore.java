/*
 * Keeps an in-memory index of the append-only journal file and the list of rows the journal screen
 * shows. loadIndex replays each header in file order: it groups record locations by date, adds a
 * row for each new date and applies deletion records. addEntry and deleteEntry append to the file
 * and update the index in the same way. init must run before the first getInstance, since building
 * the instance loads the index through storage.
 */
package com.misatra.tarot;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class JournalStore {
	/**
	 * Maps a Date key to an ArrayList of EntryLocation, in file order.
	 */
	private HashMap entriesByDate = null;
	/**
	 * JournalEntry rows, newest first, because each new row is inserted at index 0.
	 */
	ArrayList entries = null;
	long totalSize = 0;
	boolean trimming = false;

	JournalStore()
	{
		loadIndex();
	}

	public long getGroupedTime(Date originalDate, Date thisDate, ArrayList dayEntries)
	{
		long dateTime = thisDate.getTime();
		
		// With two or fewer records for the date, the time passed in is returned unchanged.
		if(dayEntries == null || dayEntries.size() <= 2) return(dateTime);

		// Group any times within 6 hours of each other
		for(int i = 0; i < entries.size(); i ++)
		{
			// The scan runs newest first. It stops either at the row whose originalDate equals
			// thisDate, returning that row's thisDate, or at the first row more than 6 hours older
			// than originalDate.
			HashMap row = (HashMap)entries.get(i);
			if(thisDate.equals((Date)row.get("originalDate")))
			{
				dateTime = ((Date)row.get("thisDate")).getTime();
				break;
			}
			if(originalDate.getTime() - ((Date)row.get("thisDate")).getTime() > 1000 * 60 * 60 * 6)
				break;
		}

		return(dateTime);
	}
	
	public static JournalStore getInstance()
	{
		if(instance == null) instance = new JournalStore();
		return(instance);
	}

	public static void init(Context context)
	{
		storage = new JournalStorage(context);
	}
	
	public HashMap loadEntry(EntryLocation entry)
	{
		HashMap record = null;
    	// Records larger than 100000 bytes are refused and yield null.
    	if(entry.size > 100000)
    	{
    		Log.e("Journal", "Load journal entry too large (" + entry.size + "/100000)");
    	}
    	else
    	{
    		record = (HashMap)storage.readEntry(entry);
    	}
    	return(record);
	}

	public void removeEntries(Date originalDate)
	{
		// Only the in-memory index changes here; deleteEntry also appends a deletion record, so
		// the next load drops the same date.
		ArrayList dayEntries = (ArrayList)entriesByDate.get(originalDate);

    	if(dayEntries == null)
		{
			Log.e("Journal", "Journal entry for date '" + originalDate.toString() + "' not found on delete!");
		}
		else
		{
			entriesByDate.remove(originalDate);
			Iterator iterator = entries.iterator();
			while(iterator.hasNext())
			{
				JournalEntry row = (JournalEntry)iterator.next();
				if(originalDate.equals((Date)row.get("originalDate")))
					iterator.remove();
			}
		}
	}
	
	public void addEntry(HashMap info)
	{
		Date originalDate = (Date)info.get("originalDate");
		Date thisDate = (Date)info.get("thisDate");
		// A missing date takes a copy of the other one, also in the stored record. If both are
		// null, this throws.
		if(thisDate == null) info.put("thisDate", thisDate = (Date)originalDate.clone());
		if(originalDate == null) info.put("originalDate", originalDate = (Date)thisDate.clone());
		// With the dates passed in this order, the header's time field stores originalDate and its
		// originalTime field stores thisDate; loadIndex reads them back under the same mapping.
		EntryLocation entry = storage.writeEntry(thisDate, originalDate, info);

		ArrayList dayEntries = (ArrayList)entriesByDate.get(originalDate);
		
		// Add to our location buckets
		if(dayEntries != null)
		{
			dayEntries.add(entry);
			// The rows of this date are summarized again, so that a search finds the new record.
			for(int i = 0; i < entries.size(); i++)
			{
				JournalEntry row = (JournalEntry)entries.get(i);
				if(originalDate.equals(row.get("originalDate")))
				{
					row.remove("description");
					row.fillSummary();
				}
			}
		}
		else
		{
			dayEntries = new ArrayList();
			dayEntries.add(entry);
			entriesByDate.put(originalDate, dayEntries);
		}

		// Unless this is an update, add to our view
		if(thisDate.equals(originalDate) || 
				thisDate.getTime() - getGroupedTime(thisDate, originalDate, dayEntries) > 1000 * 60 * 60 * 6)
		{
			// A new row appears when both dates are equal, or when thisDate is more than 6 hours
			// after the grouped time. Otherwise the record only joins its date's bucket.
			JournalEntry newRow = new JournalEntry(this);
			
			newRow.put("originalDate", originalDate);
			newRow.put("thisDate", thisDate);
			entries.add(0, newRow);
		}
	}

    public ArrayList getEntriesForDate(Date originalDate)
    {
    	// Records load in file order, so element 0 is the first one written for the date. An
    	// unknown date is logged and gives null.
    	ArrayList dayEntries = (ArrayList)entriesByDate.get(originalDate);
    	if(dayEntries != null)
    	{
    		ArrayList entriesToLoad = new ArrayList();
    		Iterator iterator = dayEntries.iterator();
    		while(iterator.hasNext())
    		{
    			EntryLocation entry = (EntryLocation)iterator.next();
    			// A record that fails to load is left out, so the list can be shorter than the
    			// bucket.
    			HashMap record = loadEntry(entry);
    			
    			if(record != null)
    				entriesToLoad.add(record);
    			else
    				Log.e("Journal", "Journal entry for date failed to load!");
    		}
    		return(entriesToLoad);
    	}
    	Log.e("Journal", "Journal entry for date '" + originalDate.toString() + "' not found!");
    	return(null);
    }
    
    public void loadIndex()
    {
        JournalHeader header = new JournalHeader();
        
        entriesByDate = new HashMap();
        entries = new ArrayList();

        FileInputStream input = null;
        try
        {
        	input = storage.context.openFileInput("journal.dat");
        }
        catch(Exception e)
        {
        }
        
        if(input != null)
        {
	        long location = 0;
        	while(header.readFrom(input))
        	{
        		// location counts the bytes consumed, so after adding the header size it is this
        		// record's data offset.
        		location += header.getHeaderSize();
        		// The first header with a different key stops the scan; records before it stay
        		// indexed.
        		if(header.key != 67305985)
        		{
        			Log.e("Journal", "Invalid journal entry key at offset " + location + " (key " + Integer.toString(header.key, 16) + "/" + Integer.toString(67305985, 16) + ")");
        			break;
        		}
        		
        		Date thisDate = new Date(header.time);
        		if(header.originalTime > 0)
        		{
        			EntryLocation entry = new EntryLocation(location, header.length);
        			Date originalDate = new Date(header.originalTime);
    				// Here thisDate holds the header's time, which addEntry fills with the
    				// original date, so buckets and rows are keyed by it.
    				ArrayList dayEntries = (ArrayList)entriesByDate.get(thisDate);

    				// Add to our location buckets
    				if(dayEntries != null)
    				{
    					dayEntries.add(entry);
    				}
    				else
    				{
    					dayEntries = new ArrayList();
    					dayEntries.add(entry);
    					entriesByDate.put(thisDate, dayEntries);
    				}

    				// Unless this is an update, add to our view
    				if(originalDate.equals(thisDate) || 
    						originalDate.getTime() - getGroupedTime(originalDate, thisDate, dayEntries) > 1000 * 60 * 60 * 6)
    				{
    					JournalEntry newRow = new JournalEntry(this);
    					
    					newRow.put("originalDate", thisDate);
    					newRow.put("thisDate", originalDate);
    					entries.add(0, newRow);
    				}
        		}
        		else
        		{
        			// Deletion record; drop the entries for this date
        			removeEntries(thisDate);
        		}

        		location += header.length;
        		
        		try
        		{
            		// Skipping the body makes the next header read start at the following record.
            		input.skip(header.length);
        		}
        		catch(Exception e)
        		{
        			break;
        		}
        	}
        	try { input.close(); } catch(Exception e) { }
        }
        else
        	Log.e("Journal", "Journal file does not exist!");
        
    }
    
    public ArrayList getEntries()
    {
    	if(entries == null) loadIndex();
    	return(entries);
    }
    
    /**
     * The appended record has a zero original time and an empty body, which loadIndex replays as a
     * delete of this date.
     */
    public void deleteEntry(Date originalDate)
    {
    	removeEntries(originalDate);

    	// Add entry removal
    	storage.writeEntry(null, originalDate, null);
    }
    
    public void startTrim()
    {
    	// The flag keeps a single TrimTask running, and TrimTask clears it when done.
    	if(!trimming)
    	{
        	trimming = true;
        	new TrimTask(this).execute(0);
    	}
    }

    private static JournalStore instance = null;
    private static JournalStorage storage = null;
}
