package com.selronix.app;

public final class R {

    private R() {
    }

    public static final class color {
        public static int fastlane_background = 2131099758;

        private color() {
        }
    }

    public static final class dimen {
        public static int banner_height = 2131165266;
        public static int banner_width = 2131165267;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int app_banner = 2131230839;
        public static int ic_emoji = 2131230965;

        private drawable() {
        }
    }

    public static final class id {
        public static int app_title = 2131427415;
        public static int btn_confirm = 2131427447;
        public static int btn_continue = 2131427448;
        public static int btn_emoji = 2131427449;
        public static int btn_send = 2131427450;
        public static int btn_toggle_chat = 2131427451;
        public static int channel_list = 2131427464;
        public static int chat_checkbox = 2131427465;
        public static int chat_container = 2131427466;
        public static int chat_description = 2131427467;
        public static int chat_input = 2131427468;
        public static int chat_input_container = 2131427469;
        public static int chat_message = 2131427470;
        public static int chat_option_container = 2131427471;
        public static int chat_recycler_view = 2131427472;
        public static int chat_time = 2131427473;
        public static int chat_user_name = 2131427474;
        public static int et_user_name = 2131427565;
        public static int player_view = 2131427882;
        public static int setup_title = 2131427937;
        public static int splash_logo = 2131427953;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main_mobile = 2131623964;
        public static int activity_player = 2131623965;
        public static int activity_setup = 2131623966;
        public static int activity_splash = 2131623967;
        public static int custom_player_controls = 2131623969;
        public static int dialog_user_name = 2131623985;
        public static int item_chat_message = 2131623999;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131951644;
        public static int default_web_client_id = 2131951681;
        public static int firebase_database_url = 2131951741;
        public static int gcm_defaultSenderId = 2131951742;
        public static int google_api_key = 2131951743;
        public static int google_app_id = 2131951744;
        public static int google_crash_reporting_api_key = 2131951745;
        public static int google_storage_bucket = 2131951746;
        public static int project_id = 2131951894;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Leanback = 2132017809;
        public static int Theme_PlayTV = 2132017894;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132213760;

        private xml() {
        }
    }
}
