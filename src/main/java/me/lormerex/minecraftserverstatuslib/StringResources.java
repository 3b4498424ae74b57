/*
 * Holds int identifiers for string resources as public compile-time constants in a final class,
 * with fields grouped by name prefix such as abc_, rcon_, notification_, widget_ and pref_. The
 * class has no methods and no mutable state, so callers only read the fields. Each field is a
 * static final int set from a literal, so the Java compiler copies its value into every class that
 * reads it; a changed value reaches those classes only after they are recompiled.
 */
package me.lormerex.minecraftserverstatuslib;

/**
 * Identifiers of the string resources.
 */
@SuppressWarnings("unused")
public final class StringResources {

    /**
     * The abc_ fields hold consecutive values from 2131165184 to 2131165202, rising by one per
     * line in declaration order, which most later groups do not do.
     */
    public static final int abc_action_bar_home_description = 2131165184;
    public static final int abc_action_bar_home_description_format = 2131165185;
    public static final int abc_action_bar_home_subtitle_description_format = 2131165186;
    public static final int abc_action_bar_up_description = 2131165187;
    public static final int abc_action_menu_overflow_description = 2131165188;
    public static final int abc_action_mode_done = 2131165189;
    public static final int abc_activity_chooser_view_see_all = 2131165190;
    public static final int abc_activitychooserview_choose_application = 2131165191;
    public static final int abc_capital_off = 2131165192;
    public static final int abc_capital_on = 2131165193;
    public static final int abc_search_hint = 2131165194;
    public static final int abc_searchview_description_clear = 2131165195;
    public static final int abc_searchview_description_query = 2131165196;
    public static final int abc_searchview_description_search = 2131165197;
    public static final int abc_searchview_description_submit = 2131165198;
    public static final int abc_searchview_description_voice = 2131165199;
    public static final int abc_shareactionprovider_share_with = 2131165200;
    public static final int abc_shareactionprovider_share_with_application = 2131165201;
    public static final int abc_toolbar_collapse_description = 2131165202;

    /**
     * The values in this block are not consecutive (2131165204, then 2131165372, 2131165376,
     * 2131165377), so no identifier here can be derived from a neighbour by adding an offset.
     */
    public static final int status_bar_notification_info_overflow = 2131165204;
    public static final int appbar_scrolling_view_behavior = 2131165372;
    public static final int character_counter_pattern = 2131165376;
    public static final int color_picker_arrow = 2131165377;

    public static final int app_name = 2131165368;
    public static final int app_title = 2131165369;

    public static final int copyright = 2131165378;

    public static final int about = 2131165364;

    public static final int app_version = 2131165370;
    public static final int app_version_format = 2131165371;

    public static final int email = 2131165382;
    public static final int email_format = 2131165383;

    public static final int licenses = 2131165384;

    public static final int server_status_pinging = 2131165395;

    /**
     * These three values are consecutive (2131165310 to 2131165312), and the widget_error_ fields
     * further down repeat the same communication, connection, resolve order at 2131165345 to
     * 2131165347.
     */
    public static final int server_error_communication = 2131165310;
    public static final int server_error_connection = 2131165311;
    public static final int server_error_resolve = 2131165312;

    /**
     * no_connection_wifi is one above no_connection (2131165252 versus 2131165251).
     */
    public static final int no_connection = 2131165251;
    public static final int no_connection_wifi = 2131165252;

    public static final int help_text = 2131165221;

    public static final int widget_title = 2131165363;

    public static final int server_info_version = 2131165394;
    public static final int server_info_speed = 2131165393;

    /**
     * rcon_prefix and rcon_separator (2131165391 and 2131165392) lie well above the other rcon_
     * fields further down, which stay between 2131165293 and 2131165301.
     */
    public static final int rcon_prefix = 2131165391;
    public static final int rcon_separator = 2131165392;

    public static final int divider_pocket_edition = 2131165220;
    public static final int notification_list_info = 2131165387;

