package com.evdelix.evdelix_dsdk.test;

public final class R {
    public static final class xml {
        public static final int file_paths = 0x7f040000;
        public static final int network_security_config = 0x7f040001;
    }


    public static final class style {
        public static final int Dialog_Fullscreen = 0x7f090000;
        /**切换
         */
        public static final int evdelix_uc_radio_button_tab = 0x7f090001;
        public static final int evdelix_uc_tv_split_line = 0x7f090002;
        public static final int inputDialog = 0x7f090003;
        public static final int logoutDialog = 0x7f090004;
    }


    public static final class string {
        public static final int app_name = 0x7f080000;
        public static final int evdelix_uc_reload = 0x7f080001;
    }


    public static final class layout {
        public static final int activity_usercenter = 0x7f030000;
        public static final int evdelix_dialog_tourist_tips = 0x7f030001;
        public static final int evdelix_layout_permision_tip = 0x7f030002;
        public static final int evdelix_uc_dialog_logout = 0x7f030003;
        public static final int evdelix_uc_fragment_webview = 0x7f030004;
        public static final int evdelix_uc_item_left_bar = 0x7f030005;
        public static final int evdelix_uc_viewpager_webview = 0x7f030006;
        public static final int dialog_layout = 0x7f030007;
        public static final int dialog_usercenter = 0x7f030008;
        public static final int tips_dialog = 0x7f030009;
        public static final int tips_dialog_web = 0x7f03000a;
        public static final int tips_toast = 0x7f03000b;
    }


    public static final class id {
        public static final int button = 0x7f07001f;
        public static final int evdelix_logo = 0x7f07000e;
        public static final int evdelix_sure = 0x7f07000d;
        public static final int evdelix_tv_close_prevent = 0x7f07000c;
        public static final int evdelix_tv_prevent_sure = 0x7f07000b;
        /**加载失败
         */
        public static final int evdelix_uc_btn_reload = 0x7f070012;
        /**切换父布局
         */
        public static final int evdelix_uc_expansion = 0x7f070004;
        /**leftbar按钮
         */
        public static final int evdelix_uc_item_cb_triangle = 0x7f070015;
        public static final int evdelix_uc_item_ctv = 0x7f070014;
        /**红点
         */
        public static final int evdelix_uc_item_iv_ren_point = 0x7f070017;
        public static final int evdelix_uc_item_tv_driver = 0x7f070016;
        public static final int evdelix_uc_iv_no_net = 0x7f070011;
        /**leftbar
         */
        public static final int evdelix_uc_lv_left_bar = 0x7f07001a;
        public static final int evdelix_uc_transparent = 0x7f07001c;
        public static final int evdelix_uc_wb = 0x7f070013;
        /**viewpager
         */
        public static final int evdelix_viewpager = 0x7f07001b;
        public static final int extra = 0x7f070020;
        public static final int file_name = 0x7f070018;
        public static final int file_url = 0x7f070019;
        /**标题栏按钮
         */
        public static final int iv_back = 0x7f07000a;
        public static final int ll_evdelix_usercenter_root = 0x7f070001;
        public static final int ll_uc_view_root = 0x7f070002;
        public static final int msg = 0x7f07001e;
        public static final int page = 0x7f070021;
        /**单个fragment
         */
        public static final int rl_evdelix_uc_webview_root = 0x7f070005;
        public static final int title = 0x7f07001d;
        public static final int tv_back = 0x7f070003;
        public static final int tv_cancel = 0x7f070010;
        public static final int tv_comfir = 0x7f07000f;
        public static final int tv_load_error = 0x7f070006;
        public static final int tv_loading = 0x7f070009;
        public static final int uc_webview = 0x7f070007;
        public static final int view_holder = 0x7f070000;
        /**webview进度
         */
        public static final int wb_progressbar = 0x7f070008;
    }


