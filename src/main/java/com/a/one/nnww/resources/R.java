package com.a.one.nnww.resources;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int app_icon = 2131099731;
        public static final int com_neatplug_twitter_closebutton = 2131099784;
        public static final int com_neatplug_twitter_icon = 2131099785;
        public static final int rating = 2131099881;
        public static final int small_notification_icon = 2131099910;
    }

    public static final class string {
        private string() {}

        public static final int app_id = 2131558431;
        public static final int app_name = 2131558433;
        public static final int default_web_client_id = 2131558499;
        public static final int facebook_app_id = 2131558500;
        public static final int fb_app_link_schema = 2131558501;
        public static final int firebase_database_url = 2131558503;
        public static final int gcm_defaultSenderId = 2131558515;
        public static final int google_api_key = 2131558516;
        public static final int google_app_id = 2131558517;
        public static final int google_crash_reporting_api_key = 2131558518;
        public static final int google_storage_bucket = 2131558519;
        public static final int loading = 2131558521;
        public static final int loadingchecknetwork = 2131558522;
        public static final int aldatia_app_id = 2131558529;
        public static final int aldatia_app_name = 2131558530;
        public static final int package_name = 2131558570;
        public static final int payingprogressmsg = 2131558571;
        public static final int project_id = 2131558578;
    }
}