    public static final int stats_graph_speed = 2131165320;

    public static final int interval_never = 2131165228;

    public static final int pref_about = 2131165271;
    public static final int pref_licenses = 2131165277;
    public static final int pref_licenses_description = 2131165278;

    public static final int pref_query_warning = 2131165283;

    public static final int pref_wakelock = 2131165388;
    public static final int pref_wakelock_description = 2131165389;
    public static final int pref_wakelock_info = 2131165390;

    /**
     * Within this group the values rise with the alphabetical order of the names, not with
     * declaration order: rcon_connect_failed is lowest at 2131165293 and rcon_send highest at
     * 2131165301, while the first line declared here holds 2131165298.
     */
    public static final int rcon_login_failed = 2131165298;
    public static final int rcon_login_password = 2131165299;
    public static final int rcon_login_success = 2131165300;
    public static final int rcon_connecting = 2131165295;
    public static final int rcon_connected = 2131165294;
    public static final int rcon_connect_failed = 2131165293;
    public static final int rcon_connection_error = 2131165296;
    public static final int rcon_disconnected = 2131165297;
    public static final int rcon_send = 2131165301;
    /**
     * activity_rcon_title at 2131165367 sits apart from the menu_rcon_ fields (2131165239 to
     * 2131165241), and menu_rcon_change_port is declared after menu_rcon_clear even though its
     * value is one lower.
     */
    public static final int activity_rcon_title = 2131165367;
    public static final int menu_rcon_clear = 2131165240;
    public static final int menu_rcon_change_port = 2131165239;
    public static final int menu_rcon_reconnect = 2131165241;
    public static final int dialog_rcon_change_port = 2131165216;
    public static final int dialog_rcon_change_port_hint = 2131165217;
    public static final int toast_changed_port = 2131165331;

    /**
     * Declared in descending value order: 2131165269, 2131165268, 2131165267;
     * notification_event_type_error at 2131165257 falls inside the notification_event_ range used
     * further down.
     */
    public static final int notification_when_players_online = 2131165269;
    public static final int notification_when_min_players = 2131165268;
    public static final int notification_when_max_players = 2131165267;
    public static final int notification_event_type_error = 2131165257;

    public static final int server_list_empty = 2131165313;

    public static final int add_server = 2131165212;
    public static final int add_server_hint = 2131165213;

    public static final int dialog_server_rename = 2131165218;
    public static final int dialog_server_rename_hint = 2131165219;
    public static final int menu_server_rename = 2131165246;
    public static final int menu_server_update = 2131165248;
    public static final int menu_server_remove = 2131165245;
    public static final int menu_server_copy_address = 2131165243;
    public static final int menu_server_stats = 2131165247;
    /**
     * menu_server_rcon and menu_server_map (2131165386 and 2131165385) lie outside the 2131165243
     * to 2131165249 span of the other menu_server_ fields.
     */
    public static final int menu_server_rcon = 2131165386;
    public static final int menu_server_notifications = 2131165244;
    public static final int menu_server_update_rate = 2131165249;
    public static final int menu_server_map = 2131165385;

    public static final int pocket_server_unknown_name = 2131165270;

    /**
     * menu_main_ values run 2131165231 to 2131165235, and menu_search is 2131165242, directly
     * below menu_server_copy_address at 2131165243.
     */
    public static final int menu_main_search = 2131165233;
    public static final int menu_main_help = 2131165231;
    public static final int menu_main_update_all = 2131165235;
    public static final int menu_main_remove_all = 2131165232;
    public static final int menu_main_settings = 2131165234;
    public static final int menu_search = 2131165242;

    /**
     * Each interval comes as a plain field and an _one field exactly one higher, for example
     * interval_hour 2131165224 and interval_hour_one 2131165225; interval_never at 2131165228
     * closes that run above interval_minute_one.
     */
    public static final int interval_minute = 2131165226;
    public static final int interval_minute_one = 2131165227;
    public static final int interval_hour = 2131165224;
    public static final int interval_hour_one = 2131165225;
    public static final int interval_day = 2131165222;
    public static final int interval_day_one = 2131165223;

