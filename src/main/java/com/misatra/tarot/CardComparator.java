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
        final HashMap ai = (HashMap) AssetLookup.assets.get(a);
        final HashMap bi = (HashMap) AssetLookup.assets.get(b);
        String as = (String) ai.get("sortOrder");
        String bs = (String) bi.get("sortOrder");
        // Missing sortOrder sorts after all others; differences assume orders small enough not to
        // overflow.
        int ai0 = (as == null ? 999999 : Integer.parseInt(as));
        int bi0 = (bs == null ? 999999 : Integer.parseInt(bs));
        if (ai0 != bi0)
            return ai0 - bi0;
        as = AssetLookup.getLocalized(ai, "sortText");
        bs = AssetLookup.getLocalized(bi, "sortText");
        if (as == null)
            as = AssetLookup.getTitle(ai);
        if (bs == null)
            bs = AssetLookup.getTitle(bi);
        return (as == null ? "" : as).compareTo(bs == null ? "" : bs);
    }
}
