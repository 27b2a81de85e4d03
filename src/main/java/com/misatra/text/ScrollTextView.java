/*
 * Shows one spanned text in a vertically scrolling view, laid out once with unlimited height and
 * drawn shifted by the scroll amount. setText, onSizeChanged and setDefaultWidth rebuild the
 * layout through relayout, which resets the scroll to the top and measures content height without
 * trailing blank lines. Links are found by turning a point into a character offset and looking for
 * URL spans there; clicks go to a weakly held listener. A positive corner radius draws the paper
 * as a rounded rectangle over a black background instead of a plain background color.
 */
package com.misatra.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.misatra.tarot.Prefs;
import com.misatra.tarot.TarotApp;
import com.misatra.util.Util;

import java.lang.ref.WeakReference;

public class ScrollTextView extends View {
    private Spanned text;
    private TextLayout layout;
    String url;

    /**
     * width and height exclude padding; contentHeight is the text's drawn height without trailing
     * newlines.
     */
    private int width, height, contentHeight;
    /**
     * Pixels scrolled down from the top, kept by scrollBy between 0 and contentHeight minus
     * height.
     */
    private float scrollY;
    boolean dirty;
    /**
     * Null when the one-argument constructor is used; followLinkAt checks for that.
     */
    private WeakReference listenerRef;

    private int radius;
    private RectF roundRect;
    private Paint roundPaint;
    private int paperColor;

    /**
     * Without a listener no touch handler is attached, so links are never followed.
     */
    public ScrollTextView(Context context) {
        super(context);
        url = "";
        text = TextUtil.toSpanned("", new ImageResolver(this),
                                        null);
        paperColor = TarotApp.getColorSetting("paperColor");
        setBackgroundColor(paperColor);
    }

    public ScrollTextView(Context context, LinkListener listener) {
        super(context);
        listenerRef = new WeakReference(listener);
        setOnTouchListener(new TouchHandler(this));
        url = "";
        text = TextUtil.toSpanned("", new ImageResolver(this),
                                        null);
        paperColor = TarotApp.getColorSetting("paperColor");
        setBackgroundColor(paperColor);
    }

    private void relayout() {
        // Nothing is laid out until a width is known, so layout stays null and onDraw skips it.
        if (width > 0) {
            scrollY = 0;
            TextPaint p = new TextPaint();
            p.setTextSize(BookModel.TEXT_SCALES[Prefs.fontSize]
                                                * 18 * Util.density);
            p.setColor(TarotApp.getColorSetting("textColor"));
            p.linkColor = TarotApp.getColorSetting("linkColor");
            layout = new TextLayout(text, 0, text.length(), p, width,
                    Integer.MAX_VALUE,
                    android.text.Layout.Alignment.ALIGN_NORMAL, 1, 0,
                    false);

            // Drop newlines at the bottom of a layout--they are invisible
            int line;
            // Walks back from the end while the last counted line holds only a single newline, so
            // those lines add no height.
            for (line = layout.getLineCount(); line > 0; --line) {
                int lineStart = layout.getLineStart(line);
                // Stops at the start of the text, at a line longer than one character, or at a
                // line not ending in a newline.
                if ((lineStart < 1) || (lineStart
                            - layout.getLineStart(line - 1) > 1)
                        || (text.charAt(lineStart - 1) != '\n'))
                    break;
            }
            // The top of the first dropped line is where visible content ends.
            contentHeight = layout.getLineTop(line);
            // Covers the padding too and is at least the view's height, so the rounded paper fills
            // the view even for short text.
            roundRect = new RectF(-getPaddingLeft(), -getPaddingTop(),
                    width + getPaddingRight(),
                    (contentHeight > height ? contentHeight : height)
                    + getPaddingBottom());
        }
    }

    /**
     * A positive delta moves toward the top. Example: contentHeight 1000 and height 400 give a
     * maximum of 600, so scrollY 590 with delta -20 becomes 610 and is clamped to 600.
     */
    final void scrollBy(float x, float delta) {
        int oldScrollY = Math.round(scrollY);
        scrollY -= delta;
        int maxScrollAmt = contentHeight - height;
        if (scrollY > maxScrollAmt)
            scrollY = maxScrollAmt;
        // This clamp comes last so that text shorter than the view, whose maximum is negative,
        // stays at 0.
        if (scrollY < 0)
            scrollY = 0;

        // Redraws only when the rounded pixel position changes.
        if (oldScrollY != Math.round(scrollY))
            invalidate();
    }

    /**
     * Uses the View's own scroll, not scrollY; callers add scrollY to y themselves.
     */
    public int hitTest(float x, float y) {
        if (layout == null)
            return -1;
        int line = layout.getLineForY(
                (int) (y - getPaddingTop() + getScrollY()));
        if ((line < 0) || (line >= layout.getLineCount()))
            return -1;
        return layout.getOffsetAt(line, x - getPaddingLeft() + getScrollX());
    }

    public void markDirty() {
        dirty = true;
    }

    public void setText(String text, String urlStr) {
        url = urlStr;
        this.text =
            TextUtil.toSpanned(text, new ImageResolver(this), null);
        relayout();
        invalidate();
    }

    public boolean hasLinkAt(float x, float y) {
        // The scroll moves y into content coordinates; hitTest takes off the padding.
        int offset = hitTest(x, scrollY + y);
        if (offset >= 0)
            return text.getSpans(offset, offset, URLSpan.class).length > 0;
        else
            return false;
    }

    public void followLinkAt(float x, float y) {
        int offset = hitTest(x, scrollY + y);
        if ((listenerRef != null) && (offset >= 0)) {
            URLSpan[] spans = text.getSpans(offset, offset, URLSpan.class);
            if (spans.length > 0)
                ((LinkListener) listenerRef.get())
                    .onLinkClicked(spans[0].getURL());
        }
    }

    public int getTotalHeight() {
        return contentHeight + getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifts by padding and by the rounded scroll so text and rounded paper move together.
        canvas.translate(getPaddingLeft(), getPaddingTop()
                - Math.round(scrollY));
        // The paper is drawn before the text so the text lies on top.
        if ((radius > 0) && (roundRect != null))
            canvas.drawRoundRect(roundRect, radius, radius, roundPaint);
        if (layout != null)
            layout.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int newWidth = w - getPaddingLeft() - getPaddingRight();
        int newHeight = h - getPaddingTop() - getPaddingBottom();
        // Relayout only on a real change, since relayout also resets the scroll to the top.
        if ((width != newWidth) || (height != newHeight)) {
            width = newWidth;
            height = newHeight;
            relayout();
        }
    }

    /**
     * Lets text be laid out at a known width before the view is measured; height is left
     * unchanged.
     */
    public void setDefaultWidth(int w) {
        int newWidth = w - getPaddingLeft() - getPaddingRight();
        if (width != newWidth) {
            width = newWidth;
            relayout();
        }
    }

    public void setPaperColor(int color) {
        paperColor = color;
        // With rounded corners the background is black, so the paper color goes to the rectangle's
        // paint.
        if (radius > 0)
            roundPaint.setColor(paperColor);
        else
            setBackgroundColor(paperColor);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // Radius 0 restores the paper as the plain background and drops the rounded paint.
        setBackgroundColor(this.radius > 0 ? 0xff000000 : paperColor);
        if (this.radius > 0) {
            if (roundPaint == null) {
                roundPaint = new Paint();
                roundPaint.setColor(paperColor);
            }
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            roundPaint = null;
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }
}