    /**
     * servers_removed is declared before server_removed although its value is one higher
     * (2131165315 versus 2131165314).
     */
    public static final int servers_removed = 2131165315;
    public static final int server_removed = 2131165314;

    /**
     * The notification_ values here span 2131165253 to 2131165266 and, with the notification_when_
     * fields above, fill the range up to 2131165269 without repeats.
     */
    public static final int notification_add_event = 2131165253;
    public static final int notification_event_type_min_players = 2131165259;
    public static final int notification_event_type_max_players = 2131165258;
    public static final int notification_add_ongoing = 2131165254;
    public static final int notification_event_player = 2131165255;
    public static final int notification_event_players = 2131165256;
    public static final int notification_ongoing_player = 2131165264;
    public static final int notification_ongoing_players = 2131165265;
    public static final int notification_ongoing_noone = 2131165263;
    public static final int notification_ongoing_info = 2131165262;
    public static final int notification_info = 2131165260;
    public static final int notification_none = 2131165261;
    public static final int notification_player_list = 2131165266;

    /**
     * The three activity_widget_title_ values are consecutive (2131165209 to 2131165211).
     */
    public static final int activity_widget_title_add = 2131165209;
    public static final int activity_widget_title_edit = 2131165210;
    public static final int activity_widget_title_edit_all = 2131165211;

    /**
     * widget_setting_activation is 2131165354, and its four head and body variants take 2131165355
     * to 2131165358, declared head first although body has the lower values.
     */
    public static final int widget_setting_activation = 2131165354;
    public static final int widget_setting_color = 2131165359;
    public static final int widget_setting_color_description = 2131165360;
    public static final int widget_setting_text_color = 2131165361;
    public static final int widget_setting_text_color_description = 2131165362;
    public static final int widget_setting_activation_head_large = 2131165357;
    public static final int widget_setting_activation_head_small = 2131165358;
    public static final int widget_setting_activation_body_large = 2131165355;
    public static final int widget_setting_activation_body_small = 2131165356;

    public static final int widget_configure_settings_description = 2131165344;
    public static final int widget_configure_next = 2131165341;
    /**
     * widget_configure_back at 2131165398 lies outside the 2131165337 to 2131165344 span of the
     * other widget_configure_ fields.
     */
    public static final int widget_configure_back = 2131165398;
    public static final int widget_configure_cancel = 2131165339;

    public static final int widget_configure_add = 2131165337;
    public static final int widget_configure_add_hint = 2131165338;
    public static final int widget_configure_list_description = 2131165340;
    public static final int widget_configure_ok = 2131165342;

    /**
     * widget_configure_ok_2 is one above widget_configure_ok (2131165343 versus 2131165342).
     */
    public static final int widget_configure_ok_2 = 2131165343;

    /**
     * widget_small_title at 2131165399 is the highest value in this class; the lowest is
     * abc_action_bar_home_description at 2131165184.
     */
    public static final int widget_small_title = 2131165399;

    public static final int widget_server_list_empty = 2131165353;
    public static final int widget_error_communication = 2131165345;
    public static final int widget_error_connection = 2131165346;
    public static final int widget_error_resolve = 2131165347;
    public static final int widget_offline = 2131165350;
    public static final int widget_list_empty = 2131165348;
    public static final int widget_list_empty_2 = 2131165349;

    /**
     * widget_removed_small is declared first but holds the higher value (2131165352 versus
     * 2131165351).
     */
    public static final int widget_removed_small = 2131165352;
    public static final int widget_removed = 2131165351;

