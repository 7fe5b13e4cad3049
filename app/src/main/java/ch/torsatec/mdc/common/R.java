package ch.torsatec.mdc.common;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int rotate = 2130772012;
    }
    public static final class attr {
        private attr() {
        }

        public static final int alpha = 2130903087;
        public static final int backgroundEdit = 2130903114;
        public static final int backgroundFocus = 2130903115;
        public static final int buttonSize = 2130903198;
        public static final int circleCrop = 2130903261;
        public static final int colorScheme = 2130903342;
        public static final int cv_daySize = 2130903444;
        public static final int cv_dayViewResource = 2130903445;
        public static final int cv_monthColumns = 2130903446;
        public static final int cv_monthFooterResource = 2130903447;
        public static final int cv_monthHeaderResource = 2130903448;
        public static final int cv_monthHeight = 2130903449;
        public static final int cv_monthHorizontalSpacing = 2130903450;
        public static final int cv_monthVerticalSpacing = 2130903451;
        public static final int cv_monthViewClass = 2130903452;
        public static final int cv_orientation = 2130903453;
        public static final int cv_outDateStyle = 2130903454;
        public static final int cv_scrollPaged = 2130903455;
        public static final int cv_weekFooterResource = 2130903456;
        public static final int cv_weekHeaderResource = 2130903457;
        public static final int cv_weekViewClass = 2130903458;
        public static final int cv_yearFooterResource = 2130903459;
        public static final int cv_yearHeaderResource = 2130903460;
        public static final int cv_yearViewClass = 2130903461;
        public static final int fastScrollEnabled = 2130903587;
        public static final int fastScrollHorizontalThumbDrawable = 2130903588;
        public static final int fastScrollHorizontalTrackDrawable = 2130903589;
        public static final int fastScrollVerticalThumbDrawable = 2130903590;
        public static final int fastScrollVerticalTrackDrawable = 2130903591;
        public static final int focusPriority = 2130903630;
        public static final int font = 2130903640;
        public static final int fontProviderAuthority = 2130903642;
        public static final int fontProviderCerts = 2130903643;
        public static final int fontProviderFallbackQuery = 2130903644;
        public static final int fontProviderFetchStrategy = 2130903645;
        public static final int fontProviderFetchTimeout = 2130903646;
        public static final int fontProviderPackage = 2130903647;
        public static final int fontProviderQuery = 2130903648;
        public static final int fontProviderSystemFontFamily = 2130903649;
        public static final int fontStyle = 2130903650;
        public static final int fontVariationSettings = 2130903651;
        public static final int fontWeight = 2130903652;
        public static final int imageAspectRatio = 2130903713;
        public static final int imageAspectRatioAdjust = 2130903714;
        public static final int inputMask = 2130903733;
        public static final int inputPattern = 2130903734;
        public static final int lStar = 2130903775;
        public static final int layoutManager = 2130903788;
        public static final int mdcEditStyle = 2130903978;
        public static final int nestedScrollViewStyle = 2130904057;
        public static final int paintAlpha = 2130904086;
        public static final int paintColor = 2130904087;
        public static final int paintWidth = 2130904088;
        public static final int queryPatterns = 2130904127;
        public static final int readOnly = 2130904137;
        public static final int recyclerViewStyle = 2130904138;
        public static final int resizeBehaviour = 2130904144;
        public static final int reverseLayout = 2130904145;
        public static final int scopeUris = 2130904186;
        public static final int shortcutMatchRequired = 2130904227;
        public static final int spanCount = 2130904257;
        public static final int stackFromEnd = 2130904268;
        public static final int textColorEdit = 2130904411;
        public static final int textColorFocus = 2130904412;
        public static final int ttcIndex = 2130904528;
    }
    public static final class color {
        private color() {
        }

        public static final int always_black = 2131034139;
        public static final int always_red = 2131034140;
        public static final int androidx_core_ripple_material_light = 2131034141;
        public static final int androidx_core_secondary_text_default_material_light = 2131034142;
        public static final int backgroundListDetail = 2131034143;
        public static final int blue = 2131034148;
        public static final int blue_verylight = 2131034149;
        public static final int call_notification_answer_color = 2131034158;
        public static final int call_notification_decline_color = 2131034159;
        public static final int common_google_signin_btn_text_dark = 2131034164;
        public static final int common_google_signin_btn_text_dark_default = 2131034165;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034166;
        public static final int common_google_signin_btn_text_dark_focused = 2131034167;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034168;
        public static final int common_google_signin_btn_text_light = 2131034169;
        public static final int common_google_signin_btn_text_light_default = 2131034170;
        public static final int common_google_signin_btn_text_light_disabled = 2131034171;
        public static final int common_google_signin_btn_text_light_focused = 2131034172;
        public static final int common_google_signin_btn_text_light_pressed = 2131034173;
        public static final int common_google_signin_btn_tint = 2131034174;
        public static final int date_range_band;

        static {
            date_range_band = 2131034175;
        }

        public static final int draw_black = 2131034218;
        public static final int draw_blue = 2131034219;
        public static final int draw_gridlines;

        static {
            draw_gridlines = 2131034220;
        }

        public static final int draw_marker = 2131034221;
        public static final int draw_red = 2131034222;
        public static final int green = 2131034227;
        public static final int greyBackground = 2131034228;
        public static final int label_text = 2131034231;
        public static final int navi_coordinates_circle = 2131035072;
        public static final int notification_action_color_filter = 2131035073;
        public static final int notification_icon_bg_color = 2131035074;
        public static final int orange = 2131035076;
        public static final int orange_light = 2131035077;
        public static final int orange_verylight = 2131035078;
        public static final int ripple_material_light = 2131035094;
        public static final int secondary_text_default_material_light = 2131035158;
        public static final int textShadow = 2131035167;
    }
    public static final class dimen {
        private dimen() {
        }

        public static final int areaButtonMargin = 2131099730;
        public static final int areaItemMargin = 2131099731;
        public static final int areaMargin1 = 2131099732;
        public static final int areaMargins;

        static {
            areaMargins = 2131099733;
        }

        public static final int areaScrollbarMargin = 2131099734;
        public static final int compat_button_inset_horizontal_material = 2131099739;
        public static final int compat_button_inset_vertical_material = 2131099740;
        public static final int compat_button_padding_horizontal_material = 2131099741;
        public static final int compat_button_padding_vertical_material = 2131099742;
        public static final int compat_control_corner_material = 2131099743;
        public static final int compat_notification_large_icon_max_height = 2131099744;
        public static final int compat_notification_large_icon_max_width = 2131099745;
        public static final int dialogMarginHorizontal = 2131099797;
        public static final int dialogMarginVertical = 2131099798;
        public static final int fastscroll_default_thickness = 2131099801;
        public static final int fastscroll_margin = 2131099802;
        public static final int fastscroll_minimum_range = 2131099803;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099813;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099814;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099815;
        public static final int keyboard_keysize = 2131099816;
        public static final int listItemMargin = 2131099817;
        public static final int listItemPadding = 2131099818;
        public static final int listItemPadding1 = 2131099819;
        public static final int listItemScrollbarMargin = 2131099820;
        public static final int notification_action_icon_size = 2131100763;
        public static final int notification_action_text_size = 2131100764;
        public static final int notification_big_circle_margin = 2131100765;
        public static final int notification_content_margin_start = 2131100766;
        public static final int notification_large_icon_height = 2131100767;
        public static final int notification_large_icon_width = 2131100768;
        public static final int notification_main_column_padding_top = 2131100769;
        public static final int notification_media_narrow_margin = 2131100770;
        public static final int notification_right_icon_size = 2131100771;
        public static final int notification_right_side_padding_top = 2131100772;
        public static final int notification_small_icon_background_padding = 2131100773;
        public static final int notification_small_icon_size_as_large = 2131100774;
        public static final int notification_subtext_size = 2131100775;
        public static final int notification_top_pad = 2131100776;
        public static final int notification_top_pad_large_text = 2131100777;
        public static final int radioButtonPadding = 2131100778;
        public static final int textSizeActioBarTitle = 2131100835;
        public static final int textSizeKeyboard = 2131100836;
        public static final int textSizeLarge = 2131100837;
        public static final int textSizeMedium = 2131100838;
        public static final int textSizePopupLarge = 2131100839;
        public static final int textSizePopupSmall = 2131100840;
        public static final int textSizeSmall = 2131100841;
        public static final int textSizeXLarge = 2131100842;
        public static final int textSizeXXLarge = 2131100843;
        public static final int titlePadding = 2131100844;
        public static final int webview_signature_height = 2131100854;
    }
    public static final class drawable {
        private drawable() {
        }

        public static final int always_transparent = 2131165313;
        public static final int welvobex_icon = 2131165314;
        public static final int area_background = 2131165315;
        public static final int area_header_background;

        static {
            area_header_background = 2131165316;
        }

        public static final int arrow_down = 2131165317;
        public static final int arrow_left = 2131165318;
        public static final int arrow_right = 2131165319;
        public static final int arrow_up = 2131165320;
        public static final int background_blue = 2131165323;
        public static final int background_editable = 2131165324;
        public static final int background_editable_focused = 2131165325;
        public static final int btn_back = 2131165331;
        public static final int btn_back_disabled = 2131165332;
        public static final int btn_back_disabled1 = 2131165333;
        public static final int btn_back_down = 2131165334;
        public static final int btn_back_normal = 2131165335;
        public static final int btn_basket = 2131165336;
        public static final int btn_basket_disabled = 2131165337;
        public static final int btn_basket_down = 2131165338;
        public static final int btn_basket_normal = 2131165339;
        public static final int btn_black_pencil = 2131165340;
        public static final int btn_black_pencil_disabled = 2131165341;
        public static final int btn_black_pencil_down = 2131165342;
        public static final int btn_black_pencil_normal = 2131165343;
        public static final int btn_blue_pencil = 2131165344;
        public static final int btn_blue_pencil_disabled = 2131165345;
        public static final int btn_blue_pencil_down = 2131165346;
        public static final int btn_blue_pencil_normal = 2131165347;
        public static final int btn_camera_xl = 2131165348;
        public static final int btn_camera_xl_disabled = 2131165349;
        public static final int btn_camera_xl_down = 2131165350;
        public static final int btn_camera_xl_normal = 2131165351;
        public static final int btn_cancel = 2131165352;
        public static final int btn_cancel_disabled = 2131165353;
        public static final int btn_cancel_down = 2131165354;
        public static final int btn_cancel_drawing = 2131165355;
        public static final int btn_cancel_drawing_disabled = 2131165356;
        public static final int btn_cancel_drawing_down = 2131165357;
        public static final int btn_cancel_drawing_normal = 2131165358;
        public static final int btn_cancel_large = 2131165359;
        public static final int btn_cancel_large_disabled = 2131165360;
        public static final int btn_cancel_large_down = 2131165361;
        public static final int btn_cancel_large_normal = 2131165362;
        public static final int btn_cancel_normal = 2131165363;
        public static final int btn_cancel_xl = 2131165364;
        public static final int btn_cancel_xl_disabled = 2131165365;
        public static final int btn_cancel_xl_down = 2131165366;
        public static final int btn_cancel_xl_normal = 2131165367;
        public static final int btn_clear = 2131165372;
        public static final int btn_clear_disabled = 2131165373;
        public static final int btn_clear_down = 2131165374;
        public static final int btn_clear_large = 2131165375;
        public static final int btn_clear_large_disabled = 2131165376;
        public static final int btn_clear_large_down = 2131165377;
        public static final int btn_clear_large_normal = 2131165378;
        public static final int btn_clear_normal = 2131165379;
        public static final int btn_close = 2131165380;
        public static final int btn_close_disabled = 2131165381;
        public static final int btn_close_down = 2131165382;
        public static final int btn_close_err = 2131165383;
        public static final int btn_close_err_disabled = 2131165384;
        public static final int btn_close_err_down = 2131165385;
        public static final int btn_close_err_normal = 2131165386;
        public static final int btn_close_normal = 2131165387;
        public static final int btn_close_xl = 2131165388;
        public static final int btn_close_xl_disabled = 2131165389;
        public static final int btn_close_xl_down = 2131165390;
        public static final int btn_close_xl_normal = 2131165391;
        public static final int btn_comma = 2131165392;
        public static final int btn_comma_disabled = 2131165393;
        public static final int btn_comma_down = 2131165394;
        public static final int btn_comma_normal = 2131165395;
        public static final int btn_cr = 2131165396;
        public static final int btn_cr_disabled = 2131165397;
        public static final int btn_cr_down = 2131165398;
        public static final int btn_cr_normal = 2131165399;
        public static final int btn_dropdown = 2131165400;
        public static final int btn_dropdown_disabled = 2131165401;
        public static final int btn_dropdown_disabled_focused = 2131165402;
        public static final int btn_dropdown_edit = 2131165403;
        public static final int btn_dropdown_normal = 2131165404;
        public static final int btn_dropdown_pressed = 2131165405;
        public static final int btn_dropdown_selected = 2131165406;
        public static final int btn_edit = 2131165407;
        public static final int btn_edit_disabled = 2131165408;
        public static final int btn_edit_down = 2131165409;
        public static final int btn_edit_normal = 2131165410;
        public static final int btn_eraser = 2131165411;
        public static final int btn_eraser_disabled = 2131165412;
        public static final int btn_eraser_down = 2131165413;
        public static final int btn_eraser_normal = 2131165414;
        public static final int btn_fast_back = 2131165415;
        public static final int btn_fast_back_disabled = 2131165416;
        public static final int btn_fast_back_down = 2131165417;
        public static final int btn_fast_back_normal = 2131165418;
        public static final int btn_fast_forward = 2131165419;
        public static final int btn_fast_forward_disabled = 2131165420;
        public static final int btn_fast_forward_down = 2131165421;
        public static final int btn_fast_forward_normal = 2131165422;
        public static final int btn_forward = 2131165423;
        public static final int btn_forward1 = 2131165424;
        public static final int btn_forward_disabled = 2131165425;
        public static final int btn_forward_disabled1 = 2131165426;
        public static final int btn_forward_down = 2131165427;
        public static final int btn_forward_normal = 2131165428;
        public static final int btn_info = 2131165429;
        public static final int btn_info_disabled = 2131165430;
        public static final int btn_info_down = 2131165431;
        public static final int btn_info_normal = 2131165432;
        public static final int btn_invoice = 2131165433;
        public static final int btn_invoice_disabled = 2131165434;
        public static final int btn_invoice_down = 2131165435;
        public static final int btn_invoice_normal = 2131165436;
        public static final int btn_less = 2131165437;
        public static final int btn_less_disabled = 2131165438;
        public static final int btn_less_down = 2131165439;
        public static final int btn_less_normal = 2131165440;
        public static final int btn_marker = 2131165441;
        public static final int btn_marker_disabled = 2131165442;
        public static final int btn_marker_down = 2131165443;
        public static final int btn_marker_normal = 2131165444;
        public static final int btn_minus = 2131165445;
        public static final int btn_minus_disabled = 2131165446;
        public static final int btn_minus_down = 2131165447;
        public static final int btn_minus_normal = 2131165448;
        public static final int btn_more = 2131165449;
        public static final int btn_more_disabled = 2131165450;
        public static final int btn_more_down = 2131165451;
        public static final int btn_more_normal = 2131165452;
        public static final int btn_navi = 2131165453;
        public static final int btn_navi_coordinates = 2131165454;
        public static final int btn_navi_disabled = 2131165455;
        public static final int btn_navi_down = 2131165456;
        public static final int btn_navi_normal = 2131165457;
        public static final int btn_new = 2131165458;
        public static final int btn_new_disabled = 2131165459;
        public static final int btn_new_down = 2131165460;
        public static final int btn_new_normal = 2131165461;
        public static final int btn_new_xl = 2131165462;
        public static final int btn_new_xl_disabled = 2131165463;
        public static final int btn_new_xl_down = 2131165464;
        public static final int btn_new_xl_normal = 2131165465;
        public static final int btn_ok = 2131165466;
        public static final int btn_ok1 = 2131165467;
        public static final int btn_ok1_disabled = 2131165468;
        public static final int btn_ok1_down = 2131165469;
        public static final int btn_ok1_normal = 2131165470;
        public static final int btn_ok_disabled = 2131165471;
        public static final int btn_ok_down = 2131165472;
        public static final int btn_ok_normal = 2131165473;
        public static final int btn_options = 2131165474;
        public static final int btn_options_disabled = 2131165475;
        public static final int btn_options_down = 2131165476;
        public static final int btn_options_normal = 2131165477;
        public static final int btn_pause = 2131165478;
        public static final int btn_pause_disabled = 2131165479;
        public static final int btn_pause_down = 2131165480;
        public static final int btn_pause_normal = 2131165481;
        public static final int btn_phone = 2131165482;
        public static final int btn_phone_disabled = 2131165483;
        public static final int btn_phone_down = 2131165484;
        public static final int btn_phone_normal = 2131165485;
        public static final int btn_play = 2131165486;
        public static final int btn_play_disabled = 2131165487;
        public static final int btn_play_down = 2131165488;
        public static final int btn_play_normal = 2131165489;
        public static final int btn_plus = 2131165490;
        public static final int btn_plus_disabled = 2131165491;
        public static final int btn_plus_down = 2131165492;
        public static final int btn_plus_normal = 2131165493;
        public static final int btn_print = 2131165494;
        public static final int btn_print_disabled = 2131165495;
        public static final int btn_print_down = 2131165496;
        public static final int btn_print_normal = 2131165497;
        public static final int btn_radio = 2131165498;
        public static final int btn_radio_off_down = 2131165499;
        public static final int btn_radio_off_normal = 2131165501;
        public static final int btn_radio_on_down = 2131165503;
        public static final int btn_radio_on_normal = 2131165505;
        public static final int btn_red_pencil = 2131165507;
        public static final int btn_red_pencil_disabled = 2131165508;
        public static final int btn_red_pencil_down = 2131165509;
        public static final int btn_red_pencil_normal = 2131165510;
        public static final int btn_redo = 2131165511;
        public static final int btn_redo_disabled = 2131165512;
        public static final int btn_redo_down = 2131165513;
        public static final int btn_redo_normal = 2131165514;
        public static final int btn_refresh = 2131165515;
        public static final int btn_refresh_disabled = 2131165516;
        public static final int btn_refresh_down = 2131165517;
        public static final int btn_refresh_normal = 2131165518;
        public static final int btn_save = 2131165519;
        public static final int btn_save_disabled = 2131165520;
        public static final int btn_save_down = 2131165521;
        public static final int btn_save_drawing = 2131165522;
        public static final int btn_save_drawing_disabled = 2131165523;
        public static final int btn_save_drawing_down = 2131165524;
        public static final int btn_save_drawing_normal = 2131165525;
        public static final int btn_save_large = 2131165526;
        public static final int btn_save_large_disabled = 2131165527;
        public static final int btn_save_large_down = 2131165528;
        public static final int btn_save_large_normal = 2131165529;
        public static final int btn_save_normal = 2131165530;
        public static final int btn_savew = 2131165531;
        public static final int btn_savew_disabled = 2131165532;
        public static final int btn_savew_down = 2131165533;
        public static final int btn_savew_large = 2131165534;
        public static final int btn_savew_large_disabled = 2131165535;
        public static final int btn_savew_large_down = 2131165536;
        public static final int btn_savew_large_normal = 2131165537;
        public static final int btn_savew_normal = 2131165538;
        public static final int btn_scan = 2131165539;
        public static final int btn_scan_disabled = 2131165540;
        public static final int btn_scan_down = 2131165541;
        public static final int btn_scan_normal = 2131165542;
        public static final int btn_search = 2131165543;
        public static final int btn_search_disabled = 2131165544;
        public static final int btn_search_down = 2131165545;
        public static final int btn_search_normal = 2131165546;
        public static final int btn_search_xl = 2131165547;
        public static final int btn_search_xl_disabled = 2131165548;
        public static final int btn_search_xl_down = 2131165549;
        public static final int btn_search_xl_normal = 2131165550;
        public static final int btn_trash = 2131165551;
        public static final int btn_trash_disabled = 2131165552;
        public static final int btn_trash_down = 2131165553;
        public static final int btn_trash_normal = 2131165554;
        public static final int btn_undo = 2131165555;
        public static final int btn_undo_disabled = 2131165556;
        public static final int btn_undo_down = 2131165557;
        public static final int btn_undo_normal = 2131165558;
        public static final int btn_warning = 2131165559;
        public static final int btn_warning_down = 2131165560;
        public static final int btn_warning_normal = 2131165561;
        public static final int checkbox = 2131165562;
        public static final int checkbox_normal = 2131165563;
        public static final int checkbox_normal_disabled = 2131165564;
        public static final int checkbox_selected = 2131165565;
        public static final int checkbox_selected_disabled = 2131165566;
        public static final int common_full_open_on_phone = 2131165567;
        public static final int common_google_signin_btn_icon_dark = 2131165568;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165569;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165570;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165571;
        public static final int common_google_signin_btn_icon_disabled = 2131165572;
        public static final int common_google_signin_btn_icon_light = 2131165573;
        public static final int common_google_signin_btn_icon_light_focused = 2131165574;
        public static final int common_google_signin_btn_icon_light_normal = 2131165575;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165576;
        public static final int common_google_signin_btn_text_dark = 2131165577;
        public static final int common_google_signin_btn_text_dark_focused = 2131165578;
        public static final int common_google_signin_btn_text_dark_normal = 2131165579;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165580;
        public static final int common_google_signin_btn_text_disabled = 2131165581;
        public static final int common_google_signin_btn_text_light = 2131165582;
        public static final int common_google_signin_btn_text_light_focused = 2131165583;
        public static final int common_google_signin_btn_text_light_normal = 2131165584;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165585;
        public static final int date_range_day_selected;

        static {
            date_range_day_selected = 2131165586;
        }

        public static final int detail_background = 2131165592;
        public static final int edit_text_background = 2131165593;
        public static final int googleg_disabled_color_18 = 2131165594;
        public static final int googleg_standard_color_18 = 2131165595;
        public static final int html = 2131165597;
        public static final int ic_call_answer = 2131165599;
        public static final int ic_call_answer_low = 2131165600;
        public static final int ic_call_answer_video = 2131165601;
        public static final int ic_call_answer_video_low = 2131165602;
        public static final int ic_call_decline = 2131165603;
        public static final int ic_call_decline_low = 2131165604;
        public static final int ic_launcher = 2131165610;
        public static final int ic_navi_coordinates = 2131165620;
        public static final int invisible = 2131165622;
        public static final int key_normal_background = 2131165623;
        public static final int key_pressed_background = 2131165624;
        public static final int keyboard_key_background = 2131165625;
        public static final int list_detail_background = 2131165626;
        public static final int list_item_closed_background = 2131165627;
        public static final int list_item_open_background = 2131165628;
        public static final int listgroup_checkbox = 2131165629;
        public static final int listgroup_checkbox_normal = 2131165630;
        public static final int listgroup_checkbox_normal_disabled = 2131165631;
        public static final int listgroup_checkbox_selected = 2131165632;
        public static final int listgroup_checkbox_selected_disabled = 2131165633;
        public static final int listgroup_radio = 2131165634;
        public static final int listgroup_radio_normal = 2131165635;
        public static final int listgroup_radio_normal_disabled = 2131165636;
        public static final int listgroup_radio_selected = 2131165637;
        public static final int listgroup_radio_selected_disabled = 2131165638;
        public static final int listitem_checkbox = 2131165639;
        public static final int listitem_checkbox_normal = 2131165640;
        public static final int listitem_checkbox_normal_disabled = 2131165641;
        public static final int listitem_checkbox_selected = 2131165642;
        public static final int listitem_checkbox_selected_disabled = 2131165643;
        public static final int listitem_radio = 2131165644;
        public static final int listitem_radio_normal = 2131165645;
        public static final int listitem_radio_normal_disabled = 2131165646;
        public static final int listitem_radio_selected = 2131165647;
        public static final int listitem_radio_selected_disabled = 2131165648;
        public static final int loading_icon = 2131165649;
        public static final int multiple_choice_selector = 2131165768;
        public static final int multiple_choice_selector_white = 2131165769;
        public static final int next = 2131165771;
        public static final int notification_action_background = 2131165772;
        public static final int notification_barcode = 2131165773;
        public static final int notification_bg = 2131165774;
        public static final int notification_bg_low = 2131165775;
        public static final int notification_bg_low_normal = 2131165776;
        public static final int notification_bg_low_pressed = 2131165777;
        public static final int notification_bg_normal = 2131165778;
        public static final int notification_bg_normal_pressed = 2131165779;
        public static final int notification_icon_background = 2131165780;
        public static final int notification_location = 2131165781;
        public static final int notification_oversize_large_icon_bg = 2131165782;
        public static final int notification_template_icon_bg = 2131165783;
        public static final int notification_template_icon_low_bg = 2131165784;
        public static final int notification_tile_bg = 2131165785;
        public static final int notification_warn;

        static {
            notification_warn = 2131165786;
        }

        public static final int notify_panel_notification_icon_bg = 2131165787;
        public static final int pdf = 2131165788;
        public static final int picture = 2131165789;
        public static final int scrollbar_handle_horizontal = 2131165971;
        public static final int scrollbar_handle_vertical = 2131165972;
        public static final int scrollbar_track_horizontal = 2131165973;
        public static final int scrollbar_track_vertical = 2131165974;
        public static final int select_item_closed_background = 2131165975;
        public static final int select_item_open_background = 2131165976;
        public static final int state_canceled = 2131165977;
        public static final int state_closed = 2131165978;
        public static final int state_open = 2131165979;
        public static final int state_warning = 2131165980;
        public static final int stateful_transparent = 2131165981;
        public static final int text = 2131165984;
        public static final int white_area = 2131165987;
        public static final int widget_background = 2131165991;
    }
    public static final class id {
        private id() {
        }

        public static final int accessibility_action_clickable_span = 2131230736;
        public static final int accessibility_custom_action_0 = 2131230737;
        public static final int accessibility_custom_action_1 = 2131230738;
        public static final int accessibility_custom_action_10 = 2131230739;
        public static final int accessibility_custom_action_11 = 2131230740;
        public static final int accessibility_custom_action_12 = 2131230741;
        public static final int accessibility_custom_action_13 = 2131230742;
        public static final int accessibility_custom_action_14 = 2131230743;
        public static final int accessibility_custom_action_15 = 2131230744;
        public static final int accessibility_custom_action_16 = 2131230745;
        public static final int accessibility_custom_action_17 = 2131230746;
        public static final int accessibility_custom_action_18 = 2131230747;
        public static final int accessibility_custom_action_19 = 2131230748;
        public static final int accessibility_custom_action_2 = 2131230749;
        public static final int accessibility_custom_action_20 = 2131230750;
        public static final int accessibility_custom_action_21 = 2131230751;
        public static final int accessibility_custom_action_22 = 2131230752;
        public static final int accessibility_custom_action_23 = 2131230753;
        public static final int accessibility_custom_action_24 = 2131230754;
        public static final int accessibility_custom_action_25 = 2131230755;
        public static final int accessibility_custom_action_26 = 2131230756;
        public static final int accessibility_custom_action_27 = 2131230757;
        public static final int accessibility_custom_action_28 = 2131230758;
        public static final int accessibility_custom_action_29 = 2131230759;
        public static final int accessibility_custom_action_3 = 2131230760;
        public static final int accessibility_custom_action_30 = 2131230761;
        public static final int accessibility_custom_action_31 = 2131230762;
        public static final int accessibility_custom_action_4 = 2131230763;
        public static final int accessibility_custom_action_5 = 2131230764;
        public static final int accessibility_custom_action_6 = 2131230765;
        public static final int accessibility_custom_action_7 = 2131230766;
        public static final int accessibility_custom_action_8 = 2131230767;
        public static final int accessibility_custom_action_9 = 2131230768;
        public static final int action_container = 2131230781;
        public static final int action_divider = 2131230783;
        public static final int action_image = 2131230784;
        public static final int action_text = 2131230790;
        public static final int actions = 2131230791;
        public static final int adjust_height = 2131230795;
        public static final int adjust_width = 2131230796;
        public static final int alertTitle = 2131230798;
        public static final int async = 2131230817;
        public static final int auto = 2131230818;
        public static final int blocking = 2131230836;
        public static final int btn_cancel = 2131230846;
        public static final int btn_minus = 2131230853;
        public static final int btn_new = 2131230854;
        public static final int btn_ok = 2131230855;
        public static final int btn_options = 2131230856;
        public static final int btn_plus = 2131230858;
        public static final int btn_start = 2131230863;
        public static final int btn_stop = 2131230864;
        public static final int buttons = 2131230873;
        public static final int calendar_day_text = 2131230875;
        public static final int calendar_view = 2131230876;
        public static final int chronometer = 2131230894;
        public static final int clear = 2131230896;
        public static final int count = 2131230940;
        public static final int crop = 2131230946;
        public static final int dark = 2131230956;
        public static final int day_band_end = 2131230966;
        public static final int day_band_start = 2131230967;
        public static final int day_titles_container = 2131230968;
        public static final int details = 2131230992;
        public static final int dialog_button = 2131230993;
        public static final int edit_text_id = 2131231033;
        public static final int endOfGrid = 2131231037;
        public static final int endOfRow = 2131231038;
        public static final int f_entry = 2131231061;
        public static final int fill = 2131231065;
        public static final int fitXY = 2131231089;
        public static final int followDaySize = 2131231094;
        public static final int forever = 2131231095;
        public static final int freeForm = 2131231097;
        public static final int hide_ime_id = 2131231116;
        public static final int horizontal = 2131231121;
        public static final int hours = 2131231123;
        public static final int icon = 2131231124;
        public static final int icon_group = 2131231129;
        public static final int icon_only = 2131231130;
        public static final int info = 2131231142;
        public static final int insetsHelper = 2131231147;
        public static final int italic = 2131231153;
        public static final int item_touch_helper_previous_elevation = 2131231154;
        public static final int keyboard = 2131231159;
        public static final int landscape = 2131231196;
        public static final int light = 2131231209;
        public static final int line = 2131231210;
        public static final int line1 = 2131231211;
        public static final int line3 = 2131231213;
        public static final int list_item_closed = 2131231217;
        public static final int main = 2131231227;
        public static final int menuitem_delete = 2131231272;
        public static final int message = 2131231280;
        public static final int minutes = 2131231284;
        public static final int month_next = 2131231290;
        public static final int month_prev = 2131231291;
        public static final int month_title = 2131231292;
        public static final int none = 2131231345;
        public static final int normal = 2131231346;
        public static final int notification_background = 2131231348;
        public static final int notification_main_column = 2131231349;
        public static final int notification_main_column_container = 2131231350;
        public static final int portrait = 2131231412;
        public static final int printer = 2131231429;
        public static final int range_begin_label = 2131231479;
        public static final int range_end_label = 2131231480;
        public static final int rectangle = 2131231484;
        public static final int right_icon = 2131231505;
        public static final int right_side = 2131231506;
        public static final int scale = 2131231576;
        public static final int scaleLbl = 2131231577;
        public static final int scrollView = 2131231605;
        public static final int seconds = 2131231621;
        public static final int seventhWidth = 2131231629;
        public static final int square = 2131231672;
        public static final int standard = 2131231676;
        public static final int sum = 2131231697;
        public static final int summ1d_large = 2131231698;
        public static final int summ1d_small = 2131231699;
        public static final int summ2d_large = 2131231700;
        public static final int summ2d_small = 2131231701;
        public static final int summ_entry = 2131231702;
        public static final int summ_entry_grid = 2131231703;
        public static final int summ_list = 2131231704;
        public static final int tag_accessibility_actions = 2131231708;
        public static final int tag_accessibility_clickable_spans = 2131231709;
        public static final int tag_accessibility_heading = 2131231710;
        public static final int tag_accessibility_pane_title = 2131231711;
        public static final int tag_compat_insets_dispatch = 2131231712;
        public static final int tag_on_apply_window_listener = 2131231714;
        public static final int tag_on_receive_content_listener = 2131231715;
        public static final int tag_on_receive_content_mime_types = 2131231716;
        public static final int tag_screen_reader_focusable = 2131231718;
        public static final int tag_state_description = 2131231719;
        public static final int tag_system_bar_state_monitor = 2131231720;
        public static final int tag_transition_group = 2131231721;
        public static final int tag_unhandled_key_event_manager = 2131231722;
        public static final int tag_unhandled_key_listeners = 2131231723;
        public static final int tag_window_insets_animation_callback = 2131231726;
        public static final int text = 2131231732;
        public static final int text2 = 2131231734;
        public static final int time = 2131231752;
        public static final int title = 2131231754;
        public static final int title_template = 2131231757;
        public static final int total = 2131231767;
        public static final int total_area = 2131231772;
        public static final int vertical = 2131231813;
        public static final int view_tree_disjoint_parent = 2131231817;
        public static final int view_tree_lifecycle_owner = 2131231818;
        public static final int view_tree_view_model_store_owner = 2131231821;
        public static final int wide = 2131231837;
        public static final int x_entry = 2131231847;
        public static final int y_entry = 2131231850;
    }
    public static final class integer {
        private integer() {
        }

        public static final int google_play_services_version = 2131296271;
        public static final int nav_arrow_visibility = 2131296335;
        public static final int status_bar_notification_info_maxnum = 2131296347;
    }
    public static final class layout {
        private layout() {
        }

        public static final int alert_dialog_message;
        public static final int alert_dialog_title;

        static {
            alert_dialog_message = 2131427359;
            alert_dialog_title = 2131427360;
        }

        public static final int calendar_day_layout = 2131427370;
        public static final int calendar_day_titles_container = 2131427371;
        public static final int counter;

        static {
            counter = 2131427380;
        }

        public static final int custom_dialog = 2131427383;
        public static final int date_range_picker;

        static {
            date_range_picker = 2131427386;
        }

        public static final int display_settings_dialog;

        static {
            display_settings_dialog = 2131427402;
        }

        public static final int ime_base_split_test_activity = 2131427460;
        public static final int ime_secondary_split_test_activity = 2131427461;
        public static final int increment_popup;

        static {
            increment_popup = 2131427462;
        }

        public static final int keyboard;

        static {
            keyboard = 2131427465;
        }

        public static final int notification_action = 2131427535;
        public static final int notification_action_tombstone = 2131427536;
        public static final int notification_template_custom_big = 2131427543;
        public static final int notification_template_icon_group = 2131427544;
        public static final int notification_template_part_chronometer = 2131427548;
        public static final int notification_template_part_time = 2131427549;
        public static final int print_settings_dialog;

        static {
            print_settings_dialog = 2131427571;
        }

        public static final int simple_dropdown_hint = 2131427606;
        public static final int stop_watch;

        static {
            stop_watch = 2131427613;
        }

        public static final int summ1d;

        static {
            summ1d = 2131427614;
        }

        public static final int summ2d;

        static {
            summ2d = 2131427615;
        }

        public static final int summ_list_item;

        static {
            summ_list_item = 2131427616;
        }

        public static final int webview_container = 2131427620;
    }
    public static final class menu {
        private menu() {
        }

        public static final int summ_menu;

        static {
            summ_menu = 2131558404;
        }
    }
    public static final class raw {
        private raw() {
        }

        public static final int firebase_common_keep = 2131755008;
        public static final int firebase_crashlytics_keep = 2131755009;
    }
    public static final class string {
        private string() {
        }

        public static final int call_notification_answer_action = 2131820604;
        public static final int call_notification_answer_video_action = 2131820605;
        public static final int call_notification_decline_action = 2131820606;
        public static final int call_notification_hang_up_action = 2131820607;
        public static final int call_notification_incoming_text = 2131820608;
        public static final int call_notification_ongoing_text = 2131820609;
        public static final int call_notification_screening_text = 2131820610;
        public static final int cancel;

        static {
            cancel = 2131820611;
        }

        public static final int common_google_play_services_enable_button = 2131820625;
        public static final int common_google_play_services_enable_text = 2131820626;
        public static final int common_google_play_services_enable_title = 2131820627;
        public static final int common_google_play_services_install_button = 2131820628;
        public static final int common_google_play_services_install_text = 2131820629;
        public static final int common_google_play_services_install_title = 2131820630;
        public static final int common_google_play_services_notification_channel_name = 2131820631;
        public static final int common_google_play_services_notification_ticker = 2131820632;
        public static final int common_google_play_services_unknown_issue = 2131820633;
        public static final int common_google_play_services_unsupported_text = 2131820634;
        public static final int common_google_play_services_update_button = 2131820635;
        public static final int common_google_play_services_update_text = 2131820636;
        public static final int common_google_play_services_update_title = 2131820637;
        public static final int common_google_play_services_updating_text = 2131820638;
        public static final int common_google_play_services_wear_update_text = 2131820639;
        public static final int common_open_on_phone = 2131820640;
        public static final int common_signin_button_text = 2131820641;
        public static final int common_signin_button_text_long = 2131820642;
        public static final int continue0;

        static {
            continue0 = 2131820654;
        }

        public static final int delete = 2131820668;
        public static final int fcm_fallback_notification_channel_label = 2131820726;
        public static final int label_amount = 2131820775;
        public static final int label_factor = 2131820793;
        public static final int label_length = 2131820799;
        public static final int label_my_name = 2131820804;
        public static final int label_orca_output_power = 2131820807;
        public static final int label_qty = 2131820819;
        public static final int label_belritra_confirm;

        static {
            label_belritra_confirm = 2131820831;
        }

        public static final int label_sum1d = 2131820834;
        public static final int label_sum2d = 2131820835;
        public static final int label_total = 2131820840;
        public static final int label_width = 2131820846;
        public static final int label_your_name = 2131820848;
        public static final int location_service_connection_failed = 2131820860;
        public static final int no_bluetooth;

        static {
            no_bluetooth = 2131821051;
        }

        public static final int no_printer;

        static {
            no_printer = 2131821053;
        }

        public static final int no_scale = 2131821054;
        public static final int notification_channel_description;

        static {
            notification_channel_description = 2131821057;
        }

        public static final int notification_channel_name;

        static {
            notification_channel_name = 2131821058;
        }

        public static final int ok;

        static {
            ok = 2131821060;
        }

        public static final int orientation_flexible = 2131821062;
        public static final int orientation_landscape = 2131821063;
        public static final int orientation_portrait = 2131821064;
        public static final int please_select;

        static {
            please_select = 2131821077;
        }

        public static final int pushlink_apk_key = 2131821184;
        public static final int select_printer = 2131821325;
        public static final int star_cover_open;

        static {
            star_cover_open = 2131821355;
        }

        public static final int star_image_write_failed;

        static {
            star_image_write_failed = 2131821356;
        }

        public static final int star_open_failed;

        static {
            star_open_failed = 2131821357;
        }

        public static final int star_paper_empty;

        static {
            star_paper_empty = 2131821358;
        }

        public static final int star_printer_offline;

        static {
            star_printer_offline = 2131821359;
        }

        public static final int star_write_failed;

        static {
            star_write_failed = 2131821360;
        }

        public static final int status_bar_notification_info_overflow = 2131821362;
        public static final int title_bluetooth;

        static {
            title_bluetooth = 2131821383;
        }

        public static final int title_counter = 2131821393;
        public static final int title_orientation = 2131821412;
        public static final int title_printer = 2131821418;
        public static final int title_stopwatch = 2131821447;
        public static final int title_warning = 2131821453;
        public static final int webview_scale_lbl = 2131821473;
    }
    public static final class style {
        private style() {
        }

        public static final int DatePickerDialogTheme = 2131886382;
        public static final int DialogWindowTitle = 2131886383;
        public static final int DropDownItem_Spinner = 2131886384;
        public static final int DropDownItem_WSpinner = 2131886385;
        public static final int ExpandableListView = 2131886386;
        public static final int ListView = 2131886387;
        public static final int MdcDateTimePickerDialogTheme;

        static {
            MdcDateTimePickerDialogTheme = 2131886413;
        }

        public static final int MdcEdit_Large;

        static {
            MdcEdit_Large = 2131886414;
        }

        public static final int MdcEdit_Medium = 2131886415;
        public static final int MdcEdit_Small = 2131886416;
        public static final int MdcEdit_WLarge = 2131886417;
        public static final int MdcEdit_WMedium = 2131886418;
        public static final int MdcEdit_XLarge = 2131886419;
        public static final int TextAppearance = 2131886605;
        public static final int TextAppearance_ActionBar_Title = 2131886606;
        public static final int TextAppearance_Compat_Notification = 2131886655;
        public static final int TextAppearance_Compat_Notification_Info = 2131886656;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886658;
        public static final int TextAppearance_Compat_Notification_Time = 2131886661;
        public static final int TextAppearance_Compat_Notification_Title = 2131886663;
        public static final int TextAppearance_Large = 2131886676;
        public static final int TextAppearance_Large_Calendar = 2131886677;
        public static final int TextAppearance_Large_Inverse = 2131886678;
        public static final int TextAppearance_Large_Title = 2131886679;
        public static final int TextAppearance_Medium = 2131886763;
        public static final int TextAppearance_Medium_Inverse = 2131886764;
        public static final int TextAppearance_Medium_Label = 2131886765;
        public static final int TextAppearance_Medium_Title;

        static {
            TextAppearance_Medium_Title = 2131886766;
        }

        public static final int TextAppearance_Medium_Warning = 2131886767;
        public static final int TextAppearance_Small = 2131886768;
        public static final int TextAppearance_Small_Inverse = 2131886769;
        public static final int TextAppearance_WLarge = 2131886770;
        public static final int TextAppearance_WMedium = 2131886771;
        public static final int TextAppearance_WMedium_Label = 2131886772;
        public static final int TextAppearance_WMedium_Warning = 2131886773;
        public static final int TextAppearance_WSmall = 2131886774;
        public static final int TextAppearance_Widget_ActionBar_Menu = 2131886775;
        public static final int TextAppearance_Widget_PopupMenu_Large = 2131886779;
        public static final int TextAppearance_Widget_PopupMenu_Small = 2131886780;
        public static final int TextView_SpinnerItem = 2131886781;
        public static final int TextView_WSpinnerItem = 2131886782;
        public static final int Theme_Torsatec = 2131886813;
        public static final int Theme_Torsatec_Dialog = 2131886814;
        public static final int Theme_Torsatec_Dialog_NonFloating = 2131886815;
        public static final int Theme_Torsatec_Dialog_NonFloating_WithOptions = 2131886816;
        public static final int Theme_Torsatec_Weighting = 2131886817;
        public static final int WAlertButton = 2131887142;
        public static final int WAlertDialogStyle = 2131887143;
        public static final int WAlertDialogTheme = 2131887144;
        public static final int Widget_ActionBar = 2131887145;
        public static final int Widget_ActionBar_DialogSpez = 2131887146;
        public static final int Widget_ActionBar_TabText = 2131887147;
        public static final int Widget_AutoCompleteTextView = 2131887221;
        public static final int Widget_CheckBox = 2131887222;
        public static final int Widget_CheckedTextView = 2131887223;
        public static final int Widget_Compat_NotificationActionContainer = 2131887224;
        public static final int Widget_Compat_NotificationActionText = 2131887225;
        public static final int Widget_DatePicker = 2131887226;
        public static final int Widget_EditText = 2131887238;
        public static final int Widget_RadioButton = 2131887656;
        public static final int Widget_Spinner = 2131887657;
        public static final int Widget_Spinner_Dialog = 2131887658;
    }
    public static final class styleable {
        private styleable() {
        }

        public static final int[] CalendarView = new int[]{R.attr.cv_daySize, R.attr.cv_dayViewResource, R.attr.cv_monthFooterResource, R.attr.cv_monthHeaderResource, R.attr.cv_monthViewClass, R.attr.cv_orientation, R.attr.cv_outDateStyle, R.attr.cv_scrollPaged};
        public static final int CalendarView_cv_daySize = 0;
        public static final int CalendarView_cv_dayViewResource = 1;
        public static final int CalendarView_cv_monthFooterResource = 2;
        public static final int CalendarView_cv_monthHeaderResource = 3;
        public static final int CalendarView_cv_monthViewClass = 4;
        public static final int CalendarView_cv_orientation = 5;
        public static final int CalendarView_cv_outDateStyle = 6;
        public static final int CalendarView_cv_scrollPaged = 7;
        public static final int[] Capability = new int[]{R.attr.queryPatterns, R.attr.shortcutMatchRequired};
        public static final int Capability_queryPatterns = 0;
        public static final int Capability_shortcutMatchRequired = 1;
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, R.attr.alpha, R.attr.lStar};
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFallbackQuery, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery, R.attr.fontProviderSystemFontFamily};
        public static final int FontFamilyFont_android_font = 0;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyProviderFallback = new int[]{R.attr.fontProviderQuery, R.attr.fontProviderSystemFontFamily, R.attr.fontVariationSettings};
        public static final int FontFamilyProviderFallback_fontProviderQuery = 0;
        public static final int FontFamilyProviderFallback_fontProviderSystemFontFamily = 1;
        public static final int FontFamilyProviderFallback_fontVariationSettings = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int[] FreeDrawView;

        static {
            int[] iArr = new int[4];
            iArr[0] = R.attr.paintAlpha;
            iArr[1] = R.attr.paintColor;
            iArr[2] = R.attr.paintWidth;
            iArr[3] = R.attr.resizeBehaviour;
            FreeDrawView = iArr;
        }

        public static final int FreeDrawView_paintAlpha = 0;
        public static final int FreeDrawView_paintColor = 1;

        static {
            int[] iArr = new int[2];
            iArr[0] = 16843173;
            iArr[1] = 16844052;
            GradientColorItem = iArr;
        }

        public static final int FreeDrawView_paintWidth = 2;
        public static final int FreeDrawView_resizeBehaviour = 3;

        static {
            int[] iArr = new int[12];
            iArr[0] = 16843165;
            iArr[1] = 16843166;
            iArr[2] = 16843169;
            iArr[3] = 16843170;
            iArr[4] = 16843171;
            iArr[5] = 16843172;
            iArr[6] = 16843265;
            iArr[7] = 16843275;
            iArr[8] = 16844048;
            iArr[9] = 16844049;
            iArr[10] = 16844050;
            iArr[11] = 16844051;
            GradientColor = iArr;
        }

        public static final int[] GradientColorItem;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] GradientColor;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] LoadingImageView = new int[]{R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] MdcEditText = new int[]{R.attr.backgroundEdit, R.attr.backgroundFocus, R.attr.focusPriority, R.attr.inputMask, R.attr.inputPattern, R.attr.readOnly, R.attr.textColorEdit, R.attr.textColorFocus};
        public static final int MdcEditText_backgroundEdit = 0;
        public static final int MdcEditText_backgroundFocus = 1;
        public static final int MdcEditText_focusPriority = 2;
        public static final int MdcEditText_inputMask = 3;
        public static final int MdcEditText_inputPattern = 4;
        public static final int MdcEditText_readOnly = 5;
        public static final int MdcEditText_textColorEdit = 6;
        public static final int MdcEditText_textColorFocus = 7;
        public static final int[] MdcTheme = new int[]{R.attr.mdcEditStyle};
        public static final int MdcTheme_mdcEditStyle = 0;
        public static final int[] RecyclerView;

        static {
            int[] iArr = new int[12];
            iArr[0] = 16842948;
            iArr[1] = 16842987;
            iArr[2] = 16842993;
            iArr[3] = R.attr.fastScrollEnabled;
            iArr[4] = R.attr.fastScrollHorizontalThumbDrawable;
            iArr[5] = R.attr.fastScrollHorizontalTrackDrawable;
            iArr[6] = R.attr.fastScrollVerticalThumbDrawable;
            iArr[7] = R.attr.fastScrollVerticalTrackDrawable;
            iArr[8] = R.attr.layoutManager;
            iArr[9] = R.attr.reverseLayout;
            iArr[10] = R.attr.spanCount;
            iArr[11] = R.attr.stackFromEnd;
            RecyclerView = iArr;
            iArr = new int[6];
            iArr[0] = R.attr.cv_daySize;
            iArr[1] = R.attr.cv_dayViewResource;
            iArr[2] = R.attr.cv_scrollPaged;
            iArr[3] = R.attr.cv_weekFooterResource;
            iArr[4] = R.attr.cv_weekHeaderResource;
            iArr[5] = R.attr.cv_weekViewClass;
            WeekCalendarView = iArr;
            iArr = new int[15];
            iArr[0] = R.attr.cv_daySize;
            iArr[1] = R.attr.cv_dayViewResource;
            iArr[2] = R.attr.cv_monthColumns;
            iArr[3] = R.attr.cv_monthFooterResource;
            iArr[4] = R.attr.cv_monthHeaderResource;
            iArr[5] = R.attr.cv_monthHeight;
            iArr[6] = R.attr.cv_monthHorizontalSpacing;
            iArr[7] = R.attr.cv_monthVerticalSpacing;
            iArr[8] = R.attr.cv_monthViewClass;
            iArr[9] = R.attr.cv_orientation;
            iArr[10] = R.attr.cv_outDateStyle;
            iArr[11] = R.attr.cv_scrollPaged;
            iArr[12] = R.attr.cv_yearFooterResource;
            iArr[13] = R.attr.cv_yearHeaderResource;
            iArr[14] = R.attr.cv_yearViewClass;
            YearCalendarView = iArr;
        }

        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;
        public static final int[] SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] WeekCalendarView;
        public static final int WeekCalendarView_cv_daySize = 0;
        public static final int WeekCalendarView_cv_dayViewResource = 1;
        public static final int WeekCalendarView_cv_scrollPaged = 2;
        public static final int WeekCalendarView_cv_weekFooterResource = 3;
        public static final int WeekCalendarView_cv_weekHeaderResource = 4;
        public static final int WeekCalendarView_cv_weekViewClass = 5;
        public static final int YearCalendarView_cv_daySize = 0;
        public static final int YearCalendarView_cv_dayViewResource = 1;
        public static final int YearCalendarView_cv_monthColumns = 2;
        public static final int YearCalendarView_cv_monthFooterResource = 3;
        public static final int YearCalendarView_cv_monthHeaderResource = 4;
        public static final int YearCalendarView_cv_monthHeight = 5;
        public static final int YearCalendarView_cv_monthHorizontalSpacing = 6;
        public static final int YearCalendarView_cv_monthVerticalSpacing = 7;
        public static final int YearCalendarView_cv_monthViewClass = 8;
        public static final int YearCalendarView_cv_orientation = 9;
        public static final int YearCalendarView_cv_outDateStyle = 10;
        public static final int YearCalendarView_cv_scrollPaged = 11;
        public static final int YearCalendarView_cv_yearFooterResource = 12;
        public static final int YearCalendarView_cv_yearHeaderResource = 13;
        public static final int YearCalendarView_cv_yearViewClass = 14;
        public static final int[] YearCalendarView;
    }
    public static final class xml {
        private xml() {
        }

        public static final int keyboard_extended;

        static {
            keyboard_extended = 2132017153;
        }

        public static final int keyboard_numeric;

        static {
            keyboard_numeric = 2132017154;
        }

        public static final int keyboard_numeric_large = 2132017155;
        public static final int popup_symbols = 2132017161;
    }
}
