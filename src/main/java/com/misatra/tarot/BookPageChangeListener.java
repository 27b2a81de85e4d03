/*
 * Recenters the three-page pager after the user turns to a side page, so more pages can be turned
 * either way.
 */
package com.misatra.tarot;

import android.support.v4.view.ViewPager;

class BookPageChangeListener implements ViewPager.OnPageChangeListener
{
    final BookReaderAct activity;

    BookPageChangeListener(BookReaderAct ba)
    {
        activity = ba;
    }

    public void onPageSelected(int position)
    {
        // currentPosition works as a re-entry guard. setCurrentItem below fires onPageSelected
        // again, and that nested call sees currentPosition above 0 and does nothing. A pager
        // position that maps to slot 1, the center page, also needs no work.
        if (activity.currentPosition <= 0 &&
            activity.pagerAdapter.getCurrentIndex() + position != 1)
        {
            activity.currentPosition++;
            int i = activity.pagerAdapter.selectPage(position);
            activity.pager.getAdapter().notifyDataSetChanged();
            activity.pager.setCurrentItem(1 - i);
            activity.currentPosition--;
        }
    }

    public void onPageScrolled(int position, float offset, int offsetPixels)
    {
    }

    public void onPageScrollStateChanged(int state)
    {
    }
}
