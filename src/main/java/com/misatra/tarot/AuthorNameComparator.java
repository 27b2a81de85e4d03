/*
 * Orders person names, passed as Objects that must be Strings, by the text after their last space,
 * ignoring case, so "Ann Zed" sorts after "Bo Young".
 */
package com.misatra.tarot;

import java.util.Comparator;

class AuthorNameComparator implements Comparator
	{
	public int compareLastWord(String name1, String name2)
		{
        int k = name1.lastIndexOf(' ');
        if (k >= 0)
            name1 = name1.substring(k+1);
        k = name2.lastIndexOf(' ');
        if (k >= 0)
            name2 = name2.substring(k+1);
        return name1.compareToIgnoreCase(name2);
		}

	@Override
	public int compare(Object lhs, Object rhs)
		{
		return compareLastWord((String)lhs, (String)rhs);
		}
	}
