/*
 * Maps each drawable resource name to the int ID that Android resource lookups take, as
 * compile-time constants with no methods and no mutable state. Every value has the top byte 0x7f
 * and the next byte 0x07. The low 16 bits rise by exactly one from each field to the next, in name
 * order, from 0x0001 to 0x021e. That makes 542 dense, distinct constants. Code hands one of them
 * to a platform call that loads or sets a drawable, and that call resolves it against the packaged
 * resources.
 */
package net.renretix.fdtodolist;

/**
 * The class is final and its only constructor is private, so it works as a namespace: nothing can
 * subclass it or create an instance, and every use is a static field reference. Each field is a
 * static final int with a literal initializer, so Java treats it as a constant expression. The
 * compiler copies that value into every class that uses it, and it can serve as a switch case
 * label.
 */
public final class R$drawable {
    /**
     * An ID reads by its parts: 0x7f070001 splits into 0x7f (package byte), 0x07 (type byte) and
     * 0x0001 (entry index). The top byte 0x7f leaves the sign bit clear, so every constant here is
     * a positive, nonzero int. Android reserves 0 to mean no resource, so code that treats 0 as
     * absent can tell it apart from every field in this class.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070001;
    public static final int abc_action_bar_item_background_material = 0x7f070002;
    public static final int abc_btn_borderless_material = 0x7f070003;
    public static final int abc_btn_check_material = 0x7f070004;
    /**
     * The block that opens the class shares one prefix and fills entries 0x0001 to 0x0054, 84 in
     * all. Inside it, names with three-digit numeric suffixes sit side by side. For example, the
     * 000 and 015 check frames are 0x7f070005 and 0x7f070006 only because their names sort next to
     * each other.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070005;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070006;
    public static final int abc_btn_colored_material = 0x7f070007;
    public static final int abc_btn_default_mtrl_shape = 0x7f070008;
    public static final int abc_btn_radio_material = 0x7f070009;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07000a;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07000b;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07000c;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07000d;
    public static final int abc_cab_background_internal_bg = 0x7f07000e;
    public static final int abc_cab_background_top_material = 0x7f07000f;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070010;
    public static final int abc_control_background_material = 0x7f070011;
    public static final int abc_dialog_material_background = 0x7f070012;
    public static final int abc_edit_text_material = 0x7f070013;
    /**
     * Worked example of entry arithmetic: this ID is 0x7f070014, and its low half-word 0x0014 is
     * 1×16 + 4 = 20. Masking any constant here with 0x0000ffff gives its position in this listing
     * counted from 1. Shifting right by 16 and masking with 0xff gives 7 for every field.
     */
    public static final int abc_ic_ab_back_material = 0x7f070014;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070015;
    public static final int abc_ic_clear_material = 0x7f070016;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070017;
    public static final int abc_ic_go_search_api_material = 0x7f070018;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070019;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07001a;
    public static final int abc_ic_menu_overflow_material = 0x7f07001b;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07001c;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07001d;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_search_api_material = 0x7f07001f;
    /**
     * The full and half star drawables, at three sizes, take six consecutive IDs from 0x7f070020
     * to 0x7f070025. The full ones come first only because their names sort before the half ones,
     * so ID order here says nothing about size or shape.
     */
    public static final int abc_ic_star_black_16dp = 0x7f070020;
    public static final int abc_ic_star_black_36dp = 0x7f070021;
    public static final int abc_ic_star_black_48dp = 0x7f070022;
    public static final int abc_ic_star_half_black_16dp = 0x7f070023;
    public static final int abc_ic_star_half_black_36dp = 0x7f070024;
    public static final int abc_ic_star_half_black_48dp = 0x7f070025;
    public static final int abc_ic_voice_search_api_material = 0x7f070026;
    public static final int abc_item_background_holo_dark = 0x7f070027;
    public static final int abc_item_background_holo_light = 0x7f070028;
    public static final int abc_list_divider_material = 0x7f070029;
    public static final int abc_list_divider_mtrl_alpha = 0x7f07002a;
    /**
     * The later block of list names without a prefix repeats this suffix under a different ID:
     * this one is 0x7f07002b, and its unprefixed twin is 0x7f070152. They are separate resources,
     * so changing a caller from one name to the other changes which drawable loads, even though
     * the rest of the name matches.
     */
    public static final int abc_list_focused_holo = 0x7f07002b;
    public static final int abc_list_longpressed_holo = 0x7f07002c;
    public static final int abc_list_pressed_holo_dark = 0x7f07002d;
    public static final int abc_list_pressed_holo_light = 0x7f07002e;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f07002f;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070030;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070031;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070032;
    public static final int abc_list_selector_holo_dark = 0x7f070033;
    public static final int abc_list_selector_holo_light = 0x7f070034;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070035;
    public static final int abc_popup_background_mtrl_mult = 0x7f070036;
    public static final int abc_ratingbar_indicator_material = 0x7f070037;
    public static final int abc_ratingbar_material = 0x7f070038;
    public static final int abc_ratingbar_small_material = 0x7f070039;
    /**
     * Like the numbered frames above, the 000 and 005 scrubber frames are adjacent, at 0x7f07003b
     * and 0x7f07003c. Stepping from the off drawable one entry at a time reaches them in order.
     */
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003a;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003b;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003c;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003d;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003e;
    public static final int abc_seekbar_thumb_material = 0x7f07003f;
    public static final int abc_seekbar_tick_mark_material = 0x7f070040;
    public static final int abc_seekbar_track_material = 0x7f070041;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070042;
    public static final int abc_spinner_textfield_background_material = 0x7f070043;
    public static final int abc_switch_thumb_material = 0x7f070044;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070045;
    public static final int abc_tab_indicator_material = 0x7f070046;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f070047;
    public static final int abc_text_cursor_material = 0x7f070048;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070049;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f07004a;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f07004b;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f07004c;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f07004d;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f07004e;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
    public static final int abc_textfield_search_material = 0x7f070053;
    public static final int abc_vector_test = 0x7f070054;
    /**
     * The first entry after the prefixed block is 0x7f070055, entry 85: the 84 prefixed entries
     * plus one. From here on, names with no common prefix follow one another in plain spelling
     * order.
     */
    public static final int arc_bg_control = 0x7f070055;
    public static final int arc_bg_control_pressed = 0x7f070056;
    public static final int arc_icon_add_blue = 0x7f070057;
    public static final int background_tab = 0x7f070058;
    /**
     * Names with the bg_ prefix fill entries 0x59 through 0x7d, 37 constants in a row. The earlier
     * background_tab lands just before this block because "ba" sorts before "bg".
     */
    public static final int bg_arcbt_control = 0x7f070059;
    public static final int bg_arcbt_pressed = 0x7f07005a;
    public static final int bg_bottomline_dash_light_gray = 0x7f07005b;
    public static final int bg_bottomline_light_gray = 0x7f07005c;
    public static final int bg_bottomline_light_gray_2dp = 0x7f07005d;
    public static final int bg_bottomline_taskstatusbar = 0x7f07005e;
    public static final int bg_circle = 0x7f07005f;
    public static final int bg_circle_avatarbg = 0x7f070060;
    public static final int bg_circle_gray = 0x7f070061;
    public static final int bg_circle_nav_mark = 0x7f070062;
    public static final int bg_circle_newsday = 0x7f070063;
    public static final int bg_circle_newstype = 0x7f070064;
    /**
     * Four numbered circle variants sit at consecutive IDs, so bg_circle_r1 + (n − 1) selects
     * variant n for n from 1 to 4. For n = 3, 0x7f070065 + 2 gives 0x7f070067, the r3 field. This
     * works only while no other name sorts between the four.
     */
    public static final int bg_circle_r1 = 0x7f070065;
    public static final int bg_circle_r2 = 0x7f070066;
    public static final int bg_circle_r3 = 0x7f070067;
    public static final int bg_circle_r4 = 0x7f070068;
    public static final int bg_circle_red = 0x7f070069;
    public static final int bg_circle_trans_white_on_dark_stroke = 0x7f07006a;
    public static final int bg_circle_white = 0x7f07006b;
    public static final int bg_et_line_onwhite_disable = 0x7f07006c;
    public static final int bg_et_line_onwhite_normal = 0x7f07006d;
    public static final int bg_et_line_onwhite_on = 0x7f07006e;
    public static final int bg_etondark_focus = 0x7f07006f;
    public static final int bg_etondark_normal = 0x7f070070;
    public static final int bg_grad_black_trans = 0x7f070071;
    public static final int bg_gray_bottomline_light_gray = 0x7f070072;
    public static final int bg_member_more = 0x7f070073;
    public static final int bg_nav_spacelist_gradient = 0x7f070074;
    public static final int bg_rec_round = 0x7f070075;
    public static final int bg_taskproperty_foot = 0x7f070076;
    public static final int bg_taskproperty_head = 0x7f070077;
    public static final int bg_topline_gray_2px = 0x7f070078;
    public static final int bg_topline_light_gray = 0x7f070079;
    public static final int bg_trans_black = 0x7f07007a;
    public static final int bg_triangle_tip_on = 0x7f07007b;
    public static final int bg_white_corner_top = 0x7f07007c;
    public static final int bg_white_corner_top_light = 0x7f07007d;
    /**
     * These two are drawable IDs, not colour values. Passing 0x7f07007e where an ARGB colour int
     * is expected would read it as alpha 0x7f, red 0x07, green 0x00 and blue 0x7e, a
     * half-transparent dark blue. Nothing in the ID carries the drawable's content.
     */
    public static final int black = 0x7f07007e;
    public static final int blue = 0x7f07007f;
    /**
     * The twenty entries that begin here share one long prefix and fill 0x80 through 0x93.
     * Single-state drawables (normal, focused, pressed, tap) and the selectors named after them
     * sort together. For example, the cancel button's focused, normal, selector and tap names take
     * 0x86 to 0x89 in that order.
     */
    public static final int bmob_update_btn_check_off_focused_holo_light = 0x7f070080;
    public static final int bmob_update_btn_check_off_holo_light = 0x7f070081;
    public static final int bmob_update_btn_check_off_pressed_holo_light = 0x7f070082;
    public static final int bmob_update_btn_check_on_focused_holo_light = 0x7f070083;
    public static final int bmob_update_btn_check_on_holo_light = 0x7f070084;
    public static final int bmob_update_btn_check_on_pressed_holo_light = 0x7f070085;
    public static final int bmob_update_button_cancel_bg_focused = 0x7f070086;
    public static final int bmob_update_button_cancel_bg_normal = 0x7f070087;
    public static final int bmob_update_button_cancel_bg_selector = 0x7f070088;
    public static final int bmob_update_button_cancel_bg_tap = 0x7f070089;
    public static final int bmob_update_button_check_selector = 0x7f07008a;
    public static final int bmob_update_button_close_bg_selector = 0x7f07008b;
    public static final int bmob_update_button_ok_bg_focused = 0x7f07008c;
    public static final int bmob_update_button_ok_bg_normal = 0x7f07008d;
    public static final int bmob_update_button_ok_bg_selector = 0x7f07008e;
    public static final int bmob_update_button_ok_bg_tap = 0x7f07008f;
    public static final int bmob_update_close_bg_normal = 0x7f070090;
    public static final int bmob_update_close_bg_tap = 0x7f070091;
    public static final int bmob_update_dialog_bg = 0x7f070092;
    public static final int bmob_update_wifi_disable = 0x7f070093;
    /**
     * These five entries share a long prefix and fill 0x94 to 0x98. Their per-state variants carry
     * an extra ic_ in front and so land at 0x7f0700a7 onward, after the unrelated entries starting
     * with c, d, f and g. Grouping in this class follows spelling only, not meaning.
     */
    public static final int com_sina_weibo_sdk_button_blue = 0x7f070094;
    public static final int com_sina_weibo_sdk_button_grey = 0x7f070095;
    public static final int com_sina_weibo_sdk_login_button_with_account_text = 0x7f070096;
    public static final int com_sina_weibo_sdk_login_button_with_frame_logo = 0x7f070097;
    public static final int com_sina_weibo_sdk_login_button_with_original_logo = 0x7f070098;
    /**
     * Six composer entries: a button drawable and a plus-icon drawable, each followed by its
     * normal and pressed names, at 0x99 through 0x9e.
     */
    public static final int composer_button = 0x7f070099;
    public static final int composer_button_normal = 0x7f07009a;
    public static final int composer_button_pressed = 0x7f07009b;
    public static final int composer_icn_plus = 0x7f07009c;
    public static final int composer_icn_plus_normal = 0x7f07009d;
    public static final int composer_icn_plus_pressed = 0x7f07009e;
    public static final int day_picker_week_view_dayline_holo = 0x7f07009f;
    /**
     * The flip and rotate entries differ only in their last word, so they are adjacent, at 0xa0
     * and 0xa1.
     */
    public static final int default_ptr_flip = 0x7f0700a0;
    public static final int default_ptr_rotate = 0x7f0700a1;
    /**
     * Three entries share the fa_default_background stem: the bare name at 0xa2, then default and
     * pressed at 0xa3 and 0xa4. A bare stem always sorts before its longer forms.
     */
    public static final int fa_default_background = 0x7f0700a2;
    public static final int fa_default_background_default = 0x7f0700a3;
    public static final int fa_default_background_pressed = 0x7f0700a4;
    public static final int forum_tag_close = 0x7f0700a5;
    public static final int gray = 0x7f0700a6;
    public static final int ic_com_sina_weibo_sdk_button_blue_focused = 0x7f0700a7;
    public static final int ic_com_sina_weibo_sdk_button_blue_normal = 0x7f0700a8;
    public static final int ic_com_sina_weibo_sdk_button_blue_pressed = 0x7f0700a9;
    public static final int ic_com_sina_weibo_sdk_button_grey_focused = 0x7f0700aa;
    public static final int ic_com_sina_weibo_sdk_button_grey_normal = 0x7f0700ab;
    public static final int ic_com_sina_weibo_sdk_button_grey_pressed = 0x7f0700ac;
    public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_focused = 0x7f0700ad;
    public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_normal = 0x7f0700ae;
    public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_pressed = 0x7f0700af;
    public static final int ic_com_sina_weibo_sdk_login_with_account_text_focused = 0x7f0700b0;
    public static final int ic_com_sina_weibo_sdk_login_with_account_text_normal = 0x7f0700b1;
    public static final int ic_com_sina_weibo_sdk_login_with_account_text_pressed = 0x7f0700b2;
    public static final int ic_com_sina_weibo_sdk_login_with_text = 0x7f0700b3;
    public static final int ic_com_sina_weibo_sdk_logo = 0x7f0700b4;
    /**
     * The launcher background and foreground entries are neighbours, at 0xb5 and 0xb6, because
     * their names differ only after the last underscore.
     */
    public static final int ic_launcher_background = 0x7f0700b5;
    public static final int ic_launcher_foreground = 0x7f0700b6;
    /**
     * The ic_nav_ names fill 0xb7 through 0xcf: twelve base-and-_sel pairs plus one triangle
     * entry, 25 in all. In every pair the _sel name extends the base name, so it sorts right after
     * it and its ID is the base plus one. For example, memo is 0x7f0700bd and memo_sel is
     * 0x7f0700be.
     */
    public static final int ic_nav_location = 0x7f0700b7;
    public static final int ic_nav_location_sel = 0x7f0700b8;
    public static final int ic_nav_mail = 0x7f0700b9;
    public static final int ic_nav_mail_sel = 0x7f0700ba;
    public static final int ic_nav_member = 0x7f0700bb;
    public static final int ic_nav_member_sel = 0x7f0700bc;
    public static final int ic_nav_memo = 0x7f0700bd;
    public static final int ic_nav_memo_sel = 0x7f0700be;
    public static final int ic_nav_project = 0x7f0700bf;
    public static final int ic_nav_project_sel = 0x7f0700c0;
    public static final int ic_nav_search = 0x7f0700c1;
    public static final int ic_nav_search_sel = 0x7f0700c2;
    public static final int ic_nav_setting = 0x7f0700c3;
    public static final int ic_nav_setting_sel = 0x7f0700c4;
    public static final int ic_nav_sixiangxian = 0x7f0700c5;
    public static final int ic_nav_sixiangxian_sel = 0x7f0700c6;
    /**
     * This lone entry breaks a stride-of-two walk over the pairs. Starting at location, 0xb7,
     * steps of two reach 0xc5 (the eighth base), then 0xc7, which is this triangle and not a pair
     * base, then 0xc9, which is sync_sel and not sync.
     */
    public static final int ic_nav_space_select_triangle = 0x7f0700c7;
    public static final int ic_nav_sync = 0x7f0700c8;
    public static final int ic_nav_sync_sel = 0x7f0700c9;
    public static final int ic_nav_tag = 0x7f0700ca;
    public static final int ic_nav_tag_sel = 0x7f0700cb;
    public static final int ic_nav_timeline = 0x7f0700cc;
    public static final int ic_nav_timeline_sel = 0x7f0700cd;
    public static final int ic_nav_tongji = 0x7f0700ce;
    public static final int ic_nav_tongji_sel = 0x7f0700cf;
    public static final int ic_pay_zhifubao = 0x7f0700d0;
    public static final int ic_space_tip = 0x7f0700d1;
    public static final int ic_weixin = 0x7f0700d2;
    /**
     * The icon_ names fill 0xd3 through 0x148, 118 constants, the second largest single-prefix run
     * here. They come after ic_weixin because in "ic_" against "ico" the underscore, 0x5f, sorts
     * before the letter o, 0x6f.
     */
    public static final int icon_about_group = 0x7f0700d3;
    public static final int icon_add = 0x7f0700d4;
    public static final int icon_add_black = 0x7f0700d5;
    public static final int icon_add_gray = 0x7f0700d6;
    public static final int icon_alarm_s = 0x7f0700d7;
    public static final int icon_alert_delay = 0x7f0700d8;
    public static final int icon_alert_finish = 0x7f0700d9;
    public static final int icon_alert_ignore = 0x7f0700da;
    public static final int icon_arrow = 0x7f0700db;
    public static final int icon_arrow_right = 0x7f0700dc;
    public static final int icon_avatar_default = 0x7f0700dd;
    public static final int icon_back = 0x7f0700de;
    public static final int icon_check_squre_checked = 0x7f0700df;
    public static final int icon_checkbig = 0x7f0700e0;
    public static final int icon_checked = 0x7f0700e1;
    public static final int icon_chexiao = 0x7f0700e2;
    public static final int icon_cloud = 0x7f0700e3;
    public static final int icon_comment = 0x7f0700e4;
    public static final int icon_comment_s = 0x7f0700e5;
    public static final int icon_del_gray = 0x7f0700e6;
    public static final int icon_delete = 0x7f0700e7;
    public static final int icon_delete_black = 0x7f0700e8;
    public static final int icon_dingwei = 0x7f0700e9;
    public static final int icon_discover = 0x7f0700ea;
    public static final int icon_douban = 0x7f0700eb;
    public static final int icon_edit = 0x7f0700ec;
    public static final int icon_fangda = 0x7f0700ed;
    public static final int icon_fd = 0x7f0700ee;
    public static final int icon_gcoding = 0x7f0700ef;
    public static final int icon_group_mark_default = 0x7f0700f0;
    public static final int icon_join_s = 0x7f0700f1;
    public static final int icon_location = 0x7f0700f2;
    public static final int icon_location_s = 0x7f0700f3;
    public static final int icon_logo = 0x7f0700f4;
    public static final int icon_logo_notification_small = 0x7f0700f5;
    public static final int icon_massage = 0x7f0700f6;
    public static final int icon_member_s = 0x7f0700f7;
    public static final int icon_members = 0x7f0700f8;
    public static final int icon_memo = 0x7f0700f9;
    public static final int icon_memo_s = 0x7f0700fa;
    public static final int icon_menu = 0x7f0700fb;
    public static final int icon_mic_input = 0x7f0700fc;
    public static final int icon_microphone = 0x7f0700fd;
    public static final int icon_minus_gray = 0x7f0700fe;
    public static final int icon_news = 0x7f0700ff;
    public static final int icon_pay_bank = 0x7f070100;
    public static final int icon_pay_weixin = 0x7f070101;
    public static final int icon_pay_zhifubao = 0x7f070102;
    public static final int icon_private = 0x7f070103;
    public static final int icon_project = 0x7f070104;
    public static final int icon_project_active = 0x7f070105;
    public static final int icon_project_archive = 0x7f070106;
    public static final int icon_qq = 0x7f070107;
    public static final int icon_qzone_color = 0x7f070108;
    /**
     * The off name sorts before the on name, so here and in the other off/on pairs below, off is
     * always on minus one. For this pair that is 0x109 and 0x10a.
     */
    public static final int icon_rating_off = 0x7f070109;
    public static final int icon_rating_on = 0x7f07010a;
    public static final int icon_refresh = 0x7f07010b;
    public static final int icon_refresh_gray = 0x7f07010c;
    /**
     * The icon_renwu_ names fill 0x10d through 0x129, 29 constants. Each entry's suffix is the
     * only thing that sets it apart from its neighbours.
     */
    public static final int icon_renwu_add_comment = 0x7f07010d;
    public static final int icon_renwu_add_member = 0x7f07010e;
    public static final int icon_renwu_alert = 0x7f07010f;
    public static final int icon_renwu_discuss = 0x7f070110;
    public static final int icon_renwu_drag = 0x7f070111;
    public static final int icon_renwu_listheader_add = 0x7f070112;
    public static final int icon_renwu_listheader_clear = 0x7f070113;
    public static final int icon_renwu_loc = 0x7f070114;
    public static final int icon_renwu_members = 0x7f070115;
    public static final int icon_renwu_ok = 0x7f070116;
    public static final int icon_renwu_private = 0x7f070117;
    public static final int icon_renwu_project = 0x7f070118;
    public static final int icon_renwu_public = 0x7f070119;
    public static final int icon_renwu_rank = 0x7f07011a;
    public static final int icon_renwu_remark = 0x7f07011b;
    public static final int icon_renwu_shuyu = 0x7f07011c;
    public static final int icon_renwu_submit = 0x7f07011d;
    public static final int icon_renwu_subtask = 0x7f07011e;
    public static final int icon_renwu_subtask_del = 0x7f07011f;
    public static final int icon_renwu_subtask_edit = 0x7f070120;
    public static final int icon_renwu_tag = 0x7f070121;
    public static final int icon_renwu_time = 0x7f070122;
    public static final int icon_renwu_timeconnector = 0x7f070123;
    /**
     * The three titlebar entries sit together at 0x124 to 0x126, between timeconnector and
     * viewmap, because they share the titlebar_ stem.
     */
    public static final int icon_renwu_titlebar_alert = 0x7f070124;
    public static final int icon_renwu_titlebar_back = 0x7f070125;
    public static final int icon_renwu_titlebar_quit = 0x7f070126;
    public static final int icon_renwu_viewmap = 0x7f070127;
    public static final int icon_renwu_weight = 0x7f070128;
    public static final int icon_renwu_zongjie = 0x7f070129;
    public static final int icon_repeat_s = 0x7f07012a;
    public static final int icon_search = 0x7f07012b;
    public static final int icon_search_etleft = 0x7f07012c;
    /**
     * A seg-check pair in the off-then-on pattern: 0x12d and 0x12e.
     */
    public static final int icon_seg_check_off = 0x7f07012d;
    public static final int icon_seg_check_on = 0x7f07012e;
    public static final int icon_setting = 0x7f07012f;
    public static final int icon_share = 0x7f070130;
    public static final int icon_share_more = 0x7f070131;
    public static final int icon_sign_account = 0x7f070132;
    public static final int icon_sign_mail = 0x7f070133;
    public static final int icon_sign_pw = 0x7f070134;
    public static final int icon_stat = 0x7f070135;
    public static final int icon_sub_s = 0x7f070136;
    public static final int icon_tag = 0x7f070137;
    public static final int icon_task = 0x7f070138;
    public static final int icon_time = 0x7f070139;
    public static final int icon_time_s = 0x7f07013a;
    public static final int icon_timeline = 0x7f07013b;
    public static final int icon_timeline_datebg = 0x7f07013c;
    public static final int icon_totask = 0x7f07013d;
    public static final int icon_totask_disable = 0x7f07013e;
    public static final int icon_uploadpic = 0x7f07013f;
    public static final int icon_user_del = 0x7f070140;
    /**
     * Two view-mode pairs, fd and line, each in the off-then-on pattern. Together they take the
     * four IDs 0x141 through 0x144, with both fd entries first.
     */
    public static final int icon_viewmode_fd_off = 0x7f070141;
    public static final int icon_viewmode_fd_on = 0x7f070142;
    public static final int icon_viewmode_line_off = 0x7f070143;
    public static final int icon_viewmode_line_on = 0x7f070144;
    public static final int icon_weibo = 0x7f070145;
    public static final int icon_weibo_color = 0x7f070146;
    public static final int icon_weixin_pengyouquan_color = 0x7f070147;
    public static final int icon_weizhi_search = 0x7f070148;
    /**
     * The two img_ entries take 0x149 and 0x14a. They directly follow the last icon_ entry, since
     * "img" sorts after "ico".
     */
    public static final int img_alipay_code = 0x7f070149;
    public static final int img_qrcode_weixin = 0x7f07014a;
    public static final int indicator_arrow = 0x7f07014b;
    public static final int indicator_bg_bottom = 0x7f07014c;
    public static final int indicator_bg_top = 0x7f07014d;
    public static final int item_background_holo_dark = 0x7f07014e;
    public static final int item_background_holo_light = 0x7f07014f;
    /**
     * These ten list_ names repeat suffixes from the prefixed list block near the top. They are
     * distinct resources at 0x150 to 0x159: for example, the dark divider here is 0x7f070150,
     * while the top block's divider entries are 0x29 and 0x2a.
     */
    public static final int list_divider_holo_dark = 0x7f070150;
    public static final int list_divider_holo_light = 0x7f070151;
    public static final int list_focused_holo = 0x7f070152;
    public static final int list_longpressed_holo = 0x7f070153;
    public static final int list_pressed_holo_dark = 0x7f070154;
    public static final int list_pressed_holo_light = 0x7f070155;
    public static final int list_selector_background_transition_holo_dark = 0x7f070156;
    public static final int list_selector_background_transition_holo_light = 0x7f070157;
    public static final int list_selector_disabled_holo_dark = 0x7f070158;
    public static final int list_selector_disabled_holo_light = 0x7f070159;
    public static final int mask_transblack = 0x7f07015a;
    /**
     * The md_ names fill 0x15b through 0x162. The five thumb-state names sort between the back
     * pair and the plain thumb entry, because "md_s" comes before "md_t".
     */
    public static final int md_back_off = 0x7f07015b;
    public static final int md_back_on = 0x7f07015c;
    public static final int md_switch_thumb_disable = 0x7f07015d;
    public static final int md_switch_thumb_off_normal = 0x7f07015e;
    public static final int md_switch_thumb_off_pressed = 0x7f07015f;
    public static final int md_switch_thumb_on_normal = 0x7f070160;
    public static final int md_switch_thumb_on_pressed = 0x7f070161;
    public static final int md_thumb = 0x7f070162;
    public static final int more_member = 0x7f070163;
    public static final int nav_space_menu_tv = 0x7f070164;
    public static final int nav_space_menu_tv_sel = 0x7f070165;
    /**
     * Twelve entries that start with notification or notify fill 0x166 through 0x171. The ones
     * built on the bg_low stem and the bg_normal stem each come in a row.
     */
    public static final int notification_action_background = 0x7f070166;
    public static final int notification_bg = 0x7f070167;
    public static final int notification_bg_low = 0x7f070168;
    public static final int notification_bg_low_normal = 0x7f070169;
    public static final int notification_bg_low_pressed = 0x7f07016a;
    public static final int notification_bg_normal = 0x7f07016b;
    public static final int notification_bg_normal_pressed = 0x7f07016c;
    public static final int notification_icon_background = 0x7f07016d;
    public static final int notification_template_icon_bg = 0x7f07016e;
    public static final int notification_template_icon_low_bg = 0x7f07016f;
    public static final int notification_tile_bg = 0x7f070170;
    public static final int notify_panel_notification_icon_bg = 0x7f070171;
    public static final int np_numberpicker_selection_divider = 0x7f070172;
    public static final int paycode = 0x7f070173;
    public static final int pic_watermark = 0x7f070174;
    public static final int pic_wiget_preview = 0x7f070175;
    public static final int pophint_hide = 0x7f070176;
    public static final int pophint_normal = 0x7f070177;
    /**
     * The sel_ names make the largest prefix run in the class: 99 constants from 0x178 to 0x1da.
     */
    public static final int sel_bg_arcbt = 0x7f070178;
    public static final int sel_bg_blue_roundrec = 0x7f070179;
    public static final int sel_bg_bottom_triangletip = 0x7f07017a;
    public static final int sel_bg_bottomline_dash_light_gray = 0x7f07017b;
    public static final int sel_bg_bottomline_light_gray = 0x7f07017c;
    public static final int sel_bg_btn_pay_zhifubao = 0x7f07017d;
    /**
     * Four numbered detail-task check variants are consecutive, at 0x17e to 0x181, so r1 + (n − 1)
     * picks variant n for n from 1 to 4. For n = 4, 0x17e + 3 = 0x181.
     */
    public static final int sel_bg_check_detailtask_r1 = 0x7f07017e;
    public static final int sel_bg_check_detailtask_r2 = 0x7f07017f;
    public static final int sel_bg_check_detailtask_r3 = 0x7f070180;
    public static final int sel_bg_check_detailtask_r4 = 0x7f070181;
    public static final int sel_bg_check_public_status = 0x7f070182;
    public static final int sel_bg_check_radio_subtask = 0x7f070183;
    public static final int sel_bg_check_squre = 0x7f070184;
    public static final int sel_bg_circle_b_tran_gray_s_gray = 0x7f070185;
    public static final int sel_bg_circle_titlebar_changbt = 0x7f070186;
    public static final int sel_bg_circle_titlebar_mark = 0x7f070187;
    public static final int sel_bg_circle_tran_gray = 0x7f070188;
    public static final int sel_bg_circle_transb_black = 0x7f070189;
    public static final int sel_bg_circle_transb_gray = 0x7f07018a;
    public static final int sel_bg_circle_uploadmark = 0x7f07018b;
    public static final int sel_bg_control = 0x7f07018c;
    public static final int sel_bg_douban_login = 0x7f07018d;
    public static final int sel_bg_et_onwhite_underline = 0x7f07018e;
    public static final int sel_bg_etondark_underline = 0x7f07018f;
    public static final int sel_bg_gray_stroke_roundrec = 0x7f070190;
    public static final int sel_bg_member_rate_bt = 0x7f070191;
    public static final int sel_bg_member_rate_tv = 0x7f070192;
    public static final int sel_bg_nav_item_big = 0x7f070193;
    public static final int sel_bg_nav_item_small = 0x7f070194;
    public static final int sel_bg_nav_mark_mask = 0x7f070195;
    public static final int sel_bg_nav_space_item = 0x7f070196;
    public static final int sel_bg_orange_roundrec = 0x7f070197;
    public static final int sel_bg_qq_login = 0x7f070198;
    public static final int sel_bg_rec_transb_black = 0x7f070199;
    public static final int sel_bg_select_bt_circle = 0x7f07019a;
    public static final int sel_bg_select_bt_square = 0x7f07019b;
    public static final int sel_bg_select_radio = 0x7f07019c;
    public static final int sel_bg_select_squre = 0x7f07019d;
    public static final int sel_bg_statusbar_spacebg = 0x7f07019e;
    public static final int sel_bg_statusbar_spacetip = 0x7f07019f;
    public static final int sel_bg_taskproperbar = 0x7f0701a0;
    /**
     * The four rank-choose entries, numbered 1 to 4, take 0x1a1 to 0x1a4. As with the r-numbered
     * sets, an offset of rank minus one from the first one selects the rest.
     */
    public static final int sel_bg_tbt_rankchoose_1 = 0x7f0701a1;
    public static final int sel_bg_tbt_rankchoose_2 = 0x7f0701a2;
    public static final int sel_bg_tbt_rankchoose_3 = 0x7f0701a3;
    public static final int sel_bg_tbt_rankchoose_4 = 0x7f0701a4;
    public static final int sel_bg_trans_black = 0x7f0701a5;
    public static final int sel_bg_trans_blue = 0x7f0701a6;
    public static final int sel_bg_trans_gray = 0x7f0701a7;
    public static final int sel_bg_trans_onwhite = 0x7f0701a8;
    public static final int sel_bg_trans_white = 0x7f0701a9;
    public static final int sel_bg_trans_white_top_left_coner = 0x7f0701aa;
    public static final int sel_bg_trans_white_top_right_coner = 0x7f0701ab;
    public static final int sel_bg_weibo = 0x7f0701ac;
    public static final int sel_bg_white_blue = 0x7f0701ad;
    public static final int sel_bg_white_onwhite = 0x7f0701ae;
    public static final int sel_bg_workspace_mark = 0x7f0701af;
    public static final int sel_bt_bg_textbt = 0x7f0701b0;
    public static final int sel_header1 = 0x7f0701b1;
    public static final int sel_ic_nav_space_menu_fd = 0x7f0701b2;
    public static final int sel_ic_nav_space_menu_member = 0x7f0701b3;
    public static final int sel_ic_nav_space_menu_memo = 0x7f0701b4;
    public static final int sel_ic_nav_space_menu_position = 0x7f0701b5;
    public static final int sel_ic_nav_space_menu_project = 0x7f0701b6;
    public static final int sel_ic_nav_space_menu_tag = 0x7f0701b7;
    public static final int sel_ic_nav_space_menu_timeline = 0x7f0701b8;
    public static final int sel_icon_fd = 0x7f0701b9;
    public static final int sel_icon_timeline = 0x7f0701ba;
    public static final int sel_icon_totask = 0x7f0701bb;
    public static final int sel_iv_stateable_arrow = 0x7f0701bc;
    public static final int sel_list_item = 0x7f0701bd;
    /**
     * The bare list-item name, 0x1bd, comes right before its four fd_r variants, 0x1be to 0x1c1.
     * So variant n equals sel_list_item + n for n from 1 to 4: for n = 2, 0x1bd + 2 = 0x1bf.
     */
    public static final int sel_list_item_fd_r1 = 0x7f0701be;
    public static final int sel_list_item_fd_r2 = 0x7f0701bf;
    public static final int sel_list_item_fd_r3 = 0x7f0701c0;
    public static final int sel_list_item_fd_r4 = 0x7f0701c1;
    public static final int sel_nav_bar = 0x7f0701c2;
    public static final int sel_nav_text = 0x7f0701c3;
    public static final int sel_ratting_star = 0x7f0701c4;
    public static final int sel_ratting_star_off = 0x7f0701c5;
    public static final int sel_ratting_star_on = 0x7f0701c6;
    public static final int sel_segment_bg = 0x7f0701c7;
    public static final int sel_segment_check = 0x7f0701c8;
    public static final int sel_segment_text = 0x7f0701c9;
    /**
     * Four numbered sel_tc entries at 0x1ca to 0x1cd. The tc_r entries they share a stem with come
     * much later, in their own 24-entry run.
     */
    public static final int sel_tc_r1 = 0x7f0701ca;
    public static final int sel_tc_r2 = 0x7f0701cb;
    public static final int sel_tc_r3 = 0x7f0701cc;
    public static final int sel_tc_r4 = 0x7f0701cd;
    public static final int sel_text_alert_orange = 0x7f0701ce;
    public static final int sel_text_neutral_black = 0x7f0701cf;
    public static final int sel_text_positive_blue = 0x7f0701d0;
    public static final int sel_trans_circle_ongray = 0x7f0701d1;
    public static final int sel_trans_rec_ongray = 0x7f0701d2;
    public static final int sel_tv_nav_space_menu = 0x7f0701d3;
    public static final int sel_tv_selec_circle = 0x7f0701d4;
    public static final int sel_tv_selec_n_black_p_blue_s_black = 0x7f0701d5;
    /**
     * The square selector is followed directly by its four suffixed forms, disable, normal, press
     * and selected, at 0x1d6 through 0x1da. 0x1da closes the sel_ run.
     */
    public static final int sel_tv_selec_square = 0x7f0701d6;
    public static final int sel_tv_selec_square_disable = 0x7f0701d7;
    public static final int sel_tv_selec_square_normal = 0x7f0701d8;
    public static final int sel_tv_selec_square_press = 0x7f0701d9;
    public static final int sel_tv_selec_square_selected = 0x7f0701da;
    /**
     * The four shadow names with an underscore come before shadowbottom, because the underscore
     * sorts before every lowercase letter. So shadow_bottom is 0x1dc and shadowbottom is 0x1df,
     * and they are separate IDs.
     */
    public static final int shadow = 0x7f0701db;
    public static final int shadow_bottom = 0x7f0701dc;
    public static final int shadow_left = 0x7f0701dd;
    public static final int shadow_right = 0x7f0701de;
    public static final int shadowbottom = 0x7f0701df;
    /**
     * The four numbered splash frames are consecutive, at 0x1e0 to 0x1e3. splash_01 + i for i from
     * 0 to 3 walks them in order, and i = 4 gives 0x1e4, which is splash_logo, not a fifth frame.
     */
    public static final int splash_01 = 0x7f0701e0;
    public static final int splash_02 = 0x7f0701e1;
    public static final int splash_03 = 0x7f0701e2;
    public static final int splash_04 = 0x7f0701e3;
    public static final int splash_logo = 0x7f0701e4;
    public static final int tag_bg = 0x7f0701e5;
    public static final int tag_checked_normal = 0x7f0701e6;
    public static final int tag_checked_pressed = 0x7f0701e7;
    public static final int tag_normal = 0x7f0701e8;
    public static final int tag_pressed = 0x7f0701e9;
    /**
     * The tc_r entries form four runs of six with the same suffix order: checked, checked_dis,
     * checked_pressed, uncheck, uncheck_dis, uncheck_pressed. A given state in variant n is
     * therefore the r1 entry plus 6 × (n − 1). For example, tc_r1_uncheck 0x1ed + 12 = 0x1f9,
     * which is tc_r3_uncheck.
     */
    public static final int tc_r1_checked = 0x7f0701ea;
    public static final int tc_r1_checked_dis = 0x7f0701eb;
    public static final int tc_r1_checked_pressed = 0x7f0701ec;
    public static final int tc_r1_uncheck = 0x7f0701ed;
    public static final int tc_r1_uncheck_dis = 0x7f0701ee;
    public static final int tc_r1_uncheck_pressed = 0x7f0701ef;
    public static final int tc_r2_checked = 0x7f0701f0;
    public static final int tc_r2_checked_dis = 0x7f0701f1;
    public static final int tc_r2_checked_pressed = 0x7f0701f2;
    public static final int tc_r2_uncheck = 0x7f0701f3;
    public static final int tc_r2_uncheck_dis = 0x7f0701f4;
    public static final int tc_r2_uncheck_pressed = 0x7f0701f5;
    public static final int tc_r3_checked = 0x7f0701f6;
    public static final int tc_r3_checked_dis = 0x7f0701f7;
    public static final int tc_r3_checked_pressed = 0x7f0701f8;
    public static final int tc_r3_uncheck = 0x7f0701f9;
    public static final int tc_r3_uncheck_dis = 0x7f0701fa;
    public static final int tc_r3_uncheck_pressed = 0x7f0701fb;
    public static final int tc_r4_checked = 0x7f0701fc;
    public static final int tc_r4_checked_dis = 0x7f0701fd;
    public static final int tc_r4_checked_pressed = 0x7f0701fe;
    public static final int tc_r4_uncheck = 0x7f0701ff;
    public static final int tc_r4_uncheck_dis = 0x7f070200;
    public static final int tc_r4_uncheck_pressed = 0x7f070201;
    /**
     * The nav and segment text entries each come as normal, press and selected, in that order, at
     * 0x202 to 0x204 and 0x205 to 0x207. The segment state at offset k is the nav state at offset
     * k plus 3.
     */
    public static final int text_nav_normal = 0x7f070202;
    public static final int text_nav_press = 0x7f070203;
    public static final int text_nav_selected = 0x7f070204;
    public static final int text_segment_normal = 0x7f070205;
    public static final int text_segment_press = 0x7f070206;
    public static final int text_segment_selected = 0x7f070207;
    public static final int textblue = 0x7f070208;
    /**
     * Four textbt entries, alert, disable, neutral and positive, at 0x209 to 0x20c. Sorting puts
     * them in alphabetical order of the trailing word, not of the colour named after it.
     */
    public static final int textbt_alert_orange = 0x7f070209;
    public static final int textbt_disable_gray = 0x7f07020a;
    public static final int textbt_neutral_black = 0x7f07020b;
    public static final int textbt_positive_blue = 0x7f07020c;
    public static final int textcolor_black = 0x7f07020d;
    public static final int textcolor_disable = 0x7f07020e;
    public static final int textcolor_gray = 0x7f07020f;
    public static final int textwhite = 0x7f070210;
    public static final int tooltip_frame_dark = 0x7f070211;
    public static final int tooltip_frame_light = 0x7f070212;
    /**
     * Five numbered voice entries sit at 0x213 through 0x217, so voice_0 + level gives the entry
     * for levels 0 to 4. For level 3, 0x213 + 3 = 0x216, which is voice_3. A level of 5 would step
     * out of the run to 0x218, the next name, a tab indicator.
     */
    public static final int voice_0 = 0x7f070213;
    public static final int voice_1 = 0x7f070214;
    public static final int voice_2 = 0x7f070215;
    public static final int voice_3 = 0x7f070216;
    public static final int voice_4 = 0x7f070217;
    /**
     * The seven vpi__ entries close the listing at 0x218 through 0x21e. The double underscore
     * comes from the names as written. The final index, 0x21e = 542, equals the number of
     * constants in the class, which confirms the numbering has no gaps.
     */
    public static final int vpi__tab_indicator = 0x7f070218;
    public static final int vpi__tab_selected_focused_holo = 0x7f070219;
    public static final int vpi__tab_selected_holo = 0x7f07021a;
    public static final int vpi__tab_selected_pressed_holo = 0x7f07021b;
    public static final int vpi__tab_unselected_focused_holo = 0x7f07021c;
    public static final int vpi__tab_unselected_holo = 0x7f07021d;
    public static final int vpi__tab_unselected_pressed_holo = 0x7f07021e;
    /**
     * Nothing calls this empty private constructor. It exists so that no code outside the class
     * can create an instance.
     */
    private R$drawable() {}
}
