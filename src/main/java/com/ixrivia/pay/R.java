package com.ixrivia.pay;

/**
 * The pay module's resource ids. string, id and xml keep the values of the module's original build;
 * res/values/public.xml pins the entries that the code reads to these ids, so aapt gives the app's
 * resources the same numbers. color points at the app's own colours.
 */
public final class R {
    private R() {}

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
    public static final class string {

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

    /**
     * Each constant is a view or attribute id in Android's resource id form 0xPPTTEEEE: package byte,
     * type byte, then entry index. For example, 2131296260 is 0x7F090004, meaning package 0x7F, type
     * 0x09, entry 4. Every value here shares the prefix 0x7F09, so all of them are of one resource
     * type. These are public static final int fields with constant initializers, so Java inlines them
     * into every class that reads them. If a value changes, any code compiled against the old value
     * keeps the old number until it is rebuilt too. The numbers are assigned at build time and can
     * shift whenever resources are added or removed. Never store them on disk, send them anywhere, or
     * hard-code them as literals; always refer to the named field.
     */
    public static final class id {

        /**
         * The entries are sorted by name, and the numbers rise in that same order. Uppercase names
         * come first because they sort before lowercase in code-point order. Gaps in the numbering,
         * such as 2131296261 to 2131296270, mean the entry indexes are not contiguous in this class.
         * Never compute an id by adding an offset to another one.
         */
        public static final int BOTTOM_END = 2131296260;
        public static final int BOTTOM_START = 2131296261;
        public static final int NO_DEBUG = 2131296270;
        public static final int SHOW_ALL = 2131296273;
        public static final int SHOW_PATH = 2131296274;
        public static final int SHOW_PROGRESS = 2131296275;
        public static final int TOP_END = 2131296279;
        public static final int TOP_START = 2131296280;
        /**
         * An id with a generic name like this one is a single global value. Every layout or attribute
         * that uses the same name shares this number. A lookup with findViewById therefore returns the
         * first matching view in the searched tree, not one from a particular layout.
         */
        public static final int accelerate = 2131296289;
        public static final int accessibility_action_clickable_span = 2131296290;
        /**
         * The numbered custom-action ids sort by name as strings, so _10 through _19 fall between _1
         * and _2. Their numbers follow that string order, not the numeric suffix. With 32 entries, 0
         * through 31, the suffix cannot be used as an index from accessibility_custom_action_0. For
         * example, _2 is 2131296303, not 2131296293.
         */
        public static final int accessibility_custom_action_0 = 2131296291;
        public static final int accessibility_custom_action_1 = 2131296292;
        public static final int accessibility_custom_action_10 = 2131296293;
        public static final int accessibility_custom_action_11 = 2131296294;
        public static final int accessibility_custom_action_12 = 2131296295;
        public static final int accessibility_custom_action_13 = 2131296296;
        public static final int accessibility_custom_action_14 = 2131296297;
        public static final int accessibility_custom_action_15 = 2131296298;
        public static final int accessibility_custom_action_16 = 2131296299;
        public static final int accessibility_custom_action_17 = 2131296300;
        public static final int accessibility_custom_action_18 = 2131296301;
        public static final int accessibility_custom_action_19 = 2131296302;
        public static final int accessibility_custom_action_2 = 2131296303;
        public static final int accessibility_custom_action_20 = 2131296304;
        public static final int accessibility_custom_action_21 = 2131296305;
        public static final int accessibility_custom_action_22 = 2131296306;
        public static final int accessibility_custom_action_23 = 2131296307;
        public static final int accessibility_custom_action_24 = 2131296308;
        public static final int accessibility_custom_action_25 = 2131296309;
        public static final int accessibility_custom_action_26 = 2131296310;
        public static final int accessibility_custom_action_27 = 2131296311;
        public static final int accessibility_custom_action_28 = 2131296312;
        public static final int accessibility_custom_action_29 = 2131296313;
        public static final int accessibility_custom_action_3 = 2131296314;
        public static final int accessibility_custom_action_30 = 2131296315;
        public static final int accessibility_custom_action_31 = 2131296316;
        public static final int accessibility_custom_action_4 = 2131296317;
        public static final int accessibility_custom_action_5 = 2131296318;
        public static final int accessibility_custom_action_6 = 2131296319;
        public static final int accessibility_custom_action_7 = 2131296320;
        public static final int accessibility_custom_action_8 = 2131296321;
        public static final int accessibility_custom_action_9 = 2131296322;
        public static final int account = 2131296323;
        public static final int actionDown = 2131296326;
        public static final int actionDownUp = 2131296327;
        public static final int actionUp = 2131296328;
        public static final int action_bar = 2131296329;
        public static final int action_bar_activity_content = 2131296330;
        public static final int action_bar_container = 2131296331;
        public static final int action_bar_root = 2131296332;
        public static final int action_bar_spinner = 2131296333;
        public static final int action_bar_subtitle = 2131296334;
        public static final int action_bar_title = 2131296335;
        public static final int action_container = 2131296336;
        public static final int action_context_bar = 2131296337;
        public static final int action_divider = 2131296338;
        public static final int action_image = 2131296339;
        public static final int action_menu_divider = 2131296340;
        public static final int action_menu_presenter = 2131296341;
        public static final int action_mode_bar = 2131296348;
        public static final int action_mode_bar_stub = 2131296349;
        public static final int action_mode_close_button = 2131296350;
        public static final int action_text = 2131296351;
        public static final int actions = 2131296352;
        public static final int activity_chooser_view_content = 2131296353;
        public static final int add = 2131296367;
        public static final int ai_container = 2131296370;
        public static final int ai_empty_img = 2131296371;
        public static final int ai_empty_txt = 2131296372;
        public static final int ai_msg_content = 2131296373;
        public static final int ai_msg_time = 2131296374;
        public static final int ai_msg_title = 2131296375;
        public static final int ai_rv = 2131296376;
        public static final int alertTitle = 2131296377;
        public static final int aligned = 2131296378;
        public static final int allStates = 2131296380;
        public static final int animateToEnd = 2131296384;
        public static final int animateToStart = 2131296385;
        public static final int antiClockwise = 2131296390;
        public static final int anticipate = 2131296391;
        public static final int app_content = 2131296392;
        public static final int app_icon = 2131296393;
        public static final int app_version = 2131296396;
        public static final int arc = 2131296397;
        public static final int asConfigured = 2131296401;
        public static final int async = 2131296402;
        public static final int auto = 2131296405;
        public static final int autoComplete = 2131296406;
        public static final int autoCompleteToEnd = 2131296407;
        public static final int autoCompleteToStart = 2131296408;
        public static final int automatic = 2131296409;
        public static final int avatar = 2131296410;
        public static final int back = 2131296411;
        public static final int banner_view = 2131296415;
        public static final int barrier = 2131296416;
        public static final int baseline = 2131296417;
        public static final int bestChoice = 2131296420;
        public static final int blocking = 2131296423;
        public static final int bottom = 2131296424;
        public static final int bounce = 2131296439;
        public static final int btn_go_on = 2131296448;
        public static final int btn_ok = 2131296450;
        public static final int buttonPanel = 2131296454;
        public static final int cancel = 2131296475;
        public static final int cancel_button = 2131296477;
        public static final int cancel_line = 2131296478;
        public static final int cancel_sub = 2131296480;
        public static final int carryVelocity = 2131296481;
        public static final int center = 2131296484;
        public static final int chain = 2131296488;
        public static final int checkbox = 2131296491;
        public static final int checked = 2131296492;
        public static final int chip = 2131296493;
        /**
         * The chip1 to chip3 values are consecutive here, but only because their names sort next to
         * each other. Adding a resource whose name falls between them would break that.
         */
        public static final int chip1 = 2131296494;
        public static final int chip2 = 2131296495;
        public static final int chip3 = 2131296496;
        public static final int chip_group = 2131296497;
        public static final int chronometer = 2131296500;
        public static final int circle_center = 2131296502;
        public static final int clear_text = 2131296506;
        public static final int clockwise = 2131296509;
        public static final int close = 2131296510;
        public static final int close_btn = 2131296511;
        public static final int closest = 2131296512;
        public static final int confirm_button = 2131296515;
        public static final int confirm_cancel_btn = 2131296516;
        public static final int confirm_message = 2131296517;
        public static final int confirm_ok_btn = 2131296518;
        public static final int constraint = 2131296519;
        public static final int container = 2131296521;
        public static final int content = 2131296522;
        public static final int contentPanel = 2131296523;
        public static final int content_bg = 2131296524;
        public static final int contiguous = 2131296525;
        public static final int continuousVelocity = 2131296526;
        public static final int coordinator = 2131296527;
        public static final int cos = 2131296528;
        public static final int counterclockwise = 2131296529;
        public static final int crown_center = 2131296531;
        public static final int currentState = 2131296534;
        public static final int custom = 2131296536;
        public static final int customPanel = 2131296537;
        public static final int cut = 2131296538;
        public static final int cycle_desc = 2131296540;
        public static final int date = 2131296541;
        public static final int date_picker_actions = 2131296542;
        public static final int decelerate = 2131296545;
        public static final int decelerateAndComplete = 2131296546;
        public static final int decor_content_parent = 2131296547;
        public static final int default_activity_button = 2131296549;
        public static final int deltaRelative = 2131296551;
        /**
         * desc_img_1 to desc_img_4 and desc_text_1 to desc_text_4 each happen to form runs of
         * consecutive numbers. That is a side effect of name ordering, not a guarantee, so loops over
         * them should use an explicit array of the fields.
         */
        public static final int desc_img_1 = 2131296553;
        public static final int desc_img_2 = 2131296554;
        public static final int desc_img_3 = 2131296555;
        public static final int desc_img_4 = 2131296556;
        public static final int desc_text_1 = 2131296557;
        public static final int desc_text_2 = 2131296558;
        public static final int desc_text_3 = 2131296559;
        public static final int desc_text_4 = 2131296560;
        public static final int desc_title = 2131296561;
        public static final int description_tv = 2131296562;
        public static final int design_bottom_sheet = 2131296563;
        public static final int design_menu_item_action_area = 2131296564;
        public static final int design_menu_item_action_area_stub = 2131296565;
        public static final int design_menu_item_text = 2131296566;
        public static final int design_navigation_view = 2131296567;
        public static final int dialog_button = 2131296569;
        public static final int dialog_title = 2131296570;
        public static final int disjoint = 2131296580;
        public static final int divider = 2131296581;
        public static final int dragAnticlockwise = 2131296584;
        public static final int dragClockwise = 2131296585;
        public static final int dragDown = 2131296586;
        public static final int dragEnd = 2131296587;
        public static final int dragLeft = 2131296588;
        public static final int dragRight = 2131296589;
        public static final int dragStart = 2131296590;
        public static final int dragUp = 2131296591;
        public static final int dropdown_menu = 2131296592;
        public static final int easeIn = 2131296594;
        public static final int easeInOut = 2131296595;
        public static final int easeOut = 2131296596;
        public static final int east = 2131296597;
        public static final int edit_query = 2131296598;
        public static final int elastic = 2131296600;
        public static final int end = 2131296603;
        public static final int endToStart = 2131296604;
        public static final int expand_activities_button = 2131296628;
        public static final int expanded_menu = 2131296629;
        public static final int fade = 2131296630;
        public static final int fill = 2131296632;
        public static final int filled = 2131296635;
        public static final int fixed = 2131296641;
        public static final int flip = 2131296644;
        public static final int floating = 2131296645;
        public static final int forever = 2131296649;
        /**
         * Some ids are used as view tag keys rather than as view ids. View.setTag(int, Object)
         * requires the key to be a resource id with a nonzero package byte, and every value here meets
         * that.
         */
        public static final int fragment_container_view_tag = 2131296651;
        public static final int frost = 2131296653;
        public static final int ghost_view = 2131296657;
        public static final int ghost_view_holder = 2131296658;
        public static final int gone = 2131296661;
        public static final int group_divider = 2131296664;
        public static final int guideline = 2131296671;
        public static final int hardware = 2131296677;
        public static final int head_img = 2131296678;
        public static final int header_title = 2131296680;
        public static final int hint_text = 2131296682;
        public static final int home = 2131296688;
        public static final int honorRequest = 2131296691;
        public static final int horizontal_only = 2131296692;
        public static final int icon = 2131296699;
        public static final int icon_alipay = 2131296700;
        public static final int icon_group = 2131296702;
        public static final int ignore = 2131296710;
        public static final int ignoreRequest = 2131296711;
        public static final int image = 2131296712;
        public static final int immediateStop = 2131296724;
        public static final int included = 2131296726;
        public static final int indicator_group = 2131296728;
        public static final int info = 2131296729;
        public static final int invisible = 2131296731;
        public static final int inward = 2131296732;
        public static final int italic = 2131296733;
        public static final int item_touch_helper_previous_elevation = 2131296734;
        public static final int iv_close = 2131296740;
        public static final int iv_crown = 2131296741;
        public static final int iv_sub_success = 2131296751;
        public static final int iv_tehui_flag = 2131296752;
        public static final int jumpToEnd = 2131296756;
        public static final int jumpToStart = 2131296757;
        public static final int labeled = 2131296763;
        public static final int layout = 2131296764;
        public static final int left = 2131296765;
        public static final int leftToRight = 2131296766;
        public static final int line1 = 2131296771;
        public static final int line3 = 2131296772;
        public static final int linear = 2131296774;
        public static final int listMode = 2131296775;
        public static final int list_item = 2131296776;
        public static final int lottie_layer_name = 2131296794;
        public static final int masked = 2131296798;
        public static final int match_constraint = 2131296799;
        public static final int match_parent = 2131296800;
        public static final int material_clock_display = 2131296801;
        public static final int material_clock_face = 2131296802;
        public static final int material_clock_hand = 2131296803;
        public static final int material_clock_period_am_button = 2131296804;
        public static final int material_clock_period_pm_button = 2131296805;
        public static final int material_clock_period_toggle = 2131296806;
        public static final int material_hour_text_input = 2131296807;
        public static final int material_hour_tv = 2131296808;
        public static final int material_label = 2131296809;
        public static final int material_minute_text_input = 2131296810;
        public static final int material_minute_tv = 2131296811;
        public static final int material_textinput_timepicker = 2131296812;
        public static final int material_timepicker_cancel_button = 2131296813;
        public static final int material_timepicker_container = 2131296814;
        public static final int material_timepicker_edit_text = 2131296815;
        public static final int material_timepicker_mode_button = 2131296816;
        public static final int material_timepicker_ok_button = 2131296817;
        public static final int material_timepicker_view = 2131296818;
        public static final int material_value_index = 2131296819;
        public static final int message = 2131296822;
        public static final int middle = 2131296823;
        public static final int mini = 2131296827;
        public static final int month_grid = 2131296828;
        public static final int month_navigation_bar = 2131296829;
        public static final int month_navigation_fragment_toggle = 2131296830;
        public static final int month_navigation_next = 2131296831;
        public static final int month_navigation_previous = 2131296832;
        public static final int month_title = 2131296833;
        public static final int motion_base = 2131296835;
        public static final int mtrl_anchor_parent = 2131296836;
        public static final int mtrl_calendar_day_selector_frame = 2131296837;
        public static final int mtrl_calendar_days_of_week = 2131296838;
        public static final int mtrl_calendar_frame = 2131296839;
        public static final int mtrl_calendar_main_pane = 2131296840;
        public static final int mtrl_calendar_months = 2131296841;
        public static final int mtrl_calendar_selection_frame = 2131296842;
        public static final int mtrl_calendar_text_input_frame = 2131296843;
        public static final int mtrl_calendar_year_selector_frame = 2131296844;
        public static final int mtrl_card_checked_layer_id = 2131296845;
        public static final int mtrl_child_content_container = 2131296846;
        public static final int mtrl_internal_children_alpha_tag = 2131296847;
        public static final int mtrl_motion_snapshot_view = 2131296848;
        public static final int mtrl_picker_fullscreen = 2131296849;
        public static final int mtrl_picker_header = 2131296850;
        public static final int mtrl_picker_header_selection_text = 2131296851;
        public static final int mtrl_picker_header_title_and_selection = 2131296852;
        public static final int mtrl_picker_header_toggle = 2131296853;
        public static final int mtrl_picker_text_input_date = 2131296854;
        public static final int mtrl_picker_text_input_range_end = 2131296855;
        public static final int mtrl_picker_text_input_range_start = 2131296856;
        public static final int mtrl_picker_title_text = 2131296857;
        public static final int mtrl_view_tag_bottom_padding = 2131296858;
        public static final int multiply = 2131296859;
        public static final int name = 2131296865;
        public static final int navigation_bar_item_icon_view = 2131296874;
        public static final int navigation_bar_item_labels_group = 2131296875;
        public static final int navigation_bar_item_large_label_view = 2131296876;
        public static final int navigation_bar_item_small_label_view = 2131296877;
        public static final int navigation_header_container = 2131296878;
        public static final int neverCompleteToEnd = 2131296880;
        public static final int neverCompleteToStart = 2131296881;
        /**
         * The next_pay_* entries alternate between a value id and its _label or _tip id. Each pair is
         * one apart only because of how the names sort. Renaming either one can reorder them.
         */
        public static final int next_pay_amount = 2131296883;
        public static final int next_pay_amount_tip = 2131296884;
        public static final int next_pay_date = 2131296885;
        public static final int next_pay_date_tip = 2131296886;
        public static final int next_pay_price = 2131296887;
        public static final int next_pay_price_label = 2131296888;
        public static final int next_pay_sub_mana = 2131296889;
        public static final int next_pay_sub_mana_label = 2131296890;
        public static final int next_pay_time = 2131296891;
        public static final int next_pay_time_label = 2131296892;
        public static final int next_pay_type = 2131296893;
        public static final int next_pay_type_label = 2131296894;
        public static final int noState = 2131296897;
        public static final int none = 2131296906;
        public static final int normal = 2131296907;
        public static final int north = 2131296908;
        public static final int notification_background = 2131296911;
        public static final int notification_main_column = 2131296912;
        public static final int notification_main_column_container = 2131296913;
        public static final int off = 2131296915;
        public static final int ok = 2131296916;
        public static final int on = 2131296917;
        public static final int outline = 2131296919;
        public static final int outward = 2131296920;
        public static final int overshoot = 2131296922;
        public static final int packed = 2131296923;
        public static final int parallax = 2131296924;
        public static final int parent = 2131296925;
        public static final int parentPanel = 2131296926;
        public static final int parentRelative = 2131296927;
        public static final int parent_matrix = 2131296928;
        public static final int password = 2131296929;
        public static final int password_toggle = 2131296930;
        public static final int path = 2131296931;
        public static final int pathRelative = 2131296932;
        public static final int pay_btn = 2131296933;
        public static final int pay_btn_text = 2131296934;
        public static final int pay_channel = 2131296935;
        public static final int pay_channel_tip = 2131296936;
        public static final int pay_confirm_check = 2131296937;
        public static final int pay_confirm_desc = 2131296938;
        /**
         * pay_fail_stub and pay_success_stub are view ids like any other here. Where either names a
         * ViewStub, findViewById with it stops finding that view after the stub is inflated, unless
         * the inflated layout reuses the same id.
         */
        public static final int pay_fail_stub = 2131296939;
        public static final int pay_manage_tip = 2131296940;
        public static final int pay_sub_desc = 2131296941;
        public static final int pay_success_bg = 2131296942;
        public static final int pay_success_close = 2131296943;
        public static final int pay_success_stub = 2131296944;
        public static final int pay_success_text = 2131296945;
        public static final int pay_toolbar = 2131296946;
        public static final int percent = 2131296950;
        public static final int pin = 2131296956;
        public static final int position = 2131296961;
        public static final int postLayout = 2131296962;
        public static final int price_text = 2131296967;
        public static final int privacy = 2131296968;
        /**
         * product_1 and product_2 are separate ids. A layout with more products needs new ids added in
         * the resources; the next number cannot be assumed.
         */
        public static final int product_1 = 2131296971;
        public static final int product_2 = 2131296972;
        public static final int product_area = 2131296973;
        public static final int product_bg = 2131296974;
        public static final int product_item = 2131296975;
        public static final int progress_circular = 2131296976;
        public static final int progress_horizontal = 2131296977;
        public static final int radio = 2131296978;
        public static final int rectangles = 2131296980;
        public static final int renewal_desc = 2131296990;
        public static final int restart = 2131296991;
        public static final int reverse = 2131296993;
        public static final int reverseSawtooth = 2131296994;
        public static final int right = 2131296995;
        public static final int rightToLeft = 2131296996;
        public static final int right_icon = 2131296997;
        public static final int right_side = 2131296998;
        public static final int root = 2131297013;
        public static final int rounded = 2131297015;
        /**
         * Tag-key and helper ids in this class exist in the same id space as layout view ids.
         * Assigning one of them to a real view with setId can collide with code that looks the view up
         * by that tag.
         */
        public static final int row_index_key = 2131297016;
        public static final int save_non_transition_alpha = 2131297018;
        public static final int save_overlay_view = 2131297019;
        public static final int sawtooth = 2131297020;
        public static final int scale = 2131297021;
        public static final int screen = 2131297022;
        public static final int scrollIndicatorDown = 2131297024;
        public static final int scrollIndicatorUp = 2131297025;
        public static final int scrollView = 2131297026;
        public static final int scrollable = 2131297027;
        public static final int search_badge = 2131297028;
        public static final int search_bar = 2131297029;
        public static final int search_button = 2131297030;
        public static final int search_close_btn = 2131297031;
        public static final int search_edit_frame = 2131297033;
        public static final int search_go_btn = 2131297034;
        public static final int search_mag_icon = 2131297041;
        public static final int search_plate = 2131297042;
        public static final int search_src_text = 2131297043;
        public static final int search_voice_btn = 2131297045;
        public static final int select_dialog_listview = 2131297048;
        public static final int selected = 2131297049;
        public static final int selection_type = 2131297051;
        public static final int sharedValueSet = 2131297062;
        public static final int sharedValueUnset = 2131297063;
        public static final int shortcut = 2131297064;
        public static final int sin = 2131297071;
        public static final int skipped = 2131297074;
        public static final int slide = 2131297075;
        public static final int snackbar_action = 2131297076;
        public static final int snackbar_text = 2131297077;
        public static final int software = 2131297080;
        public static final int south = 2131297082;
        public static final int space_statusbar = 2131297083;
        public static final int spacer = 2131297084;
        public static final int special_effects_controller_view_tag = 2131297085;
        public static final int spline = 2131297086;
        public static final int split_action_bar = 2131297087;
        public static final int split_line = 2131297088;
        public static final int spread = 2131297089;
        public static final int spread_inside = 2131297090;
        public static final int spring = 2131297091;
        public static final int square = 2131297092;
        public static final int src_atop = 2131297093;
        public static final int src_in = 2131297094;
        public static final int src_over = 2131297095;
        public static final int standard = 2131297102;
        public static final int start = 2131297104;
        public static final int startHorizontal = 2131297105;
        public static final int startToEnd = 2131297106;
        public static final int startVertical = 2131297107;
        public static final int staticLayout = 2131297116;
        public static final int staticPostLayout = 2131297117;
        public static final int status_bar_space = 2131297119;
        public static final int stop = 2131297122;
        public static final int stretch = 2131297124;
        public static final int sub_canceled = 2131297125;
        public static final int submenuarrow = 2131297127;
        public static final int submit_area = 2131297129;
        public static final int tabMode = 2131297137;
        public static final int tag_accessibility_actions = 2131297144;
        public static final int tag_accessibility_clickable_spans = 2131297145;
        public static final int tag_accessibility_heading = 2131297146;
        public static final int tag_accessibility_pane_title = 2131297147;
        public static final int tag_on_apply_window_listener = 2131297148;
        public static final int tag_on_receive_content_listener = 2131297149;
        public static final int tag_on_receive_content_mime_types = 2131297150;
        public static final int tag_screen_reader_focusable = 2131297151;
        public static final int tag_state_description = 2131297152;
        public static final int tag_transition_group = 2131297153;
        public static final int tag_unhandled_key_event_manager = 2131297154;
        public static final int tag_unhandled_key_listeners = 2131297155;
        public static final int tag_window_insets_animation_callback = 2131297156;
        public static final int tehui_group = 2131297159;
        /**
         * The test_* ids are ordinary constants like the rest. Their name does not keep them out of
         * the build.
         */
        public static final int test_checkbox_android_button_tint = 2131297160;
        public static final int test_checkbox_app_button_tint = 2131297161;
        public static final int test_radiobutton_android_button_tint = 2131297162;
        public static final int test_radiobutton_app_button_tint = 2131297163;
        public static final int text = 2131297164;
        public static final int text2 = 2131297165;
        public static final int textSpacerNoButtons = 2131297167;
        public static final int textSpacerNoTitle = 2131297168;
        public static final int text_input_end_icon = 2131297172;
        public static final int text_input_error_icon = 2131297173;
        public static final int text_input_start_icon = 2131297174;
        public static final int textinput_counter = 2131297178;
        public static final int textinput_error = 2131297179;
        public static final int textinput_helper_text = 2131297180;
        public static final int textinput_placeholder = 2131297181;
        public static final int textinput_prefix_text = 2131297182;
        public static final int textinput_suffix_text = 2131297183;
        public static final int time = 2131297186;
        public static final int tips = 2131297188;
        public static final int title = 2131297190;
        public static final int titleDividerNoCustom = 2131297192;
        public static final int title_bar = 2131297193;
        public static final int title_bar_back = 2131297194;
        public static final int title_bar_btn = 2131297195;
        public static final int title_bar_title = 2131297196;
        public static final int title_right_btn_container = 2131297198;
        public static final int title_template = 2131297199;
        public static final int toast_content = 2131297200;
        public static final int toolbar = 2131297202;
        public static final int top = 2131297203;
        public static final int topPanel = 2131297204;
        public static final int touch_outside = 2131297208;
        public static final int transition_current_scene = 2131297211;
        public static final int transition_layout_save = 2131297212;
        public static final int transition_position = 2131297213;
        public static final int transition_scene_layoutid_cache = 2131297214;
        public static final int transition_transform = 2131297215;
        public static final int triangle = 2131297216;
        public static final int tv_content = 2131297221;
        public static final int tv_content_2 = 2131297222;
        public static final int tv_dialog_btn_left = 2131297223;
        public static final int tv_dialog_btn_one = 2131297224;
        public static final int tv_dialog_btn_right = 2131297225;
        public static final int tv_title = 2131297246;
        public static final int unchecked = 2131297263;
        public static final int uniform = 2131297264;
        public static final int unlabeled = 2131297265;
        public static final int up = 2131297266;
        public static final int update_dlg = 2131297267;
        public static final int upgrade = 2131297268;
        /**
         * The upush_notification_* ids name views in a notification layout. Notification layouts are
         * inflated through RemoteViews, which look views up only by these numeric ids.
         */
        public static final int upush_notification_app_name = 2131297269;
        public static final int upush_notification_banner = 2131297270;
        public static final int upush_notification_content = 2131297271;
        public static final int upush_notification_content_layout = 2131297272;
        public static final int upush_notification_date = 2131297273;
        public static final int upush_notification_large_iv = 2131297274;
        public static final int upush_notification_shade_iv = 2131297275;
        public static final int upush_notification_small_icon = 2131297276;
        public static final int upush_notification_title = 2131297277;
        public static final int upush_notification_top_layout = 2131297278;
        public static final int user_agreement = 2131297280;
        public static final int username = 2131297281;
        public static final int vertical_only = 2131297283;
        public static final int view_offset_helper = 2131297298;
        public static final int view_pager = 2131297299;
        public static final int view_transition = 2131297301;
        public static final int view_tree_lifecycle_owner = 2131297302;
        public static final int view_tree_saved_state_registry_owner = 2131297303;
        public static final int view_tree_view_model_store_owner = 2131297304;
        public static final int vip_badge = 2131297305;
        public static final int vip_desc = 2131297306;
        public static final int vip_manager_btn = 2131297307;
        public static final int vip_not_show_group = 2131297308;
        public static final int visible = 2131297309;
        public static final int visible_removing_fragment_view_tag = 2131297310;
        public static final int west = 2131297320;
        public static final int withinBounds = 2131297322;
        public static final int wrap = 2131297323;
        public static final int wrap_content = 2131297324;
        public static final int wrap_content_constrained = 2131297325;
        public static final int x_left = 2131297326;
        public static final int x_right = 2131297327;
        /**
         * This is the highest value in the class, 2131297332, which is 0x7F090434. Any code that
         * checks a range of ids must read the bounds from the fields. A newly added name can take any
         * position in the sorted order.
         */
        public static final int zero_corner_chip = 2131297332;
    }

    /**
     * These fields are XML resource IDs of type 0x14. For example, 2132017153 is 0x7F140001, which is
     * entry 1 of that type.
     */
    public static final class xml {

        public static final int network_security_config = 2132017153;
        public static final int standalone_badge = 2132017156;
        public static final int standalone_badge_gravity_bottom_end = 2132017157;
        public static final int standalone_badge_gravity_bottom_start = 2132017158;
        public static final int standalone_badge_gravity_top_start = 2132017159;
        public static final int standalone_badge_offset = 2132017160;
        /**
         * ixrivia_provider_paths is an XML resource referenced by its ID. Renaming the field breaks any
         * reference to it by name.
         */
        public static final int ixrivia_provider_paths = 2132017164;
    }

    public static final class color {
        public static final int colorTranslate = com.evdaro.colorcall.video.rainbow.R.color.colorTranslate;
        public static final int pay_renew_main = com.evdaro.colorcall.video.rainbow.R.color.pay_renew_main;
    }
}
