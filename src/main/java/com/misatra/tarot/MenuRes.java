/*
 * Holds eleven int identifiers, one per named menu, assigned once in the static block to
 * consecutive values in name order, not declaration order, from 2131296256 (book_reader) to
 * 2131296266 (user_cloth).
 */
package com.misatra.tarot;

public final class MenuRes {
    public static final int font_size;
    public static final int reading_table;
    public static final int shuffle;
    public static final int book_reader;
    public static final int card_detail;
    public static final int done;
    public static final int plain;
    public static final int pickbyslot;
    public static final int new_reading;
    public static final int user_cloth;
    public static final int journal_detail;

    public MenuRes() {
        super();
    }

    static {
        // None of these is set in its declaration, so none is a constant expression, and none can
        // be used as a switch case label.
        book_reader = 2131296256;
        card_detail = 2131296257;
        done = 2131296258;
        font_size = 2131296259;
        journal_detail = 2131296260;
        new_reading = 2131296261;
        pickbyslot = 2131296262;
        plain = 2131296263;
        reading_table = 2131296264;
        shuffle = 2131296265;
        user_cloth = 2131296266;
    }
}
