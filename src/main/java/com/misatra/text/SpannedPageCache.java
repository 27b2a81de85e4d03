/*
 * Keeps the three most recently used pages as spanned text with real images, building a missing
 * page from its HTML on first request.
 */
package com.misatra.text;

import android.text.Spanned;
import android.util.LruCache;

class SpannedPageCache extends LruCache<Integer,Spanned> {
    final BookModel model;

    SpannedPageCache(BookModel model) {
        super(3);
        this.model = model;
    }

    protected Spanned renderPage(Integer pageNo) {
        return TextUtil.toSpanned(model.pages[pageNo], model.imageGetter,
                null);
    }

    @Override
    protected Spanned create(Integer key) {
        return renderPage(key);
    }
}
