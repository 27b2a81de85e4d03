/*
 * Holds fixed int identifiers, one per named view, slot, card, icon, text, button or action, for
 * other code to read by name, as in IdRes.gridview. Every field is public static final.
 * text_container gets its value in its declaration, and all the others are assigned once in the
 * static block when the class initializes. The values run one apart from 2131361792 (gridview) to
 * 2131361861 (action_user), with text_container filling the one gap, so no two names share a
 * value.
 */
package com.misatra.tarot;

/**
 * Declared final so it cannot be subclassed, and nothing in it depends on an instance.
 */
public final class IdRes {
    public static final int slot_0;
    public static final int card1;
    public static final int text_1;
    public static final int card2;
    public static final int gridview;
    public static final int icon_1;
    public static final int icon_0;
    public static final int icon_2;
    public static final int slot_3;
    public static final int button_one;
    public static final int text_3;
    public static final int text_2;
    public static final int text_4;
    public static final int icon_3;
    public static final int card4;
    public static final int rootview;
    /**
     * Because it is initialized in its declaration, text_container is a constant expression. It
     * can serve as a switch case label, and its value is copied into the code that uses it, so
     * changing it here means rebuilding that code. The blank finals below have neither property.
     * Its value 2131361818 fills the gap between explore_accesory (2131361817) and text_view
     * (2131361819) in the static block.
     */
    public static final int text_container = 2131361818;
    public static final int explore_accesory;
    public static final int slot_4;
    public static final int button_three;
    public static final int slot_1;
    public static final int explore_title;
    public static final int action_question;
    public static final int action_info;
    public static final int text_view;
    public static final int web_view;
    public static final int frame;
    public static final int card3;
    public static final int action_share_entry;
    public static final int icon_4;
    public static final int action_done;
    public static final int action_share;
    public static final int slot_2;
    public static final int text_0;
    public static final int action_delete;
    public static final int action_large;
    public static final int action_medium;
    public static final int button_container;
    public static final int action_small;
    public static final int footer;
    public static final int button_two;
    public static final int widget_card;
    public static final int explore_icon;
    public static final int action_reveal;
    public static final int explore_tag_line;
    public static final int container;
    public static final int action_font;
    public static final int action_comments;
    public static final int action_meaning;
    public static final int action_reselect;
    public static final int action_user;
    public static final int wash;
    public static final int action_cloth;
    public static final int cut;
    public static final int action_deck_meanings;
    public static final int draw;
    public static final int action_generic_meanings;
    public static final int action_wisdom;
    public static final int action_addon;
    public static final int riffle;
    public static final int action_specific;
    public static final int action_journal;
    public static final int action_toc;
    public static final int clothview;
    public static final int action_mute;
    public static final int action_draw;
    public static final int action_sound_off;
    public static final int action_default;
    public static final int action_sound_on;
    public static final int action_sound;

    /**
     * The public constructor only calls Object's. With no instance fields, an instance carries no
     * data.
     */
    public IdRes() {
        super();
    }

    static {
        // These assignments run once, when the class initializes, and reading any of these fields
        // triggers that step first. Each blank final must be assigned exactly once here or the
        // class does not compile. The block lists names by value rather than by declaration,
        // starting at gridview 2131361792 with each next name one higher.
        gridview = 2131361792;
        rootview = 2131361793;
        clothview = 2131361794;
        // card1 to card4 are consecutive, 2131361795 to 2131361798, so card n equals 2131361794 +
        // n. For example, card3 = 2131361794 + 3 = 2131361797.
        card1 = 2131361795;
        card2 = 2131361796;
        card3 = 2131361797;
        card4 = 2131361798;
        // Slot, icon and text ids come in triples for each index 0 to 4. slot_n = 2131361799 + 3n,
        // icon_n is one more and text_n two more. For example, slot_2 = 2131361799 + 6 =
        // 2131361805, icon_2 = 2131361806 and text_2 = 2131361807; slot_4 works out to 2131361811.
        slot_0 = 2131361799;
        icon_0 = 2131361800;
        text_0 = 2131361801;
        slot_1 = 2131361802;
        icon_1 = 2131361803;
        text_1 = 2131361804;
        slot_2 = 2131361805;
        icon_2 = 2131361806;
        text_2 = 2131361807;
        slot_3 = 2131361808;
        icon_3 = 2131361809;
        text_3 = 2131361810;
        slot_4 = 2131361811;
        icon_4 = 2131361812;
        text_4 = 2131361813;
        explore_icon = 2131361814;
        explore_title = 2131361815;
        explore_tag_line = 2131361816;
        explore_accesory = 2131361817;
        text_view = 2131361819;
        button_container = 2131361820;
        button_one = 2131361821;
        button_two = 2131361822;
        button_three = 2131361823;
        footer = 2131361824;
        container = 2131361825;
        frame = 2131361826;
        // riffle, wash, cut and draw take 2131361827 to 2131361830, a block apart from the action_
        // ids, so draw (2131361830) and action_draw (2131361851) are different values.
        riffle = 2131361827;
        wash = 2131361828;
        cut = 2131361829;
        draw = 2131361830;
        web_view = 2131361831;
        widget_card = 2131361832;
        // The action_ ids run without gaps from action_toc 2131361833 to action_user 2131361861,
        // which is 29 consecutive values, one per action_ field.
        action_toc = 2131361833;
        action_font = 2131361834;
        action_reveal = 2131361835;
        action_meaning = 2131361836;
        action_question = 2131361837;
        action_wisdom = 2131361838;
        action_deck_meanings = 2131361839;
        action_generic_meanings = 2131361840;
        action_share = 2131361841;
        action_done = 2131361842;
        action_small = 2131361843;
        action_medium = 2131361844;
        action_large = 2131361845;
        action_comments = 2131361846;
        action_delete = 2131361847;
        action_share_entry = 2131361848;
        action_mute = 2131361849;
        action_sound = 2131361850;
        action_draw = 2131361851;
        action_info = 2131361852;
        action_journal = 2131361853;
        action_sound_on = 2131361854;
        action_sound_off = 2131361855;
        action_specific = 2131361856;
        action_addon = 2131361857;
        action_reselect = 2131361858;
        action_cloth = 2131361859;
        action_default = 2131361860;
        action_user = 2131361861;
    }
}
