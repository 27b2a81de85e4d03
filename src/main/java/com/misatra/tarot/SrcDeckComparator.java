/*
 * Orders entry maps alphabetically by their "srcDeck" string with String.compareTo, so kit entries
 * sort by source deck name.
 */
package com.misatra.tarot;

import java.util.Comparator;
import java.util.HashMap;

class SrcDeckComparator implements Comparator
{
	public int compareSrcDecks(HashMap a, HashMap b)
	{
		return ((String)a.get("srcDeck")).compareTo((String)b.get("srcDeck"));
	}

	@Override
	public int compare(Object a, Object b)
	{
		return compareSrcDecks((HashMap)a, (HashMap)b);
	}
}