    /**
     * These values are not in declaration order: map_loading and map_not_found (2131165229,
     * 2131165230) sit between the interval_ fields, while toast_map_changed_address is 2131165334.
     */
    public static final int activity_map_title = 2131165205;
    public static final int dialog_map_change_address = 2131165214;
    public static final int dialog_map_change_address_hint = 2131165215;
    public static final int map_loading = 2131165229;
    public static final int map_not_found = 2131165230;
    public static final int menu_map_change_address = 2131165237;
    public static final int menu_map_toggle_sidebar = 2131165238;
    public static final int toast_map_changed_address = 2131165334;

    public static final int toast_changed_update_rate = 2131165332;
    public static final int toast_changed_update_rate_never = 2131165333;

    /**
     * stats_info_next_update is declared last but holds the lowest of these three values,
     * 2131165323.
     */
    public static final int stats_info_update_rate = 2131165324;
    public static final int stats_info_update_rate_never = 2131165325;
    public static final int stats_info_next_update = 2131165323;

    public static final int stats_date_last_week = 2131165316;

    public static final int stats_date_select = 2131165317;

    public static final int stats_graph_error = 2131165318;
    public static final int stats_graph_no_connection = 2131165319;

    public static final int menu_stats_reset = 2131165250;

    /**
     * search_info_error (2131165306) is declared after search_info_loading (2131165307) though its
     * value is lower.
     */
    public static final int activity_search_title = 2131165206;
    public static final int search_item_players = 2131165308;
    public static final int search_fail = 2131165304;
    public static final int search_info = 2131165305;
    public static final int search_info_loading = 2131165307;
    public static final int search_info_error = 2131165306;
    public static final int search_load_more = 2131165309;

    public static final int toast_address_copied = 2131165329;
    public static final int toast_address_copy_failed = 2131165330;
    public static final int toast_search_server_added = 2131165335;
    public static final int toast_add_server_failed = 2131165328;

    /**
     * reset and retry are one apart (2131165302, 2131165303), while undo at 2131165336 sits among
     * the toast_ and widget_configure_ values.
     */
    public static final int reset = 2131165302;
    public static final int undo = 2131165336;
    public static final int retry = 2131165303;

    public static final int activity_settings_title = 2131165207;

    public static final int pref_pocket_edition = 2131165279;
    public static final int pref_pocket_edition_description = 2131165280;

    /**
     * pref_header_network at 2131165274 lies between pref_header_general 2131165273 and
     * pref_header_notifications 2131165275, declared further down.
     */
    public static final int pref_query = 2131165281;
    public static final int pref_query_description = 2131165282;
    public static final int pref_header_network = 2131165274;

    public static final int pref_wifi = 2131165291;
    public static final int pref_wifi_description = 2131165292;

    public static final int pref_header_about = 2131165272;

    /**
     * pref_server_version (2131165287) is declared before pref_server_speed (2131165285) and
     * pref_server_speed_description (2131165286).
     */
    public static final int pref_server_address = 2131165284;
    public static final int pref_server_version = 2131165287;
    public static final int pref_server_speed = 2131165285;
    public static final int pref_server_speed_description = 2131165286;

    public static final int pref_help = 2131165276;

    public static final int pref_header_general = 2131165273;
    /**
     * pref_widgets_description (2131165289) sits between pref_widgets and pref_widgets_empty in
     * value although it is declared after both.
     */
    public static final int pref_widgets = 2131165288;
    public static final int pref_widgets_empty = 2131165290;

    public static final int pref_widgets_description = 2131165289;

    public static final int pref_header_notifications = 2131165275;

    /**
     * activity_stats_title is 2131165208, directly below activity_widget_title_add at 2131165209,
     * while the stats_info_ fields run from 2131165321 to 2131165327.
     */
    public static final int activity_stats_title = 2131165208;
    public static final int stats_info = 2131165321;
    public static final int stats_info_uptime = 2131165326;
    public static final int stats_info_enabled = 2131165322;
    public static final int stats_reset_message = 2131165327;

}
