package com.ixrivia.pay;

/**
 * Each field holds an Android string resource ID and is meant to be passed to calls such as
 * getString. Because the fields are public static final int constants, Java copies their values
 * into any class that references them when that class is compiled. Changing a value here therefore
 * has no effect on already-compiled callers until they are rebuilt, and a stale caller would
 * resolve to a different string. The IDs follow Android's 0xPPTTEEEE layout: package byte, type
 * byte, then a 16-bit entry index. For example, 2131820545 is 0x7F110001, which is package 0x7F,
 * type 0x11 and entry 1. Every field in this class shares package 0x7F and type 0x11, so only the
 * low 16 bits tell the strings apart.
 */
public final class R$string {
    /**
     * The names are in alphabetical order and the IDs rise with them. Entry indices are not
     * contiguous across the class, so code must not derive one ID by adding an offset to another.
     * It should always refer to the named field instead.
     */
    public static final int abc_action_bar_home_description = 2131820545;
    public static final int abc_action_bar_up_description = 2131820546;
    public static final int abc_action_menu_overflow_description = 2131820547;
    public static final int abc_action_mode_done = 2131820548;
    public static final int abc_activity_chooser_view_see_all = 2131820549;
    public static final int abc_activitychooserview_choose_application = 2131820550;
    public static final int abc_capital_off = 2131820551;
    public static final int abc_capital_on = 2131820552;
    public static final int abc_menu_alt_shortcut_label = 2131820553;
    public static final int abc_menu_ctrl_shortcut_label = 2131820554;
    public static final int abc_menu_delete_shortcut_label = 2131820555;
    public static final int abc_menu_enter_shortcut_label = 2131820556;
    public static final int abc_menu_function_shortcut_label = 2131820557;
    public static final int abc_menu_meta_shortcut_label = 2131820558;
    public static final int abc_menu_shift_shortcut_label = 2131820559;
    public static final int abc_menu_space_shortcut_label = 2131820560;
    public static final int abc_menu_sym_shortcut_label = 2131820561;
    public static final int abc_prepend_shortcut_label = 2131820562;
    public static final int abc_search_hint = 2131820563;
    public static final int abc_searchview_description_clear = 2131820564;
    public static final int abc_searchview_description_query = 2131820565;
    public static final int abc_searchview_description_search = 2131820566;
    public static final int abc_searchview_description_submit = 2131820567;
    public static final int abc_searchview_description_voice = 2131820568;
    public static final int abc_shareactionprovider_share_with = 2131820569;
    public static final int abc_shareactionprovider_share_with_application = 2131820570;
    public static final int abc_toolbar_collapse_description = 2131820571;
    /**
     * The jump from 2131820571 to 2131820596 shows the numbering gap described above. Neighbouring
     * fields here do not have neighbouring entry indices.
     */
    public static final int all_price = 2131820596;
    public static final int app_name = 2131820600;
    public static final int app_upgrade_activity = 2131820601;
    public static final int app_upgrade_title = 2131820602;
    public static final int app_upgrader_button = 2131820603;
    public static final int app_upgrader_close_description = 2131820604;
    public static final int app_upgrader_content_description = 2131820605;
    public static final int app_upgrader_icon_description = 2131820606;
    public static final int app_upgrader_version_description = 2131820607;
    public static final int appbar_scrolling_view_behavior = 2131820608;
    public static final int bottom_sheet_behavior = 2131820613;
    public static final int bottomsheet_action_expand_halfway = 2131820614;
    /**
     * buy_vip_fail and buy_vip_success are a pair with adjacent IDs. Their adjacency comes only
     * from alphabetical ordering and should not be relied on to pick one from the other.
     */
    public static final int buy_vip_fail = 2131820617;
    public static final int buy_vip_success = 2131820618;
    public static final int cancel = 2131820639;
    public static final int character_counter_content_description = 2131820640;
    public static final int character_counter_overflowed_content_description = 2131820641;
    public static final int character_counter_pattern = 2131820642;
    public static final int chip_text = 2131820643;
    public static final int clear_text_end_icon_content_description = 2131820645;
    public static final int contact_customer_service = 2131820649;
    public static final int error_icon_content_description = 2131820667;
    public static final int exposed_dropdown_menu_content_description = 2131820685;
    public static final int fab_transformation_scrim_behavior = 2131820686;
    public static final int fab_transformation_sheet_behavior = 2131820687;
    public static final int feedback_message = 2131820691;
    public static final int feedback_title = 2131820692;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820711;
    public static final int icon_content_description = 2131820715;
    public static final int item_view_role_description = 2131820718;
    public static final int limited_offer = 2131820720;
    public static final int load_product_fail = 2131820721;
    public static final int material_clock_display_divider = 2131820728;
    public static final int material_clock_toggle_content_description = 2131820729;
    public static final int material_hour_selection = 2131820730;
    public static final int material_hour_suffix = 2131820731;
    public static final int material_minute_selection = 2131820732;
    public static final int material_minute_suffix = 2131820733;
    public static final int material_motion_easing_accelerated = 2131820734;
    public static final int material_motion_easing_decelerated = 2131820735;
    public static final int material_motion_easing_emphasized = 2131820736;
    public static final int material_motion_easing_linear = 2131820737;
    public static final int material_motion_easing_standard = 2131820738;
    public static final int material_slider_range_end = 2131820739;
    public static final int material_slider_range_start = 2131820740;
    public static final int material_timepicker_am = 2131820741;
    public static final int material_timepicker_clock_mode_description = 2131820742;
    public static final int material_timepicker_hour = 2131820743;
    public static final int material_timepicker_minute = 2131820744;
    public static final int material_timepicker_pm = 2131820745;
    public static final int material_timepicker_select_time = 2131820746;
    public static final int material_timepicker_text_input_mode_description = 2131820747;
    public static final int mtrl_badge_numberless_content_description = 2131820752;
    public static final int mtrl_chip_close_icon_content_description = 2131820753;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131820754;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131820755;
    public static final int mtrl_picker_a11y_next_month = 2131820756;
    public static final int mtrl_picker_a11y_prev_month = 2131820757;
    public static final int mtrl_picker_announce_current_selection = 2131820758;
    public static final int mtrl_picker_cancel = 2131820759;
    public static final int mtrl_picker_confirm = 2131820760;
    public static final int mtrl_picker_date_header_selected = 2131820761;
    public static final int mtrl_picker_date_header_title = 2131820762;
    public static final int mtrl_picker_date_header_unselected = 2131820763;
    public static final int mtrl_picker_day_of_week_column_header = 2131820764;
    public static final int mtrl_picker_invalid_format = 2131820765;
    public static final int mtrl_picker_invalid_format_example = 2131820766;
    public static final int mtrl_picker_invalid_format_use = 2131820767;
    public static final int mtrl_picker_invalid_range = 2131820768;
    public static final int mtrl_picker_navigate_to_year_description = 2131820769;
    public static final int mtrl_picker_out_of_range = 2131820770;
    public static final int mtrl_picker_range_header_only_end_selected = 2131820771;
    public static final int mtrl_picker_range_header_only_start_selected = 2131820772;
    public static final int mtrl_picker_range_header_selected = 2131820773;
    public static final int mtrl_picker_range_header_title = 2131820774;
    public static final int mtrl_picker_range_header_unselected = 2131820775;
    public static final int mtrl_picker_save = 2131820776;
    public static final int mtrl_picker_text_input_date_hint = 2131820777;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131820778;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131820779;
    public static final int mtrl_picker_text_input_day_abbr = 2131820780;
    public static final int mtrl_picker_text_input_month_abbr = 2131820781;
    public static final int mtrl_picker_text_input_year_abbr = 2131820782;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131820783;
    public static final int mtrl_picker_toggle_to_day_selection = 2131820784;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131820785;
    public static final int mtrl_picker_toggle_to_year_selection = 2131820786;
    public static final int not_find_product = 2131820796;
    /**
     * ok and cancel are plain dialog labels. Because these are int constants, they can serve as
     * switch case labels, but the values must match the resource table the app is built with.
     */
    public static final int ok = 2131820800;
    public static final int open_applet_error = 2131820804;
    public static final int password_toggle_content_description = 2131820813;
    public static final int path_password_eye = 2131820814;
    public static final int path_password_eye_mask_strike_through = 2131820815;
    public static final int path_password_eye_mask_visible = 2131820816;
    public static final int path_password_strike_through = 2131820817;
    /**
     * The pay_sdk_ entries keep a shared prefix, so alphabetical ordering groups their IDs into
     * one range, 2131820818 through 2131820857. A new name placed inside that alphabetical range
     * would shift every later entry index when the resource table is rebuilt.
     */
    public static final int pay_sdk_alipay = 2131820818;
    public static final int pay_sdk_alipay_app = 2131820819;
    public static final int pay_sdk_alipay_auth_cancel = 2131820820;
    public static final int pay_sdk_alipay_auth_fail = 2131820821;
    public static final int pay_sdk_alipay_auth_success = 2131820822;
    public static final int pay_sdk_alipay_param_fail = 2131820823;
    public static final int pay_sdk_cancel_sub = 2131820824;
    public static final int pay_sdk_cancel_sub_desc = 2131820825;
    public static final int pay_sdk_cancel_sub_doing = 2131820826;
    public static final int pay_sdk_cancel_sub_fail = 2131820827;
    public static final int pay_sdk_cancel_sub_fail_toast = 2131820828;
    public static final int pay_sdk_cancel_sub_suc = 2131820829;
    public static final int pay_sdk_expire_date = 2131820830;
    public static final int pay_sdk_failed_not_install = 2131820831;
    public static final int pay_sdk_failed_to_find_account = 2131820832;
    /**
     * failed_to_pay has variants for no order, sign error and user cancel. Each variant is its own
     * resource, so each failure case resolves to a separate ID rather than sharing one message.
     */
    public static final int pay_sdk_failed_to_pay = 2131820833;
    public static final int pay_sdk_failed_to_pay_no_order = 2131820834;
    public static final int pay_sdk_failed_to_pay_sign_error = 2131820835;
    public static final int pay_sdk_failed_to_pay_user_cancel = 2131820836;
    public static final int pay_sdk_find_account = 2131820837;
    public static final int pay_sdk_login_cancel = 2131820838;
    public static final int pay_sdk_login_conflict = 2131820839;
    public static final int pay_sdk_login_fail = 2131820840;
    public static final int pay_sdk_manage_sub = 2131820841;
    public static final int pay_sdk_next_pay_amount = 2131820842;
    public static final int pay_sdk_next_pay_date = 2131820843;
    public static final int pay_sdk_no_sub_info = 2131820844;
    public static final int pay_sdk_not_vip = 2131820845;
    public static final int pay_sdk_open_alipay = 2131820846;
    public static final int pay_sdk_pay_channel = 2131820847;
    public static final int pay_sdk_pay_success = 2131820848;
    public static final int pay_sdk_plz_agree_privacy = 2131820849;
    public static final int pay_sdk_privacy_policy = 2131820850;
    public static final int pay_sdk_sub_info_title = 2131820851;
    public static final int pay_sdk_tip_title = 2131820852;
    public static final int pay_sdk_user_agreement = 2131820853;
    public static final int pay_sdk_welcome_vip = 2131820854;
    public static final int pay_sdk_whole_life_vip = 2131820855;
    public static final int pay_sdk_wx_app = 2131820856;
    public static final int pay_sdk_wx_pay = 2131820857;
    public static final int per_day = 2131820858;
    public static final int search_menu_title = 2131820901;
    public static final int status_bar_notification_info_overflow = 2131820935;
    public static final int sub_auto_renewal_desc = 2131820965;
    public static final int sub_auto_renewal_dialog_text = 2131820966;
    public static final int sub_auto_renewal_hint = 2131820967;
    public static final int sub_auto_renewal_protocol = 2131820968;
    public static final int sub_go_on = 2131820969;
    public static final int sub_pay_vip_desc = 2131820970;
    /**
     * The vip_ entries run from 2131821068 to 2131821115, with a single gap at 2131821081. That
     * absent index belongs to no name here, so no field may be assumed to hold it.
     */
    public static final int vip_automatic_renewal_canceled = 2131821068;
    public static final int vip_cancel = 2131821069;
    public static final int vip_cancel_sub = 2131821070;
    public static final int vip_checkout = 2131821071;
    public static final int vip_confirm = 2131821072;
    public static final int vip_confirm_cancel = 2131821073;
    public static final int vip_desc_1 = 2131821074;
    public static final int vip_desc_2 = 2131821075;
    public static final int vip_desc_3 = 2131821076;
    public static final int vip_desc_4 = 2131821077;
    public static final int vip_desc_title = 2131821078;
    public static final int vip_finish_time = 2131821079;
    public static final int vip_forever_vip = 2131821080;
    public static final int vip_let_me_think_again = 2131821082;
    public static final int vip_manager_subinfo = 2131821083;
    public static final int vip_manager_title = 2131821084;
    public static final int vip_message_center = 2131821085;
    public static final int vip_next_price = 2131821086;
    public static final int vip_not_vip = 2131821087;
    public static final int vip_notification_permission_desc = 2131821088;
    public static final int vip_open = 2131821089;
    public static final int vip_pay_desc_text = 2131821090;
    public static final int vip_pay_type_alipay = 2131821091;
    public static final int vip_pay_type_label = 2131821092;
    public static final int vip_privacy_policy = 2131821093;
    public static final int vip_sub_btn = 2131821094;
    public static final int vip_sub_canceled_fail = 2131821095;
    public static final int vip_sub_canceled_message = 2131821096;
    public static final int vip_sub_free_desc = 2131821097;
    public static final int vip_sub_next_manage_label = 2131821098;
    public static final int vip_sub_next_price_label = 2131821099;
    public static final int vip_sub_next_text = 2131821100;
    public static final int vip_sub_next_time_label = 2131821101;
    public static final int vip_sub_price = 2131821102;
    /**
     * Each unit has a plain form and a _one form, for example vip_sub_unit_day and
     * vip_sub_unit_day_one. These are separate string resources rather than plural quantities, so
     * the caller chooses which ID to use for a count of one.
     */
    public static final int vip_sub_unit_day = 2131821103;
    public static final int vip_sub_unit_day_one = 2131821104;
    public static final int vip_sub_unit_forever = 2131821105;
    public static final int vip_sub_unit_forever_person = 2131821106;
    public static final int vip_sub_unit_month = 2131821107;
    public static final int vip_sub_unit_month_one = 2131821108;
    public static final int vip_sub_unit_months = 2131821109;
    public static final int vip_sub_unit_week = 2131821110;
    public static final int vip_sub_unit_week_one = 2131821111;
    public static final int vip_sub_unit_year = 2131821112;
    public static final int vip_sub_unit_year_one = 2131821113;
    public static final int vip_tehui_flag = 2131821114;
    public static final int vip_user_agreement = 2131821115;
}
