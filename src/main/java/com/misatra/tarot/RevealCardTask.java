/*
 * Runnable that calls revealCard on the table for its stored index.
 */
package com.misatra.tarot;

class RevealCardTask implements Runnable
{
	final ReadingTableAct table;
	
	private final int index;
	
	RevealCardTask(ReadingTableAct table, int index)
	{
		this.table = table;
		this.index = index;
	}

	@Override
	public void run()
	{
		table.revealCard(index);
	}
}
