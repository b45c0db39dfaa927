/*
 * Holds integer ids for layout resources as public static final constants, grouped by name prefix
 * and listed in ascending value order. Each initializer is a compile-time constant, so javac
 * copies the value into every class that reads it. Changing a value here has no effect on
 * already-compiled callers until they are recompiled. The values do not form one continuous run,
 * so no code should derive one id from another by arithmetic.
 */
package com.pririlor.ad;

/**
 * Declares only constants; nothing here is computed at runtime, and no member depends on another.
 */
public final class LayoutResIds {
  /**
   * The _xpopup ids run from 2131427328 to 2131427339 and continue without a gap into the abc ids,
   * forming one run of 40 consecutive values up to 2131427367.
   */
  public static final int _xpopup_adapter_text = 2131427328;
  public static final int _xpopup_attach_impl_list = 2131427329;
  public static final int _xpopup_attach_popup_view = 2131427330;
  public static final int _xpopup_bottom_popup_view = 2131427331;
  public static final int _xpopup_center_impl_confirm = 2131427332;
  public static final int _xpopup_center_impl_list = 2131427333;
  public static final int _xpopup_center_impl_loading = 2131427334;
  public static final int _xpopup_center_popup_view = 2131427335;
  public static final int _xpopup_divider = 2131427336;
  public static final int _xpopup_drawer_popup_view = 2131427337;
  public static final int _xpopup_image_viewer_popup_view = 2131427338;
  public static final int _xpopup_part_shadow_popup_view = 2131427339;
  public static final int abc_action_bar_title_item = 2131427340;
  public static final int abc_action_bar_up_container = 2131427341;
  public static final int abc_action_menu_item_layout = 2131427342;
  public static final int abc_action_menu_layout = 2131427343;
  public static final int abc_action_mode_bar = 2131427344;
  public static final int abc_action_mode_close_item_material = 2131427345;
  public static final int abc_activity_chooser_view = 2131427346;
  public static final int abc_activity_chooser_view_list_item = 2131427347;
  public static final int abc_alert_dialog_button_bar_material = 2131427348;
  public static final int abc_alert_dialog_material = 2131427349;
  public static final int abc_alert_dialog_title_material = 2131427350;
  public static final int abc_cascading_menu_item_layout = 2131427351;
  public static final int abc_dialog_title_material = 2131427352;
  public static final int abc_expanded_menu_layout = 2131427353;
  public static final int abc_list_menu_item_checkbox = 2131427354;
  public static final int abc_list_menu_item_icon = 2131427355;
  public static final int abc_list_menu_item_layout = 2131427356;
  public static final int abc_list_menu_item_radio = 2131427357;
  public static final int abc_popup_menu_header_item_layout = 2131427358;
  public static final int abc_popup_menu_item_layout = 2131427359;
  public static final int abc_screen_content_include = 2131427360;
  public static final int abc_screen_simple = 2131427361;
  public static final int abc_screen_simple_overlay_action_mode = 2131427362;
  public static final int abc_screen_toolbar = 2131427363;
  public static final int abc_search_dropdown_item_icons_2line = 2131427364;
  public static final int abc_search_view = 2131427365;
  public static final int abc_select_dialog_material = 2131427366;
  public static final int abc_tooltip = 2131427367;
  /**
   * The design ids restart at 2131427413, which is 46 above the last abc id, and run for 14
   * consecutive values to 2131427426.
   */
  public static final int design_bottom_navigation_item = 2131427413;
  public static final int design_bottom_sheet_dialog = 2131427414;
  public static final int design_layout_snackbar = 2131427415;
  public static final int design_layout_snackbar_include = 2131427416;
  public static final int design_layout_tab_icon = 2131427417;
  public static final int design_layout_tab_text = 2131427418;
  public static final int design_menu_item_action_area = 2131427419;
  public static final int design_navigation_item = 2131427420;
  public static final int design_navigation_item_header = 2131427421;
  public static final int design_navigation_item_separator = 2131427422;
  public static final int design_navigation_item_subheader = 2131427423;
  public static final int design_navigation_menu = 2131427424;
  public static final int design_navigation_menu_item = 2131427425;
  public static final int design_text_input_password_icon = 2131427426;
  /**
   * The mtrl ids start 13 past the last design id, and the notification ids that follow continue
   * the same run from 2131427439 to 2131427455.
   */
  public static final int mtrl_layout_snackbar = 2131427439;
  public static final int mtrl_layout_snackbar_include = 2131427440;
  public static final int notification_action = 2131427441;
  public static final int notification_action_tombstone = 2131427442;
  public static final int notification_media_action = 2131427443;
  public static final int notification_media_cancel_action = 2131427444;
  public static final int notification_template_big_media = 2131427445;
  public static final int notification_template_big_media_custom = 2131427446;
  public static final int notification_template_big_media_narrow = 2131427447;
  public static final int notification_template_big_media_narrow_custom = 2131427448;
  public static final int notification_template_custom_big = 2131427449;
  public static final int notification_template_icon_group = 2131427450;
  public static final int notification_template_lines_media = 2131427451;
  public static final int notification_template_media = 2131427452;
  public static final int notification_template_media_custom = 2131427453;
  public static final int notification_template_part_chronometer = 2131427454;
  public static final int notification_template_part_time = 2131427455;
  /**
   * The select_dialog ids start 11 above the last notification id;
   * support_simple_spinner_dropdown_item then sits 3 above the last of them, not 1.
   */
  public static final int select_dialog_item_material = 2131427466;
  public static final int select_dialog_multichoice_material = 2131427467;
  public static final int select_dialog_singlechoice_material = 2131427468;
  public static final int support_simple_spinner_dropdown_item = 2131427471;
  /**
   * The four tuia ids form a final run from 2131427508 to 2131427511, which begins 37 above the
   * spinner id.
   */
  public static final int tuia_ad_activity_dialog = 2131427508;
  public static final int tuia_ad_reward_dialog = 2131427509;
  public static final int tuia_loading_dialog = 2131427510;
  /**
   * Highest value in the class; a new entry keeps the ascending order only if its value is above
   * this one.
   */
  public static final int tuia_myprize_dialog = 2131427511;
}
