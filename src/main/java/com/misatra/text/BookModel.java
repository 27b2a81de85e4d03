package com.misatra.text;

import android.content.Context;
import android.graphics.Point;
import android.text.Spanned;
import android.text.TextPaint;

import com.misatra.tarot.AssetLookup;
import com.misatra.tarot.DeckCatalog;
import com.misatra.tarot.LanguageHelper;
import com.misatra.tarot.Prefs;
import com.misatra.tarot.TarotApp;
import com.misatra.tarot.TarotDeck;
import com.misatra.util.Util;

import java.io.File;
import java.lang.reflect.Array;
import java.util.HashMap;

/**
 * Holds a book's pages split at page-break markers and, per orientation (index 0 portrait, 1
 * landscape), the screen breaks of each page. Pagination runs in a PaginateTask; bumping version
 * makes a running task give up at its next check.
 */
public class BookModel {
    /**
     * Indexed by Prefs.fontSize, so that preference must stay in 0..2; 18 sp times the chosen
     * scale gives the text size.
     */
    public static final float[] TEXT_SCALES = { 0.75f, 1.00f, 4/3f };

    public final String author;
    public final String title;

    String[] pages;
    PageBreaks[][] pageBreaks;
    private String[] chapterColors;
    private HashMap anchors;

    private SpannedPageCache spannedCache;
    int[] viewWidths, viewHeights;
    int[] laidOutUpTo;
    int[] screenCounts;
    int currentSide; // 0 = portrait, 1 = landscape
    private int backgroundColor;

    // internal
    ImageGetter imageGetter = new ImageGetter(this); // real images
    /**
     * Used only while paginating, so card pictures need not be loaded just to measure layout.
     */
    ImageGetter placeholderGetter = new ImageGetter(this); // placeholder boxes
    TarotDeck cardFactory; // for card images
    Point cardSize; // card size at this deck scale

    BookModelListener listener;
    int version;
    boolean cancelled;

    String bookDir;

