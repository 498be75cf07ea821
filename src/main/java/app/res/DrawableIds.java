/*
 * Holds 144 named int ids as public static final fields, with no methods, no instance fields and
 * no state that changes after class initialization. Values rise strictly in the order the names
 * sort, from 2131165208 up to 2131165820, so every value in the class is distinct. All fields
 * except qrcode_scan_line have constant initializers. That one is a blank final, and the static
 * block at the end gives it its value once, when the class is initialized.
 */
package app.res;

/**
 * Declared final so it cannot be subclassed. Every member is static, so callers reach the fields
 * through the class name and never need an instance.
 */
public final class DrawableIds {
  /**
   * This is the lowest value here and 2131165820 is the highest. No value in this class falls
   * inside the 2131230731 to 2131232149 range used by ViewIds, so an id taken from one class never
   * equals an id from the other.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165208;
  
  /**
   * The initializer is a constant expression, so javac copies 2131165209 into every class that
   * reads this field. A changed value only reaches those classes once they are recompiled.
   */
  public static final int abc_action_bar_item_background_material = 2131165209;
  
  public static final int abc_btn_borderless_material = 2131165210;
  
  public static final int abc_btn_check_material = 2131165211;
  
  public static final int abc_btn_check_material_anim = 2131165212;
  
  public static final int abc_btn_check_to_on_mtrl_000 = 2131165213;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 2131165214;
  
  public static final int abc_btn_colored_material = 2131165215;
  
  public static final int abc_btn_default_mtrl_shape = 2131165216;
  
  public static final int abc_btn_radio_material = 2131165217;
  
  public static final int abc_btn_radio_material_anim = 2131165218;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165219;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165220;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165221;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165222;
  
  public static final int abc_cab_background_internal_bg = 2131165223;
  
  public static final int abc_cab_background_top_material = 2131165224;
  
  public static final int abc_cab_background_top_mtrl_alpha = 2131165225;
  
  public static final int abc_control_background_material = 2131165226;
  
  public static final int abc_dialog_material_background = 2131165227;
  
  public static final int abc_edit_text_material = 2131165228;
  
  public static final int abc_ic_ab_back_material = 2131165229;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165230;
  
  public static final int abc_ic_clear_material = 2131165231;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165232;
  
  public static final int abc_ic_go_search_api_material = 2131165233;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165234;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131165235;
  
  public static final int abc_ic_menu_overflow_material = 2131165236;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165237;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165238;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 2131165239;
  
  public static final int abc_ic_search_api_material = 2131165240;
  
  public static final int abc_ic_star_black_16dp = 2131165241;
  
  public static final int abc_ic_star_black_36dp = 2131165242;
  
  public static final int abc_ic_star_black_48dp = 2131165243;
  
  public static final int abc_ic_star_half_black_16dp = 2131165244;
  
  public static final int abc_ic_star_half_black_36dp = 2131165245;
  
  public static final int abc_ic_star_half_black_48dp = 2131165246;
  
  public static final int abc_ic_voice_search_api_material = 2131165247;
  
  public static final int abc_item_background_holo_dark = 2131165248;
  
  public static final int abc_item_background_holo_light = 2131165249;
  
  public static final int abc_list_divider_material = 2131165250;
  
  public static final int abc_list_divider_mtrl_alpha = 2131165251;
  
  public static final int abc_list_focused_holo = 2131165252;
  
  public static final int abc_list_longpressed_holo = 2131165253;
  
  public static final int abc_list_pressed_holo_dark = 2131165254;
  
  public static final int abc_list_pressed_holo_light = 2131165255;
  
  public static final int abc_list_selector_background_transition_holo_dark = 2131165256;
  
  public static final int abc_list_selector_background_transition_holo_light = 2131165257;
  
  public static final int abc_list_selector_disabled_holo_dark = 2131165258;
  
  public static final int abc_list_selector_disabled_holo_light = 2131165259;
  
  public static final int abc_list_selector_holo_dark = 2131165260;
  
  public static final int abc_list_selector_holo_light = 2131165261;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165262;
  
  public static final int abc_popup_background_mtrl_mult = 2131165263;
  
  public static final int abc_ratingbar_indicator_material = 2131165264;
  
  public static final int abc_ratingbar_material = 2131165265;
  
  public static final int abc_ratingbar_small_material = 2131165266;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165267;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165268;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165269;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 2131165270;
  
  public static final int abc_scrubber_track_mtrl_alpha = 2131165271;
  
  public static final int abc_seekbar_thumb_material = 2131165272;
  
  public static final int abc_seekbar_tick_mark_material = 2131165273;
  
  public static final int abc_seekbar_track_material = 2131165274;
  
  public static final int abc_spinner_mtrl_am_alpha = 2131165275;
  
  public static final int abc_spinner_textfield_background_material = 2131165276;
  
  public static final int abc_switch_thumb_material = 2131165277;
  
  public static final int abc_switch_track_mtrl_alpha = 2131165278;
  
  public static final int abc_tab_indicator_material = 2131165279;
  
  public static final int abc_tab_indicator_mtrl_alpha = 2131165280;
  
  public static final int abc_text_cursor_material = 2131165281;
  
  public static final int abc_text_select_handle_left_mtrl_dark = 2131165282;
  
  public static final int abc_text_select_handle_left_mtrl_light = 2131165283;
  
  public static final int abc_text_select_handle_middle_mtrl_dark = 2131165284;
  
  public static final int abc_text_select_handle_middle_mtrl_light = 2131165285;
  
  public static final int abc_text_select_handle_right_mtrl_dark = 2131165286;
  
  public static final int abc_text_select_handle_right_mtrl_light = 2131165287;
  
