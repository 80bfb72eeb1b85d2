/*
 * Gives each view name a fixed int resource ID, the value that lookups such as findViewById or a
 * comparison with View.getId work with. Every field is a public static final int with a literal
 * value, so the class holds no state and needs no call order. Values follow the usual Android
 * package/type/entry ID layout, and all of them here lie between 0x7f080000 and 0x7f080157. For
 * example, top is 2131230720, which is 0x7f080000, entry 0. Names are grouped in blocks that do
 * not follow value order, so finding a value's neighbours means searching the whole class.
 */
package com.brilezo.lock;

/**
 * The fields are compile-time constants, so Java copies their values into any class that reads
 * them when that class is compiled. A changed value here reaches such a class only after that
 * class is recompiled. Because they are constants, they can also serve as case labels in a switch
 * on a view's ID.
 */
public final class R$id {
	/**
	 * This first block is in name order, which is not value order. action_bar is 2131230769,
	 * offset 49 (0x31) from 0x7f080000, while the next name, action_bar_activity_content, is
	 * 2131230743, offset 23.
	 */
	public static final int action_bar = 2131230769;
	public static final int action_bar_activity_content = 2131230743;
	public static final int action_bar_container = 2131230768;
	public static final int action_bar_overlay_layout = 2131230772;
	public static final int action_bar_root = 2131230767;
	public static final int action_bar_subtitle = 2131230776;
	public static final int action_bar_title = 2131230775;
	public static final int action_context_bar = 2131230770;
	public static final int action_menu_divider = 2131230744;
	public static final int action_menu_presenter = 2131230745;
	public static final int action_mode_close_button = 2131230777;
	public static final int activity_chooser_view_content = 2131230778;
	public static final int always = 2131230738;
	public static final int beginning = 2131230734;
	public static final int bottom = 2131230722;
	public static final int checkbox = 2131230786;
	public static final int collapseActionView = 2131230740;
	public static final int default_activity_button = 2131230781;
	public static final int dialog = 2131230741;
	public static final int disableHome = 2131230732;
	public static final int dropdown = 2131230742;
	public static final int edit_query = 2131230789;
	public static final int end = 2131230735;
	public static final int expanded_menu = 2131230785;
	public static final int home = 2131230757;
	public static final int homeAsUp = 2131230729;
	public static final int icon = 2131230783;
	public static final int ifRoom = 2131230737;
	public static final int image = 2131230780;
	public static final int listMode = 2131230725;
	public static final int list_item = 2131230782;
	public static final int middle = 2131230721;
	public static final int progress_circular = 2131230760;
	public static final int progress_horizontal = 2131230761;
	public static final int radio = 2131230788;
	public static final int search_badge = 2131230791;
	public static final int search_bar = 2131230790;
	public static final int search_button = 2131230792;
	public static final int search_close_btn = 2131230797;
	public static final int search_edit_frame = 2131230793;
	public static final int search_go_btn = 2131230799;
	public static final int search_mag_icon = 2131230794;
	public static final int search_plate = 2131230795;
	public static final int search_src_text = 2131230796;
	public static final int search_voice_btn = 2131230800;
	public static final int shortcut = 2131230787;
	public static final int showCustom = 2131230731;
	public static final int showHome = 2131230728;
	public static final int showTitle = 2131230730;
	public static final int split_action_bar = 2131230771;
	public static final int submit_area = 2131230798;
	public static final int tabMode = 2131230726;
	public static final int title = 2131230784;
	/**
	 * middle (2131230721) and bottom (2131230722) come right after this value, so top, middle and
	 * bottom are entries 0, 1 and 2 of the 0x7f08 range.
	 */
	public static final int top = 2131230720;
	public static final int useLogo = 2131230727;
	public static final int withText = 2131230739;
	
