/*
 * Holds the integer resource identifiers of the app's layout resources, one public static final
 * int per layout name, so code can refer to a layout by a symbolic name instead of a raw number.
 * Each value follows the Android resource ID form 0xPPTTEEEE: package byte 0x7f, a type byte of
 * 0x03 shared by every entry here, and a 16-bit entry index. The entries run in name order, with
 * indices counting up by one from 0x0000 to 0x00d2, 211 in all. Nothing here holds state or runs
 * code; callers read the constants and pass them to Android APIs that take a layout resource ID.
 */
package com.peldevo.pad;

/**
 * Declared final with only static fields, so it serves purely as a namespace and is never
 * subclassed. Because the fields are compile-time constants, Java copies their values into every
 * class that reads them, so changing a number here has no effect on already compiled callers until
 * they are rebuilt too.
 */
public final class R$layout {
    /**
     * Entry index 0 goes to the first name in order. As a worked case, account_setting below is
     * 0x7f030002: package 0x7f, type 0x03, entry 2, the third name. Each number has to agree with
     * the resource table shipped with the app, since lookup goes by number and not by name: a
     * value with no matching entry makes Resources throw Resources.NotFoundException, and a value
     * that matches a different entry inflates the wrong layout.
     */
    public static final int about_us=0x7f030000;
    public static final int account=0x7f030001;
    public static final int account_setting=0x7f030002;
    public static final int activity_main=0x7f030003;
    public static final int activity_sina_main=0x7f030004;
    public static final int activity_tencent_main=0x7f030005;
    public static final int ads_item_peldevo=0x7f030006;
    public static final int articalwebview=0x7f030007;
    public static final int asus_detail=0x7f030008;
    public static final int bright_alert_dialog=0x7f030009;
    public static final int comment=0x7f03000a;
    public static final int comment_header=0x7f03000b;
    public static final int comment_more_row=0x7f03000c;
    public static final int comment_row=0x7f03000d;
    public static final int common_avatar_section_row=0x7f03000e;
    public static final int common_box_banner=0x7f03000f;
    public static final int common_item_text=0x7f030010;
    public static final int common_section_row=0x7f030011;
    public static final int content_frame=0x7f030012;
    public static final int coverpage=0x7f030013;
    public static final int cp_info_row=0x7f030014;
    public static final int custom_progress_dialog=0x7f030015;
    public static final int detail_banner_right=0x7f030016;
    public static final int detail_custom_toast=0x7f030017;
    /**
     * The detail_* ids from here to 0x7f03001f are separate constants even where names differ only
     * by a suffix such as _v or _banner; each is a distinct value, and none can stand in for
     * another.
     */
    public static final int detail_mobile=0x7f030018;
    public static final int detail_mobile_banner=0x7f030019;
    public static final int detail_mobile_v=0x7f03001a;
    public static final int detail_mx=0x7f03001b;
    public static final int detail_pad=0x7f03001c;
    public static final int detail_push=0x7f03001d;
    public static final int detail_tweet_scrollview=0x7f03001e;
    public static final int detailpage_for_tweet=0x7f03001f;
    public static final int detailpage_for_xlargetweet=0x7f030020;
    public static final int dialog_detail_tag_list=0x7f030021;
    public static final int empty_view=0x7f030022;
    public static final int fav_item_grid=0x7f030023;
    public static final int fav_item_list=0x7f030024;
    public static final int fav_tag_grid=0x7f030025;
    public static final int fav_tag_list=0x7f030026;
    public static final int fav_tag_list_item=0x7f030027;
    public static final int fav_tag_search_empty_view=0x7f030028;
    public static final int feedbacklist=0x7f030029;
    public static final int footer_view=0x7f03002a;
    public static final int gif_view=0x7f03002b;
    public static final int guide=0x7f03002c;
    public static final int home_drag_grid_item=0x7f03002d;
    public static final int home_grid_item=0x7f03002e;
    public static final int home_grid_xlarge_item=0x7f03002f;
    public static final int home_gridview=0x7f030030;
    public static final int home_item_grid=0x7f030031;
    public static final int home_item_list=0x7f030032;
    public static final int home_item_list_item=0x7f030033;
    public static final int home_mobile=0x7f030034;
    public static final int home_pad=0x7f030035;
    public static final int home_pad_top_banner=0x7f030036;
    public static final int huaban_login=0x7f030037;
    public static final int huaban_share=0x7f030038;
    public static final int item_box=0x7f030039;
    public static final int item_browser=0x7f03003a;
    public static final int item_grid=0x7f03003b;
    public static final int item_image_article=0x7f03003c;
    public static final int item_image_text=0x7f03003d;
    public static final int item_image_text_large=0x7f03003e;
    public static final int item_list=0x7f03003f;
    public static final int item_list_bottom_row=0x7f030040;
    public static final int item_text_article=0x7f030041;
    public static final int item_text_only=0x7f030042;
    public static final int item_text_only_large=0x7f030043;
    public static final int keyword_item=0x7f030044;
    public static final int list_feedback_item_view=0x7f030045;
    /**
     * Being compile-time constants, these ids can serve as case labels in a switch over layout
     * ids, for example when a list picks among the several row layouts declared from here on.
     */
    public static final int list_homepage_article_row=0x7f030046;
    public static final int list_item_ad_big_picture_article_row=0x7f030047;
    public static final int list_item_all_article_row_2=0x7f030048;
    public static final int list_item_all_article_row_3=0x7f030049;
    public static final int list_item_app_row=0x7f03004a;
    public static final int list_item_article_row_2=0x7f03004b;
    public static final int list_item_article_row_3=0x7f03004c;
    public static final int list_item_card_imageitem_row=0x7f03004d;
    public static final int list_item_card_item_row=0x7f03004e;
    public static final int list_item_tweet_favorite_row=0x7f03004f;
    public static final int list_item_tweet_row=0x7f030050;
    public static final int loadinglayout_detailview=0x7f030051;
    public static final int login=0x7f030052;
    public static final int menu_account=0x7f030053;
    public static final int mobile_article_update_num_view=0x7f030054;
    public static final int mobile_home_loading_layout=0x7f030055;
    /**
     * Ordering is by character code, and '_' (0x5F) sorts before lowercase letters, so
     * night_setting_checkbox (0x56) comes ahead of night_settingbackground (0x57).
     */
    public static final int night_setting_checkbox=0x7f030056;
    public static final int night_settingbackground=0x7f030057;
    public static final int night_settingpreference=0x7f030058;
    public static final int night_settingpreference_bottom=0x7f030059;
    public static final int night_settingpreference_item=0x7f03005a;
    public static final int night_settingpreference_mid=0x7f03005b;
    public static final int night_settingpreference_top=0x7f03005c;
    public static final int notification_news=0x7f03005d;
    public static final int oauth_browser=0x7f03005e;
    public static final int offline_download_detail=0x7f03005f;
    public static final int offline_download_detail_list=0x7f030060;
    public static final int offline_download_notification=0x7f030061;
    public static final int offline_download_notification_finish=0x7f030062;
    public static final int personal_homepage=0x7f030063;
    public static final int personal_info_row=0x7f030064;
    public static final int popup_detail_more=0x7f030065;
    public static final int popup_home_pad_more=0x7f030066;
    public static final int popup_section_share=0x7f030067;
    public static final int popupwindow_selectcopy=0x7f030068;
    public static final int popupxml=0x7f030069;
    public static final int preference_adjust_bright=0x7f03006a;
    public static final int pull_to_refresh_header=0x7f03006b;
    public static final int rank_center_list=0x7f03006c;
    public static final int recommend_header=0x7f03006d;
    public static final int register=0x7f03006e;
    public static final int register_enter=0x7f03006f;
    public static final int reward_view=0x7f030070;
    public static final int rss_folder_view=0x7f030071;
    public static final int rss_input=0x7f030072;
    public static final int rss_list_row=0x7f030073;
    public static final int score_dialog=0x7f030074;
    public static final int search_banner=0x7f030075;
    public static final int search_empty_view=0x7f030076;
    public static final int search_view=0x7f030077;
    public static final int section_content_window=0x7f030078;
    public static final int section_manage=0x7f030079;
    public static final int section_oper_row=0x7f03007a;
    public static final int section_other_row=0x7f03007b;
    public static final int section_paged_view=0x7f03007c;
    public static final int section_tag_row=0x7f03007d;
    public static final int seek_dialog_content=0x7f03007e;
    public static final int sendfeedback=0x7f03007f;
    public static final int setting=0x7f030080;
    public static final int setting_checkbox=0x7f030081;
    public static final int setting_common_banner=0x7f030082;
    public static final int settingbackground=0x7f030083;
    public static final int settingpreference=0x7f030084;
    /**
     * settingpreference_bottom (0x85) follows settingpreference (0x84) because a name sorts before
     * any longer name that it prefixes; the same rule places xg_tips before xg_tips_focus.
     */
    public static final int settingpreference_bottom=0x7f030085;
    public static final int settingpreference_item=0x7f030086;
    public static final int settingpreference_mid=0x7f030087;
    public static final int settingpreference_top=0x7f030088;
    public static final int share_activity=0x7f030089;
    public static final int share_panel=0x7f03008a;
    public static final int share_panel_item=0x7f03008b;
    public static final int sharechannel_cent_list_item=0x7f03008c;
    public static final int sharechannel_center_list=0x7f03008d;
    public static final int sina_friends_activity=0x7f03008e;
    public static final int slidingmenu_item=0x7f03008f;
    public static final int slidingmenumain=0x7f030090;
    public static final int sns_recommend=0x7f030091;
    public static final int spinner_window=0x7f030092;
    public static final int spinner_window_banner=0x7f030093;
    public static final int spinner_window_without_banner=0x7f030094;
    public static final int start_activity=0x7f030095;
    public static final int status_bar_ongoing_event_progress_bar=0x7f030096;
    public static final int sub_content_frame=0x7f030097;
    public static final int sub_other_row=0x7f030098;
    /**
     * sub_scription_* and sub_subscription come before every subscription_* entry because '_'
     * sorts before 's' in the fourth character.
     */
    public static final int sub_scription_center_tag_header=0x7f030099;
    public static final int sub_scription_center_top_header=0x7f03009a;
    public static final int sub_subscription=0x7f03009b;
    public static final int subscription_addmore_row=0x7f03009c;
    public static final int subscription_center1=0x7f03009d;
    /**
     * subscription_center_gird_list (0x9e) and subscription_center_grid_list (0x9f) differ only by
     * two swapped letters but are distinct ids one apart, so using one name in place of the other
     * switches silently to a different layout instead of failing to compile.
     */
    public static final int subscription_center_gird_list=0x7f03009e;
    public static final int subscription_center_grid_list=0x7f03009f;
    public static final int subscription_center_show=0x7f0300a0;
    public static final int subscription_center_support=0x7f0300a1;
    public static final int subscription_detail=0x7f0300a2;
    public static final int subscription_home=0x7f0300a3;
    public static final int subscription_image_row=0x7f0300a4;
    public static final int subscription_list_row=0x7f0300a5;
    public static final int subscription_preview=0x7f0300a6;
    public static final int subscription_recommend_view=0x7f0300a7;
    public static final int subscription_recommend_view_land=0x7f0300a8;
    public static final int subscription_row=0x7f0300a9;
    public static final int subscription_search=0x7f0300aa;
    public static final int subscription_search_layout=0x7f0300ab;
    /**
     * All of these are plain int, so a 0 or a non-layout id passed where one of them is expected
     * is not caught at compile time; only the resource lookup at run time rejects or misreads it.
     */
    public static final int tab_indicator_view=0x7f0300ac;
    public static final int tab_manage=0x7f0300ad;
    public static final int tab_manage_item=0x7f0300ae;
    public static final int tagword_item=0x7f0300af;
    public static final int toast_comment=0x7f0300b0;
    public static final int top_banner=0x7f0300b1;
    public static final int top_banner_noshadow=0x7f0300b2;
    public static final int tweet_publish=0x7f0300b3;
    public static final int tweet_section_select=0x7f0300b4;
    public static final int user_guide=0x7f0300b5;
    public static final int user_guide_main=0x7f0300b6;
    public static final int user_info_activity=0x7f0300b7;
    public static final int video_controller=0x7f0300b8;
    public static final int web_image_viewer=0x7f0300b9;
    public static final int weibo_login_activity=0x7f0300ba;
    public static final int wx_entry_temp=0x7f0300bb;
    /**
     * xg_box_text_1 to _3 are consecutive here (0xbc to 0xbe), but they are independent constants.
     * Code should name each one rather than compute one from another, since the values only follow
     * name order and do not form a defined sequence.
     */
    public static final int xg_box_text_1=0x7f0300bc;
    public static final int xg_box_text_2=0x7f0300bd;
    public static final int xg_box_text_3=0x7f0300be;
    public static final int xg_box_view_demo=0x7f0300bf;
    public static final int xg_box_view_left=0x7f0300c0;
    public static final int xg_box_view_right=0x7f0300c1;
    public static final int xg_box_view_text=0x7f0300c2;
    public static final int xg_box_view_top=0x7f0300c3;
    public static final int xg_box_view_top_2=0x7f0300c4;
    public static final int xg_box_view_top_3=0x7f0300c5;
    public static final int xg_box_view_top_ad=0x7f0300c6;
    public static final int xg_image_view_layout=0x7f0300c7;
    public static final int xg_listview=0x7f0300c8;
    public static final int xg_listview_has_divider=0x7f0300c9;
    public static final int xg_listview_padding=0x7f0300ca;
    public static final int xg_tips=0x7f0300cb;
    public static final int xg_tips_focus=0x7f0300cc;
    public static final int xg_videoshow=0x7f0300cd;
    /**
     * The xgwidget_* entries follow every xg_* entry because, after the shared "xg" prefix, '_'
     * sorts before 'w'.
     */
    public static final int xgwidget_4_2=0x7f0300ce;
    public static final int xgwidget_4_2_noimage=0x7f0300cf;
    public static final int xgwidget_4_2_notify=0x7f0300d0;
    public static final int xgwidget_config=0x7f0300d1;
    /**
     * Last entry, index 0xd2 = 210, so the 211 ids fill 0x7f030000 through 0x7f0300d2 with no
     * gaps; no name in this class matches a type-0x03 id above this one.
     */
    public static final int xgwidget_config_row=0x7f0300d2;
}
