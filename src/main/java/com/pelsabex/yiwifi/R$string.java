/*
 * Holds a fixed table of named int constants, one per string key, which other code reads by name
 * as R$string.key; there is no logic, shared state or call order. Each field is public static
 * final and set from an int literal, so Java treats it as a compile-time constant and copies the
 * number into every class that reads it. Editing a value here therefore changes nothing in an
 * already-built caller until that caller is compiled again.
 */
package com.pelsabex.yiwifi;

/**
 * The class is final and declares only static fields, so it cannot be subclassed and exists only
 * to group these names. Callers never need an instance of it.
 */
public final class R$string
{
    /**
     * Declaration order does not follow numeric order. For example, scan_text is 2131296257 but is
     * declared before scan_title, which is 2131296256. Code should look up each value by its field
     * name and never by its position in this list.
     */
    public final static int scan_text = 2131296257;
    public final static int scan_title = 2131296256;
    /**
     * scan_fail is 2131296258, one above scan_text. The three scan_ values sit next to each other
     * in number, but no code here depends on that.
     */
    public final static int scan_fail = 2131296258;
    /**
     * The abc_ keys that start here use the values 2131296260 through 2131296275 in mixed order.
     * For example, abc_action_bar_up_description (2131296261) is declared after
     * abc_action_menu_overflow_description (2131296262).
     */
    public final static int abc_action_bar_home_description = 2131296260;
    public final static int abc_action_menu_overflow_description = 2131296262;
    public final static int abc_action_bar_up_description = 2131296261;
    public final static int abc_toolbar_collapse_description = 2131296263;
    public final static int abc_action_bar_home_description_format = 2131296264;
    public final static int abc_action_bar_home_subtitle_description_format = 2131296265;
    public final static int abc_searchview_description_search = 2131296266;
    public final static int abc_search_hint = 2131296267;
    public final static int abc_searchview_description_query = 2131296268;
    public final static int abc_searchview_description_clear = 2131296269;
    public final static int abc_searchview_description_submit = 2131296270;
    public final static int abc_searchview_description_voice = 2131296271;
    public final static int abc_activitychooserview_choose_application = 2131296272;
    public final static int abc_activity_chooser_view_see_all = 2131296273;
    public final static int abc_shareactionprovider_share_with_application = 2131296274;
    public final static int abc_shareactionprovider_share_with = 2131296275;
    /**
     * Because every field is a constant variable, any of them may be used as a case label in a
     * switch on an int. Java rejects a switch with two labels of equal value, so two fields used
     * that way must never share a number.
     */
    public final static int cancel = 2131296277;
    public final static int finish = 2131296278;
    /**
     * instapager_login_html is 2131296276, so it sits numerically before cancel (2131296277) and
     * finish (2131296278), even though it is declared after them.
     */
    public final static int instapager_login_html = 2131296276;
    public final static int share = 2131296281;
    public final static int sharing = 2131296279;
    public final static int share_to = 2131296280;
    public final static int multi_share = 2131296282;
    public final static int share_completed = 2131296283;
    public final static int share_canceled = 2131296284;
    public final static int select_one_plat_at_least = 2131296285;
    public final static int list_friends = 2131296286;
    public final static int website = 2131296294;
    public final static int weibo_upload_content = 2131296295;
    public final static int select_a_friend = 2131296292;
    public final static int weibo_oauth_regiseter = 2131296293;
    public final static int shake2share = 2131296291;
    public final static int refreshing = 2131296290;
    public final static int share_failed = 2131296287;
    public final static int pull_to_refresh = 2131296288;
    public final static int release_to_refresh = 2131296289;
    /**
     * Each *_client_inavailable key takes the next number in turn, from 2131296296 up to
     * 2131296307. The names are kept exactly as written because callers refer to them by these
     * identifiers.
     */
    public final static int wechat_client_inavailable = 2131296296;
    public final static int google_plus_client_inavailable = 2131296297;
    public final static int qq_client_inavailable = 2131296298;
    public final static int pinterest_client_inavailable = 2131296299;
    public final static int instagram_client_inavailable = 2131296300;
    public final static int yixin_client_inavailable = 2131296301;
    public final static int line_client_inavailable = 2131296302;
    public final static int kakaotalk_client_inavailable = 2131296303;
    public final static int kakaostory_client_inavailable = 2131296304;
    public final static int whatsapp_client_inavailable = 2131296305;
    public final static int baidutieba_client_inavailable = 2131296306;
    public final static int laiwang_client_inavailable = 2131296307;
    /**
     * The single-word keys from here on mostly rise by one each. There are exceptions: qq
     * (2131296329) is declared before foursquare (2131296328), and flickr (2131296331) is declared
     * much later than its number would place it.
     */
    public final static int sinaweibo = 2131296308;
    public final static int tencentweibo = 2131296309;
    public final static int qzone = 2131296310;
    public final static int wechat = 2131296311;
    public final static int wechatmoments = 2131296312;
    public final static int wechatfavorite = 2131296313;
    public final static int facebook = 2131296314;
    public final static int twitter = 2131296315;
    public final static int renren = 2131296316;
    public final static int kaixin = 2131296317;
    public final static int email = 2131296318;
    public final static int shortmessage = 2131296319;
    public final static int sohumicroblog = 2131296320;
    public final static int sohusuishenkan = 2131296321;
    public final static int neteasemicroblog = 2131296322;
    public final static int douban = 2131296323;
    public final static int youdao = 2131296324;
    public final static int evernote = 2131296325;
    public final static int linkedin = 2131296326;
    public final static int googleplus = 2131296327;
    public final static int qq = 2131296329;
    public final static int foursquare = 2131296328;
    public final static int pinterest = 2131296330;
    public final static int tumblr = 2131296332;
    public final static int dropbox = 2131296333;
    public final static int vkontakte = 2131296334;
    public final static int instagram = 2131296335;
    public final static int yixin = 2131296336;
    public final static int yixinmoments = 2131296337;
    public final static int mingdao = 2131296338;
    public final static int kakaotalk = 2131296339;
    public final static int kakaostory = 2131296340;
    public final static int line = 2131296341;
    public final static int whatsapp = 2131296343;
    public final static int bluetooth = 2131296342;
    public final static int pocket = 2131296344;
    public final static int instapaper = 2131296345;
    public final static int instapaper_email = 2131296346;
    public final static int instapaper_pwd = 2131296347;
    public final static int instapaper_login = 2131296348;
    public final static int instapaper_logining = 2131296349;
    /**
     * instapager_email_or_password_incorrect keeps the instapager spelling while its neighbours
     * use instapaper. Renaming either form means changing every reference to match, because the
     * name is the only link to the value.
     */
    public final static int instapager_email_or_password_incorrect = 2131296350;
    public final static int flickr = 2131296331;
    public final static int facebookmessenger = 2131296351;
    public final static int baidutieba = 2131296352;
    public final static int laiwang = 2131296353;
    public final static int laiwangmoments = 2131296354;
    public final static int share_to_baidutieba = 2131296355;
    public final static int share_to_qzone = 2131296356;
    public final static int share_to_qq = 2131296357;
    public final static int mingdao_share_content = 2131296358;
    public final static int share_to_qzone_default = 2131296360;
    public final static int share_to_mingdao = 2131296359;
    public final static int use_login_button = 2131296361;
    public final static int app_name = 2131296362;
    public final static int share_content = 2131296363;
    public final static int actionbar_background = 2131296364;
    public final static int home_url = 2131296365;
    /**
     * action_settings (2131296368) is declared before action_user (2131296367) and currency
     * (2131296366). This is another spot where the numbers run backwards against the list.
     */
    public final static int action_settings = 2131296368;
    public final static int action_user = 2131296367;
    public final static int currency = 2131296366;
    public final static int action_faq = 2131296370;
    public final static int action_feedback = 2131296369;
    public final static int action_about = 2131296371;
    public final static int action_quit = 2131296372;
    public final static int action_loging = 2131296373;
    public final static int action_share = 2131296374;
    public final static int action_activating = 2131296375;
    public final static int action_logout = 2131296376;
    public final static int action_download_pc = 2131296377;
    public final static int action_vip_history = 2131296378;
    public final static int action_renew = 2131296379;
    /**
     * dialog_btn_cancel, dialog_btn_ok and dialog_title_prompt take 2131296382, 2131296381 and
     * 2131296380, a descending run. dialog_btn_upgrade on the next-but-two line jumps ahead to
     * 2131296406.
     */
    public final static int dialog_btn_cancel = 2131296382;
    public final static int dialog_btn_ok = 2131296381;
    public final static int dialog_title_prompt = 2131296380;
    public final static int dialog_btn_upgrade = 2131296406;
    public final static int dialog_btn_manual_connect = 2131296383;
    public final static int dialog_btn_force_connect = 2131296384;
    public final static int dialog_btn_login = 2131296385;
    public final static int dialog_btn_relogin = 2131296386;
    public final static int dialog_btn_disconnect = 2131296387;
    public final static int dialog_title = 2131296389;
    public final static int dialog_friendly_disconnect = 2131296388;
    public final static int dialog_please_disconnect_network = 2131296390;
    public final static int dialog_setting_the_network = 2131296391;
    public final static int dialog_conversion = 2131296392;
    public final static int dialog_remind = 2131296393;
    public final static int dialog_open_netwrok_try = 2131296394;
    public final static int dialog_confirm = 2131296395;
    public final static int dialog_confirm_disconnect = 2131296396;
    public final static int dialog_notif = 2131296397;
    public final static int dialog_close = 2131296399;
    public final static int dialog_view_more = 2131296398;
    public final static int dialog_get_free_score = 2131296416;
    public final static int dialog_know = 2131296409;
    public final static int dialog_no_free_score = 2131296415;
    public final static int dialog_prompt = 2131296408;
    public final static int dialog_check_in_failed = 2131296418;
    public final static int dialog_error_rminder = 2131296402;
    public final static int dialog_find_new_version = 2131296400;
    public final static int dialog_friendly_reminder = 2131296401;
    public final static int dialog_friendly_network_unavailable = 2131296405;
    public final static int dialog_friendly_upgrade = 2131296404;
    public final static int dialog_friendly_login = 2131296403;
    public final static int dialog_check_in_duplicate = 2131296417;
    public final static int dialog_confirm_delete = 2131296412;
    public final static int dialog_delete = 2131296413;
    public final static int dialog_confirm_delete_prompt = 2131296414;
    public final static int dialog_confrim_logout = 2131296407;
    /**
     * Keys that share a prefix do not share a number range. dialog_exchange_now is 2131296494,
     * while the dialog_ entries just before it are all below 2131296420.
     */
    public final static int dialog_exchange_now = 2131296494;
    public final static int dialog_button_dynamic_login = 2131296499;
    public final static int dialog_button_bind_login = 2131296498;
    public final static int dialog_bind_login_tips = 2131296497;
    public final static int dialog_bind_login_failed = 2131296500;
    public final static int dialog_bind_login_succeed = 2131296501;
    public final static int dialog_client_bound_notify = 2131296502;
    /**
     * The dialog_login_ keys from here form a consecutive run from 2131296451 to 2131296460. The
     * dialog_confirm_exit pair that follows drops back to 2131296410 and 2131296411.
     */
    public final static int dialog_login_cancel = 2131296451;
    public final static int dialog_login_infos_1 = 2131296452;
    public final static int dialog_login_infos_2 = 2131296453;
    public final static int dialog_login_infos_3 = 2131296454;
    public final static int dialog_login_login = 2131296455;
    public final static int dialog_login_qq = 2131296456;
    public final static int dialog_login_tips_failed = 2131296457;
    public final static int dialog_login_title = 2131296458;
    public final static int dialog_login_tips = 2131296459;
    public final static int dialog_login_wechat = 2131296460;
    public final static int dialog_confirm_exit = 2131296410;
    public final static int action_sending = 2131296434;
    public final static int dialog_confirm_exit_disconnect = 2131296411;
    public final static int message_network_disabled = 2131296419;
    public final static int message_system_error = 2131296420;
    public final static int message_query_score_failed = 2131296421;
    public final static int message_user_cookie_expired = 2131296422;
    public final static int dialog_confirm_logout = 2131296461;
    public final static int toast_confirm_exit_app = 2131296462;
    public final static int toast_got_free_score = 2131296463;
    public final static int message_already_checkin = 2131296464;
    public final static int title_button_checkin = 2131296473;
    public final static int title_remain_score = 2131296472;
    public final static int title_vip_center = 2131296474;
    public final static int title_not_mobile_vip = 2131296475;
    public final static int title_not_mobile_vip_description = 2131296477;
    public final static int title_mobile_vip = 2131296476;
    public final static int title_mobile_vip_description = 2131296478;
    /**
     * message_error_1007 is an ordinary key like the others. The digits are part of its name, and
     * the field's value is 2131296479.
     */
    public final static int message_error_1007 = 2131296479;
    public final static int message_mobile_vip_activated = 2131296480;
    public final static int title_not_pc_vip = 2131296481;
    public final static int title_pc_vip = 2131296482;
    public final static int title_not_pc_vip_description = 2131296483;
    public final static int title_pc_vip_description = 2131296484;
    public final static int title_tips_package_expired = 2131296491;
    public final static int title_paymeng_by_alipy = 2131296490;
    public final static int title_buy = 2131296489;
    public final static int title_coupon = 2131296495;
    public final static int title_coupon_description = 2131296496;
    public final static int title_invite = 2131296486;
    public final static int title_task = 2131296485;
    public final static int title_invite_description = 2131296488;
    public final static int title_task_description = 2131296487;
    public final static int user_checkin_bonus = 2131296447;
    public final static int user_offers = 2131296448;
    public final static int user_share = 2131296449;
    public final static int auth_cancel = 2131296441;
    public final static int auth_error = 2131296442;
    public final static int auth_complete = 2131296443;
    public final static int user_logout = 2131296450;
    public final static int header_nearby_wifi = 2131296438;
    public final static int header_other_wifi = 2131296439;
    public final static int empty = 2131296440;
    public final static int logining = 2131296445;
    public final static int userid_found = 2131296444;
    public final static int select_login_type = 2131296446;
    public final static int toast_first_time_connect_cmcc = 2131296470;
    public final static int toast_obtain_user_location_success = 2131296471;
    public final static int message_share_failed = 2131296465;
    public final static int message_share_cancel = 2131296466;
    public final static int toast_already_newest = 2131296467;
    public final static int toast_download_canceled = 2131296468;
    public final static int txt_download_description = 2131296469;
    public final static int title_about = 2131296428;
    public final static int title_activity = 2131296429;
    public final static int title_faq = 2131296426;
    public final static int title_feedback = 2131296425;
    public final static int title_login = 2131296423;
    public final static int title_user = 2131296424;
    public final static int title_settings = 2131296427;
    public final static int txt_feedback_word_count = 2131296430;
    public final static int txt_contact_info = 2131296431;
    public final static int txt_coupon_hint = 2131296432;
    public final static int action_send_feedback = 2131296433;
    public final static int menu_help = 2131296436;
    public final static int check_version = 2131296435;
    /**
     * The pref_ keys run from 2131296504 to 2131296508. In this list, the _summary entry of each
     * pair directly follows its _title entry.
     */
    public final static int pref_set_common_title = 2131296504;
    public final static int pref_apply_bind_login_title = 2131296507;
    public final static int pref_apply_bind_login_summary = 2131296508;
    public final static int pref_notify_wlan_connected_title = 2131296505;
    public final static int pref_notify_wlan_connected_summary = 2131296506;
    public final static int title_function_introduce = 2131296509;
    public final static int title_check_new_version = 2131296510;
    public final static int title_rating_us = 2131296511;
    public final static int title_follow_baidu_tieba = 2131296512;
    public final static int title_no_vip = 2131296513;
    public final static int title_vip = 2131296514;
    /**
     * tb_munion_tip_download_prefix holds 2131296515, the largest value in the table. The smallest
     * is scan_title at 2131296256.
     */
    public final static int tb_munion_tip_download_prefix = 2131296515;
    public final static int action_refresh = 2131296437;
    public final static int title_bind_pc = 2131296492;
    public final static int title_exchange = 2131296493;
    /**
     * The last field, title_bind_pc_tips, is 2131296503. Adding a key means declaring one more
     * public static final int with an unused value and recompiling the callers that read it.
     */
    public final static int title_bind_pc_tips = 2131296503;
}
