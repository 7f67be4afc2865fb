/*
 * Maps each named dimension to a fixed int so that code can pass that number to Android resource
 * lookups instead of a name string. The class has no methods and no mutable state, and every field
 * is a public static final int with a literal initializer. Values rise strictly from top to bottom
 * and none repeats, so each name picks out exactly one number, though the gaps between neighbours
 * vary.
 */
package androidx.appcompat;

/**
 * The dollar sign is an ordinary identifier character, so this is a top-level class named R$dimen,
 * not a nested class, and Java source refers to it by that full name. It declares no constructor,
 * so it has only the implicit public one, and an instance would hold nothing because every member
 * is static.
 */
public final class R$dimen {
  /**
   * Each initializer is a constant expression, so every class compiled against these fields stores
   * the number itself, here 2131165188, rather than reading the field at run time. Changing a
   * value in this class has no effect on such callers until they are compiled again.
   */
  public static final int abc_action_bar_content_inset_material = 2131165188;
  
  /**
   * Neighbours inside one name block differ by one: 2131165188 above, 2131165189 here, and so on
   * through abc_text_size_title_material_toolbar at 2131165265, seventy-eight entries in all.
   */
  public static final int abc_action_bar_content_inset_with_nav = 2131165189;
  
  public static final int abc_action_bar_default_height_material = 2131165190;
  
  public static final int abc_action_bar_default_padding_end_material = 2131165191;
  
  public static final int abc_action_bar_default_padding_start_material = 2131165192;
  
  public static final int abc_action_bar_elevation_material = 2131165193;
  
  public static final int abc_action_bar_icon_vertical_padding_material = 2131165194;
  
  public static final int abc_action_bar_overflow_padding_end_material = 2131165195;
  
  public static final int abc_action_bar_overflow_padding_start_material = 2131165196;
  
  public static final int abc_action_bar_stacked_max_height = 2131165197;
  
  public static final int abc_action_bar_stacked_tab_max_width = 2131165198;
  
  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165199;
  
  public static final int abc_action_bar_subtitle_top_margin_material = 2131165200;
  
  public static final int abc_action_button_min_height_material = 2131165201;
  
  public static final int abc_action_button_min_width_material = 2131165202;
  
  public static final int abc_action_button_min_width_overflow_material = 2131165203;
  
  public static final int abc_alert_dialog_button_bar_height = 2131165204;
  
  public static final int abc_alert_dialog_button_dimen = 2131165205;
  
  public static final int abc_button_inset_horizontal_material = 2131165206;
  
  public static final int abc_button_inset_vertical_material = 2131165207;
  
  public static final int abc_button_padding_horizontal_material = 2131165208;
  
  public static final int abc_button_padding_vertical_material = 2131165209;
  
  public static final int abc_cascading_menus_min_smallest_width = 2131165210;
  
  public static final int abc_config_prefDialogWidth = 2131165211;
  
  public static final int abc_control_corner_material = 2131165212;
  
  public static final int abc_control_inset_material = 2131165213;
  
  public static final int abc_control_padding_material = 2131165214;
  
  public static final int abc_dialog_corner_radius_material = 2131165215;
  
  public static final int abc_dialog_fixed_height_major = 2131165216;
  
  public static final int abc_dialog_fixed_height_minor = 2131165217;
  
  public static final int abc_dialog_fixed_width_major = 2131165218;
  
  public static final int abc_dialog_fixed_width_minor = 2131165219;
  
  public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165220;
  
  public static final int abc_dialog_list_padding_top_no_title = 2131165221;
  
  public static final int abc_dialog_min_width_major = 2131165222;
  
  public static final int abc_dialog_min_width_minor = 2131165223;
  
  public static final int abc_dialog_padding_material = 2131165224;
  
  public static final int abc_dialog_padding_top_material = 2131165225;
  
  public static final int abc_dialog_title_divider_material = 2131165226;
  
  /**
   * This constant and the next one are distinct from disabled_alpha_material_dark and
   * disabled_alpha_material_light further down. The names differ only by the abc_ prefix, yet
   * 2131165227 and 2131165323 are different numbers, so adding or dropping the prefix selects a
   * different entry.
   */
  public static final int abc_disabled_alpha_material_dark = 2131165227;
  
  public static final int abc_disabled_alpha_material_light = 2131165228;
  
  public static final int abc_dropdownitem_icon_width = 2131165229;
  
  public static final int abc_dropdownitem_text_padding_left = 2131165230;
  
  public static final int abc_dropdownitem_text_padding_right = 2131165231;
  
  public static final int abc_edit_text_inset_bottom_material = 2131165232;
  
  public static final int abc_edit_text_inset_horizontal_material = 2131165233;
  
  public static final int abc_edit_text_inset_top_material = 2131165234;
  
  public static final int abc_floating_window_z = 2131165235;
  
  public static final int abc_list_item_height_large_material = 2131165236;
  
  public static final int abc_list_item_height_material = 2131165237;
  
  public static final int abc_list_item_height_small_material = 2131165238;
  
  public static final int abc_list_item_padding_horizontal_material = 2131165239;
  
  public static final int abc_panel_menu_list_width = 2131165240;
  
  public static final int abc_progress_bar_height_material = 2131165241;
  
