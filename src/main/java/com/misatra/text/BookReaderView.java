package com.misatra.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;

import com.misatra.tarot.BookReaderAct;
import com.misatra.util.Util;

import java.lang.ref.WeakReference;

/**
 * An extremely dumb pure text viewer for book pages.  Does not rely on a
 * TextView for layout; just renders the given text into a TextLayout
 * internally.
 * <p>
 * The public API for this is listed below:
 * <ul>
 * <li>hitTestOffset - get char offset of the given x and y</li>
 * <li>updatePageInfo - recalculate page info and display it at the bottom</li>
 * <li>jumpTo - jump to a position, then move some segments forward or back</li>
 * <li>getBookmark - get the bookmark of wherever the reader is currently reading</li>
 * <li>onDraw - draw the page and the position info</li>
 * <li>onSizeChanged - tell how big I am now</li>
 * <li>onTouchEvent - handle links and border buttons; swallow all other events</li>
 * </ul>
 */
public class BookReaderView extends View {
    private Paint paint;

    private TextLayout layout;
    private Spanned text;
    private int viewWidth, viewHeight;

    private BookModel model;
    // On-screen position of local page
    private BookPosition bookmark;
    // Forward X segments from the bookmark
    private int  pendingOffset;

    // Position info: current segment and total number of segments
    private int pageNumber, pageCount;

    // Weak reference to the owning activity
    private WeakReference activityRef;
    
    public BookReaderView(BookReaderAct activity) {
        super(activity);
        // Held weakly, so the view does not keep a finished activity alive; get() can then return
        // null.
        activityRef = new WeakReference(activity);
        bookmark = new BookPosition(0, 0, 0);
        paint = new Paint();
        paint.setTextSize(Util.dpToPx(11));
        paint.setColor(0xff8b4513);
    }

    private void rebuildLayout() {
        if (viewWidth > 0) {
            TextPaint p = new TextPaint();
            model.applyTextStyle(p);
            // Normalizes and applies any pending move before reading the page, so the page, color
            // and layout all match the final position.
            model.move(bookmark, pendingOffset);
            pendingOffset = 0;
            setBackgroundColor(model.getPaperColor(bookmark.page));
            text = model.getPage(bookmark.page);
            layout =
                new TextLayout(text, bookmark.offset, text.length(), p,
                        viewWidth, viewHeight,
                        android.text.Layout.Alignment.ALIGN_NORMAL, 1, 0,
                        false);
            updatePageInfo();
        }
    }

    public int hitTestOffset(float x, float y) {
        if (layout == null)
            return -1;
        int line = layout.getLineForY(
                (int) (y - getPaddingTop() + getScrollY()));
        if ((line < 0) || (line >= layout.getLineCount()))
            return -1;
        // The result can be used only with text, which is the same page as layout.
        return layout.getOffsetAt(line, x - getPaddingLeft() + getScrollX());
    }

    public void updatePageInfo() {
        // Either value can be -1 while pagination is running; onDraw shows "--" or just the number
        // then.
        pageNumber = model.getScreenNumber(bookmark);
        pageCount = model.getScreenCount();
        invalidate();
    }

    /**
     * Jump to a new offset
     * @param pos Offset to jump to
     * @param pendingOffset number of segments to go forward (or back)
     */
    public void jumpTo(BookPosition pos, int pendingOffset) {
        bookmark.copyFrom(pos);
        this.pendingOffset = pendingOffset;
        // rebuild the layout, then force redraw
        if (viewWidth > 0) {
            rebuildLayout();
            invalidate();
        }
    }

    /**
     * Get the current position within the book.
     */
    public BookPosition getBookmark() {
        // Returns the live object, so a caller that changes it moves the view.
        return bookmark;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String text;
        if (pageNumber < 0)
            text = "--";
        else if (pageCount < 0)
            text = String.valueOf(pageNumber);
        else
            text = pageNumber + " of " + pageCount;
        canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2,
                getHeight() - Util.dpToPx(10), paint);

        canvas.translate(getPaddingLeft(), getPaddingTop());
        // No layout is built until a size has been set, in rebuildLayout.
        if (layout != null)
            layout.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w - getPaddingLeft() - getPaddingRight();
        viewHeight = h - getPaddingTop() - getPaddingBottom();

        // Must come before rebuildLayout, since the move and normalize do nothing until a side is
        // set.
        model.setViewSize(viewWidth, viewHeight);
        rebuildLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_UP:
            {
                // See if we're touching on a link
                int offset = hitTestOffset(e.getX(), e.getY());
                if (offset >= 0) {
                    URLSpan[] spans =
                            text.getSpans(offset, offset, URLSpan.class);
                    if (spans.length > 0) {
                        ((BookReaderAct) activityRef.get())
                            .handleLink(spans[0].getURL());
                        return true;
                    }
                }

                // Hyperlinks aside, the border of the control acts as a button bar
                int margin = Util.dpToPx(Util.isTablet ? 60 : 40);

                // Top-left corner sends "!STOP" and top-right sends "#TOC"; below that band, the
                // left and right edges page back and forward. Links are checked first.
                if (e.getY() < margin) {
                    if (e.getX() < margin)
                        ((BookReaderAct) activityRef.get()).handleLink("!STOP");
                    if (e.getX() >= viewWidth + getPaddingLeft()
                            + getPaddingRight() - margin)
                        ((BookReaderAct) activityRef.get()).handleLink("#TOC");
                } else {
                    if (e.getX() < margin)
                        ((BookReaderAct) activityRef.get()).handleLink("!PREV");
                    else if (e.getX() + margin >= getWidth())
                        ((BookReaderAct) activityRef.get()).handleLink("!NEXT");
                }
            }
            break;
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_MOVE:
        default:
            // elide scroll events, to prevent scroll or selection events leaking through
        }
        // Every event is consumed, so none reach the parent.
        return true;
    }

    public void setModel(BookModel model) {
        this.model = model;
    }
}