    public BookModel(Context context, String assetName) {
        // calculate card image placeholder sizes
        placeholderGetter.placeholderMode = true;
        cardFactory = TarotDeck.getDefault();
        // Placeholder boxes take this size, so pagination reserves the same space a real card
        // picture at size 300 would need.
        cardSize = cardFactory.getCardPosition(300);

        // load the book itself
        HashMap attrs = AssetLookup.getById(assetName);
        this.title = AssetLookup.getTitle(attrs);
        String author = AssetLookup.getLocalized(attrs, "tagLine");
        // "by Jane" becomes "Jane"; a bare "by " is kept as it is, because the length test needs
        // more than three characters.
        if (author.startsWith("by ") && (author.length() > 3))
            author = author.substring(3);
        this.author = author;

        // a book can specify a custom paper color, but default to the app's paper color.
        String color = (String) attrs.get("paperColor");
        if (color == null)
            color = TarotApp.getSetting("paperColor");
        backgroundColor = Util.parseColor(color);

        // get book content, possibly from a language-specific file.
        String fileName = AssetLookup.getFileName(assetName);
        this.bookDir = fileName;
        int lastSepPos = bookDir.lastIndexOf(File.separator);
        if (lastSepPos >= 0)
            bookDir = bookDir.substring(0, lastSepPos);

        String multiLang = (String) attrs.get("multiLang");
        String designator = (String) attrs.get("langSpec");
        // A language-specific file is picked only when langSpec is set and multiLang is neither
        // "1" nor "YES"; with multiLang set, one file holds all languages.
        if ((designator != null) && ((multiLang == null) ||
                (!multiLang.equals("1") && !multiLang.equals("YES"))))
            fileName = fileName + "."
                    + LanguageHelper.resolveLanguage(designator);

        String content = AssetLookup.readText(fileName);
        if (content.startsWith("%%%BOOK"))
            content = BookBuilder.toHtml(content);

        // A book with no break marker comes back as one page; split() never gives an empty array
        // for a non-empty string.
        pages = content.split("<!--PAGE-BREAK-->");
        if (pages.length > 0) {
            // chop off everything outside of <body>
            int bodyPos = pages[0].indexOf("<body");
            // Skips to the '>' that closes the <body ...> tag. A page with no '>' after it gives
            // -1 and is left untouched.
            if ((bodyPos >= 0) && (bodyPos < pages[0].length()))
                bodyPos = pages[0].indexOf(">",bodyPos + 1);
            if (bodyPos > 0)
                pages[0] = pages[0].substring(bodyPos + 1);

            bodyPos = pages[pages.length - 1].indexOf("</body");
            if (bodyPos >= 0)
                pages[pages.length - 1] =
                        pages[pages.length - 1].substring(0, bodyPos);

            chapterColors = new String[pages.length];
            final String CHAPTER_COLOR = "<chapter paperColor=#";
            for (int pageNum = 0; pageNum < pages.length; ++pageNum) {
                int colorPos = pages[pageNum].indexOf(CHAPTER_COLOR);
                // Six hex digits are copied after the marker only when more text follows them, so
                // a color right at the page end is ignored.
                if ((colorPos >= 0) && (colorPos + CHAPTER_COLOR.length()
                        + 6 < pages[pageNum].length())) {
                    colorPos += CHAPTER_COLOR.length();
                    chapterColors[pageNum] =
                            pages[pageNum].substring(colorPos, colorPos + 6);
                }
            }
        }

        // expand any tokens the book wants expanded
        for (int i = 0; i < pages.length; ++i)
            pages[i] =
                    DeckCatalog.expandTokens(pages[i], context);

        // The page breaks have to be refreshed for every change in device
        // configuration; keep separate info for portrait and landscape.
        pageBreaks = (PageBreaks[][]) Array.newInstance(PageBreaks.class,
                2, pages.length);
        // gather anchors, so we can jump to them
        anchors = new HashMap();
        // The two PageBreaks objects per page must be created before any pagination or normalize
        // call, which index them without null checks.
        for (int pageNum = 0; pageNum < pages.length; ++pageNum) {
            pageBreaks[0][pageNum] = new PageBreaks(this);
            pageBreaks[1][pageNum] = new PageBreaks(this);

            final String ANCHOR = " id=\"";
            int pos = 0;
            // Collects every id="..." value. An empty id is skipped, and when an id is repeated,
            // the later page wins. Each search resumes at the closing quote.
            while ((pos = pages[pageNum].indexOf(ANCHOR, pos)) >= 0) {
                int end = pos + ANCHOR.length();
                pos = pages[pageNum].indexOf("\"", end);
                if (pos < 0)
                    break;
                else if (pos > end)
                    anchors.put(pages[pageNum].substring(end, pos),
                                pageNum);
            }
        }

        // -1 means no page laid out yet and no total known. currentSide -1 makes the position
        // methods do nothing until setViewSize is called.
        laidOutUpTo = new int[] { -1, -1 };
        cancelled = false;
        screenCounts = new int[] { -1, -1 };
        viewWidths = new int[2];
        viewHeights = new int[2];
        spannedCache = new SpannedPageCache(this);
        currentSide = -1;
    }

    private void startPagination(int currentSide, int width, int height) {
        PaginateTask task = new PaginateTask(this);
        task.width = width;
        task.height = height;
        // Passes the side and the current version, which the task checks against model.version to
        // tell whether its results are stale.
        task.execute(currentSide, version);
    }

    // Make sure a certain page is already laid out before you need it.
    private void ensurePaginated(int page) {
        // Computes breaks in place with real images when the background task has not reached this
        // page yet. computeBreaks is synchronized, so this and the task cannot both compute the
        // same page.
        if (!pageBreaks[currentSide][page].computed)
            pageBreaks[currentSide]
                    [page].computeBreaks(getPage(page),
                            viewWidths[currentSide], viewHeights[currentSide]);
    }