  public static final int abc_search_view_preferred_height = 2131165242;
  
  public static final int abc_search_view_preferred_width = 2131165243;
  
  public static final int abc_seekbar_track_background_height_material = 2131165244;
  
  public static final int abc_seekbar_track_progress_height_material = 2131165245;
  
  public static final int abc_select_dialog_padding_start_material = 2131165246;
  
  public static final int abc_switch_padding = 2131165247;
  
  public static final int abc_text_size_body_1_material = 2131165248;
  
  public static final int abc_text_size_body_2_material = 2131165249;
  
  public static final int abc_text_size_button_material = 2131165250;
  
  public static final int abc_text_size_caption_material = 2131165251;
  
  public static final int abc_text_size_display_1_material = 2131165252;
  
  public static final int abc_text_size_display_2_material = 2131165253;
  
  public static final int abc_text_size_display_3_material = 2131165254;
  
  public static final int abc_text_size_display_4_material = 2131165255;
  
  public static final int abc_text_size_headline_material = 2131165256;
  
  public static final int abc_text_size_large_material = 2131165257;
  
  public static final int abc_text_size_medium_material = 2131165258;
  
  public static final int abc_text_size_menu_header_material = 2131165259;
  
  public static final int abc_text_size_menu_material = 2131165260;
  
  public static final int abc_text_size_small_material = 2131165261;
  
  public static final int abc_text_size_subhead_material = 2131165262;
  
  public static final int abc_text_size_subtitle_material_toolbar = 2131165263;
  
  public static final int abc_text_size_title_material = 2131165264;
  
  public static final int abc_text_size_title_material_toolbar = 2131165265;
  
  /**
   * The step from 2131165265 to 2131165272 here is seven, not one, so the values are not a dense
   * index. Adding an offset to one constant does not reliably give another named constant. The
   * compat_ run continues one at a time through 2131165278.
   */
  public static final int compat_button_inset_horizontal_material = 2131165272;
  
  public static final int compat_button_inset_vertical_material = 2131165273;
  
  public static final int compat_button_padding_horizontal_material = 2131165274;
  
  public static final int compat_button_padding_vertical_material = 2131165275;
  
  public static final int compat_control_corner_material = 2131165276;
  
  public static final int compat_notification_large_icon_max_height = 2131165277;
  
  public static final int compat_notification_large_icon_max_width = 2131165278;
  
  /**
   * Another jump, from 2131165278 to 2131165323, opens this pair. Between blocks, only the
   * ascending order of the values carries over, not their spacing.
   */
  public static final int disabled_alpha_material_dark = 2131165323;
  
  public static final int disabled_alpha_material_light = 2131165324;
  
  /**
   * The highlight_ and hint_ constants form one run of seven consecutive numbers, 2131165359
   * through 2131165365, with each dark variant directly before its light variant.
   */
  public static final int highlight_alpha_material_colored = 2131165359;
  
  public static final int highlight_alpha_material_dark = 2131165360;
  
  public static final int highlight_alpha_material_light = 2131165361;
  
  public static final int hint_alpha_material_dark = 2131165362;
  
  public static final int hint_alpha_material_light = 2131165363;
  
  public static final int hint_pressed_alpha_material_dark = 2131165364;
  
  public static final int hint_pressed_alpha_material_light = 2131165365;
  
  /**
   * Fifteen notification_ constants run without a gap from 2131165434 to 2131165448, after a step
   * of 69 from hint_pressed_alpha_material_light.
   */
  public static final int notification_action_icon_size = 2131165434;
  
  public static final int notification_action_text_size = 2131165435;
  
  public static final int notification_big_circle_margin = 2131165436;
  
  public static final int notification_content_margin_start = 2131165437;
  
  public static final int notification_large_icon_height = 2131165438;
  
  public static final int notification_large_icon_width = 2131165439;
  
  public static final int notification_main_column_padding_top = 2131165440;
  
  public static final int notification_media_narrow_margin = 2131165441;
  
  public static final int notification_right_icon_size = 2131165442;
  
  public static final int notification_right_side_padding_top = 2131165443;
  
  public static final int notification_small_icon_background_padding = 2131165444;
  
  public static final int notification_small_icon_size_as_large = 2131165445;
  
  public static final int notification_subtext_size = 2131165446;
  
  public static final int notification_top_pad = 2131165447;
  
  public static final int notification_top_pad_large_text = 2131165448;
  
  /**
   * The tooltip_ block holds eight consecutive values, 2131165475 through 2131165482, after a step
   * of 27 from notification_top_pad_large_text.
   */
  public static final int tooltip_corner_radius = 2131165475;
  
  public static final int tooltip_horizontal_padding = 2131165476;
  
  public static final int tooltip_margin = 2131165477;
  
  public static final int tooltip_precise_anchor_extra_offset = 2131165478;
  
  public static final int tooltip_precise_anchor_threshold = 2131165479;
  
  public static final int tooltip_vertical_padding = 2131165480;
  
  public static final int tooltip_y_offset_non_touch = 2131165481;
  
  /**
   * At 2131165482 this is the largest value in the class. It is still below 2131230740, the
   * smallest value in R$drawable, so no number is shared between the two classes.
   */
  public static final int tooltip_y_offset_touch = 2131165482;
}
