/*
 * Runnable that calls dealCard on the table for its stored index.
 */
package com.misatra.tarot;

class DealCardTaskAlt implements Runnable
{
	final ReadingTableAct table;
	
	private final int index;
	
	DealCardTaskAlt(ReadingTableAct table, int index)
	{
		this.table = table;
		this.index = index;
	}

	@Override
	public void run()
	{
		table.dealCard(index);
	}
}
