package com.elrevik.utils;

public final class R {
    public static final class anim {
        public static final int none = 2130968588;
        public static final int slide_in_left = 2130968592;
        public static final int slide_in_right = 2130968593;
        public static final int slide_in_up = 2130968594;
        public static final int slide_out_down = 2130968595;
        public static final int slide_out_left = 2130968596;
        public static final int slide_out_right = 2130968597;
    }

    public static final class color {
        public static final int com_sina_weibo_sdk_blue = 2131558446;
        public static final int com_sina_weibo_sdk_loginview_text_color = 2131558447;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361795;
        public static final int activity_vertical_margin = 2131361796;
        public static final int com_sina_weibo_sdk_loginview_compound_drawable_padding = 2131361924;
        public static final int com_sina_weibo_sdk_loginview_padding = 2131361925;
        public static final int com_sina_weibo_sdk_loginview_padding_bottom = 2131361926;
        public static final int com_sina_weibo_sdk_loginview_padding_left = 2131361927;
        public static final int com_sina_weibo_sdk_loginview_padding_right = 2131361928;
        public static final int com_sina_weibo_sdk_loginview_padding_top = 2131361929;
        public static final int com_sina_weibo_sdk_loginview_text_size = 2131361930;
    }

    public static final class drawable {
        public static final int com_sina_weibo_sdk_button_blue = 2130837701;
        public static final int com_sina_weibo_sdk_button_grey = 2130837702;
        public static final int com_sina_weibo_sdk_login_button_with_account_text = 2130837703;
        public static final int com_sina_weibo_sdk_login_button_with_frame_logo = 2130837704;
        public static final int com_sina_weibo_sdk_login_button_with_original_logo = 2130837705;
        public static final int ic_com_sina_weibo_sdk_button_blue_focused = 2130837768;
        public static final int ic_com_sina_weibo_sdk_button_blue_normal = 2130837769;
        public static final int ic_com_sina_weibo_sdk_button_blue_pressed = 2130837770;
        public static final int ic_com_sina_weibo_sdk_button_grey_focused = 2130837771;
        public static final int ic_com_sina_weibo_sdk_button_grey_normal = 2130837772;
        public static final int ic_com_sina_weibo_sdk_button_grey_pressed = 2130837773;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_focused = 2130837774;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_normal = 2130837775;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_pressed = 2130837776;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_focused = 2130837777;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_normal = 2130837778;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_pressed = 2130837779;
        public static final int ic_com_sina_weibo_sdk_login_with_text = 2130837780;
        public static final int ic_com_sina_weibo_sdk_logo = 2130837781;
        public static final int ic_launcher = 2130837782;
    }

    public static final class id {
        public static final int btnCancel = 2131624304;
        public static final int btnSend = 2131624305;
        public static final int etContent = 2131624303;
        public static final int tvCharNum = 2131625003;
    }

    public static final class layout {
        public static final int facebook_dailog = 2130903118;
        public static final int weibo_dailog = 2130903271;
    }

    public static final class string {
        public static final int com_sina_weibo_sdk_login = 2131231759;
        public static final int com_sina_weibo_sdk_login_with_weibo_account = 2131231760;
        public static final int com_sina_weibo_sdk_logout = 2131231761;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427339;
        public static final int AppTheme = 2131427472;
        public static final int com_sina_weibo_sdk_loginview_default_style = 2131427694;
        public static final int com_sina_weibo_sdk_loginview_silver_style = 2131427695;
    }
}