    public Spanned getPage(int pageNo) {
        return spannedCache.get(pageNo);
    }

    /**
     * Looks up an anchor
     * @param anchor the text of the anchor to get
     * @return the position of the anchor, or null if there is none
     */
    public BookPosition findAnchor(String anchor) {
        Integer page = (Integer) anchors.get(anchor);
        if (page != null)
            return new BookPosition(page, 0, 0);
        else
            return null;
    }

    /**
     * Tell pagination to cancel if it has not already finished
     */
    public void cancel() {
        listener = null;
        cancelled = true;
    }

    public void setViewSize(int width, int height) {
        // A square view counts as portrait. Each orientation keeps its own size and breaks, so
        // turning the device back reuses earlier work.
        currentSide = width <= height ? 0 : 1;

        if ((viewWidths[currentSide] != width)
                || (viewHeights[currentSide] != height)
                || (laidOutUpTo[currentSide] < 0)) {
            // The version is left alone on the first size for a side, since no task for it can be
            // running yet.
            if ((viewWidths[currentSide] > 0) || (viewHeights[currentSide] > 0))
                // increment version so calculations currently in progress abort
                ++version;
            viewWidths[currentSide] = width;
            viewHeights[currentSide] = height;
            laidOutUpTo[currentSide] = -1;

            // Only this side's breaks are cleared; the other orientation keeps its layout.
            for (int pageIdx = 0; pageIdx < pages.length; ++pageIdx) {
                pageBreaks[currentSide][pageIdx].startOffset = -1;
                pageBreaks[currentSide][pageIdx].computed = false;
            }

            screenCounts[currentSide] = -1;
            startPagination(currentSide, width, height);
        }
    }

    /**
     * Applies the book's text size and colors to the given paint.
     */
    public void applyTextStyle(TextPaint p) {
        // For example, scale 1.0 on a density-2 screen gives 36 px.
        p.setTextSize(TEXT_SCALES[Prefs.fontSize] * 18 * Util.density);
        p.setColor(Util.parseColor(TarotApp.getSetting("textColor")));
        p.linkColor = Util.parseColor(TarotApp.getSetting("linkColor"));
    }

    // Move the BookPosition onto a page break, keeping position.segment in range
    public void normalize(BookPosition position) {
        // don't do anything if no view size has been set yet
        if (currentSide < 0)
            return;

        // Clamps first to the last page and then to 0, so an empty book ends at page 0.
        if (position.page >= getPageCount())
            position.page = getPageCount() - 1;
        if (position.page < 0)
            position.page = 0;
        ensurePaginated(position.page);
        PageBreaks pageData = pageBreaks[currentSide][position.page];
        if (position.segment >= pageData.breaks.length)
            position.segment = pageData.breaks.length - 1;
        if (position.segment < 0)
            position.segment = 0;
        if (position.offset < 0)
            position.offset = 0;
        // breaks[0] is always 0 and the offset is at least 0, so this walk down stops at segment 0
        // at the latest.
        while (position.offset < pageData.breaks[position.segment])
            --position.segment;
        while ((position.segment < pageData.breaks.length - 1)
                && (position.offset >=
                        pageData.breaks[position.segment + 1]))
            ++position.segment;
        // Snaps the offset to the start of its screen, so a saved position always shows a whole
        // screen from its top.
        position.offset = pageData.breaks[position.segment];
    }

