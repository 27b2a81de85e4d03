/*
 * Runs once after the next layout pass: it unregisters itself, then, if the saved page position is
 * at the book's end, moves the reader back to that position.
 */
package com.misatra.tarot;

import android.view.ViewTreeObserver;

class BookLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final BookReaderAct activity;

    BookLayoutListener(BookReaderAct ba)
    {
        activity = ba;
    }

    public void onGlobalLayout()
    {
        activity.pager.getViewTreeObserver().removeGlobalOnLayoutListener(
            this);
        if (activity.bookLoader.isAtEnd(activity.pagePosition))
            activity.goToPosition(activity.pagePosition);
    }
}
