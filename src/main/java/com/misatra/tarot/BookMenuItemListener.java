/*
 * Turns a click on the font-size popup menu into a size index for the reader: small gives 0,
 * medium 1 and large 2. Other items change nothing, but every click is still reported as handled.
 */
package com.misatra.tarot;

import android.view.MenuItem;
import android.widget.PopupMenu;

class BookMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
    final BookReaderAct activity;

    BookMenuItemListener(BookReaderAct ba)
    {
        activity = ba;
    }

    public boolean onMenuItemClick(MenuItem item)
    {
        int viewId = item.getItemId();
        if (viewId == IdRes.action_small)
            activity.onFontSizeChanged(0);
        else if (viewId == IdRes.action_medium)
            activity.onFontSizeChanged(1);
        else if (viewId == IdRes.action_large)
            activity.onFontSizeChanged(2);
        return true;
    }
}
