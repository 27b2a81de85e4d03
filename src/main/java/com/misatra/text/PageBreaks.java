package com.misatra.text;

import android.text.Spanned;
import android.text.TextPaint;

import java.util.ArrayList;

/**
 * The character offsets at which each screen of one page starts, for a given width and height.
 */
class PageBreaks {
    public Integer[] breaks;
    // number of segments before this page in the book, -1 if not known yet
    int startOffset;
    // Do we know where to break this page yet?
    boolean computed;

    final BookModel model;

    PageBreaks(BookModel model) {
        this.model = model;
    }

    /**
     * synchronized lets the UI thread and PaginateTask share one page. A cancel mid-way leaves
     * computed false, so the breaks can be computed again later.
     */
    public synchronized void computeBreaks(Spanned page, int width,
            int height) {
        if (computed)
            return;

        ArrayList breakList = new ArrayList();

        // We always have a page break stop at the first character
        breakList.add(0);

        int pos = 0;
        TextPaint p = new TextPaint();
        model.applyTextStyle(p);
        while (pos < page.length()) {
            if (model.cancelled)
                return;

            TextLayout scratch;
            scratch = new
                TextLayout(page, pos, page.length(), p, width,
                        height,
                        android.text.Layout.Alignment.ALIGN_NORMAL,
                        1, 0, false);
            // The line start after the last line that fits is where the next screen begins.
            pos = scratch.getLineStart(scratch.getLineCount());
            // Don't let pagination get stuck on a line that's too long
            if ((pos == (Integer) breakList.get(breakList.size() - 1))
                    && (pos < page.length()))
                ++pos;

            // Remember where the next screen starts
            breakList.add(pos);
        }
        // Drop newlines at the bottom of a layout--they are invisible
        while ((breakList.size() > 1)
                && (((Integer)breakList.get(breakList.size() - 1)
                        - (Integer)breakList.get(breakList.size() - 2)) == 1)
                && (page.charAt((Integer)breakList.get(breakList.size() - 2))
                        == '\n'))
            breakList.remove(breakList.size() - 1);
        // We over-did it by one: we dont need a page break for the end of the page, unless it is
        // the 0 entry of a page that is empty or holds only a newline
        if (breakList.size() > 1)
            breakList.remove(breakList.size() - 1);
        // Always holds at least the 0 entry, even for an empty page.
        breaks = (Integer[]) breakList.toArray(new Integer[breakList.size()]);
        computed = true;
    }
}
