/*
 * Lays out every page of the book on a background thread for one orientation, filling in each
 * page's break positions and the number of screens before it. The model's version and cancelled
 * flag are checked around each step, so a later setViewSize, reset or cancel stops a stale run,
 * which returns -1 and reports no completion. Progress is published after each page, and
 * completion goes to the model's listener on the UI thread.
 */
package com.misatra.text;

import android.os.AsyncTask;
import android.text.Spanned;

/*package*/ class PaginateTask extends AsyncTask<Integer,Integer,Integer> {
    public int width, height;
    final BookModel model;

    PaginateTask(BookModel model) {
        this.model = model;
    }

    /**
     * Expects exactly two values: the side (0 portrait, 1 landscape) and the model version when
     * the task started; any other input returns -1.
     */
    protected Integer paginate(Integer... input) {
        if ((input == null) || (input.length != 2)) {
            return -1;
        }

        int currentSide = input[0];
        int taskVersion = input[1];
        // Running screen total, e.g. pages with 3, 5 and 2 breaks get startOffsets 0, 3 and 8, and
        // the book total is 10.
        int screenOffset = 0;
        for (int pageNum = 0; pageNum < model.pages.length; ++pageNum) {
            // lay out with placeholder images
            Spanned page = TextUtil.toSpanned(model.pages[pageNum], model.placeholderGetter, null);

            if (model.cancelled || (taskVersion != model.version))
                return -1;

            // does nothing if this page's breaks are already computed
            model.pageBreaks[currentSide][pageNum].computeBreaks(page, width, height);

            if (model.cancelled || (taskVersion != model.version))
                return -1;

            // Remember where I started laying out this page
            model.pageBreaks[currentSide][pageNum].startOffset = screenOffset;
            screenOffset += model.pageBreaks[currentSide][pageNum].breaks.length;
            // Set only after startOffset is stored, since getScreenNumber trusts pages up to this one.
            model.laidOutUpTo[currentSide] = pageNum;

            if (model.cancelled || (taskVersion != model.version))
                return -1;
            publishProgress(pageNum);
        }
        // The book total is stored only when every page has been laid out without an abort.
        model.screenCounts[currentSide] = screenOffset;
        return currentSide;
    }

    /**
     * -1 marks an aborted run; the listener may be null because cancel clears it.
     */
    protected void finishPagination(Integer out) {
        if ((out >= 0) && (model.listener != null))
            model.listener.onPaginationComplete();
    }

    protected void reportProgress(Integer... values) {
        if ((values != null) && (values.length > 0)
                && (model.listener != null))
            model.listener.onPaginationProgress(values[0]);
    }

    @Override
    protected Integer doInBackground(Integer... input) {
        return paginate(input);
    }

    @Override
    protected void onPostExecute(Integer out) {
        finishPagination(out);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
       reportProgress(values);
    }
}
