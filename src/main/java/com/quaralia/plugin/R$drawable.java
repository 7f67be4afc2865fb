/*
 * Gives each drawable resource a named integer constant so Java code can pass a compile-time
 * identifier, rather than a string name, to Android resource lookups. Every value follows
 * Android's resource-ID layout: a package byte, a type byte and a 16-bit entry index. All fields
 * here share the upper bytes 0x7f08, so they differ only in the entry index. No field depends on
 * another and no method exists, so there is no call order or shared mutable state to respect.
 */
package com.quaralia.plugin;

/**
 * Holds only public static final int fields initialised with literals, which makes each one a
 * constant variable that Java copies into any class referencing it at compile time. If a value
 * here changes, every dependent class must be recompiled, or it keeps using the old number. The
 * class is final and never needs an instance, because all access is through static fields.
 */
public final class R$drawable {
  /**
   * The ID splits into parts, for example 0x7f080006 gives package 0x7f, type 0x08 and entry
   * 0x0006. The fields are sorted by name, and because an underscore (0x5F) sorts before a
   * lowercase letter (0x61), the names starting with a double underscore come first. In this file
   * the entry indices also rise in the same order as the names.
   */
  public static final int __picker_bg_material_item = 0x7f080006;
  public static final int __picker_camera = 0x7f080007;
  public static final int __picker_checkbox_bg = 0x7f080008;
  public static final int __picker_checkbox_marked = 0x7f080009;
  public static final int __picker_checkbox_n = 0x7f08000a;
  public static final int __picker_delete = 0x7f08000b;
  /**
   * These picker constants fill entries 0x0006 through 0x0013 without a gap, fourteen fields in
   * all, counting from the field at the top of the class to the last picker entry.
   */
  public static final int __picker_ic_broken_image_black_48dp = 0x7f08000c;
  public static final int __picker_ic_camera_n = 0x7f08000d;
  public static final int __picker_ic_camera_p = 0x7f08000e;
  public static final int __picker_ic_delete_black_24dp = 0x7f08000f;
  public static final int __picker_ic_delete_n = 0x7f080010;
  public static final int __picker_ic_delete_p = 0x7f080011;
  public static final int __picker_ic_photo_black_48dp = 0x7f080012;
  public static final int __picker_photo_bg = 0x7f080013;
  /**
   * From here the abc_ prefixed names begin at entry 0x0014, straight after the last picker entry
   * at 0x0013. The names are kept exactly as they stand, because callers refer to these
   * identifiers directly.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080014;
  public static final int abc_action_bar_item_background_material = 0x7f080015;
  public static final int abc_btn_borderless_material = 0x7f080016;
  public static final int abc_btn_check_material = 0x7f080017;
  /**
   * Entry 0x0018 is skipped between the previous field (0x0017) and this one (0x0019). The IDs are
   * therefore not contiguous, and code must not produce a neighbouring drawable by adding or
   * subtracting one from a constant. An index that no resource uses fails at lookup with
   * Resources.NotFoundException.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080019;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08001a;
  public static final int abc_btn_colored_material = 0x7f08001b;
  public static final int abc_btn_default_mtrl_shape = 0x7f08001c;
  public static final int abc_btn_radio_material = 0x7f08001d;
  /**
   * A second gap of the same kind appears here, since entry 0x001e lies between 0x001d and 0x001f
   * and is not declared.
   */
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08001f;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080020;
  /**
   * The two switch frames jump from suffix 00001 to 00012 in the name, yet their IDs are adjacent
   * (0x0021 and 0x0022). The numbers inside a name say nothing about the spacing of the IDs.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080021;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080022;
  public static final int abc_cab_background_internal_bg = 0x7f080023;
  public static final int abc_cab_background_top_material = 0x7f080024;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080025;
  public static final int abc_control_background_material = 0x7f080026;
  public static final int abc_dialog_material_background = 0x7f080027;
  public static final int abc_edit_text_material = 0x7f080028;
  public static final int abc_ic_ab_back_material = 0x7f080029;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08002a;
  public static final int abc_ic_clear_material = 0x7f08002b;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08002c;
  public static final int abc_ic_go_search_api_material = 0x7f08002d;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08002e;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08002f;
  public static final int abc_ic_menu_overflow_material = 0x7f080030;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080031;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080032;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080033;
  public static final int abc_ic_search_api_material = 0x7f080034;
  public static final int abc_ic_star_black_16dp = 0x7f080035;
  public static final int abc_ic_star_black_36dp = 0x7f080036;
  public static final int abc_ic_star_black_48dp = 0x7f080037;
  public static final int abc_ic_star_half_black_16dp = 0x7f080038;
  public static final int abc_ic_star_half_black_36dp = 0x7f080039;
  public static final int abc_ic_star_half_black_48dp = 0x7f08003a;
  public static final int abc_ic_voice_search_api_material = 0x7f08003b;
  public static final int abc_item_background_holo_dark = 0x7f08003c;
  public static final int abc_item_background_holo_light = 0x7f08003d;
  public static final int abc_list_divider_material = 0x7f08003e;
  public static final int abc_list_divider_mtrl_alpha = 0x7f08003f;
  public static final int abc_list_focused_holo = 0x7f080040;
  public static final int abc_list_longpressed_holo = 0x7f080041;
  public static final int abc_list_pressed_holo_dark = 0x7f080042;
  public static final int abc_list_pressed_holo_light = 0x7f080043;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080044;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080045;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080046;
  public static final int abc_list_selector_disabled_holo_light = 0x7f080047;
  public static final int abc_list_selector_holo_dark = 0x7f080048;
  public static final int abc_list_selector_holo_light = 0x7f080049;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08004a;
  public static final int abc_popup_background_mtrl_mult = 0x7f08004b;
  public static final int abc_ratingbar_indicator_material = 0x7f08004c;
  public static final int abc_ratingbar_material = 0x7f08004d;
  public static final int abc_ratingbar_small_material = 0x7f08004e;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08004f;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080050;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080051;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080052;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080053;
  public static final int abc_seekbar_thumb_material = 0x7f080054;
  public static final int abc_seekbar_tick_mark_material = 0x7f080055;
  public static final int abc_seekbar_track_material = 0x7f080056;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f080057;
  public static final int abc_spinner_textfield_background_material = 0x7f080058;
  public static final int abc_switch_thumb_material = 0x7f080059;
  public static final int abc_switch_track_mtrl_alpha = 0x7f08005a;
  public static final int abc_tab_indicator_material = 0x7f08005b;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08005c;
  public static final int abc_text_cursor_material = 0x7f08005d;
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08005e;
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f08005f;
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080060;
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080061;
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080062;
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f080063;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080064;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080065;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080066;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080067;
  public static final int abc_textfield_search_material = 0x7f080068;
  public static final int abc_vector_test = 0x7f080069;
  /**
   * Entry 0x006a, between 0x0069 and 0x006b, has no field, so this pair of constants starts one
   * past the previous run.
   */
  public static final int avd_hide_password = 0x7f08006b;
  public static final int avd_show_password = 0x7f08006c;
  /**
   * The index jumps from 0x006c to 0x007c, so fifteen entries (0x006d to 0x007b) have no name in
   * this class. Code that scans a range of IDs cannot assume that each one resolves to a drawable.
   */
  public static final int design_bottom_navigation_item_background = 0x7f08007c;
  public static final int design_fab_background = 0x7f08007d;
  public static final int design_ic_visibility = 0x7f08007e;
  public static final int design_ic_visibility_off = 0x7f08007f;
  public static final int design_password_eye = 0x7f080080;
  public static final int design_snackbar_background = 0x7f080081;
  /**
   * Another large jump follows, from 0x0081 to 0x00fb. Only the names listed here can be reached
   * through this class.
   */
  public static final int ic_arrow_drop_down_white_24dp = 0x7f0800fb;
  public static final int ic_check_white_18dp = 0x7f0800fc;
  /**
   * These two constants differ only in the word after ic_empty_ and sit on adjacent entries 0x00fd
   * and 0x00fe.
   */
  public static final int ic_empty_dracula = 0x7f0800fd;
  public static final int ic_empty_zhihu = 0x7f0800fe;
  /**
   * The index moves from 0x00fe to 0x0118, so the entries from 0x00ff to 0x0117 are not exposed by
   * any field here.
   */
  public static final int ic_gif = 0x7f080118;
  public static final int ic_mtrl_chip_checked_black = 0x7f080119;
  public static final int ic_mtrl_chip_checked_circle = 0x7f08011a;
  public static final int ic_mtrl_chip_close_circle = 0x7f08011b;
  public static final int ic_photo_camera_white_24dp = 0x7f08011c;
  public static final int ic_play_circle_outline_white_48dp = 0x7f08011d;
  public static final int ic_preview_radio_off = 0x7f08011e;
  public static final int ic_preview_radio_on = 0x7f08011f;
  /**
   * The index jumps from 0x011f to 0x016d. The run that begins here continues without a break up
   * to the last qmui entry further down.
   */
  public static final int mtrl_snackbar_background = 0x7f08016d;
  public static final int mtrl_tabs_default_indicator = 0x7f08016e;
  public static final int navigation_empty_icon = 0x7f08016f;
  /**
   * The notification_ names occupy entries 0x0170 to 0x017b, twelve consecutive values in
   * alphabetical order.
   */
  public static final int notification_action_background = 0x7f080170;
  public static final int notification_bg = 0x7f080171;
  public static final int notification_bg_low = 0x7f080172;
  public static final int notification_bg_low_normal = 0x7f080173;
  public static final int notification_bg_low_pressed = 0x7f080174;
  public static final int notification_bg_normal = 0x7f080175;
  public static final int notification_bg_normal_pressed = 0x7f080176;
  public static final int notification_icon_background = 0x7f080177;
  public static final int notification_template_icon_bg = 0x7f080178;
  public static final int notification_template_icon_low_bg = 0x7f080179;
  public static final int notification_tile_bg = 0x7f08017a;
  public static final int notify_panel_notification_icon_bg = 0x7f08017b;
  /**
   * The qmui_ block covers 0x017c to 0x01b0, so it holds 0x01b0 - 0x017c + 1 = 53 constants, one
   * for each line through qmui_tips_point. No entry in this block is skipped.
   */
  public static final int qmui_dialog_bg = 0x7f08017c;
  public static final int qmui_divider = 0x7f08017d;
  public static final int qmui_divider_bottom_bitmap = 0x7f08017e;
  public static final int qmui_divider_top_bitmap = 0x7f08017f;
  public static final int qmui_edittext_bg_border_bottom = 0x7f080180;
  public static final int qmui_icon_checkbox_checked = 0x7f080181;
  public static final int qmui_icon_checkbox_normal = 0x7f080182;
  public static final int qmui_icon_checkmark = 0x7f080183;
  public static final int qmui_icon_chevron = 0x7f080184;
  public static final int qmui_icon_notify_done = 0x7f080185;
  public static final int qmui_icon_notify_error = 0x7f080186;
  public static final int qmui_icon_notify_info = 0x7f080187;
  public static final int qmui_icon_switch_checked = 0x7f080188;
  public static final int qmui_icon_switch_normal = 0x7f080189;
  public static final int qmui_icon_tip_new = 0x7f08018a;
  public static final int qmui_icon_topbar_back = 0x7f08018b;
  public static final int qmui_list_item_bg_with_border_bottom = 0x7f08018c;
  public static final int qmui_list_item_bg_with_border_bottom_inset = 0x7f08018d;
  public static final int qmui_list_item_bg_with_border_bottom_inset_left = 0x7f08018e;
  /**
   * The names that end in _pressed sort right next to their base names because of the alphabetical
   * ordering. Each _pressed field still has its own distinct entry, such as 0x018e followed by
   * 0x018f.
   */
  public static final int qmui_list_item_bg_with_border_bottom_inset_left_pressed = 0x7f08018f;
  public static final int qmui_list_item_bg_with_border_bottom_inset_pressed = 0x7f080190;
  public static final int qmui_list_item_bg_with_border_bottom_pressed = 0x7f080191;
  public static final int qmui_list_item_bg_with_border_top = 0x7f080192;
  public static final int qmui_list_item_bg_with_border_top_inset = 0x7f080193;
  public static final int qmui_list_item_bg_with_border_top_inset_left = 0x7f080194;
  public static final int qmui_list_item_bg_with_border_top_inset_left_pressed = 0x7f080195;
  public static final int qmui_list_item_bg_with_border_top_inset_pressed = 0x7f080196;
  public static final int qmui_list_item_bg_with_border_top_pressed = 0x7f080197;
  public static final int qmui_list_item_bg_with_double_border = 0x7f080198;
  public static final int qmui_list_item_bg_with_double_border_pressed = 0x7f080199;
  public static final int qmui_popup_arrow_down = 0x7f08019a;
  public static final int qmui_popup_arrow_up = 0x7f08019b;
  public static final int qmui_popup_bg = 0x7f08019c;
  /**
   * The qmui_s_ names sort after qmui_popup_ and before qmui_sign_, because the underscore after
   * the s sorts lower than the letter i. Their values continue the same unbroken run, from 0x019d
   * to 0x01a9.
   */
  public static final int qmui_s_checkbox = 0x7f08019d;
  public static final int qmui_s_dialog_check_mark = 0x7f08019e;
  public static final int qmui_s_icon_switch = 0x7f08019f;
  public static final int qmui_s_list_item_bg_with_border_bottom = 0x7f0801a0;
  public static final int qmui_s_list_item_bg_with_border_bottom_inset = 0x7f0801a1;
  public static final int qmui_s_list_item_bg_with_border_bottom_inset_left = 0x7f0801a2;
  public static final int qmui_s_list_item_bg_with_border_double = 0x7f0801a3;
  public static final int qmui_s_list_item_bg_with_border_none = 0x7f0801a4;
  public static final int qmui_s_list_item_bg_with_border_top = 0x7f0801a5;
  public static final int qmui_s_list_item_bg_with_border_top_inset = 0x7f0801a6;
  public static final int qmui_s_list_item_bg_with_border_top_inset_left = 0x7f0801a7;
  public static final int qmui_s_switch_thumb = 0x7f0801a8;
  public static final int qmui_s_switch_track = 0x7f0801a9;
  public static final int qmui_sign_count_view_bg = 0x7f0801aa;
  /**
   * Each switch and thumb drawable has a _checked name alongside the plain one, with adjacent
   * entries. Distinct values matter here, because two names sharing a value would load the same
   * drawable.
   */
  public static final int qmui_switch_thumb = 0x7f0801ab;
  public static final int qmui_switch_thumb_checked = 0x7f0801ac;
  public static final int qmui_switch_track = 0x7f0801ad;
  public static final int qmui_switch_track_checked = 0x7f0801ae;
  public static final int qmui_tip_dialog_bg = 0x7f0801af;
  public static final int qmui_tips_point = 0x7f0801b0;
  /**
   * The index jumps from 0x01b0 to 0x01e5 for the last three constants. This makes 0x01e7 the
   * highest entry in the class and 0x0006 the lowest.
   */
  public static final int toast_shape = 0x7f0801e5;
  public static final int tooltip_frame_dark = 0x7f0801e6;
  public static final int tooltip_frame_light = 0x7f0801e7;
}
