/*
 * Names each layout resource with the int ID that inflation calls such as Activity.setContentView
 * or LayoutInflater.inflate accept. The fields are compile-time int constants with no state and no
 * ordering between them. Most are written in hex and two in decimal, yet all share the 0x7f03
 * prefix. They range from abc_action_bar_decor at 0x7f030000 up to wave_progress at 0x7f03007d.
 */
package com.brilezo.lock;

public final class R$layout {
	/**
	 * The abc_ entries occupy 0x7f030000 through 0x7f030017 but are spread over the file.
	 * abc_action_bar_decor, entry 0, sits beside the preference group, while abc_simple_decor,
	 * entry 0x17, stands on its own further down.
	 */
	public static final int abc_action_mode_close_item = 0x7f03000b;
    public static final int abc_action_mode_bar = 0x7f03000a;
    public static final int abc_activity_chooser_view = 0x7f03000c;
    public static final int abc_activity_chooser_view_include = 0x7f03000d;
    public static final int abc_activity_chooser_view_list_item = 0x7f03000e;
    public static final int abc_expanded_menu_layout = 0x7f03000f;
    public static final int abc_list_menu_item_checkbox = 0x7f030010;
    public static final int abc_list_menu_item_icon = 0x7f030011;
    public static final int abc_list_menu_item_layout = 0x7f030012;
    public static final int abc_list_menu_item_radio = 0x7f030013;
    public static final int abc_popup_menu_item_layout = 0x7f030014;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f030015;
    public static final int abc_search_view = 0x7f030016;
    /**
     * 2130903066 is 0x7f030000 plus 26, so 0x7f03001a, and 2130903064 on the next line is
     * 0x7f030018. Together with the hex entries 0x7f030019 and 0x7f03001b further down, they form
     * four consecutive IDs for the title-with-action layouts.
     */
    public static final int activity_with_title_and_one_action = 2130903066;
    public static final int activity_title_with_one_action = 2130903064;
    public static final int diy_scenes_grid_fragment = 0x7f030027;
    /**
     * brilezo_launcherapp_screen_layout is 0x7f030056, while the app item and list item layouts
     * with near names are 0x7f030054 and 0x7f030055. Each is a separate layout, so swapping the
     * names inflates a different layout.
     */
    public static final int brilezo_launcherapp_screen_layout = 0x7f030056;
    public static final int brilezo_code_setting_screen_layout = 0x7f03003b;
    public static final int brilezo_findcity_screen_layout = 0x7f03004d;
    public static final int brilezo_choosecity_list_item_layout = 0x7f030039;
    public static final int brilezo_diymask_screen_layout = 0x7f030048;
    public static final int brilezo_findcity_list_item_layout = 0x7f03004c;
    public static final int brilezo_function_choice_list_item_layout = 0x7f03004e;
    public static final int brilezo_function_choice_screen_layout = 0x7f03004f;
    public static final int brilezo_launcherapp_list_item_layout = 0x7f030055;
    public static final int brilezo_choosecity_screen_layout = 0x7f03003a;
    
    
    /**
     * The preference layouts fill 0x7f03002f through 0x7f030037 but are split between this group
     * and the entries from preference onward further down. preference_seekbar here is a layout ID
     * and unrelated to the seekbar view ID.
     */
    public static final int preference_listview = 0x7f030032;
    public static final int preference_widget_checkbox = 0x7f030035;
    public static final int preference_activity_with_custom_title = 0x7f030030;
    public static final int preference_widget_right_arrow = 0x7f030036;
    public static final int preference_seekbar = 0x7f030034;
    public static final int abc_action_bar_title_item = 0x7f030006;
    public static final int abc_action_bar_view_list_nav_layout = 0x7f030007;
    public static final int abc_action_bar_decor = 0x7f030000;
    public static final int abc_action_bar_decor_include = 0x7f030001;
    public static final int abc_action_bar_decor_overlay = 0x7f030002;
    public static final int abc_action_bar_home = 0x7f030003;
    public static final int abc_action_menu_item_layout = 0x7f030008;
    public static final int abc_action_menu_layout = 0x7f030009;
    public static final int brilezo_detailscene_screen_layout = 0x7f030046;
   
    public static final int brilezo_detail_comment_item_layout = 0x7f030040;
    public static final int brilezo_diy_get_layout = 0x7f030047;
  
    public static final int brilezo_scene_screen_layout = 0x7f030064;
    public static final int abc_action_bar_tab = 0x7f030004;
	public static final int abc_action_bar_tabbar = 0x7f030005;
	public static final int brilezo_suggestion_list_item_layout = 0x7f030068;
	public static final int brilezo_sysmessage_list_item_layout = 0x7f03006a;
	public static final int brilezo_suggestion_screen_layout = 0x7f030069;
        
  	public static final int empty_view = 0x7f030028;
	
    public static final int abc_simple_decor = 0x7f030017;
    /**
     * select_dialog_item (0x7f030075), select_dialog_item_icon (0x7f030076) and
     * select_dialog_item_with_icon (0x7f030077) have near names but are three separate layouts.
     * The multichoice and singlechoice variants continue the run up to 0x7f03007a.
     */
    public static final int select_dialog_item = 0x7f030075;
    public static final int select_dialog_item_with_icon = 0x7f030077;

