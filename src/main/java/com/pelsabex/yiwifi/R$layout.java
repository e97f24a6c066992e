/*
 * Maps each layout name to a constant int identifier, one static final field per layout, with no
 * methods or mutable state. Code elsewhere reads these fields by name wherever a layout is
 * referenced. The values form one unbroken run from 2130903040 to 2130903112, 73 ids in all,
 * assigned in alphabetical order of the field names.
 */
package com.pelsabex.yiwifi;

/**
 * Every field is a static final int set from a literal, so Java inlines its value into any class
 * that reads it when that class is compiled. Changing a value here has no effect on such callers
 * until they are recompiled too.
 */
public final class R$layout {
    /**
     * First and lowest id of the run. Each later field is exactly one greater than the field above
     * it, so a layout's id equals 2130903040 plus its position, e.g. abc_action_bar_up_container
     * is 2130903041.
     */
    public static final int abc_action_bar_title_item = 2130903040;
    public static final int abc_action_bar_up_container = 2130903041;
    public static final int abc_action_bar_view_list_nav_layout = 2130903042;
    public static final int abc_action_menu_item_layout = 2130903043;
    public static final int abc_action_menu_layout = 2130903044;
    public static final int abc_action_mode_bar = 2130903045;
    public static final int abc_action_mode_close_item_material = 2130903046;
    public static final int abc_activity_chooser_view = 2130903047;
    public static final int abc_activity_chooser_view_list_item = 2130903048;
    public static final int abc_alert_dialog_material = 2130903049;
    public static final int abc_dialog_title_material = 2130903050;
    public static final int abc_expanded_menu_layout = 2130903051;
    public static final int abc_list_menu_item_checkbox = 2130903052;
    public static final int abc_list_menu_item_icon = 2130903053;
    public static final int abc_list_menu_item_layout = 2130903054;
    public static final int abc_list_menu_item_radio = 2130903055;
    public static final int abc_popup_menu_item_layout = 2130903056;
    public static final int abc_screen_content_include = 2130903057;
    public static final int abc_screen_simple = 2130903058;
    public static final int abc_screen_simple_overlay_action_mode = 2130903059;
    public static final int abc_screen_toolbar = 2130903060;
    public static final int abc_search_dropdown_item_icons_2line = 2130903061;
    public static final int abc_search_view = 2130903062;
    public static final int abc_select_dialog_material = 2130903063;
    public static final int abc_simple_dropdown_hint = 2130903064;
    /**
     * Alphabetical order runs across prefixes: abc_simple_dropdown_hint (2130903064) sorts before
     * aboutus_list_item (2130903065) because c comes before o.
     */
    public static final int aboutus_list_item = 2130903065;
    public static final int actionbar_indeterminate_progress = 2130903066;
    public static final int activity_capture = 2130903067;
    public static final int activity_fragment = 2130903068;
    public static final int activity_title = 2130903069;
    public static final int dialog_alert_view = 2130903070;
    public static final int dialog_download = 2130903071;
    public static final int dialog_login = 2130903072;
    public static final int fragment_about = 2130903073;
    public static final int fragment_activity = 2130903074;
    public static final int fragment_buy = 2130903075;
    public static final int fragment_coupon = 2130903076;
    public static final int fragment_faq = 2130903077;
    public static final int fragment_feedback = 2130903078;
    public static final int fragment_guide = 2130903079;
    public static final int fragment_invite = 2130903080;
    public static final int fragment_login = 2130903081;
    public static final int fragment_settings = 2130903082;
    /**
     * Worked position: fragment_splash is the 44th field, so its id is 2130903040 + 43 =
     * 2130903083.
     */
    public static final int fragment_splash = 2130903083;
    public static final int fragment_user = 2130903084;
    public static final int fragment_vip = 2130903085;
    public static final int fragment_wifi_disabled = 2130903086;
    public static final int fragment_wifi_enabled = 2130903087;
    public static final int layout_action = 2130903088;
    public static final int layout_current = 2130903089;
    public static final int layout_welcome = 2130903090;
    public static final int list_header_nearby = 2130903091;
    public static final int list_item_product = 2130903092;
    public static final int list_item_user = 2130903093;
    public static final int list_item_wifi = 2130903094;
    /**
     * A name that extends another sorts right after it, so list_item_wifi_entity follows
     * list_item_wifi and takes the next id, 2130903095.
     */
    public static final int list_item_wifi_entity = 2130903095;
    public static final int progress_dialog = 2130903096;
    public static final int section_header = 2130903097;
    public static final int select_dialog_item_material = 2130903098;
    public static final int select_dialog_multichoice_material = 2130903099;
    public static final int select_dialog_singlechoice_material = 2130903100;
    public static final int skyblue_editpage = 2130903101;
    public static final int skyblue_editpage_at_layout = 2130903102;
    public static final int skyblue_editpage_inc_image_layout = 2130903103;
    public static final int skyblue_share_actionbar = 2130903104;
    public static final int skyblue_share_platform_list = 2130903105;
    public static final int skyblue_share_platform_list_item = 2130903106;
    public static final int support_simple_spinner_dropdown_item = 2130903107;
    public static final int tb_munion_aditem = 2130903108;
    public static final int tb_munion_adview = 2130903109;
    public static final int view_banner = 2130903110;
    public static final int view_cycle_viewpager_contet = 2130903111;
    /**
     * Last and highest id, 2130903040 + 72. No two fields here share a value.
     */
    public static final int view_cycle_viewpager_indicator = 2130903112;
}
