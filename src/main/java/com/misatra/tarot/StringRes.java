/*
 * Maps string names to fixed int identifiers that other code reads by name, as in
 * StringRes.dialog_rate_title. Fields are declared sorted by name. Some take their value in the
 * declaration and are constant expressions, usable as switch case labels and copied into using
 * code. The rest are blank finals, set once in the static block when the class initializes, and
 * reading one triggers that initialization. Values lie between 2131165184 (zero) and 2131165425
 * (user_meaning_pagetitle) and mostly follow the name order, with the exceptions noted below.
 */
package com.misatra.tarot;

public final class StringRes {
    /**
     * An inline literal makes action_m1_title a constant expression, so code that uses it holds
     * its own copy of 2131165187. Changing the number here has no effect on that code until it is
     * rebuilt.
     */
    public static final int action_m1_title = 2131165187;
    public static final int action_m2_title = 2131165188;
    /**
     * alert_cancel_button has no initializer; it gets 2131165189 in the static block. Inline and
     * block-assigned ids share one number sequence: action_m2_title is 2131165188 and
     * barbutton_compare is 2131165190.
     */
    public static final int alert_cancel_button;
    public static final int barbutton_compare = 2131165190;
    public static final int barbutton_done = 2131165191;
    public static final int barbutton_mute = 2131165192;
    public static final int barbutton_send = 2131165193;
    public static final int barbutton_user = 2131165194;
    public static final int book_barbutton_contents = 2131165195;
    public static final int book_barbutton_font = 2131165196;
    public static final int book_menuitem_cancel = 2131165197;
    public static final int book_menuitem_size = 2131165198;
    public static final int carddetail_fulltext_title;
    public static final int cardinslot_pagetitle = 2131165200;
    public static final int cdmenu_i0_title = 2131165201;
    public static final int cdmenu_i1_title = 2131165202;
    public static final int cdmenu_i2_title = 2131165203;
    /**
     * cdmenu_i3_title takes 2131165204, set in the static block, between the inline
     * cdmenu_i2_title (2131165203) and cdmenu_i5_title (2131165205).
     */
    public static final int cdmenu_i3_title;
    public static final int cdmenu_i5_title = 2131165205;
    public static final int cdmenu_i6_title = 2131165206;
    public static final int cloth_prompt_yourimage;
    public static final int comparecards_instructions = 2131165208;
    public static final int credits_button_buy;
    public static final int credits_help_using;
    public static final int credits_version_text;
    public static final int deck_cardnotplaced;
    public static final int deck_cardnotrevealed;
    public static final int deck_info_page_title = 2131165214;
    public static final int detail_b0_title = 2131165215;
    public static final int detail_b1_title = 2131165216;
    public static final int detail_b2_title = 2131165217;
    public static final int detail_b3_title;
    public static final int detail_b4_title = 2131165219;
    public static final int detail_b5_title = 2131165220;
    public static final int detail_b6_title;
    public static final int detail_b7_title;
    public static final int dialog_leavereading_header;
    public static final int dialog_leavereading_no;
    public static final int dialog_leavereading_title;
    public static final int dialog_leavereading_yes;
    public static final int dialog_rate_body;
    public static final int dialog_rate_no;
    public static final int dialog_rate_title;
    public static final int dialog_rate_yes;
    /**
     * The four inline dialog_reversals_ ids take 2131165231 to 2131165234. They come straight
     * after the four dialog_rate_ ids (2131165227 to 2131165230), which are set in the static
     * block, so how a field is set tells nothing about where its value lies.
     */
    public static final int dialog_reversals_body = 2131165231;
    public static final int dialog_reversals_no = 2131165232;
    public static final int dialog_reversals_title = 2131165233;
    public static final int dialog_reversals_yes = 2131165234;
    public static final int editquestion_page_title;
    public static final int email_error_title;
    public static final int error_unknown;
    public static final int explore_alternate_pagetitle;
    public static final int explore_card_include_pagetitle;
    public static final int explore_card_pagetitle;
    public static final int explore_cardstyle_pagetitle;
    public static final int explore_deck_include_pagetitle;
    public static final int explore_i0_title = 2131165243;
    public static final int explore_i1_title;
    public static final int explore_i2_title = 2131165245;
    public static final int explore_invaliditem_title = 2131165246;
    public static final int explore_journal_pagetitle;
    public static final int explore_journal_pagetitle_short = 2131165248;
    public static final int explore_kits_pagetitle = 2131165249;
    /**
     * explore_kits_s0_title to explore_kits_s2_title are consecutive, 2131165250 to 2131165252.
     */
    public static final int explore_kits_s0_title = 2131165250;
    public static final int explore_kits_s1_title = 2131165251;
    public static final int explore_kits_s2_title = 2131165252;
    public static final int explore_li0_title;
    public static final int explore_li0a_title;
    public static final int explore_li2_title;
    public static final int explore_li3_tagline;
    public static final int explore_li3_title;
    public static final int explore_li4_title = 2131165258;
    public static final int explore_li5_title;
    public static final int explore_li5a_title;
    public static final int explore_li5b_title;
    public static final int explore_li6_title = 2131165262;
    public static final int explore_meanings_pagetitle = 2131165263;
    public static final int explore_multikits_pagetitle = 2131165264;
    public static final int explore_s0_title;
    public static final int explore_s1_title;
    public static final int explore_s2_title;
    public static final int explore_s3_title;
    public static final int explore_s4_title;
    public static final int explore_significator_pagetitle;
    public static final int explore_spreads_section_title_default;
    public static final int explore_tags_s0_title = 2131165272;
    public static final int feedback_alert_betatest = 2131165273;
    public static final int feedback_alert_body = 2131165274;
    public static final int feedback_alert_ok = 2131165275;
    public static final int feedback_alert_title = 2131165276;
    public static final int feedback_email_body = 2131165277;
    public static final int feedback_email_subject;
    public static final int feedback_love_text;
    public static final int feedback_main_text;
    public static final int feedback_problem_subject;
    public static final int feedback_problem_text;
    public static final int feedbacktext_page_placeholder;
    public static final int feedbacktext_page_title;
    /**
     * The gearmenu_ ids are all inline and consecutive, from 2131165285 (additional_cards) to
     * 2131165293 (switch_deck).
     */
    public static final int gearmenu_additional_cards = 2131165285;
    public static final int gearmenu_announce_off = 2131165286;
    public static final int gearmenu_announce_on = 2131165287;
    public static final int gearmenu_draw_specific = 2131165288;
    public static final int gearmenu_edit_question = 2131165289;
    public static final int gearmenu_reselect_cards = 2131165290;
    public static final int gearmenu_sharereading = 2131165291;
    public static final int gearmenu_switch_cloth = 2131165292;
    public static final int gearmenu_switch_deck = 2131165293;
    /**
     * include_problem_many, _one and _two take 2131165294, 2131165295 and 2131165296 in that name
     * order.
     */
    public static final int include_problem_many = 2131165294;
    public static final int include_problem_one = 2131165295;
    public static final int include_problem_two = 2131165296;
    public static final int inslot_significator_name = 2131165297;
    public static final int journal_al_readingtable;
    public static final int journal_c0_decktype;
    public static final int journal_c1_decktype;
    public static final int journal_c2_decktype;
    public static final int journal_c3_decktype;
    public static final int journal_device_tagline = 2131165303;
    public static final int journal_email_subject;
    public static final int journal_html_date;
    public static final int journal_html_deck;
    public static final int journal_html_journal;
    public static final int journal_html_presented;
    public static final int journal_html_question;
    public static final int journal_html_spread;
    public static final int journal_m0_title = 2131165311;
    public static final int journal_m1_title = 2131165312;
    public static final int journal_m2_title;
    public static final int journal_m3_title;
    public static final int journal_m4_title = 2131165315;
    public static final int journal_p0_reversal;
    public static final int journal_p1_reversal;
    public static final int journal_text_date;
    public static final int journal_text_deck = 2131165319;
    public static final int journal_text_journal;
    public static final int journal_text_nocards;
    public static final int journal_text_question;
    public static final int journal_text_spread;
    public static final int journal_text_spreadfile;
    public static final int journal_text_subject = 2131165325;
    public static final int journal_warn_button;
    public static final int journal_warn_title;
    public static final int mainmenu_button_b9_alt1;
    public static final int mainmenu_button_b9_alt2;
    public static final int mainmenu_button_bX;
    public static final int nested_settings_cardback;
    public static final int nested_settings_cardmeanings = 2131165332;
    public static final int nested_settings_drawfrom;
    /**
     * The three font size entries are contiguous, so 2131165334 + n gives the id for index n from
     * 0 to 2; for n = 2 that is 2131165336, nested_settings_fontsize_i2. Such arithmetic holds
     * only while they stay adjacent.
     */
    public static final int nested_settings_fontsize_i0 = 2131165334;
    public static final int nested_settings_fontsize_i1 = 2131165335;
    public static final int nested_settings_fontsize_i2 = 2131165336;
    public static final int nested_settings_fullscreen = 2131165337;
    public static final int nested_settings_generic = 2131165338;
    public static final int nested_settings_language = 2131165339;
    public static final int nested_settings_manwoman;
    public static final int nested_settings_optionalcard;
    public static final int nested_settings_textsize = 2131165342;
    public static final int nested_settings_use;
    /**
     * one, along with zero and three, holds the lowest values: zero 2131165184, one 2131165185,
     * three 2131165186. All three sit below action_m1_title (2131165187), so here the value order
     * does not follow the name order.
     */
    public static final int one = 2131165185;
    public static final int option_card_info = 2131165344;
    public static final int option_error_button = 2131165345;
    public static final int option_link_info = 2131165346;
    public static final int pick_cloth_pagetitle_short = 2131165347;
    public static final int pickcards_explore_title;
    public static final int question_placeholder;
    public static final int reading_alert_message0;
    public static final int reading_alert_message1;
    public static final int reading_alert_title;
    public static final int reading_button_b1;
    public static final int reading_header_i0_title;
    public static final int reading_header_i1_title = 2131165355;
    public static final int reading_header_i2_title;
    public static final int reading_main_title = 2131165357;
    public static final int reading_setting_deck_title = 2131165358;
    public static final int reading_voice_sound = 2131165359;
    /**
     * readingtable_iconlabel_al0 to al4 are consecutive, 2131165360 to 2131165364, though al3
     * (2131165363) is set in the static block and the others inline.
     */
    public static final int readingtable_iconlabel_al0 = 2131165360;
    public static final int readingtable_iconlabel_al1 = 2131165361;
    public static final int readingtable_iconlabel_al2 = 2131165362;
    public static final int readingtable_iconlabel_al3;
    public static final int readingtable_iconlabel_al4 = 2131165364;
    public static final int readingtable_iconlabel_short = 2131165365;
    public static final int settings_i0_tagline;
    public static final int settings_i0_title;
    public static final int settings_i10_title;
    public static final int settings_i11_tagline;
    public static final int settings_i11_title;
    public static final int settings_i12_tagline;
    public static final int settings_i12_title;
    public static final int settings_i13_title;
    /**
     * settings_i15_title to settings_i19_title are consecutive, 2131165375 to 2131165379.
     */
    public static final int settings_i15_title = 2131165375;
    public static final int settings_i16_title = 2131165376;
    public static final int settings_i17_title = 2131165377;
    public static final int settings_i18_title = 2131165378;
    public static final int settings_i19_title = 2131165379;
    /**
     * settings_i1_title is declared after settings_i19_title, yet its value 2131165368 is just
     * above settings_i0_title (2131165367) and just below settings_i10_title (2131165369). The
     * values follow a different order from the declarations.
     */
    public static final int settings_i1_title;
    /**
     * settings_i22_title (2131165380) comes straight after settings_i19_title (2131165379) with no
     * numbers between them.
     */
    public static final int settings_i22_title = 2131165380;
    public static final int settings_i23_title;
    public static final int settings_i24_tagline;
    public static final int settings_i24_title;
    public static final int settings_i25_title = 2131165384;
    public static final int settings_i26_title = 2131165385;
    public static final int settings_i28_title = 2131165386;
    public static final int settings_i29_title = 2131165387;
    /**
     * settings_i30_title is 2131165389, one above settings_i3_title (2131165388), which is itself
     * one above settings_i29_title (2131165387), even though settings_i3_title is declared after
     * all three. Values cannot be assumed to rise with declaration position.
     */
    public static final int settings_i30_title = 2131165389;
    public static final int settings_i31_title = 2131165390;
    public static final int settings_i32_title = 2131165391;
    public static final int settings_i3_title;
    public static final int settings_i4_tagline = 2131165392;
    public static final int settings_i4_title = 2131165393;
    public static final int settings_i5_tagline = 2131165394;
    public static final int settings_i5_title = 2131165395;
    public static final int settings_i6_title = 2131165396;
    public static final int settings_i9_title = 2131165397;
    public static final int settings_sectiontitle_s0 = 2131165398;
    public static final int settings_sectiontitle_s1 = 2131165399;
    public static final int settings_sectiontitle_s2 = 2131165400;
    public static final int settings_sectiontitle_s3 = 2131165401;
    public static final int settings_sectiontitle_s4 = 2131165402;
    public static final int settings_sectiontitle_s5 = 2131165403;
    /**
     * shuffle_b0_title to shuffle_b3_title take 2131165404 to 2131165407. shuffle_p0_title
     * continues at 2131165408 in the static block.
     */
    public static final int shuffle_b0_title = 2131165404;
    public static final int shuffle_b1_title = 2131165405;
    public static final int shuffle_b2_title = 2131165406;
    public static final int shuffle_b3_title = 2131165407;
    public static final int shuffle_p0_title;
    public static final int shuffle_p2_title;
    public static final int shuffle_p3_title;
    public static final int significator_i0_title;
    public static final int significator_i1_title;
    public static final int significator_i2_title;
    public static final int significator_i3_title;
    public static final int slot_above_name;
    public static final int spread_b1_title;
    public static final int text_placeholder_title;
    public static final int three = 2131165186;
    public static final int update_as_of;
    public static final int update_avail_no;
    public static final int update_avail_yes;
    public static final int update_percentage;
    public static final int update_time_just_now;
    /**
     * updates_avail_check (2131165423) and updates_avail_download (2131165424) sit between
     * update_time_just_now (2131165422) and user_meaning_pagetitle (2131165425).
     */
    public static final int updates_avail_check = 2131165423;
    public static final int updates_avail_download = 2131165424;
    public static final int user_meaning_pagetitle;
    /**
     * zero is declared last but holds the lowest value in the class, 2131165184.
     */
    public static final int zero = 2131165184;

