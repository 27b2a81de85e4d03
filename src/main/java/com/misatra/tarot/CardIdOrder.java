/*
 * Orders entry maps by ascending integer "cardID" by subtracting the two IDs, for use with
 * Collections.sort.
 */
package com.misatra.tarot;

import java.util.Comparator;
import java.util.HashMap;

class CardIdOrder implements Comparator
{
	public int compareCardIds(HashMap a, HashMap b)
	{
		return ((Integer)a.get("cardID")).intValue() - ((Integer)b.get("cardID")).intValue();
	}

	@Override
	public int compare(Object a, Object b)
	{
		return compareCardIds((HashMap)a, (HashMap)b);
	}
}
