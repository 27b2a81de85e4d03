/*
 * Byte offset and length of one record's serialized data in the journal file.
 */
package com.misatra.tarot;

class EntryLocation
{
	EntryLocation(long initOffset, int initSize)
	{
		offset = initOffset;
		size = initSize;
	}
	long offset;
	int size;
}
