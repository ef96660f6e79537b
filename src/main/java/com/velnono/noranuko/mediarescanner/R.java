package com.velnono.noranuko.mediarescanner;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int font = 2130771971;
        public static final int fontProviderAuthority = 2130771972;
        public static final int fontProviderCerts = 2130771973;
        public static final int fontProviderFetchStrategy = 2130771974;
        public static final int fontProviderFetchTimeout = 2130771975;
        public static final int fontProviderPackage = 2130771976;
        public static final int fontProviderQuery = 2130771977;
        public static final int fontStyle = 2130771978;
        public static final int fontWeight = 2130771979;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130837504;
    }

    public static final class color {
        public static final int colorAccent = 2130903040;
        public static final int colorPrimary = 2130903041;
        public static final int colorPrimaryDark = 2130903042;
        public static final int notification_action_color_filter = 2130903043;
        public static final int notification_icon_bg_color = 2130903044;
        public static final int notification_material_background_media_default_color = 2130903045;
        public static final int primary_text_default_material_dark = 2130903046;
        public static final int ripple_material_light = 2130903047;
        public static final int secondary_text_default_material_dark = 2130903048;
        public static final int secondary_text_default_material_light = 2130903049;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2130968576;
        public static final int compat_button_inset_vertical_material = 2130968577;
        public static final int compat_button_padding_horizontal_material = 2130968578;
        public static final int compat_button_padding_vertical_material = 2130968579;
        public static final int compat_control_corner_material = 2130968580;
        public static final int notification_action_icon_size = 2130968581;
        public static final int notification_action_text_size = 2130968582;
        public static final int notification_big_circle_margin = 2130968583;
        public static final int notification_content_margin_start = 2130968584;
        public static final int notification_large_icon_height = 2130968585;
        public static final int notification_large_icon_width = 2130968586;
        public static final int notification_main_column_padding_top = 2130968587;
        public static final int notification_media_narrow_margin = 2130968588;
        public static final int notification_right_icon_size = 2130968589;
        public static final int notification_right_side_padding_top = 2130968590;
        public static final int notification_small_icon_background_padding = 2130968591;
        public static final int notification_small_icon_size_as_large = 2130968592;
        public static final int notification_subtext_size = 2130968593;
        public static final int notification_top_pad = 2130968594;
        public static final int notification_top_pad_large_text = 2130968595;
    }

    public static final class drawable {
        public static final int app_selector_mini = 2131034112;
        public static final int error_icon = 2131034113;
        public static final int ic_launcher = 2131034114;
        public static final int ic_launcher_autoscan = 2131034115;
        public static final int ic_menu_refresh = 2131034116;
        public static final int notification_action_background = 2131034117;
        public static final int notification_bg = 2131034118;
        public static final int notification_bg_low = 2131034119;
        public static final int notification_bg_low_normal = 2131034120;
        public static final int notification_bg_low_pressed = 2131034121;
        public static final int notification_bg_normal = 2131034122;
        public static final int notification_bg_normal_pressed = 2131034123;
        public static final int notification_icon_background = 2131034124;
        public static final int notification_template_icon_bg = 2131034125;
        public static final int notification_template_icon_low_bg = 2131034126;
        public static final int notification_tile_bg = 2131034127;
        public static final int notify_panel_notification_icon_bg = 2131034128;
        public static final int sound_random_mini = 2131034129;
    }

    public static final class id {
        public static final int action0 = 2131099648;
        public static final int action_container = 2131099649;
        public static final int action_divider = 2131099650;
        public static final int action_image = 2131099651;
        public static final int action_text = 2131099652;
        public static final int actions = 2131099653;
        public static final int adBanner = 2131099654;
        public static final int async = 2131099655;
        public static final int blocking = 2131099656;
        public static final int button_mode_change = 2131099657;
        public static final int button_rate = 2131099658;
        public static final int cancel_action = 2131099659;
        public static final int cancel_button = 2131099660;
        public static final int child_directories_list = 2131099661;
        public static final int chronometer = 2131099662;
        public static final int configTitle = 2131099663;
        public static final int config_text_main = 2131099664;
        public static final int config_text_optional = 2131099665;
        public static final int control_layout = 2131099666;
        public static final int control_view_layout = 2131099667;
        public static final int current_directory_text = 2131099668;
        public static final int delete_button = 2131099669;
        public static final int delete_media_storage_data = 2131099670;
        public static final int end_padder = 2131099671;
        public static final int filter_view = 2131099672;
        public static final int fl_adplaceholder = 2131099673;
        public static final int footer_layout = 2131099674;
        public static final int forever = 2131099675;
        public static final int header_layout = 2131099676;
        public static final int icon = 2131099677;
        public static final int icon_group = 2131099678;
        public static final int ignore_file_size_check = 2131099679;
        public static final int image_app_icon = 2131099680;
        public static final int info = 2131099681;
        public static final int information_dialog_layout = 2131099682;
        public static final int information_label_message = 2131099683;
        public static final int is_audio = 2131099684;
        public static final int is_image = 2131099685;
        public static final int is_others = 2131099686;
        public static final int is_video = 2131099687;
        public static final int italic = 2131099688;
        public static final int line1 = 2131099689;
        public static final int line3 = 2131099690;
        public static final int linearLayout1 = 2131099691;
        public static final int list_checkbox = 2131099692;
        public static final int list_layout = 2131099693;
        public static final int list_text = 2131099694;
        public static final int media_actions = 2131099695;
        public static final int medita_type_text = 2131099696;
        public static final int normal = 2131099697;
        public static final int notification_background = 2131099698;
        public static final int notification_main_column = 2131099699;
        public static final int notification_main_column_container = 2131099700;
        public static final int ok_button = 2131099701;
        public static final int privacy_policy_button = 2131099702;
        public static final int progress_media_information = 2131099703;
        public static final int progress_view_layout = 2131099704;
        public static final int reduce_memory_useage = 2131099705;
        public static final int rescan_button = 2131099706;
        public static final int right_icon = 2131099707;
        public static final int right_side = 2131099708;
        public static final int root_view = 2131099709;
        public static final int separator = 2131099710;
        public static final int status_bar_latest_event_content = 2131099711;
        public static final int target_directories_list = 2131099712;
        public static final int text = 2131099713;
        public static final int text2 = 2131099714;
        public static final int text_progress_filename = 2131099715;
        public static final int text_progress_status = 2131099716;
        public static final int time = 2131099717;
        public static final int title = 2131099718;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131165184;
        public static final int google_play_services_version = 2131165185;
        public static final int status_bar_notification_info_maxnum = 2131165186;
    }

    public static final class layout {
        public static final int activity_main = 2131230720;
        public static final int activity_main_control = 2131230721;
        public static final int activity_main_scanning = 2131230722;
        public static final int activity_media_directory_select = 2131230723;
        public static final int list_config_item_with_icon = 2131230724;
        public static final int main_with_sub_text_list = 2131230725;
        public static final int notification_action = 2131230726;
        public static final int notification_action_tombstone = 2131230727;
        public static final int notification_media_action = 2131230728;
        public static final int notification_media_cancel_action = 2131230729;
        public static final int notification_template_big_media = 2131230730;
        public static final int notification_template_big_media_custom = 2131230731;
        public static final int notification_template_big_media_narrow = 2131230732;
        public static final int notification_template_big_media_narrow_custom = 2131230733;
        public static final int notification_template_custom_big = 2131230734;
        public static final int notification_template_icon_group = 2131230735;
        public static final int notification_template_lines_media = 2131230736;
        public static final int notification_template_media = 2131230737;
        public static final int notification_template_media_custom = 2131230738;
        public static final int notification_template_part_chronometer = 2131230739;
        public static final int notification_template_part_time = 2131230740;
        public static final int single_text_list = 2131230741;
        public static final int single_text_with_checkbox_list = 2131230742;
    }

    public static final class string {
        public static final int abort_media_scan = 2131296256;
        public static final int accept_storage_access_permission = 2131296257;
        public static final int advanced_mode = 2131296258;
        public static final int app_name = 2131296259;
        public static final int banner_ad_unit_id = 2131296260;
        public static final int check_files = 2131296261;
        public static final int common_google_play_services_unknown_issue = 2131296262;
        public static final int delete_button = 2131296263;
        public static final int easy_mode = 2131296264;
        public static final int exec_clear_media_storage = 2131296265;
        public static final int exec_media_scan = 2131296266;
        public static final int help_dont_work = 2131296267;
        public static final int hide_when_start = 2131296268;
        public static final int ignore_file_size_check = 2131296269;
        public static final int information_label_message_notice = 2131296270;
        public static final int information_label_message_rate = 2131296271;
        public static final int lang_text = 2131296272;
        public static final int media_scan_already = 2131296273;
        public static final int media_scan_done = 2131296274;
        public static final int media_scan_running = 2131296275;
        public static final int media_scan_running_phase1 = 2131296276;
        public static final int media_scan_running_phase1_new = 2131296277;
        public static final int media_scan_running_phase1_reduce_del_update = 2131296278;
        public static final int media_scan_running_phase2 = 2131296279;
        public static final int media_scan_start = 2131296280;
        public static final int media_scan_stoped = 2131296281;
        public static final int media_type_audio = 2131296282;
        public static final int media_type_image = 2131296283;
        public static final int media_type_other = 2131296284;
        public static final int media_type_unregistered = 2131296285;
        public static final int media_type_video = 2131296286;
        public static final int open_play_store = 2131296287;
        public static final int quick_scan_mode = 2131296288;
        public static final int rate_button_message = 2131296289;
        public static final int s1 = 2131296290;
        public static final int s2 = 2131296291;
        public static final int s3 = 2131296292;
        public static final int s4 = 2131296293;
        public static final int s5 = 2131296294;
        public static final int s6 = 2131296295;
        public static final int s7 = 2131296296;
        public static final int select_directory = 2131296297;
        public static final int service_terminated = 2131296298;
        public static final int status_bar_notification_info_overflow = 2131296299;
        public static final int string_all_directories = 2131296300;
        public static final int string_delete_target_directory_from_list = 2131296301;
        public static final int string_target_directory = 2131296302;
        public static final int string_target_directory_add_new = 2131296303;
        public static final int to_upper_directory = 2131296304;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131361792;
        public static final int TextAppearance_Compat_Notification_Info = 2131361793;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131361794;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131361795;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131361796;
        public static final int TextAppearance_Compat_Notification_Media = 2131361797;
        public static final int TextAppearance_Compat_Notification_Time = 2131361798;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131361799;
        public static final int TextAppearance_Compat_Notification_Title = 2131361800;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131361801;
        public static final int Theme_IAPTheme = 2131361802;
        public static final int Widget_Compat_NotificationActionContainer = 2131361803;
        public static final int Widget_Compat_NotificationActionText = 2131361804;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {2130771968, 2130771969, 2130771970};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] FontFamily = {2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977};
        public static final int[] FontFamilyFont = {2130771971, 2130771978, 2130771979};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