  public static final int abc_textfield_activated_mtrl_alpha = 2131165288;
  
  public static final int abc_textfield_default_mtrl_alpha = 2131165289;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165290;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 2131165291;
  
  public static final int abc_textfield_search_material = 2131165292;
  
  /**
   * Values run without a break, one per field, from 2131165208 up to this field's 2131165293. The
   * next field jumps to 2131165295, so no field in this class holds 2131165294.
   */
  public static final int abc_vector_test = 2131165293;
  
  public static final int anim_query_loading = 2131165295;
  
  /**
   * Sits at 2131165297, two above anim_query_loading, and the value between them belongs to no
   * field here.
   */
  public static final int avd_hide_password = 2131165297;
  
  public static final int avd_show_password = 2131165298;
  
  public static final int bg_dialog = 2131165299;
  
  public static final int bg_dialog_progress = 2131165300;
  
  /**
   * Jumps from 2131165300 to 2131165314, so the 13 values from 2131165301 to 2131165313 belong to
   * no field in this class. Adding an offset to one id therefore does not reliably give another
   * field's id.
   */
  public static final int btn_checkbox_checked_mtrl = 2131165314;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165315;
  
  public static final int btn_checkbox_unchecked_mtrl = 2131165316;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165317;
  
  public static final int btn_radio_off_mtrl = 2131165318;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 2131165319;
  
  public static final int btn_radio_on_mtrl = 2131165320;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 2131165321;
  
  /**
   * A gap of 27 values, 2131165322 to 2131165348, separates this field from
   * btn_radio_on_to_off_mtrl_animation.
   */
  public static final int design_bottom_navigation_item_background = 2131165349;
  
  public static final int design_fab_background = 2131165350;
  
  public static final int design_ic_visibility = 2131165351;
  
  public static final int design_ic_visibility_off = 2131165352;
  
  public static final int design_password_eye = 2131165353;
  
  public static final int design_snackbar_background = 2131165354;
  
  /**
   * ViewIds has a field with the same name but the value 2131230931. Swapping the class qualifier
   * still compiles but passes a different number.
   */
  public static final int dialog_close = 2131165355;
  
  public static final int dialog_selector_left = 2131165356;
  
  public static final int dialog_selector_right = 2131165357;
  
  public static final int dialog_shape_left_nor = 2131165358;
  
  public static final int dialog_shape_left_pressed = 2131165359;
  
  public static final int dialog_shape_right_nor = 2131165360;
  
  public static final int dialog_shape_right_pressed = 2131165361;
  
  /**
   * The largest jump in this class: the 168 values from 2131165362 to 2131165529 lie between
   * dialog_shape_right_pressed and this field.
   */
  public static final int ic_loading = 2131165530;
  
  public static final int ic_mtrl_chip_checked_black = 2131165533;
  
  public static final int ic_mtrl_chip_checked_circle = 2131165534;
  
  public static final int ic_mtrl_chip_close_circle = 2131165535;
  
  /**
   * The 20 values from 2131165536 to 2131165555 are skipped before this field.
   */
  public static final int icon_empty_default = 2131165556;
  
  public static final int icon_loading_failed = 2131165557;
  
  /**
   * The 72 values from 2131165558 to 2131165629 are skipped before this field.
   */
  public static final int mtrl_snackbar_background = 2131165630;
  
  public static final int mtrl_tabs_default_indicator = 2131165631;
  
  public static final int navigation_empty_icon = 2131165633;
  
  public static final int notification_action_background = 2131165634;
  
  public static final int notification_bg = 2131165635;
  
  public static final int notification_bg_low = 2131165636;
  
  public static final int notification_bg_low_normal = 2131165637;
  
  public static final int notification_bg_low_pressed = 2131165638;
  
  public static final int notification_bg_normal = 2131165639;
  
  public static final int notification_bg_normal_pressed = 2131165640;
  
  public static final int notification_icon_background = 2131165641;
  
  public static final int notification_template_icon_bg = 2131165642;
  
  public static final int notification_template_icon_low_bg = 2131165643;
  
  public static final int notification_tile_bg = 2131165644;
  
  public static final int notify_panel_notification_icon_bg = 2131165645;
  
  /**
   * The 65 values from 2131165646 to 2131165710 are skipped before this field.
   */
  public static final int qrcode_from_pic = 2131165711;
  
  /**
   * A blank final. It gets 2131165712 in the static block below, one above qrcode_from_pic, which
   * keeps the ascending order. Because it has no constant initializer, javac does not inline it
   * into other classes. It cannot be used as a switch case label or an annotation value, and
   * reading it from outside triggers initialization of this class.
   */
  public static final int qrcode_scan_line;
  
  /**
   * The 57 values from 2131165713 to 2131165769 are skipped after qrcode_scan_line.
   */
  public static final int show_back_nor = 2131165770;
  
  public static final int show_back_pressed = 2131165771;
  
  public static final int show_back_selector = 2131165772;
  
  public static final int show_retry_disabled = 2131165773;
  
  public static final int show_retry_nor = 2131165774;
  
  public static final int show_retry_pressed = 2131165775;
  
  public static final int show_retry_selector = 2131165776;
  
  /**
   * The 42 values from 2131165777 to 2131165818 are skipped. This field and the next hold the two
   * highest values in the class.
   */
  public static final int tooltip_frame_dark = 2131165819;
  
  public static final int tooltip_frame_light = 2131165820;
  
  static {
    // The only assignment to qrcode_scan_line. javac requires a blank static final to be
    // definitely assigned exactly once in a static initializer, so dropping or repeating this line
    // stops the class from compiling.
    qrcode_scan_line = 2131165712;
  }
}