    /**
     * The public constructor only calls Object's. No field belongs to an instance, so an instance
     * holds nothing.
     */
    public StringRes() {
        super();
    }

    static {
        // These assignments run once, during class initialization. Each blank final above must be
        // assigned exactly once here or the class fails to compile. The block lists them in name
        // order, and their values fill the numbers the inline fields leave open.
        alert_cancel_button = 2131165189;
        // carddetail_fulltext_title gets 2131165199, between the inline book_menuitem_size
        // (2131165198) and cardinslot_pagetitle (2131165200).
        carddetail_fulltext_title = 2131165199;
        cdmenu_i3_title = 2131165204;
        cloth_prompt_yourimage = 2131165207;
        credits_button_buy = 2131165209;
        credits_help_using = 2131165210;
        credits_version_text = 2131165211;
        deck_cardnotplaced = 2131165212;
        deck_cardnotrevealed = 2131165213;
        // detail_b3_title takes 2131165218, between the inline detail_b2_title (2131165217) and
        // detail_b4_title (2131165219). detail_b6 and detail_b7 follow at 2131165221 and
        // 2131165222.
        detail_b3_title = 2131165218;
        detail_b6_title = 2131165221;
        detail_b7_title = 2131165222;
        dialog_leavereading_header = 2131165223;
        dialog_leavereading_no = 2131165224;
        dialog_leavereading_title = 2131165225;
        dialog_leavereading_yes = 2131165226;
        dialog_rate_body = 2131165227;
        dialog_rate_no = 2131165228;
        dialog_rate_title = 2131165229;
        dialog_rate_yes = 2131165230;
        editquestion_page_title = 2131165235;
        email_error_title = 2131165236;
        error_unknown = 2131165237;
        explore_alternate_pagetitle = 2131165238;
        explore_card_include_pagetitle = 2131165239;
        explore_card_pagetitle = 2131165240;
        explore_cardstyle_pagetitle = 2131165241;
        explore_deck_include_pagetitle = 2131165242;
        explore_i1_title = 2131165244;
        explore_journal_pagetitle = 2131165247;
        explore_li0_title = 2131165253;
        explore_li0a_title = 2131165254;
        explore_li2_title = 2131165255;
        explore_li3_tagline = 2131165256;
        explore_li3_title = 2131165257;
        explore_li5_title = 2131165259;
        explore_li5a_title = 2131165260;
        explore_li5b_title = 2131165261;
        explore_s0_title = 2131165265;
        explore_s1_title = 2131165266;
        explore_s2_title = 2131165267;
        explore_s3_title = 2131165268;
        explore_s4_title = 2131165269;
        explore_significator_pagetitle = 2131165270;
        explore_spreads_section_title_default = 2131165271;
        feedback_email_subject = 2131165278;
        feedback_love_text = 2131165279;
        feedback_main_text = 2131165280;
        feedback_problem_subject = 2131165281;
        feedback_problem_text = 2131165282;
        feedbacktext_page_placeholder = 2131165283;
        feedbacktext_page_title = 2131165284;
        // journal_al_readingtable and the four journal_ deck type ids are consecutive, 2131165298
        // to 2131165302.
        journal_al_readingtable = 2131165298;
        journal_c0_decktype = 2131165299;
        journal_c1_decktype = 2131165300;
        journal_c2_decktype = 2131165301;
        journal_c3_decktype = 2131165302;
        journal_email_subject = 2131165304;
        journal_html_date = 2131165305;
        journal_html_deck = 2131165306;
        journal_html_journal = 2131165307;
        journal_html_presented = 2131165308;
        journal_html_question = 2131165309;
        journal_html_spread = 2131165310;
        journal_m2_title = 2131165313;
        journal_m3_title = 2131165314;
        journal_p0_reversal = 2131165316;
        journal_p1_reversal = 2131165317;
        journal_text_date = 2131165318;
        journal_text_journal = 2131165320;
        journal_text_nocards = 2131165321;
        journal_text_question = 2131165322;
        journal_text_spread = 2131165323;
        journal_text_spreadfile = 2131165324;
        journal_warn_button = 2131165326;
        journal_warn_title = 2131165327;
        mainmenu_button_b9_alt1 = 2131165328;
        mainmenu_button_b9_alt2 = 2131165329;
        mainmenu_button_bX = 2131165330;
        nested_settings_cardback = 2131165331;
        nested_settings_drawfrom = 2131165333;
        nested_settings_manwoman = 2131165340;
        nested_settings_optionalcard = 2131165341;
        nested_settings_use = 2131165343;
        pickcards_explore_title = 2131165348;
        question_placeholder = 2131165349;
        reading_alert_message0 = 2131165350;
        reading_alert_message1 = 2131165351;
        reading_alert_title = 2131165352;
        reading_button_b1 = 2131165353;
        reading_header_i0_title = 2131165354;
        reading_header_i2_title = 2131165356;
        readingtable_iconlabel_al3 = 2131165363;
        // settings_i0_tagline (2131165366) and settings_i0_title (2131165367) come just before
        // settings_i1_title's 2131165368, which is assigned further down this block.
        settings_i0_tagline = 2131165366;
        settings_i0_title = 2131165367;
        settings_i10_title = 2131165369;
        settings_i11_tagline = 2131165370;
        settings_i11_title = 2131165371;
        settings_i12_tagline = 2131165372;
        settings_i12_title = 2131165373;
        settings_i13_title = 2131165374;
        settings_i1_title = 2131165368;
        settings_i23_title = 2131165381;
        settings_i24_tagline = 2131165382;
        settings_i24_title = 2131165383;
        // settings_i3_title gets 2131165388, inside the run of inline settings_i2x and
        // settings_i3x values.
        settings_i3_title = 2131165388;
        shuffle_p0_title = 2131165408;
        shuffle_p2_title = 2131165409;
        shuffle_p3_title = 2131165410;
        significator_i0_title = 2131165411;
        significator_i1_title = 2131165412;
        significator_i2_title = 2131165413;
        significator_i3_title = 2131165414;
        slot_above_name = 2131165415;
        spread_b1_title = 2131165416;
        text_placeholder_title = 2131165417;
        update_as_of = 2131165418;
        update_avail_no = 2131165419;
        update_avail_yes = 2131165420;
        update_percentage = 2131165421;
        update_time_just_now = 2131165422;
        // user_meaning_pagetitle gets 2131165425, the highest value in the class.
        user_meaning_pagetitle = 2131165425;
    }
}
