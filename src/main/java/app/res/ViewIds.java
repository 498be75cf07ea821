/*
 * Holds 241 named int ids as public static final fields, with no methods or instance state. Values
 * rise strictly as the names sort by character code, from 2131230731 to 2131232149. Each value is
 * therefore distinct within the class, and none falls in the 2131165208 to 2131165820 range of
 * DrawableIds. 218 fields have constant initializers. The other 23 are blank finals that the
 * static block at the end assigns once during class initialization, listed in the same order as
 * their declarations.
 */
package app.res;

/**
 * Final and entirely static, so the class serves only as a namespace of ids that are read and
 * never written after initialization.
 */
public final class ViewIds {
  /**
   * The lowest value in the class. The 32 numbered fields that follow take the 32 consecutive
   * values 2131230732 to 2131230763.
   */
  public static final int accessibility_action_clickable_span = 2131230731;
  
  public static final int accessibility_custom_action_0 = 2131230732;
  
  public static final int accessibility_custom_action_1 = 2131230733;
  
  /**
   * Names sort as strings rather than numbers, so suffix 10 follows suffix 1. For example, _0 is
   * 2131230732, _1 is 2131230733 and _10 is 2131230734, while _2 only arrives at 2131230744, after
   * _19. The id for index n is therefore not 2131230732 + n and has to be picked by field name.
   */
  public static final int accessibility_custom_action_10 = 2131230734;
  
  public static final int accessibility_custom_action_11 = 2131230735;
  
  public static final int accessibility_custom_action_12 = 2131230736;
  
  public static final int accessibility_custom_action_13 = 2131230737;
  
  public static final int accessibility_custom_action_14 = 2131230738;
  
  public static final int accessibility_custom_action_15 = 2131230739;
  
  public static final int accessibility_custom_action_16 = 2131230740;
  
  public static final int accessibility_custom_action_17 = 2131230741;
  
  public static final int accessibility_custom_action_18 = 2131230742;
  
  public static final int accessibility_custom_action_19 = 2131230743;
  
  /**
   * Eleven above _0, because _1 and _10 through _19 sort ahead of it and take 2131230733 to
   * 2131230743.
   */
  public static final int accessibility_custom_action_2 = 2131230744;
  
  public static final int accessibility_custom_action_20 = 2131230745;
  
  public static final int accessibility_custom_action_21 = 2131230746;
  
  public static final int accessibility_custom_action_22 = 2131230747;
  
  public static final int accessibility_custom_action_23 = 2131230748;
  
  public static final int accessibility_custom_action_24 = 2131230749;
  
  public static final int accessibility_custom_action_25 = 2131230750;
  
  public static final int accessibility_custom_action_26 = 2131230751;
  
  public static final int accessibility_custom_action_27 = 2131230752;
  
  public static final int accessibility_custom_action_28 = 2131230753;
  
  public static final int accessibility_custom_action_29 = 2131230754;
  
  public static final int accessibility_custom_action_3 = 2131230755;
  
  public static final int accessibility_custom_action_30 = 2131230756;
  
  public static final int accessibility_custom_action_31 = 2131230757;
  
  public static final int accessibility_custom_action_4 = 2131230758;
  
  public static final int accessibility_custom_action_5 = 2131230759;
  
  public static final int accessibility_custom_action_6 = 2131230760;
  
  public static final int accessibility_custom_action_7 = 2131230761;
  
  public static final int accessibility_custom_action_8 = 2131230762;
  
  public static final int accessibility_custom_action_9 = 2131230763;
  
  public static final int action_bar = 2131230764;
  
  public static final int action_bar_activity_content = 2131230765;
  
  public static final int action_bar_container = 2131230766;
  
  public static final int action_bar_root = 2131230767;
  
  public static final int action_bar_spinner = 2131230768;
  
  public static final int action_bar_subtitle = 2131230769;
  
  public static final int action_bar_title = 2131230770;
  
  public static final int action_container = 2131230771;
  
  public static final int action_context_bar = 2131230772;
  
  public static final int action_divider = 2131230773;
  
  public static final int action_image = 2131230774;
  
  public static final int action_menu_divider = 2131230775;
  
  public static final int action_menu_presenter = 2131230776;
  
  public static final int action_mode_bar = 2131230777;
  
  public static final int action_mode_bar_stub = 2131230778;
  
