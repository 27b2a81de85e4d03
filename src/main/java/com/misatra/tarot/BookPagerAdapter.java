/*
 * Keeps three reusable BookReaderView pages (left, center and right) for a ViewPager and recycles
 * them as the reader turns pages. Pager position p shows slot currentIndex + p, where 0 is left, 1
 * is center and 2 is right. selectPage rotates the views after a turn, refills the freed one, and
 * recomputes currentIndex and pageCount from whether the center page is at the book's start or
 * end. createPages fills the page fields, which setBookmarkPages and selectPage dereference.
 */
package com.misatra.tarot;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import com.misatra.text.BookPosition;
import com.misatra.text.BookReaderView;
import com.misatra.util.Util;

class BookPagerAdapter extends PagerAdapter
{
    final BookReaderAct activity;

    /**
     * Either 0 or 1. It is 1 only when the center page is at the book's start, so the left slot is
     * hidden and the center page sits at pager position 0.
     */
    private int currentIndex;
    /**
     * Between 1 and 3. It is one less at the book's start (no left page) and one less at its end
     * (no right page).
     */
    private int pageCount;
    private BookReaderView leftPage;
    private BookReaderView centerPage;
    private BookReaderView rightPage;

    BookPagerAdapter(BookReaderAct ba)
    {
        activity = ba;
    }

    public int getCount()
    {
        return pageCount;
    }

    /**
     * Loads all three pages around bp. selectPage(1) then picks the center page without rotating
     * and returns the new currentIndex, which is the pager position of the center page.
     */
    public int setBookmarkPages(BookPosition bp)
    {
        leftPage.jumpTo(bp, -1);
        centerPage.jumpTo(bp, 0);
        rightPage.jumpTo(bp, 1);
        pageCount = 3;
        return selectPage(1);
    }

    /**
     * -2 is PagerAdapter.POSITION_NONE and makes the pager drop that view. For example, at the
     * start currentIndex is 1: the left page is dropped, center is at 0 and right at 1. At the end
     * with currentIndex 0 and pageCount 2, the right page is dropped.
     */
    public int getItemPosition(Object obj)
    {
        if (obj == leftPage)
            if (currentIndex == 0)
                return 0;
            else
                return -2;
        if (obj == centerPage)
            return 1 - currentIndex;
        if (obj == rightPage)
            if (pageCount == 1 || pageCount == 2 && currentIndex == 0)
                return -2;
            else
                return 2 - currentIndex;
        return 1 - currentIndex;
    }

    public Object instantiateItem(ViewGroup vg, int position)
    {
        BookReaderView bookreaderview;
        // Turns a pager position into a slot. For example, currentIndex 1 and position 0 give slot
        // 1, the center page.
        switch (currentIndex + position)
        {
        case 0:
            bookreaderview = leftPage;
            break;

        case 2:
            bookreaderview = rightPage;
            break;

        default:
            bookreaderview = centerPage;
            break;
        }
        vg.addView(bookreaderview);
        return bookreaderview;
    }

    public void restoreState(Parcelable parcelable, ClassLoader classloader)
    {
    }

    public void startUpdate(View view)
    {
    }

    public void destroyItem(ViewGroup vg, int i, Object obj)
    {
        vg.removeView((View)obj);
    }

    /**
     * No pager state is saved; restoreState likewise ignores what it is given.
     */
    public Parcelable saveState()
    {
        return null;
    }

    public void finishUpdate(View view)
    {
    }

    public void createPages(BookReaderAct ba)
    {
        int k = -1;
        // Runs for k = -1, 0 and 1, building the left, center and right pages at those offsets
        // from activity.pagePosition. The loop breaks at 2.
        do
        {
            if (k >= 2)
                break;
            BookReaderView bookreaderview = new BookReaderView(ba);
            bookreaderview.jumpTo(activity.pagePosition, k);
            int marginDp;
            int margin;
            if (Util.isTablet)
                marginDp = 35;
            else
                marginDp = 20;
            margin = Util.dpToPx(marginDp);
            if (Util.isTablet)
                marginDp = 47;
            else
                marginDp = 32;
            // Sides and top get 35dp on tablets and 20dp elsewhere. The bottom gets 47dp or 32dp.
            bookreaderview.setPadding(margin, margin, margin, Util.dpToPx(marginDp));
            bookreaderview.setModel(activity.bookLoader);
            switch (k)
            {
            case -1: 
                leftPage = bookreaderview;
                break;

            case 0:
                centerPage = bookreaderview;
                break;

            case 1:
                rightPage = bookreaderview;
                break;

            default:
                break;
            }
            k++;
        } while (true);
        pageCount = 3;
        // Position 1 is the center page, so nothing rotates; the call only sets pageCount,
        // currentIndex and activity.pagePosition.
        selectPage(1);
    }

    public boolean isViewFromObject(View view, Object obj)
    {
        return view == obj;
    }

    // 0 = left, 1 = middle, 2 = right
    public int selectPage(int i)
    {
        BookReaderView bookreaderview;
        // Moving forward: the old left view is reused as the new right page and filled with the
        // page after the new center.
        if (pageCount == 3 && i == 2 || pageCount == 2 && i == 1)
        {
            bookreaderview = leftPage;
            leftPage = centerPage;
            centerPage = rightPage;
            rightPage = bookreaderview;
            bookreaderview.jumpTo(centerPage.getBookmark(), 1);
        }
        // Moving back is only possible when the left page is shown (currentIndex 0). The old right
        // view becomes the new left page, filled with the page before the new center.
        if (currentIndex == 0 && i == 0)
        {
            bookreaderview = rightPage;
            rightPage = centerPage;
            centerPage = leftPage;
            leftPage = bookreaderview;
            bookreaderview.jumpTo(centerPage.getBookmark(), -1);
        }
        // Recomputes from scratch. For example, a center page at the start gives pageCount 2 and
        // currentIndex 1. A page that is both the start and the end gives pageCount 1.
        pageCount = 3;
        currentIndex = 0;
        BookPosition bookposition = centerPage.getBookmark();
        // activity.pagePosition is updated to the new center page, which BookLayoutListener and
        // createPages read.
        activity.pagePosition.copyFrom(bookposition);
        if (activity.bookLoader.isAtStart(bookposition))
        {
            pageCount = 2;
            currentIndex = 1;
        }
        if (activity.bookLoader.isAtEnd(bookposition))
            pageCount--;
        return currentIndex;
    }

    /**
     * The null checks let this run before createPages has built the pages.
     */
    public void recycle()
    {
        if (leftPage != null)
            leftPage.updatePageInfo();
        if (centerPage != null)
            centerPage.updatePageInfo();
        if (rightPage != null)
            rightPage.updatePageInfo();
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }
}
