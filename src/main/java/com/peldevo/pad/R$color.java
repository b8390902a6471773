/*
 * Gives each color resource an int id: 196 of them, from 0x7f0b0000 to 0x7f0b00c3 without a gap,
 * listed by name while the ids follow a different order. The values are lookup keys, not colors.
 * Passing one straight to a text-color or paint setter would use the id's own bits as the color,
 * so each id has to be resolved through the platform's resources first. Many names appear twice,
 * once plain and once with a night_ prefix, and each form has its own id.
 */
package com.peldevo.pad;

public final class R$color {
    /**
     * Each constant is a compile-time static final int, so its value is copied into every class
     * that uses it. Renumbering here only affects code that is compiled again.
     */
    public static final int account_coin_text_color=0x7f0b0031;
    public static final int app_recommend_desc_color=0x7f0b003b;
    public static final int background_tab_pressed=0x7f0b0012;
    public static final int banner_left_text_color=0x7f0b00bf;
    public static final int banner_text_color=0x7f0b00c0;
    public static final int banner_text_color_2=0x7f0b00c1;
    public static final int bg_detail_banner_dash_line=0x7f0b0087;
    public static final int bg_detail_banner_line=0x7f0b0085;
    public static final int bg_detail_web=0x7f0b0083;
    /**
     * black is 0x7f0b0002 and white is 0x7f0b0000. These are ordinal ids, so comparing them or
     * doing arithmetic on them says nothing about the colors they name.
     */
    public static final int black=0x7f0b0002;
    public static final int card_bottom_title_color=0x7f0b0041;
    public static final int card_subtitle_color=0x7f0b003f;
    public static final int card_title_color=0x7f0b003e;
    public static final int channel_item_textcolor=0x7f0b0023;
    public static final int comment_author_color=0x7f0b0026;
    /**
     * comment_color (0x7f0b007a) and comment_text_color (0x7f0b0028) are unrelated ids, despite
     * the similar names, and only the second has a night_ form.
     */
    public static final int comment_color=0x7f0b007a;
    public static final int comment_digg_num=0x7f0b002b;
    public static final int comment_header_color=0x7f0b002a;
    public static final int comment_hint_color=0x7f0b0029;
    public static final int comment_text_color=0x7f0b0028;
    public static final int comment_time_color=0x7f0b0027;
    public static final int common_banner_text_color=0x7f0b005c;
    public static final int common_banner_text_color_2=0x7f0b005e;
    public static final int common_banner_title_text_color=0x7f0b005d;
    public static final int common_blue=0x7f0b0061;
    public static final int common_preference_category_title_color=0x7f0b0062;
    public static final int common_section_row_subtitle_color=0x7f0b0060;
    public static final int common_section_row_title_color=0x7f0b005f;
    public static final int cp_mark_title=0x7f0b005b;
    public static final int custom_title_text_color=0x7f0b0037;
    public static final int detail_banner_menu_text_color=0x7f0b001a;
    public static final int detail_banner_title_color=0x7f0b0089;
    public static final int detail_comment_num_text_color=0x7f0b0086;
    public static final int detail_favtag_button_cancel=0x7f0b001c;
    public static final int detail_favtag_button_confirm=0x7f0b001d;
    public static final int detail_mobile_comment_text_color=0x7f0b0019;
    public static final int detail_newtag_text_color=0x7f0b001b;
    public static final int edittext_color=0x7f0b0039;
    public static final int feedback_content_normal=0x7f0b0024;
    public static final int feedback_content_reply=0x7f0b0025;
    /**
     * green_color (0x7f0b000c) and night_green_color (0x7f0b000d) are adjacent, as are
     * tab_indicator_color and its night form at 0x7f0b000e and 0x7f0b000f. Other pairs are not
     * adjacent: card_title_color is 0x7f0b003e while night_card_title_color is 0x7f0b0040. A night
     * id therefore can't be found by adding one to the plain id.
     */
    public static final int green_color=0x7f0b000c;
    public static final int head_color=0x7f0b0077;
    public static final int home_add_item_background=0x7f0b006c;
    public static final int home_gridview_article_title=0x7f0b004d;
    public static final int home_gridview_item_title=0x7f0b004e;
    public static final int home_list_section_title_color=0x7f0b004f;
    public static final int home_loading_text_color=0x7f0b0052;
    public static final int home_logo_color=0x7f0b0069;
    public static final int home_page_text_color=0x7f0b006d;
    public static final int home_screen_name_color=0x7f0b006b;
    public static final int home_update_num_color=0x7f0b0050;
    public static final int homepage_list_subtitle_color=0x7f0b005a;
    public static final int homepage_list_title_color=0x7f0b0059;
    public static final int homepage_oper_type_color=0x7f0b0058;
    public static final int hotsection_text_color=0x7f0b0064;
    public static final int item_image_text_color=0x7f0b0076;
    public static final int item_time_color=0x7f0b0072;
    public static final int keyword_color=0x7f0b0010;
    public static final int link_text=0x7f0b0070;
    public static final int list_item_subtitle_color=0x7f0b0056;
    public static final int list_item_title_color=0x7f0b0055;
    public static final int list_item_tweet_content_color=0x7f0b0057;
    public static final int loading_color=0x7f0b0063;
    public static final int login_register_autotext_text_color=0x7f0b0038;
    public static final int login_register_edit_text_color=0x7f0b0033;
    public static final int menu_color=0x7f0b0078;
    public static final int more_section_color=0x7f0b006e;
    public static final int night_app_recommend_desc_color=0x7f0b003c;
    /**
     * The night_ constants are plain ids, not a setting. To show the night look, a caller must
     * name the night_ constant itself; nothing here switches between the two forms.
     */
    public static final int night_bg_detail_banner_line=0x7f0b009e;
    public static final int night_bg_detail_web=0x7f0b0084;
    public static final int night_card_title_color=0x7f0b0040;
    public static final int night_channel_item_textcolor=0x7f0b00a0;
    public static final int night_comment_author_color=0x7f0b002e;
    public static final int night_comment_digg_num=0x7f0b002c;
    public static final int night_comment_header_color=0x7f0b002d;
    public static final int night_comment_text_color=0x7f0b0030;
    public static final int night_comment_time_color=0x7f0b002f;
    /**
     * Not every night_ name has a plain partner in this class. night_common_background_color and
     * night_dash_line have no constant of the same name without the prefix.
     */
    public static final int night_common_background_color=0x7f0b0096;
    public static final int night_common_banner_title_text_color=0x7f0b0099;
    public static final int night_common_preference_category_title_color=0x7f0b0095;
    public static final int night_common_section_row_subtitle_color=0x7f0b0098;
    public static final int night_common_section_row_title_color=0x7f0b0097;
    public static final int night_dash_line=0x7f0b009f;
    public static final int night_detail_comment_num_text_color=0x7f0b0088;
    public static final int night_detail_favtag_button_cancel=0x7f0b009b;
    public static final int night_detail_favtag_button_confirm=0x7f0b009c;
    public static final int night_detail_mobile_comment_text_color=0x7f0b009a;
    public static final int night_detail_mobile_text_color=0x7f0b00a1;
    public static final int night_detail_newtag_text_color=0x7f0b009d;
    /**
     * night_edit_text_color (0x7f0b00b8) and night_edittext_color (0x7f0b003a) are two different
     * constants whose names differ only by an underscore. Only edittext_color (0x7f0b0039) has a
     * plain form, so these two are easy to confuse.
     */
    public static final int night_edit_text_color=0x7f0b00b8;
    public static final int night_edittext_color=0x7f0b003a;
    public static final int night_empty_text_color=0x7f0b00b5;
    public static final int night_feedback_text_color=0x7f0b00a7;
    public static final int night_green_color=0x7f0b000d;
    public static final int night_head_color=0x7f0b00ab;
    public static final int night_home_add_item_background=0x7f0b00b0;
    public static final int night_home_gridview_article_title=0x7f0b008f;
    public static final int night_home_gridview_item_title=0x7f0b0090;
    public static final int night_home_logo_color=0x7f0b006a;
    public static final int night_home_page_text_color=0x7f0b00be;
    public static final int night_home_screen_name_color=0x7f0b00b3;
    public static final int night_home_update_num_color=0x7f0b0051;
    public static final int night_hotsection_text_color=0x7f0b00b4;
    public static final int night_item_image_text_color=0x7f0b00b9;
    public static final int night_item_time_color=0x7f0b00bd;
    public static final int night_keyword_color=0x7f0b008e;
    /**
     * night_list_item_title_color (0x7f0b0093) is far from list_item_title_color (0x7f0b0055).
     * list_item_subtitle_color (0x7f0b0056) has no night_ counterpart at all, so code that swaps
     * in night forms has nothing to swap in for it.
     */
    public static final int night_list_item_title_color=0x7f0b0093;
    public static final int night_list_item_tweet_content_color=0x7f0b0094;
    public static final int night_more_section_color=0x7f0b00af;
    public static final int night_normal_tweet_text_color=0x7f0b0075;
    public static final int night_page_num_color=0x7f0b00ac;
    public static final int night_personalpage_text_color=0x7f0b0036;
    public static final int night_preference_enable_text_color=0x7f0b00c2;
    public static final int night_pulldownlistview_color=0x7f0b0091;
    public static final int night_pulldownlistview_time_color=0x7f0b0092;
    public static final int night_register_enter_cancel_text_color=0x7f0b00a9;
    public static final int night_register_enter_edit_text_color=0x7f0b00bc;
    public static final int night_register_enter_edit_text_hintcolor=0x7f0b00bb;
    public static final int night_retweet_content_color=0x7f0b00b2;
    /**
     * The four row_ pairs fill ids 0x7f0b0004 through 0x7f0b000b, with each plain id directly
     * followed by its night_ one: row_title_text_color at 0x04 then 0x05, row_subhead at 0x06 then
     * 0x07, row_title_read at 0x08 then 0x09, and row_head at 0x0a then 0x0b.
     */
    public static final int night_row_head_text_color=0x7f0b000b;
    public static final int night_row_subhead_text_color=0x7f0b0007;
    public static final int night_row_title_read_text_color=0x7f0b0009;
    public static final int night_row_title_text_color=0x7f0b0005;
    public static final int night_search_edit_text_color=0x7f0b00ba;
    public static final int night_section_select_color=0x7f0b00ae;
    public static final int night_section_text_color=0x7f0b00ad;
    public static final int night_section_title_seperate_line_color=0x7f0b00a8;
    public static final int night_setting_content_title_disable_font_color=0x7f0b00aa;
    public static final int night_setting_content_title_font_color=0x7f0b0082;
    public static final int night_slidingmenu_accountname_desp_color=0x7f0b00a3;
    public static final int night_slidingmenu_copyright_textcolor=0x7f0b00a2;
    public static final int night_slidingmenu_item_high_textcolor=0x7f0b00a4;
    public static final int night_slidingmenu_unlogin_desp_color=0x7f0b00a6;
    public static final int night_slidingmenu_unlogin_title_color=0x7f0b00a5;
    /**
     * night_solid_white (0x7f0b00b7), solid_white (0x7f0b0067), night_white (0x7f0b008a) and white
     * (0x7f0b0000) are four distinct ids. The night forms of white and solid_white are therefore
     * separate resources.
     */
    public static final int night_solid_white=0x7f0b00b7;
    public static final int night_subhead_color=0x7f0b00b6;
    public static final int night_subscription_center_title_color=0x7f0b008c;
    public static final int night_subscription_row_title_color=0x7f0b008d;
    public static final int night_tab_indicator_color=0x7f0b000f;
    public static final int night_tab_manage_item_text_color=0x7f0b0043;
    public static final int night_top_banner_text_color=0x7f0b008b;
    public static final int night_tweet_content_color=0x7f0b00b1;
    public static final int night_white=0x7f0b008a;
    public static final int normal_tweet_text_color=0x7f0b0074;
    /**
     * The five offline_down_ colors take the consecutive ids 0x7f0b007b to 0x7f0b007f, in the
     * order progress_color, progress_bg, text, item_title, item_cancel, and none of them has a
     * night_ form.
     */
    public static final int offline_down_item_cancel=0x7f0b007f;
    public static final int offline_down_item_title=0x7f0b007e;
    public static final int offline_down_progress_bg=0x7f0b007c;
    public static final int offline_down_progress_color=0x7f0b007b;
    public static final int offline_down_text=0x7f0b007d;
    public static final int page_num_color=0x7f0b0079;
    public static final int personalpage_text_color=0x7f0b0035;
    public static final int preference_enable_text_color=0x7f0b00c3;
    public static final int pulldownlistview_color=0x7f0b0053;
    public static final int pulldownlistview_time_color=0x7f0b0054;
    public static final int register_enter_cancel_text_color=0x7f0b0046;
    public static final int register_enter_edit_text_color=0x7f0b0068;
    public static final int register_enter_edit_text_hintcolor=0x7f0b0048;
    public static final int register_enter_register_text_color=0x7f0b0047;
    public static final int register_login_btn_unfocus_color=0x7f0b0049;
    public static final int retweet_content_color=0x7f0b0020;
    public static final int reward_score_desc_color=0x7f0b003d;
    public static final int row_head_text_color=0x7f0b000a;
    public static final int row_subhead_text_color=0x7f0b0006;
    public static final int row_title_read_text_color=0x7f0b0008;
    public static final int row_title_text_color=0x7f0b0004;
    public static final int section_select_color=0x7f0b006f;
    public static final int section_text_color=0x7f0b0073;
    /**
     * section_title_seperate_line_color is spelled as shown, and any lookup by name has to use
     * this spelling. The same holds for slidingmenu_item_slected_textcolor.
     */
    public static final int section_title_seperate_line_color=0x7f0b0065;
    public static final int setting_content_title_disable_font_color=0x7f0b0081;
    public static final int setting_content_title_font_color=0x7f0b0080;
    public static final int share_item_subtitle_color=0x7f0b0021;
    public static final int sign_in_text_color=0x7f0b0071;
    /**
     * slidingmenu_accountname_color (0x7f0b0013) has no night_ form, while
     * slidingmenu_accountname_desp_color (0x7f0b004a) does.
     */
    public static final int slidingmenu_accountname_color=0x7f0b0013;
    public static final int slidingmenu_accountname_desp_color=0x7f0b004a;
    public static final int slidingmenu_clearcache_textcolor=0x7f0b004c;
    public static final int slidingmenu_copyright_textcolor=0x7f0b0014;
    public static final int slidingmenu_item_high_textcolor=0x7f0b0016;
    public static final int slidingmenu_item_slected_textcolor=0x7f0b004b;
    public static final int slidingmenu_item_textcolor=0x7f0b0015;
    public static final int slidingmenu_unlogin_desp_color=0x7f0b0018;
    public static final int slidingmenu_unlogin_title_color=0x7f0b0017;
    public static final int solid_black=0x7f0b0066;
    public static final int solid_white=0x7f0b0067;
    public static final int subhead_color=0x7f0b001e;
    public static final int subscription_center_title_color=0x7f0b0044;
    public static final int subscription_highlight_color=0x7f0b0034;
    public static final int subscription_row_title_color=0x7f0b0045;
    public static final int tab_indicator_color=0x7f0b000e;
    public static final int tab_manage_item_text_color=0x7f0b0042;
    public static final int tips_desp_color=0x7f0b0011;
    public static final int top_banner_text_color=0x7f0b0003;
    /**
     * transparent is an id like the rest, 0x7f0b0001, not the zero color value. It can't stand in
     * for a cleared color unless it is resolved first.
     */
    public static final int transparent=0x7f0b0001;
    public static final int tweet_content_color=0x7f0b001f;
    public static final int tweet_normal_text=0x7f0b0022;
    public static final int welcome_subtitle_text_color=0x7f0b0032;
    /**
     * white has the lowest id in this class, 0x7f0b0000. Its low sixteen bits are zero but the
     * whole value is not, so code that uses 0 to mean "no resource" still treats white as set.
     */
    public static final int white=0x7f0b0000;
}