  public static final int action_mode_close_button = 2131230779;
  
  /**
   * Ends an unbroken run of 50 values, 2131230731 to 2131230780, one per field. The next field
   * skips 2131230781.
   */
  public static final int action_text = 2131230780;
  
  public static final int actions = 2131230782;
  
  public static final int activity_chooser_view_content = 2131230783;
  
  public static final int add = 2131230785;
  
  public static final int alertTitle = 2131230789;
  
  /**
   * The 28 values from 2131230790 to 2131230817 belong to no field here.
   */
  public static final int async = 2131230818;
  
  public static final int auto = 2131230819;
  
  /**
   * A blank final, set to 2131230820 in the static block, between auto at 2131230819 and banner_ad
   * at 2131230822. It is not a constant variable, so other classes read it at run time instead of
   * inlining it, and it cannot serve as a switch case label.
   */
  public static final int auto_focus;
  
  public static final int banner_ad = 2131230822;
  
  public static final int blocking = 2131230827;
  
  public static final int bottom = 2131230828;
  
  public static final int buttonPanel = 2131230861;
  
  public static final int center = 2131230876;
  
  public static final int checkbox = 2131230881;
  
  public static final int checked = 2131230882;
  
  public static final int chronometer = 2131230884;
  
  public static final int container = 2131230890;
  
  /**
   * A blank final set to 2131230891, one above container at 2131230890 and one below contentPanel
   * at 2131230892.
   */
  public static final int content;
  
  public static final int contentPanel = 2131230892;
  
  public static final int coordinator = 2131230895;
  
  public static final int custom = 2131230898;
  
  public static final int customPanel = 2131230899;
  
  public static final int custom_layout_empty = 2131230900;
  
  /**
   * decode, decode_failed and decode_succeeded are all blank finals, assigned the consecutive
   * values 2131230919, 2131230920 and 2131230921 in the static block. decor_content_parent follows
   * at 2131230922.
   */
  public static final int decode;
  
  public static final int decode_failed;
  
  public static final int decode_succeeded;
  
  public static final int decor_content_parent = 2131230922;
  
  public static final int default_activity_button = 2131230923;
  
  public static final int design_bottom_sheet = 2131230924;
  
  public static final int design_menu_item_action_area = 2131230925;
  
  public static final int design_menu_item_action_area_stub = 2131230926;
  
  public static final int design_menu_item_text = 2131230927;
  
  public static final int design_navigation_view = 2131230928;
  
  public static final int dialog_button = 2131230929;
  
  public static final int dialog_button_layout;
  
  /**
   * Shares its name with DrawableIds.dialog_close, which holds 2131165355, but is assigned
   * 2131230931 here. The class qualifier decides which id a caller gets, and either choice
   * compiles.
   */
  public static final int dialog_close;
  
  public static final int dialog_name = 2131230932;
  
  public static final int dialog_title_layout;
  
  public static final int dialog_top_layout = 2131230934;
  
  public static final int dialog_view = 2131230935;
  
  public static final int edit_query = 2131230955;
  
  public static final int encode_failed = 2131230958;
  
  public static final int encode_succeeded = 2131230959;
  
  public static final int end = 2131230960;
  
  /**
   * The 34 values from 2131230961 to 2131230994 are skipped after end.
   */
  public static final int expand_activities_button = 2131230995;
  
  public static final int expanded_menu = 2131230996;
  
  public static final int fill = 2131230997;
  
  public static final int filled = 2131231000;
  
  public static final int fixed = 2131231001;
  
  public static final int forever = 2131231003;
  
  public static final int ghost_view = 2131231008;
  
  public static final int glide_custom_view_target_tag = 2131231010;
  
  public static final int gone = 2131231012;
  
  public static final int group_divider = 2131231021;
  
  public static final int home = 2131231030;
  
  public static final int icon = 2131231033;
  
  public static final int icon_group = 2131231034;
  
  public static final int image = 2131231045;
  
  public static final int info = 2131231050;
  
  public static final int invisible = 2131231051;
  
  public static final int italic = 2131231052;
  
  public static final int item_touch_helper_previous_elevation = 2131231053;
  
  public static final int iv_empty = 2131231086;
  
  /**
   * iv_error and iv_top are blank finals that get 2131231087 and 2131231151. The 63 values between
   * those two belong to no field in this class.
   */
  public static final int iv_error;
  
