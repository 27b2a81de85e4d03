/*
 * Orders card IDs by looking each one up in the shared asset table and comparing the numeric
 * sortOrder first and, on a tie, the localized sort text or title.
 */
package com.misatra.tarot;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Compares two Integers (card IDs) by the sort order defined in the
 * asset/deck info HashMaps.
 */
class CardComparator implements Comparator {
    public int compare(Object a, Object b) {
        return compareBySortOrder((Integer) a, (Integer) b);
    }

    @SuppressWarnings("unchecked")
    public int compareBySortOrder(Integer a, Integer b) {
        final HashMap assetA = (HashMap) AssetLookup.assets.get(a);
        final HashMap assetB = (HashMap) AssetLookup.assets.get(b);
        String as = (String) assetA.get("sortOrder");
        String bs = (String) assetB.get("sortOrder");
        // A missing sortOrder counts as 999999, so such cards sort after numbered ones: orders 3
        // and missing give 3 - 999999, a negative result.
        int orderA = (as == null ? 999999 : Integer.parseInt(as));
        int orderB = (bs == null ? 999999 : Integer.parseInt(bs));
        if (orderA != orderB)
            return orderA - orderB;
        as = AssetLookup.getLocalized(assetA, "sortText");
        bs = AssetLookup.getLocalized(assetB, "sortText");
        // Missing sort text falls back to the title, then to an empty string.
        if (as == null)
            as = AssetLookup.getTitle(assetA);
        if (bs == null)
            bs = AssetLookup.getTitle(assetB);
        return (as == null ? "" : as).compareTo(bs == null ? "" : bs);
    }
}
