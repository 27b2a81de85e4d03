/*
 * Holds one public int handle per named drawable, with no behavior or mutable state. As in
 * ArrayRes, fields with literal initializers are compile-time constants that javac copies into
 * callers. The blank finals are assigned in the static block and stay real field reads, so
 * changing one of those reaches callers without recompiling them.
 */
package com.misatra.tarot;

public final class DrawableRes {
    
    public static final int button;

    
    public static final int button_disable = 0x7f020001;

    
    public static final int button_down = 0x7f020002;

    
    public static final int button_focus = 0x7f020003;

    
    public static final int button_white = 0x7f020004;

    
    public static final int check;

    
    public static final int decklight0;

    
    public static final int decklight1;

    
    public static final int decklight2;

    
    public static final int ic_launcher = 0x7f020009;

    
    public static final int icon_close;

    
    public static final int icon_cut = 0x7f02000c;

    
    public static final int icon_draw = 0x7f02000d;

    
    public static final int icon_flip_card;

    
    public static final int icon_flip_meaning;

    
    public static final int icon_journal;

    
    public static final int icon_left;

    
    public static final int icon_reveal_card;

    
    public static final int icon_reverse_ccw;

    
    public static final int icon_reverse_cw;

    
    public static final int icon_riffle = 0x7f020015;

    
    public static final int icon_right;

    
    public static final int icon_wash = 0x7f020017;

    
    public static final int info;

    
    public static final int magglass;

    
    public static final int nuvo_frame;

    
    public static final int purple_glow;

    
    public static final int rounded_corner = 0x7f02001c;

    
    /**
     * The suit fields are declared in string order, so suit10 sits between suit1 and suit2. The
     * static block gives them values in that same order, each one apart from the next.
     */
    public static final int suit0;

    
    public static final int suit1;

    
    public static final int suit10;

    
    public static final int suit2;

    
    public static final int suit3;

    
    public static final int suit4;

    
    public static final int suit5;

    
    public static final int suit6;

    
    public static final int suit7;

    
    public static final int suit8;

    
    public static final int suit9;

    
    public static final int suit99;

    
    public static final int texture;

    
    public static final int widget_preview = 0x7f02002a;


    static {
        // Every blank final above needs exactly one assignment here; a missing or repeated one is
        // a compile error rather than a silent zero. The JVM runs this block before any outside
        // code can read these fields, so no caller ever sees them unset.
        button = 2130837504;
        check = 2130837509;
        decklight0 = 2130837510;
        decklight1 = 2130837511;
        decklight2 = 2130837512;
        icon_close = 2130837515;
        icon_flip_card = 2130837518;
        icon_flip_meaning = 2130837519;
        icon_journal = 2130837520;
        icon_left = 2130837521;
        icon_reveal_card = 2130837522;
        icon_reverse_ccw = 2130837523;
        icon_reverse_cw = 2130837524;
        icon_right = 2130837526;
        info = 2130837528;
        magglass = 2130837529;
        nuvo_frame = 2130837530;
        purple_glow = 2130837531;
        suit0 = 2130837533;
        suit1 = 2130837534;
        suit10 = 2130837535;
        suit2 = 2130837536;
        suit3 = 2130837537;
        suit4 = 2130837538;
        suit5 = 2130837539;
        suit6 = 2130837540;
        suit7 = 2130837541;
        suit8 = 2130837542;
        suit9 = 2130837543;
        suit99 = 2130837544;
        texture = 2130837545;
    }
}
