/*
 * Holds nine int identifiers, one per named layout, each set once in the static block to
 * consecutive values in name order, from 2130903040 (activity_pick_a_card) to 2130903048
 * (widget_layout).
 */
package com.misatra.tarot;

public final class LayoutIds {
    public static final int cloth_detail;
    public static final int detail_icons;
    public static final int shuffle;
    public static final int widget_layout;
    public static final int feedback;
    public static final int activity_pick_a_card;
    public static final int updates;
    public static final int explore_item;
    public static final int prefs;

    public LayoutIds() {
        super();
    }

    static {
        // shuffle here (2130903046) differs from MenuRes.shuffle (2131296265), so the class name
        // must qualify it.
        activity_pick_a_card = 2130903040;
        cloth_detail = 2130903041;
        detail_icons = 2130903042;
        explore_item = 2130903043;
        feedback = 2130903044;
        prefs = 2130903045;
        shuffle = 2130903046;
        updates = 2130903047;
        widget_layout = 2130903048;
    }
}
