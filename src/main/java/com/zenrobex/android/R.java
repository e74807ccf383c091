package com.zenrobex.android;

public final class R {

    private R() {
    }

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 2131034183;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_rounded_all = 2131165264;
        public static int bg_rounded_top = 2131165265;
        public static int bg_send_button = 2131165266;
        public static int ic_launcher_background = 2131165305;
        public static int ic_launcher_foreground = 2131165306;
        public static int ic_link = 2131165307;
        public static int ic_send = 2131165308;
        public static int ic_shortcut_add = 2131165309;
        public static int ic_close = 2131165304;
        public static int splash = 2131165323;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_background = 2131492865;
        public static int ic_launcher_foreground = 2131492866;
        public static int ic_launcher_round = 2131492867;
    }

    public static final class xml {
        private xml() {}
        public static int config = 2131820544;
        public static int file_paths = 2131820545;
        public static int shortcuts = 2131820547;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131623964;
        public static int google_auth_client_id_debug = 2131623996;
        public static int google_auth_client_id_prod = 2131623997;
        public static int quick_add_short = 2131624000;
        public static int package_name = 2131623999;
        public static int title_activity_main = 2131624003;
        public static int custom_url_scheme = 2131623991;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 2131689477;
        public static int AppTheme_NoActionBar = 2131689478;
        public static int AppTheme_QuickAdd = 2131689479;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
        public static int activity_quick_add = 2131427357;
        public static int activity_share = 2131427358;
    }

    public static final class id {
        private id() {}
        public static int autocomplete_container = 2131230804;
        public static int autocomplete_scroll = 2131230805;
        public static int btn_close = 2131230822;
        public static int btn_submit = 2131230823;
        public static int button_container = 2131230825;
        public static int close_button = 2131230841;
        public static int et_text_input = 2131230880;
        public static int iv_shared_image = 2131230912;
        public static int ll_image_container = 2131230924;
        public static int ll_link_container = 2131230925;
        public static int ll_loading = 2131230926;
        public static int quick_add_container = 2131230958;
        public static int quick_add_input = 2131230959;
        public static int quick_add_root = 2131230960;
        public static int quick_add_send = 2131230961;
        public static int success_text = 2131231016;
        public static int tv_footer = 2131231046;
        public static int tv_header_title = 2131231047;
        public static int tv_link_title = 2131231048;
        public static int tv_link_url = 2131231049;
    }
}