    public static final class drawable {
        public static final int bg_border_r6 = 0x7f020000;
        public static final int button_blue_r6 = 0x7f020001;
        public static final int evdelix_agree = 0x7f020002;
        public static final int evdelix_bg_blue = 0x7f020003;
        public static final int evdelix_bg_red = 0x7f020004;
        public static final int evdelix_host_bg_white_border_light_blue = 0x7f020005;
        public static final int evdelix_permison_stortage = 0x7f020006;
        public static final int evdelix_permission_imei = 0x7f020007;
        public static final int evdelix_uc_bg_border_blue = 0x7f020008;
        /**加载失败按钮
         */
        public static final int evdelix_uc_btn_reload = 0x7f020009;
        /**切换v向上或向下图标
         */
        public static final int evdelix_uc_expansion = 0x7f02000a;
        public static final int evdelix_uc_guidance_btn_bg = 0x7f02000b;
        /**引导页
         */
        public static final int evdelix_uc_guidance_l = 0x7f02000c;
        public static final int evdelix_uc_guidance_p = 0x7f02000d;
        public static final int evdelix_uc_leftbar_area_nor = 0x7f02000e;
        public static final int evdelix_uc_leftbar_area_pre = 0x7f02000f;
        public static final int evdelix_uc_leftbar_bbs_nor = 0x7f020010;
        public static final int evdelix_uc_leftbar_bbs_pre = 0x7f020011;
        public static final int evdelix_uc_leftbar_gift_nor = 0x7f020012;
        public static final int evdelix_uc_leftbar_gift_pre = 0x7f020013;
        public static final int evdelix_uc_leftbar_help_nor = 0x7f020014;
        public static final int evdelix_uc_leftbar_help_pre = 0x7f020015;
        public static final int evdelix_uc_leftbar_id_nor = 0x7f020016;
        public static final int evdelix_uc_leftbar_id_pre = 0x7f020017;
        public static final int evdelix_uc_leftbar_newgame_nor = 0x7f020018;
        public static final int evdelix_uc_leftbar_newgame_pre = 0x7f020019;
        public static final int evdelix_uc_leftbar_parents_nor = 0x7f02001a;
        public static final int evdelix_uc_leftbar_parents_pre = 0x7f02001b;
        public static final int evdelix_uc_leftbar_realname_nor = 0x7f02001c;
        public static final int evdelix_uc_leftbar_realname_pre = 0x7f02001d;
        public static final int evdelix_uc_leftbar_share_nor = 0x7f02001e;
        public static final int evdelix_uc_leftbar_share_pre = 0x7f02001f;
        public static final int evdelix_uc_no_net = 0x7f020020;
        public static final int evdelix_uc_progress_bar_bg = 0x7f020021;
        public static final int evdelix_uc_selector_cb_button = 0x7f020022;
        public static final int evdelix_uc_selector_img_area = 0x7f020023;
        public static final int evdelix_uc_selector_img_bbs = 0x7f020024;
        public static final int evdelix_uc_selector_img_gift = 0x7f020025;
        public static final int evdelix_uc_selector_img_help = 0x7f020026;
        public static final int evdelix_uc_selector_img_id = 0x7f020027;
        public static final int evdelix_uc_selector_img_new = 0x7f020028;
        public static final int evdelix_uc_selector_img_parents = 0x7f020029;
        public static final int evdelix_uc_selector_img_realname = 0x7f02002a;
        public static final int evdelix_uc_selector_img_share = 0x7f02002b;
        /**切换
         */
        public static final int evdelix_uc_selector_rbtn_text_color = 0x7f02002c;
        public static final int evdelix_uc_selector_tv_bulletin_color = 0x7f02002d;
        public static final int evdelix_uc_selector_tv_color = 0x7f02002e;
        public static final int evdelix_uc_shape_corner_down = 0x7f02002f;
        public static final int evdelix_uc_shape_corner_up = 0x7f020030;
        public static final int evdelix_uc_shape_red_point = 0x7f020031;
        public static final int evdelix_uc_small = 0x7f020032;
        public static final int evdelix_uc_title_bg = 0x7f020033;
        public static final int evdelix_uc_triangle = 0x7f020034;
        /**drawableRight隐藏
         */
        public static final int evdelix_uc_triangle_hide = 0x7f020035;
        /**标题栏返回键
         */
        public static final int evdelix_uc_web_back = 0x7f020036;
        public static final int darkhorse_close = 0x7f020037;
        public static final int darkhorse_logo = 0x7f020038;
        public static final int darkhorse_shape_bg = 0x7f020039;
    }


    public static final class dimen {
        /**未选中状态下红点的margin
         */
        public static final int evdelix_uc_red_point_margin = 0x7f060000;
        public static final int evdelix_uc_split_line_margin = 0x7f060001;
        public static final int evdelix_uc_split_line_width = 0x7f060002;
        public static final int evdelix_uc_tab_driver_margin = 0x7f060003;
        public static final int evdelix_uc_tab_height = 0x7f060004;
        public static final int evdelix_uc_tab_width = 0x7f060005;
        public static final int evdelix_uc_text_drawable_padding = 0x7f060006;
        public static final int evdelix_uc_text_size_left_tab = 0x7f060007;
        public static final int evdelix_uc_triangle_margin = 0x7f060008;
        public static final int evdelix_uc_user_center_width = 0x7f060009;
    }


    public static final class color {
        public static final int change_blue = 0x7f050007;
        public static final int change_red = 0x7f050008;
        public static final int evdelix_btn_cyan = 0x7f050000;
        public static final int evdelix_text_blue = 0x7f050001;
        public static final int evdelix_uc_split_line_gray_white = 0x7f050002;
        public static final int evdelix_usercenter_black = 0x7f050003;
        public static final int evdelix_usercenter_text_gray_black = 0x7f050004;
        public static final int evdelix_usercenter_white = 0x7f050005;
        public static final int darkhorse_blue = 0x7f050006;
    }


    public static final class attr {
    }

}