    // Move the BookPosition by segment offset, adjusting for screen size
    public void move(BookPosition position, int segOffset) {
        // don't do anything if no view size has been set yet
        if (currentSide < 0)
            return;

        normalize(position);

        if (segOffset != 0) {
            // A segment count past the page's breaks spills onto the next or previous pages. For
            // example, segment -1 on page 3 becomes the last segment of page 2.
            position.segment += segOffset;

            // if off the front, find last segment on the previous page
            while ((position.segment < 0) && (position.page > 0)) {
                --position.page;
                ensurePaginated(position.page);
                position.segment +=
                        pageBreaks[currentSide][position.page].breaks.length;
            }
            // if still off the front, just set seg to 0 on this page
            if (position.segment < 0)
                position.segment = 0;

            // if off the back, find first segment on the next page
            while ( (position.segment >=
                        pageBreaks[currentSide][position.page].breaks.length)
                    && (position.page < getPageCount() - 1) ) {
                position.segment -=
                    pageBreaks[currentSide][position.page].breaks.length;
                ++position.page;
                ensurePaginated(position.page);
            }
            // if still off the back, just set seg to last on this page
            if (position.segment
                        >= pageBreaks[currentSide][position.page].breaks.length)
                position.segment =
                        pageBreaks[currentSide][position.page].breaks.length - 1;

            // convert seg back to offset, so we don't get confused later
            position.offset =
                    pageBreaks[currentSide][position.page].breaks[position.segment];
        }
    }

    public void setListener(BookModelListener l) {
        listener = l;
    }

    public int getPageCount() {
        return pages.length;
    }

    public int getPaperColor(int pageNum) {
        if ((pageNum >= 0) && (pageNum < pages.length)
                && (chapterColors[pageNum] != null))
            return Util.parseHexColor(chapterColors[pageNum]);
        else
            return backgroundColor;
    }

    public boolean isAtStart(BookPosition pos) {
        // Only page 0 at offset 0 or less counts, or any negative page.
        return (pos.page < 0) || (pos.page == 0 && pos.offset <= 0);
    }

    public void reset() {
        ++version;
        laidOutUpTo[0] = laidOutUpTo[1] = -1;
        for (int i = 0; i < pages.length; ++i)
            for (int j = 0; j < 2; ++j) {
                // Clears currentSide only, for both values of j; laidOutUpTo and screenCounts are
                // cleared for both sides. Needs currentSide to be at least 0.
                pageBreaks[currentSide][i].startOffset = -1;
                pageBreaks[currentSide][i].computed = false;
            }
        screenCounts[0] = screenCounts[1] = -1;
        // Re-paginates only when a size for this side is known.
        if ((viewWidths[currentSide] > 0) && (viewHeights[currentSide] > 0))
            startPagination(currentSide,
                    viewWidths[currentSide], viewHeights[currentSide]);
    }

    public boolean isAtEnd(BookPosition pos) {
        // only possible on or past the last page
        if (pos.page >= getPageCount() - 1) {
            if (pos.page >= getPageCount())
                return true;

            // on the last page: at end if at or past its last break
            else if (currentSide >= 0) {
                ensurePaginated(pos.page);
                PageBreaks pageData = pageBreaks[currentSide][pos.page];
                // The last break is where the final screen begins, so reaching it counts as the
                // end.
                if (pos.offset >=
                        pageData.breaks[pageData.breaks.length - 1])
                    return true;
            }
        }

        return false;
    }

    /**
     * Gets the total number of segments in the book
     * @return the number of segments, or -1 if not yet calculated
     */
    public int getScreenCount() {
        return (currentSide < 0) ? -1 : screenCounts[currentSide];
    }

    /**
     * Gets the segment number of a position, counted from the start of the
     * book and starting at 1.  This depends on the font size and the
     * orientation.
     * @param pos scroll position to check
     * @return segment number; -1 if that page is not paginated yet
     */
    public int getScreenNumber(BookPosition pos) {
        // don't do anything if that page hasn't been paginated yet
        if ((currentSide < 0) || (laidOutUpTo[currentSide] < pos.page))
            return -1;

        // Returns -1 until the task has laid out up to this page, because startOffset is only
        // filled in order by PaginateTask.
        normalize(pos);
        // Counted from 1. For example, startOffset 10 and segment 2 give screen 13.
        return pageBreaks[currentSide][pos.page].startOffset + pos.segment
                + 1;
    }
}
