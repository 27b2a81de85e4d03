package com.misatra.text;

/**
 * A position within a book: page, character offset and segment.
 */
public class BookPosition {
    public int page;
    public int offset;    // in spanned text chars from page beginning
    public int segment;   // 0..number of page breaks - 1

    public BookPosition(int page, int offset, int segment) {
        setPosition(page, offset, segment);
    }

    /**
     * Convert this position to a long suitable for saving in a preference
     * @return the packed position
     */
    public long toLong() {
        // The page goes in the high 32 bits and the offset in the low 32 bits. For example, page
        // 2, offset 5 gives 0x200000005. A negative offset borrows from the page bits.
        return ((long)page << 32) + offset;
    }

    public void setPosition(int page, int offset, int segment) {
        this.page = page;
        this.offset = offset;
        this.segment = segment;
    }

    public void setPositionFromLong(long pack) {
        page = (int)(pack >> 32);
        // ~0L keeps all 64 bits, and the int cast keeps only the low 32 bits. The segment is
        // reset, since normalize derives it from the offset.
        offset = (int)((~0L) & pack);
        segment = 0;
    }

    public void copyFrom(BookPosition pos) {
        page = pos.page;
        offset = pos.offset;
        segment = pos.segment;
    }
}