	/**
	 * Values in this block run from 2131230746 to 2131230766. Three values inside that run belong
	 * to the first block instead: home 2131230757, progress_circular 2131230760 and
	 * progress_horizontal 2131230761. A value's block therefore cannot be read from its size.
	 */
	public static final int custom_dialog_positive_button = 2131230748;
	public static final int custom_dialog_negative_button = 2131230746;
	public static final int custom_dialog_neutral_button = 2131230747;
	public static final int decode = 2131230749;
	public static final int decode_failed = 2131230750;
	public static final int decode_succeeded = 2131230751;
	/**
	 * empty_view is 2131230752, or 0x7f080020, and shares its name with a layout constant whose
	 * value is 0x7f030028. The two are different ints, so the class qualifier decides whether code
	 * looks up a view or inflates a layout.
	 */
	public static final int empty_view = 2131230752;
	public static final int empty_view_image = 2131230753;
	public static final int empty_view_progress = 2131230754;
	public static final int grid_view = 2131230755;
	public static final int group_position = 2131230756;
	public static final int position = 2131230759;
	public static final int launch_product_query = 2131230758;
	public static final int quit = 2131230762;
	public static final int real_position = 2131230763;
	public static final int restart_preview = 2131230764;
	public static final int return_scan_result = 2131230765;
	public static final int scenes_frame_layout = 2131230766;
	/**
	 * The custom_dialog title, message and content IDs (2131230810 to 2131230813) follow
	 * custom_dialog_edit and custom_dialog_image (2131230808 and 2131230809), which are declared
	 * in the name-ordered block below. The dialog run 2131230805 to 2131230813 is therefore split
	 * across two places in the source.
	 */
	public static final int custom_dialog_title = 2131230811;
	public static final int custom_dialog_title_divider = 2131230812;
	public static final int custom_dialog_message = 2131230810;
	public static final int custom_dialog_content = 2131230813;
	public static final int custom_dialog_button_container = 2131230806;
	public static final int custom_dialog_horizontal_separator = 2131230805;
	public static final int custom_dialog_button_separator = 2131230807;
	
	/**
	 * bottom_bar through third_toast_text take 2131230820 to 2131230832 in the order listed, one
	 * step each. That is offsets 100 to 112 from the base, or 0x7f080064 to 0x7f080070.
	 */
	public static final int bottom_bar = 2131230820;
	public static final int image_switcher = 2131230821;
	public static final int indicator = 2131230822;
	public static final int button_bar = 2131230823;
	public static final int launcher_select_top = 2131230824;
	public static final int launcher_select_bottom = 2131230825;
	public static final int guide_step_first = 2131230826;
	public static final int guide_step_second = 2131230827;
	public static final int step_first_text = 2131230828;
	public static final int step_second_text = 2131230829;
	public static final int first_toast_text = 2131230830;
	public static final int second_toast_front_text = 2131230831;
	public static final int third_toast_text = 2131230832;
	
	/**
	 * These two, 2131230834 and 2131230835, directly follow list_refresh_progress (2131230833),
	 * which is declared in the name-ordered block below.
	 */
	public static final int pull_to_refresh_image = 2131230834;
	public static final int pull_to_refresh_text = 2131230835;
	
	/**
	 * preference_background through seekbar take 2131230836 to 2131230839. The run continues with
	 * arrow (2131230840) and switchWidget (2131230841) from the name-ordered block.
	 * message_title_layout jumps ahead to 2131230848, between city_name (2131230847) and gps_icon
	 * (2131230849).
	 */
	public static final int preference_background = 2131230836;
	public static final int preference_layout = 2131230837;
	public static final int preference_logo = 2131230838;
	public static final int seekbar = 2131230839;
	public static final int message_title_layout = 2131230848;

