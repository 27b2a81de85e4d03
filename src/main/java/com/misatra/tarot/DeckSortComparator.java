/*
 * Orders deck info maps by their "sortKey" strings, ignoring case; each map must hold a String
 * under that key.
 */
package com.misatra.tarot;

import java.util.Comparator;
import java.util.HashMap;

class DeckSortComparator implements Comparator
    {
    public int compareSortKeys(HashMap d1, HashMap d2)
        {
        String name1 = (String)d1.get("sortKey");
        String name2 = (String)d2.get("sortKey");
        return name1.compareToIgnoreCase(name2);
        }

    @Override
    public int compare(Object lhs, Object rhs)
        {
        return compareSortKeys((HashMap)lhs, (HashMap)rhs);
        }
    }