  public static final int iv_top;
  
  public static final int labeled = 2131231165;
  
  public static final int largeLabel = 2131231166;
  
  public static final int launch_product_query;
  
  public static final int layout_empty_default = 2131231205;
  
  public static final int layout_error = 2131231206;
  
  /**
   * The 77 values from 2131231207 to 2131231283 are skipped before this field.
   */
  public static final int left = 2131231284;
  
  public static final int leftButton;
  
  public static final int line1 = 2131231297;
  
  public static final int line3 = 2131231301;
  
  /**
   * Uppercase letters sort before underscore by character code, so listMode comes before list_item
   * and its value 2131231324 is one lower.
   */
  public static final int listMode = 2131231324;
  
  public static final int list_item = 2131231325;
  
  public static final int listview_select = 2131231330;
  
  public static final int loading_progress = 2131231331;
  
  public static final int loading_text_view;
  
  public static final int loadmore_default_footer_progressbar = 2131231333;
  
  public static final int loadmore_default_footer_tv = 2131231334;
  
  public static final int masked = 2131231339;
  
  /**
   * message and message_extend are blank finals that take 2131231342 and 2131231343 in the static
   * block. mini follows at 2131231345.
   */
  public static final int message;
  
  public static final int message_extend;
  
  public static final int mini = 2131231345;
  
  public static final int mtrl_child_content_container = 2131231349;
  
  public static final int mtrl_internal_children_alpha_tag = 2131231350;
  
  public static final int multiply = 2131231351;
  
  public static final int navigation_header_container = 2131231352;
  
  public static final int none = 2131231356;
  
  public static final int normal = 2131231357;
  
  public static final int notification_background = 2131231358;
  
  public static final int notification_main_column = 2131231359;
  
  public static final int notification_main_column_container = 2131231360;
  
  public static final int off = 2131231362;
  
  public static final int on = 2131231363;
  
  public static final int outline = 2131231369;
  
  public static final int packed = 2131231370;
  
  public static final int parallax = 2131231372;
  
  public static final int parent = 2131231373;
  
  public static final int parentPanel = 2131231374;
  
  public static final int parent_matrix = 2131231375;
  
  public static final int percent = 2131231379;
  
  public static final int pin = 2131231380;
  
  public static final int progress_circular = 2131231386;
  
  public static final int progress_horizontal = 2131231387;
  
  /**
   * A blank final set to 2131231406, directly below radio at 2131231407.
   */
  public static final int quit;
  
  public static final int radio = 2131231407;
  
  /**
   * restart_preview and return_scan_result receive the adjacent values 2131231411 and 2131231412,
   * just below right at 2131231413.
   */
  public static final int restart_preview;
  
  public static final int return_scan_result;
  
  public static final int right = 2131231413;
  
  /**
   * A blank final set to 2131231414, between right at 2131231413 and right_icon at 2131231415.
   */
  public static final int rightButton;
  
  public static final int right_icon = 2131231415;
  
  public static final int right_side = 2131231417;
  
  public static final int save_image_matrix = 2131231458;
  
  public static final int save_non_transition_alpha = 2131231459;
  
  public static final int save_scale_type = 2131231460;
  
  public static final int screen = 2131231461;
  
  public static final int scrollIndicatorDown = 2131231463;
  
  public static final int scrollIndicatorUp = 2131231464;
  
  public static final int scrollView = 2131231465;
  
  public static final int scrollable = 2131231467;
  
  public static final int search_badge = 2131231469;
  
  public static final int search_bar = 2131231470;
  
  public static final int search_button = 2131231471;
  
  public static final int search_close_btn = 2131231472;
  
  public static final int search_edit_frame = 2131231473;
  
  public static final int search_go_btn = 2131231474;
  
  public static final int search_mag_icon = 2131231475;
  
  public static final int search_plate = 2131231476;
  
  public static final int search_src_text = 2131231477;
  
  public static final int search_voice_btn = 2131231478;
  
  public static final int select_dialog_listview = 2131231479;
  
  public static final int selected = 2131231480;
  
  public static final int shortcut = 2131231482;
  
  public static final int smallLabel = 2131231488;
  
  public static final int snackbar_action = 2131231489;
  
  public static final int snackbar_text = 2131231490;
  
  public static final int spacer = 2131231494;
  
