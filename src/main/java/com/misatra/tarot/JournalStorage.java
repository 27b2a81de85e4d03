/*
 * Appends records to the app's private journal file and reads single records back by location.
 * Each write adds a JournalHeader followed by the Java-serialized record, and returns where the
 * data starts. readEntry skips to that offset and deserializes the given number of bytes. Both
 * methods are synchronized, so reads and appends through one instance do not overlap.
 */
package com.misatra.tarot;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Date;

class JournalStorage {
	public Context context;
	
	JournalStorage(Context initContext)
	{
		context = initContext;
	}
	
	public synchronized EntryLocation writeEntry(Date originalDate, Date thisDate, Object entry)
    {
		JournalHeader header = new JournalHeader();
        
		header.time = thisDate.getTime();
		// A null original date writes zero, which loadIndex reads as a deletion of the records
		// under the header's time.
		header.originalTime = (originalDate == null) ? 0 : originalDate.getTime();

		EntryLocation result = null;

		try
		{
			byte[] data;
			if(entry != null)
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream output = new ObjectOutputStream(bytes);
				
				output.writeObject(entry);
				output.close();
				data = bytes.toByteArray();
				bytes.close();
			}
			else
			{
				// A null entry gives an empty body, as deletion records use.
				data = new byte[0];
			}

			header.length = data.length;
			
	    	File file = new File(context.getFilesDir(), "journal.dat");

	    	RandomAccessFile output = new RandomAccessFile(file, "rw");
	    	long virtualAddress;
	    	try
	    	{
	    		// Writing always starts at the current end of the file, so earlier records never
	    		// move and their stored locations stay valid.
	    		virtualAddress = output.length();
	    		output.seek(virtualAddress);
	    		header.writeTo(output);
	    		output.write(data);
	    	}
	    	finally
	    	{
	    		output.close();
	    	}
			// The offset points past the header: a 100-byte file gives data at offset 124.
			result = new EntryLocation(virtualAddress + header.getHeaderSize(), header.length);
		}
		
		catch(Exception e1)
		{
		}
		
    	// Null is returned when serialization or any file operation throws.
    	return(result);
    }	

	public synchronized Object readEntry(EntryLocation entry)
	{
    	Object record = null;
    	FileInputStream input = null;

    	try
    	{
        	input = context.openFileInput("journal.dat");
        	long result = input.skip(entry.offset);
        	// skip can stop short of the offset; the read is then abandoned and null returned.
        	if(result < entry.offset)
        	{
        		input.close();
        		Log.e("Journal", "Invalid file loc seek (" + entry.offset +
        				":" + entry.size + ") on input!");
        	}
        	else
        	{
        		byte[] data = new byte[entry.size];
        		int read = input.read(data, 0, entry.size);
        		if(read < entry.size)
        		{
        			input.close();
            		Log.e("Journal", "Invalid file loc read (" + entry.offset +
            				":" + entry.size + ") on input!");
        		}
        		else
        		{
        			input.close();

        			ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        			ObjectInputStream inputObject = new ObjectInputStream(bytes);
        			
        			record = inputObject.readObject();
        			inputObject.close();
        			bytes.close();
        		}
        	}
    	}
    	catch(Exception e)
    	{
    		try { if(input != null) input.close(); } catch(Exception e2) { }
    	}
		return(record);
	}

}
