package com.example.dkmsdk_demo;

public final class R {

    public static final class drawable {
        public static final int sylerel_pay_icon_close = 2130837522;
        public static final int sylerel_pay_logo = 2130837523;
        public static final int sylerel_pay_question = 2130837524;
        public static final int raltato_ball_bg = 2130837527;
        public static final int raltato_ball_bg_touch = 2130837528;
        public static final int raltato_bbs = 2130837529;
        public static final int raltato_icon = 2130837554;
        public static final int raltato_my = 2130837557;
        public static final int raltato_popwindow_bg = 2130837560;
        public static final int raltato_popwindow_bg_right = 2130837561;
        public static final int raltato_service = 2130837581;
        public static final int raltato_sidebar_bg = 2130837582;
        public static final int raltato_sidebar_nomal = 2130837583;
        public static final int raltato_sidepop_bg = 2130837584;
    }

    public static final class id {
        public static final int sylerel_pay_iv_question = 2131296293;
        public static final int sylerel_pay_webview = 2131296294;
        public static final int sylerel_simple_password = 2131296287;
        public static final int sylerel_simple_user = 2131296286;
        public static final int raltato_notificationImage = 2131296288;
        public static final int raltato_notificationPercent = 2131296290;
        public static final int raltato_notificationProgress = 2131296291;
        public static final int raltato_notificationTitle = 2131296289;
        public static final int iv_logo = 2131296292;
        public static final int logout = 2131296279;
        public static final int pay = 2131296281;
        public static final int testdemo_ShowLogo = 2131296285;
        public static final int testdemo_createRole = 2131296280;
        public static final int testdemo_enterGame = 2131296283;
        public static final int testdemo_gameInfo = 2131296284;
        public static final int testdemo_initBtn = 2131296275;
        public static final int testdemo_levelUpdate = 2131296282;
        public static final int testdemo_login = 2131296277;
        public static final int testdemo_logout = 2131296276;
        public static final int testdemo_pay = 2131296278;
    }

    public static final class layout {
        public static final int sylerel_demotest_main = 2130903043;
        public static final int sylerel_login_dialog = 2130903044;
        public static final int sylerel_notification_item = 2130903045;
        public static final int sylerel_pay_website = 2130903046;
    }

    public static final class string {
        public static final int demo_app_name = 2131230721;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034112;
        public static final int AppTheme = 2131034113;
    }
}
