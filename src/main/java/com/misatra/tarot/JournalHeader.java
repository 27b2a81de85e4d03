/*
 * Reads and writes the fixed 24-byte header in front of each journal record: data length, key,
 * time and original time, each little-endian. readFrom fills the fields from a stream and returns
 * false when it gets fewer than 24 bytes. writeTo emits the same layout and always writes the key
 * as the bytes 1, 2, 3, 4.
 */
package com.misatra.tarot;

import java.io.FileInputStream;
import java.io.RandomAccessFile;

class JournalHeader
{
	/**
	 * Byte count of the serialized record that follows the header; zero for a deletion record.
	 */
	public int length;
	public int key;
	public long time;
	/**
	 * Zero marks a deletion record when the index is loaded.
	 */
	public long originalTime;
	
	public int getHeaderSize()
	{
		// Two 4-byte ints and two 8-byte longs give 24.
		return 4 + 4 + 8 + 8;
	}
	
	public boolean readFrom(FileInputStream input)
	{
		byte except[] = new byte[getHeaderSize()];
		int read = 0;
		
		try
		{
			// A single read call is made. A short count or an exception returns false, which ends
			// the index scan in loadIndex.
			read = input.read(except, 0, getHeaderSize());
		}
		catch(Exception e)
		{
		}
		
		if(read != getHeaderSize())
			return(false);
		
		// Turn 4 bytes into length
		length = ((except[0] & 0x000000FF) << 0) +
			((except[1] & 0x000000FF) << 8) +
    		((except[2] & 0x000000FF) << 16) +
    		((except[3] & 0x000000FF) << 24);

		// Turn 4 bytes into key
		key = ((except[4] & 0x000000FF) << 0) +
			((except[5] & 0x000000FF) << 8) +
    		((except[6] & 0x000000FF) << 16) +
    		((except[7] & 0x000000FF) << 24);

		// Turn 8 bytes into time
		time = (((long)except[8] & 0x00000000000000FF) << 0) +
			(((long)except[9] & 0x00000000000000FF) << 8) +
			(((long)except[10] & 0x00000000000000FF) << 16) +
			(((long)except[11] & 0x00000000000000FF) << 24) +
			(((long)except[12] & 0x00000000000000FF) << 32) +
			(((long)except[13] & 0x00000000000000FF) << 40) +
			(((long)except[14] & 0x00000000000000FF) << 48) +
			(((long)except[15] & 0x00000000000000FF) << 56);

		// Turn 8 bytes into originalTime
		originalTime = (((long)except[16] & 0x00000000000000FF) << 0) +
			(((long)except[17] & 0x00000000000000FF) << 8) +
			(((long)except[18] & 0x00000000000000FF) << 16) +
			(((long)except[19] & 0x00000000000000FF) << 24) +
			(((long)except[20] & 0x00000000000000FF) << 32) +
			(((long)except[21] & 0x00000000000000FF) << 40) +
			(((long)except[22] & 0x00000000000000FF) << 48) +
			(((long)except[23] & 0x00000000000000FF) << 56);
		
		return(true);
	}
	
	public boolean writeTo(RandomAccessFile output)
	{
		// Read back little-endian, these key bytes give 0x04030201, the value loadIndex checks
		// for.
		byte except [] = {
				(byte)(((long)length >> 0) & 0x00FF),
				(byte)(((long)length >> 8) & 0x00FF),
				(byte)(((long)length >> 16) & 0x00FF),
				(byte)(((long)length >> 24) & 0x00FF),
				// Fixed entry key 0x04030201
				(byte)1,
				(byte)2,
				(byte)3,
				(byte)4,
				(byte)(((long)time >> 0) & 0x00FF),
				(byte)(((long)time >> 8) & 0x00FF),
				(byte)(((long)time >> 16) & 0x00FF),
				(byte)(((long)time >> 24) & 0x00FF),
				(byte)(((long)time >> 32) & 0x00FF),
				(byte)(((long)time >> 40) & 0x00FF),
				(byte)(((long)time >> 48) & 0x00FF),
				(byte)(((long)time >> 56) & 0x00FF),
				(byte)(((long)originalTime >> 0) & 0x00FF),
				(byte)(((long)originalTime >> 8) & 0x00FF),
				(byte)(((long)originalTime >> 16) & 0x00FF),
				(byte)(((long)originalTime >> 24) & 0x00FF),
				(byte)(((long)originalTime >> 32) & 0x00FF),
				(byte)(((long)originalTime >> 40) & 0x00FF),
				(byte)(((long)originalTime >> 48) & 0x00FF),
				(byte)(((long)originalTime >> 56) & 0x00FF)
		};
		try
		{
			output.write(except);
		}
		
		catch(Exception e)
		{
			// A write failure returns false instead of throwing.
			return(false);
		}
		
		return(true);
	}
}
