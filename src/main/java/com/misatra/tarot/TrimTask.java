/*
 * Bounds the text held in journal summaries. It summarizes rows from the newest while totalSize is
 * under 1200000. If totalSize has reached 1400000, it then drops keyWords from the oldest rows
 * until the total falls below 1200000. onTrimFinished clears the store's trimming flag so
 * startTrim can run again.
 */
package com.misatra.tarot;

import android.os.AsyncTask;

import java.util.HashMap;

class TrimTask extends AsyncTask<Integer, Integer, Integer> {
    final JournalStore journal;
    
    TrimTask(JournalStore store)
    {
    	journal = store;
    }
    
	protected Integer doInBackground(Integer... params) {
		for(int i = 0; i < journal.entries.size(); i++)
		{
			JournalEntry entry = (JournalEntry)journal.entries.get(i);

			if(journal.totalSize < 1200000)
			{
				entry.fillSummary();
			}
			else
				break;
		}

		// Over budget: drop the keywords of entries unlikely to be viewed
		if(journal.totalSize >= 1400000)
		{
			// Start from the oldest entries
    		for(int i = journal.entries.size() - 1; i >= 0; i--)
    		{
    			HashMap entry = (HashMap)journal.entries.get(i);

    			if(journal.totalSize < 1200000) break;
    			String keyWords = (String)entry.get("keyWords");
    			if(keyWords != null && keyWords.length() > 0)
    			{
    				entry.remove("keyWords");
    				journal.totalSize -= keyWords.length();
    			}
    		}
		}
		
		return(0);
	}

	protected void onPostExecute(Integer result) {
		onTrimFinished(result);
	}
	
	protected void onTrimFinished(Integer result)
	{
		journal.trimming = false;
	}
}