  public static final int split_action_bar = 2131231495;
  
  public static final int spread = 2131231496;
  
  public static final int spread_inside = 2131231497;
  
  public static final int src_atop = 2131231498;
  
  public static final int src_in = 2131231499;
  
  public static final int src_over = 2131231500;
  
  public static final int start = 2131231502;
  
  public static final int stretch = 2131231503;
  
  public static final int stub_import = 2131231505;
  
  public static final int submenuarrow = 2131231508;
  
  public static final int submit_area = 2131231509;
  
  public static final int tabMode = 2131231511;
  
  public static final int tag_accessibility_actions = 2131231513;
  
  public static final int tag_accessibility_clickable_spans = 2131231514;
  
  public static final int tag_accessibility_heading = 2131231515;
  
  public static final int tag_accessibility_pane_title = 2131231516;
  
  public static final int tag_screen_reader_focusable = 2131231518;
  
  public static final int tag_transition_group = 2131231519;
  
  public static final int tag_unhandled_key_event_manager = 2131231520;
  
  public static final int tag_unhandled_key_listeners = 2131231521;
  
  public static final int text = 2131231522;
  
  public static final int text2 = 2131231523;
  
  public static final int textSpacerNoButtons = 2131231524;
  
  public static final int textSpacerNoTitle = 2131231525;
  
  public static final int text_input_password_toggle = 2131231527;
  
  public static final int textinput_counter = 2131231528;
  
  public static final int textinput_error = 2131231529;
  
  public static final int textinput_helper_text = 2131231530;
  
  public static final int time = 2131231531;
  
  /**
   * A blank final given 2131231532, between time at 2131231531 and titleDividerNoCustom at
   * 2131231533.
   */
  public static final int title;
  
  public static final int titleDividerNoCustom = 2131231533;
  
  public static final int title_template = 2131231534;
  
  public static final int top = 2131231544;
  
  public static final int topPanel = 2131231545;
  
  public static final int touch_outside = 2131231547;
  
  public static final int transition_current_scene = 2131231548;
  
  public static final int transition_layout_save = 2131231549;
  
  public static final int transition_position = 2131231550;
  
  public static final int transition_scene_layoutid_cache = 2131231551;
  
  public static final int transition_transform = 2131231552;
  
  /**
   * The values spread out from here: tv_back 2131231591, tv_empty 2131231692, tv_error 2131231694,
   * tv_list 2131231840 and tv_load_again 2131231842. Only tv_empty and tv_list have initializers
   * on their declarations.
   */
  public static final int tv_back;
  
  public static final int tv_empty = 2131231692;
  
  public static final int tv_error;
  
  public static final int tv_list = 2131231840;
  
  public static final int tv_load_again;
  
  /**
   * The 274 values from 2131231843 to 2131232116 lie between tv_load_again and this field.
   */
  public static final int unchecked = 2131232117;
  
  public static final int uniform = 2131232118;
  
  public static final int unlabeled = 2131232119;
  
  public static final int up = 2131232120;
  
  public static final int view_offset_helper = 2131232140;
  
  public static final int visible = 2131232144;
  
  public static final int wrap = 2131232148;
  
  /**
   * The highest value here. The class spans 1419 values but declares 241 fields.
   */
  public static final int wrap_content = 2131232149;
  
  static {
    // Runs once when the class is initialized and assigns each of the 23 blank finals exactly
    // once, in declaration order. javac rejects the class if any of them is left unassigned here
    // or assigned a second time.
    auto_focus = 2131230820;
    content = 2131230891;
    decode = 2131230919;
    decode_failed = 2131230920;
    decode_succeeded = 2131230921;
    dialog_button_layout = 2131230930;
    dialog_close = 2131230931;
    dialog_title_layout = 2131230933;
    iv_error = 2131231087;
    iv_top = 2131231151;
    launch_product_query = 2131231167;
    leftButton = 2131231285;
    loading_text_view = 2131231332;
    message = 2131231342;
    message_extend = 2131231343;
    quit = 2131231406;
    restart_preview = 2131231411;
    return_scan_result = 2131231412;
    rightButton = 2131231414;
    title = 2131231532;
    tv_back = 2131231591;
    tv_error = 2131231694;
    // The last and largest value set in this block, two above tv_list at 2131231840.
    tv_load_again = 2131231842;
  }
}