    public static final int activity_title_with_text_action = 0x7f030019;
    public static final int activity_with_title_and_one_text_action = 0x7f03001b;
    public static final int appwidget_error = 0x7f03001c;
    public static final int custom_dialog_button = 0x7f03001d;
    public static final int custom_dialog_button_panel = 0x7f03001e;
    public static final int custom_dialog_button_separator = 0x7f03001f;
    public static final int custom_dialog_edit = 0x7f030020;
    public static final int custom_dialog_image_message = 0x7f030021;
    public static final int custom_dialog_list = 0x7f030022;
    public static final int custom_dialog_message = 0x7f030023;
    public static final int custom_dialog_progress = 0x7f030024;
    /**
     * custom_dialog_title (0x7f030025) shares its name with a view ID of 2131230811 (0x7f08005b),
     * so the class qualifier decides which of the two ints is used.
     */
    public static final int custom_dialog_title = 0x7f030025;
    /**
     * diy_scenes_grid and diy_scenes_grid_fragment are 0x7f030026 and 0x7f030027. They are
     * separate from scenes_grid and scenes_grid_fragment at 0x7f030073 and 0x7f030074, so the diy_
     * prefix selects a different pair of layouts.
     */
    public static final int diy_scenes_grid = 0x7f030026;
    public static final int fragment_activity = 0x7f030029;
    public static final int fragment_article_detail = 0x7f03002a;
    public static final int fragment_article_images = 0x7f03002b;
    public static final int home_selection_layout = 0x7f03002c;
    public static final int home_selection_toast = 0x7f03002d;
    public static final int list_referesh_header = 0x7f03002e;
    public static final int preference = 0x7f03002f;
    public static final int preference_blank_category = 0x7f030031;
    public static final int preference_logo = 0x7f030033;
    public static final int preference_widget_switch = 0x7f030037;
    public static final int brilezo_agreement_screen_layout = 0x7f030038;
    public static final int brilezo_customdialog_diyface_expandablegroup_layout = 0x7f03003c;
    public static final int brilezo_customdialog_diyface_expandablelist_layout = 0x7f03003d;
    public static final int brilezo_designer_head_layout = 0x7f03003e;
    public static final int brilezo_designer_item_layout = 0x7f03003f;
    public static final int brilezo_detail_popapp_item_layout = 0x7f030041;
    public static final int brilezo_detail_popapp_screen_layout = 0x7f030042;
    public static final int brilezo_detailscene_bottom_layout = 0x7f030043;
    public static final int brilezo_detailscene_comment_list_item_layout = 0x7f030044;
    public static final int brilezo_detailscene_head_layout = 0x7f030045;
    public static final int brilezo_download_notification_layout = 0x7f030049;
    public static final int brilezo_drawer_item_layout = 0x7f03004a;
    public static final int brilezo_faq_screen_layout = 0x7f03004b;
    public static final int brilezo_gridscene_banner_layout = 0x7f030050;
    public static final int brilezo_gridscene_classiftylist_item_layout = 0x7f030051;
    public static final int brilezo_gridscene_normallist_item_layout = 0x7f030052;
    public static final int brilezo_homeguide_screen_layout = 0x7f030053;
    public static final int brilezo_launcherapp_app_item_layout = 0x7f030054;
    /**
     * brilezo_lock (0x7f030057) and brilezo_lock2 (0x7f030058) are two distinct layouts, one entry
     * apart.
     */
    public static final int brilezo_lock = 0x7f030057;
    public static final int brilezo_lock2 = 0x7f030058;
    public static final int brilezo_logo_screen_layout = 0x7f030059;
    public static final int brilezo_notification_def_layout = 0x7f03005a;
    public static final int brilezo_picture_screen_layout = 0x7f03005b;
    public static final int brilezo_popapp_banner_layout = 0x7f03005c;
    public static final int brilezo_popapp_item_layout = 0x7f03005d;
    public static final int brilezo_popapp_screen_layout = 0x7f03005e;
    public static final int brilezo_removeapp_list_item_layout = 0x7f03005f;
    public static final int brilezo_removeapp_screen_layout = 0x7f030060;
    public static final int brilezo_scene_commet_layout = 0x7f030061;
    public static final int brilezo_scene_download_layout = 0x7f030062;
    public static final int brilezo_scene_label_list_item_layout = 0x7f030063;
    public static final int brilezo_scene_search_layout = 0x7f030065;
    public static final int brilezo_scene_topic_layout = 0x7f030066;
    public static final int brilezo_share_screen_layout = 0x7f030067;
    public static final int brilezo_sysmessage_screen_layout = 0x7f03006b;
    public static final int brilezo_tab_list_item_layout = 0x7f03006c;
    public static final int brilezo_toast_layout = 0x7f03006d;
    public static final int brilezo_topic_head_layout = 0x7f03006e;
    /**
     * The qrcode_ layouts take three consecutive IDs, 0x7f03006f to 0x7f030071, right after the
     * brilezo_ run that ends at 0x7f03006e.
     */
    public static final int qrcode_capture = 0x7f03006f;
    public static final int qrcode_encode = 0x7f030070;
    public static final int qrcode_history_list_item = 0x7f030071;
    public static final int scene_detail = 0x7f030072;
    public static final int scenes_grid = 0x7f030073;
    public static final int scenes_grid_fragment = 0x7f030074;
    public static final int select_dialog_item_icon = 0x7f030076;
    public static final int select_dialog_multichoice = 0x7f030078;
    public static final int select_dialog_singlechoice = 0x7f030079;
    public static final int select_dialog_singlechoice_with_icon = 0x7f03007a;
    public static final int support_simple_spinner_dropdown_item = 0x7f03007b;
    public static final int time_picker_dialog = 0x7f03007c;
    public static final int wave_progress = 0x7f03007d;
}