	/**
	 * This block is sorted by name in ASCII order. Names with a leading capital come first, and an
	 * underscore sorts before lowercase letters, which puts pop_app_image before popapp_bg. The
	 * values follow no order: ArrowLink is 2131230989, then DIYToast is 2131231040.
	 */
	public static final int ArrowLink = 2131230989;
	public static final int DIYToast = 2131231040;
	public static final int RemoveAppIcon = 2131230988;
	public static final int RemoveAppName = 2131230990;
	public static final int SysMessageContent = 2131231037;
	public static final int SysMessageTitle = 2131231036;
	public static final int ToastText = 2131231041;
	/**
	 * action_back is 2131230801 while action_back_1 is 2131230994, so the suffix does not make the
	 * values adjacent. The value right beside action_back is action_one (2131230802).
	 */
	public static final int action_back = 2131230801;
	public static final int action_back_1 = 2131230994;
	public static final int action_complete = 2131230954;
	public static final int action_find = 2131231007;
	public static final int action_home_setting = 2131230949;
	public static final int action_manager = 2131230953;
	public static final int action_one = 2131230802;
	public static final int action_phone = 2131230952;
	public static final int action_select_image = 2131231046;
	public static final int action_show_history = 2131231048;
	public static final int action_system_lock = 2131230950;
	public static final int action_toggle_torch = 2131231047;
	public static final int action_xiaomi_lock = 2131230951;
	public static final int activity_title = 2131230803;
	public static final int agreement_button = 2131230843;
	public static final int agreement_checkimage = 2131230844;
	public static final int agreement_checktext = 2131230845;
	public static final int agreement_imageview = 2131230846;
	public static final int agreement_layout = 2131230842;
	public static final int app_grid_list = 2131230958;
	public static final int app_list = 2131230987;
	public static final int appsetting_appname = 2131230956;
	public static final int appsetting_image = 2131230955;
	public static final int appsetting_scrollLayout = 2131230960;
	public static final int appsetting_select = 2131230957;
	public static final int appsetting_selectnumber = 2131230959;
	public static final int appwidget = 2131230963;
	public static final int arrow = 2131230840;
	public static final int banner_image = 2131230939;
	public static final int banner_layout = 2131230938;
	public static final int bottom_button_view = 2131231045;
	public static final int child_item_container = 2131230858;
	public static final int choosecity_gridview = 2131230853;
	public static final int city_name = 2131230847;
	public static final int codesetting_view = 2131230854;
	public static final int content_frame = 2131230817;
	public static final int contents_text_view = 2131231049;
	public static final int cp_center_logo = 2131230969;
	public static final int cp_logo = 2131230968;
	public static final int custom_dialog_edit = 2131230808;
	public static final int custom_dialog_image = 2131230809;
	public static final int designer_bg_layout = 2131230860;
	public static final int designer_head_bg = 2131230861;
	public static final int designer_head_icon = 2131230863;
	public static final int designer_head_layout = 2131230859;
	public static final int designer_head_text = 2131230862;
	public static final int designer_image = 2131230864;
	public static final int detail_comment_list = 2131230866;
	public static final int detail_image = 2131230904;
	public static final int detail_scene_status = 2131230906;
	public static final int detail_scene_title = 2131230905;
	public static final int detail_show_app = 2131230907;
	public static final int detail_show_image = 2131230908;
	public static final int detail_show_text = 2131230909;
	public static final int detailscene_guide = 2131230902;
	public static final int detailscene_nonet = 2131230903;
	public static final int detailscene_view_layout = 2131230865;
	public static final int detailscene_viewpager = 2131230901;
	/**
	 * The detailscreen_ IDs fill 2131230890 to 2131230900, eleven values for eleven names, but in
	 * a different order. detailscreen_image holds the lowest (2131230890) and detailscreen_endline
	 * the highest (2131230900), while name order starts with detailscreen_author at 2131230892.
	 */
	public static final int detailscreen_author = 2131230892;
	public static final int detailscreen_content = 2131230899;
	public static final int detailscreen_downpeople = 2131230894;
	public static final int detailscreen_endline = 2131230900;
	public static final int detailscreen_image = 2131230890;
	public static final int detailscreen_overimage = 2131230891;
	public static final int detailscreen_praise = 2131230896;
	public static final int detailscreen_screen_param = 2131230897;
	public static final int detailscreen_share_code = 2131230898;
	public static final int detailscreen_size = 2131230895;
	public static final int detailscreen_updatetime = 2131230893;
	public static final int diy_btn_end = 2131230965;
	public static final int diy_choose_button_layout = 2131230917;
	public static final int diy_input_code_layout = 2131230911;
	public static final int diy_mask_button_layout = 2131230913;
	public static final int diy_mask_camera_button = 2131230918;
	public static final int diy_mask_choose_button = 2131230919;
	public static final int diy_mask_mirror_button = 2131230915;
	public static final int diy_mask_pic_view = 2131230912;
	public static final int diy_mask_re_choose_button = 2131230914;
	public static final int diy_mask_save_button = 2131230916;
	public static final int diy_new = 2131230814;
	public static final int diy_online = 2131230815;
	public static final int diy_scene_layout = 2131230910;
	public static final int diy_string = 2131230966;
	public static final int diyface_arrow = 2131230857;
	public static final int diyface_msg = 2131230856;
	public static final int diyface_pic = 2131230855;
	public static final int diytxtlayout = 2131230964;
	public static final int dot_layout = 2131230874;
	public static final int drawer_icon = 2131230925;
	public static final int drawer_item_layout = 2131230924;
	public static final int drawer_layout = 2131231054;
	public static final int drawer_message = 2131231059;
	public static final int drawer_name = 2131230926;
	public static final int expand_activities_button = 2131230779;
	public static final int faq_progressbar = 2131230927;
	public static final int faq_webview = 2131230928;
	public static final int feedback_list = 2131231035;
	public static final int feedback_question = 2131231034;
	public static final int feedback_submit = 2131231033;
	public static final int feedback_tel = 2131231032;
	public static final int feedback_text = 2131231031;
	public static final int fileName = 2131230921;
	public static final int findcity_cancel = 2131230931;
	public static final int findcity_edit = 2131230930;
	public static final int findcity_list = 2131230932;
	public static final int findcity_name = 2131230929;
	public static final int fl = 2131230961;
	public static final int fragment_container = 2131230804;
	public static final int functionchoice_gridview = 2131230937;
	public static final int functionchoice_icon = 2131230933;
	public static final int functionchoice_select = 2131230935;
	public static final int functionchoice_text = 2131230934;
	public static final int functionchoice_tip = 2131230936;
	public static final int gps_city = 2131230851;
	public static final int gps_icon = 2131230849;
	public static final int gps_title = 2131230850;
	public static final int gridscene_classiftyimage = 2131230940;
	public static final int guide_view_layout = 2131230945;
	public static final int gv = 2131230962;
	public static final int history_share = 2131231051;
	public static final int history_time_stamp = 2131231053;
	public static final int history_title = 2131231052;
	public static final int home_back = 2131230947;
	public static final int home_guide_text = 2131230948;
	public static final int home_title = 2131230946;
	public static final int hot_city = 2131230852;
	/**
	 * imageView (2131230920), imageView1 (2131230970) and image_view (2131231050) differ only in
	 * spelling but hold unrelated values. Each matches a different view ID, so mixing up the
	 * spelling looks up another view.
	 */
	public static final int imageView = 2131230920;
	public static final int imageView1 = 2131230970;
	public static final int image_view = 2131231050;
	public static final int left_drawer = 2131231061;
	public static final int left_drawer_logo = 2131231058;
	public static final int left_drawer_ver = 2131231060;
	public static final int list_item_icon = 2131231062;
	public static final int list_refresh_progress = 2131230833;
	public static final int logo_image = 2131230967;
	/**
	 * never, none, normal and solo (2131230736, 2131230733, 2131230724, 2131230723) take values
	 * inside the first block's low range even though they are listed here by name. For example,
	 * none sits between disableHome (2131230732) and beginning (2131230734).
	 */
	public static final int never = 2131230736;
	public static final int none = 2131230733;
	public static final int normal = 2131230724;
	public static final int picture_button_layout = 2131230974;
	public static final int picture_choose_button = 2131230979;
	public static final int picture_gauss_button = 2131230976;
	public static final int picture_re_choose_button = 2131230975;
	public static final int picture_rotate_button = 2131230977;
	public static final int picture_save_button = 2131230978;
	public static final int picture_view = 2131230973;
	public static final int pop_app_image = 2131231057;
	public static final int pop_app_image_bg = 2131231056;
	public static final int popapp_bg = 2131230868;
	public static final int popapp_button = 2131230870;
	public static final int popapp_content = 2131230873;
	public static final int popapp_detail = 2131230986;
	public static final int popapp_download = 2131230982;
	public static final int popapp_icon = 2131230871;
	public static final int popapp_list = 2131230875;
	public static final int popapp_name = 2131230872;
	public static final int popapp_pause = 2131230983;
	public static final int popapp_progress = 2131230984;
	public static final int popapp_progressbar = 2131230869;
	public static final int popapp_remark = 2131230985;
	public static final int popapp_size = 2131230981;
	public static final int popapp_status = 2131230980;
	public static final int popapp_text = 2131230867;
	public static final int preview_view = 2131231043;
	public static final int progress = 2131230923;
	public static final int rate = 2131230922;
	public static final int removeapp_list = 2131230992;
	public static final int removeapp_tip = 2131230991;
	public static final int reply_content = 2131231029;
	public static final int reply_layout = 2131231028;
	public static final int reply_time = 2131231030;
	/**
	 * scene_action_left and scene_action_right are 2131231001 and 2131231003, so the pair is not
	 * adjacent: update_point holds 2131231002 between them.
	 */
	public static final int scene_action_left = 2131231001;
	public static final int scene_action_right = 2131231003;
	public static final int scene_author_icon = 2131230880;
	public static final int scene_author_line = 2131230879;
	public static final int scene_author_name = 2131230881;
	public static final int scene_author_other = 2131230882;
	public static final int scene_author_other_layout = 2131230878;
	public static final int scene_comment_content = 2131230889;
	public static final int scene_comment_time = 2131230888;
	public static final int scene_comment_userName = 2131230886;
	public static final int scene_comment_userType = 2131230887;
	public static final int scene_label_button = 2131231014;
	public static final int scene_label_layout = 2131231011;
	public static final int scene_label_list = 2131231012;
	public static final int scene_label_name = 2131231006;
	public static final int scene_label_text = 2131231021;
	public static final int scene_left_label_layout = 2131231020;
	public static final int scene_like_loading = 2131230877;
	public static final int scene_like_more = 2131230884;
	public static final int scene_like_other = 2131230885;
	public static final int scene_like_other_layout = 2131230883;
	public static final int scene_my_comment = 2131230876;
	public static final int scene_name_cancel = 2131231009;
	public static final int scene_name_edit = 2131231008;
	public static final int scene_name_list = 2131231010;
	public static final int scene_progress = 2131231004;
	public static final int scene_progress_text = 2131231005;
	public static final int scene_status = 2131231000;
	public static final int scene_thumb_image = 2131230941;
	public static final int scene_thumb_name = 2131230944;
	public static final int scene_thumb_select = 2131230942;
	public static final int scene_thumb_status = 2131230943;
	public static final int scene_topic_layout = 2131231013;
	public static final int scenes_grid = 2131230816;
	public static final int share_cancel_image = 2131231025;
	public static final int share_image = 2131231024;
	public static final int share_number = 2131231023;
	public static final int share_text = 2131231022;
	public static final int solo = 2131230723;
	public static final int suggest_content = 2131231026;
	public static final int suggest_time = 2131231027;
	public static final int switchWidget = 2131230841;
	public static final int sysmessage_list = 2131231038;
	public static final int tab_view = 2131231039;
	public static final int textViewMsg = 2131230972;
	public static final int textViewMsgTitle = 2131230971;
	/**
	 * timePicker is 2131231063, offset 343 or 0x157, the top of this class's range. list_item_icon
	 * (2131231062) and left_drawer (2131231061) come just below it.
	 */
	public static final int timePicker = 2131231063;
	public static final int top_action_bar = 2131230773;
	/**
	 * topic0 to topic4 are 2131231015 to 2131231019 with no gap, so topicN equals 2131231015 plus
	 * N for N from 0 to 4; for example, topic3 is 2131231018. The pattern stops there: topic_info
	 * is 2131231042, not 2131231020.
	 */
	public static final int topic0 = 2131231015;
	public static final int topic1 = 2131231016;
	public static final int topic2 = 2131231017;
	public static final int topic3 = 2131231018;
	public static final int topic4 = 2131231019;
	public static final int topic_info = 2131231042;
	public static final int up = 2131230774;
	public static final int update_point = 2131231002;
	public static final int user_comment_list = 2131230997;
	public static final int user_commit = 2131230999;
	public static final int user_content = 2131230998;
	public static final int user_edit = 2131230995;
	public static final int user_name = 2131230993;
	public static final int user_nick = 2131230996;
	public static final int view_indicator = 2131231055;
	public static final int view_pager = 2131230818;
	public static final int viewfinder_view = 2131231044;
	/**
	 * web_view (2131230819) ends a run with content_frame (2131230817) and view_pager
	 * (2131230818). These are three consecutive IDs that the name order scatters across this
	 * block.
	 */
	public static final int web_view = 2131230819;
}
