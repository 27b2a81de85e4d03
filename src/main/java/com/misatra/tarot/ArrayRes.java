/*
 * Holds one int handle per string-array resource, which callers such as SettingsFragment pass to
 * Resources.getStringArray for list labels and entry values. Fields with literal initializers are
 * compile-time constants that javac copies into each caller. The blank finals get their values in
 * the static block and are read from this class at run time.
 */
package com.misatra.tarot;

public final class ArrayRes {

    
    public static final int alt_language_pref;

    
    public static final int feedback_button_love;

    
    public static final int feedback_button_main;

    
    public static final int feedback_button_problem;

    
    public static final int keyword_number;

    
    public static final int mainmenu_button_title;

    
    public static final int nested_settings_fontsize_item;

    
    public static final int nested_settings_generic_item;

    
    public static final int nested_settings_manwoman_item;

    
    public static final int nested_settings_meaning_item;

    
    public static final int nested_settings_pickfrom_item;

    
    public static final int nested_settings_show_item;

    
    public static final int portion_of_preference;

    
    public static final int slot_name;

    
    public static final int update_message;

    
    public static final int values_3_preference;

    
    public static final int values_4_preference = 0x7f050002;

    
    public static final int values_5_preference = 0x7f050003;

    
    public static final int values_6_preference = 0x7f050004;

    
    public static final int values_7_preference = 0x7f050005;

    
    /**
     * SettingsFragment pairs this with alt_language_pref by position: item i here is parsed as an
     * int index into LanguageHelper.LANGUAGE_CODES for label i there.
     */
    public static final int values_lang_preference;

    
    public static final int values_portion_of_preference = 0x7f050008;


    static {
        // Each blank final must be assigned exactly once in this block or the class fails to
        // compile; moving a value onto its declaration would turn it into an inlined constant.
        alt_language_pref = 2131034112;
        feedback_button_love = 2131034121;
        feedback_button_main = 2131034122;
        feedback_button_problem = 2131034123;
        keyword_number = 2131034124;
        mainmenu_button_title = 2131034125;
        nested_settings_fontsize_item = 2131034126;
        nested_settings_generic_item = 2131034127;
        nested_settings_manwoman_item = 2131034128;
        nested_settings_meaning_item = 2131034129;
        nested_settings_pickfrom_item = 2131034130;
        nested_settings_show_item = 2131034131;
        portion_of_preference = 2131034119;
        slot_name = 2131034132;
        update_message = 2131034133;
        values_3_preference = 2131034113;
        values_lang_preference = 2131034118;
    }
}
