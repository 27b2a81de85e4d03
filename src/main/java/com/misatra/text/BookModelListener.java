/*
 * Receives pagination progress for each laid-out page, then completion.
 */
package com.misatra.text;

public interface BookModelListener {
    void onPaginationComplete();
    void onPaginationProgress(int pageNum);
}
