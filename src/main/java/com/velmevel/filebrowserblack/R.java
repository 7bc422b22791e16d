package com.velmevel.filebrowserblack;

public final class R {

    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int buttonSize = 0x7f010006;
        public static final int circleCrop = 0x7f010005;
        public static final int colorScheme = 0x7f010007;
        public static final int imageAspectRatio = 0x7f010004;
        public static final int imageAspectRatioAdjust = 0x7f010003;
        public static final int scopeUris = 0x7f010008;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f080010;
        public static final int common_google_signin_btn_text_dark_default = 0x7f080000;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f080001;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f080002;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f080003;
        public static final int common_google_signin_btn_text_light = 0x7f080011;
        public static final int common_google_signin_btn_text_light_default = 0x7f080004;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f080005;
        public static final int common_google_signin_btn_text_light_focused = 0x7f080006;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f080007;
        public static final int common_plus_signin_btn_text_dark = 0x7f080012;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f080008;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f080009;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f08000a;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f08000b;
        public static final int common_plus_signin_btn_text_light = 0x7f080013;
        public static final int common_plus_signin_btn_text_light_default = 0x7f08000c;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f08000d;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f08000e;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f08000f;
    }

    public static final class dimen {
        public static final int padding_large = 0x7f060000;
        public static final int padding_medium = 0x7f060001;
        public static final int padding_small = 0x7f060002;
    }

    public static final class drawable {
        public static final int back = 0x7f020000;
        public static final int close = 0x7f020001;
        public static final int common_full_open_on_phone = 0x7f020002;
        public static final int common_google_signin_btn_icon_dark = 0x7f020003;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020004;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020005;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020006;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020007;
        public static final int common_google_signin_btn_icon_light = 0x7f020008;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020009;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02000a;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02000b;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02000c;
        public static final int common_google_signin_btn_text_dark = 0x7f02000d;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f02000e;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02000f;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020010;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020011;
        public static final int common_google_signin_btn_text_light = 0x7f020012;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020013;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020014;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020015;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020016;
        public static final int common_ic_googleplayservices = 0x7f020017;
        public static final int common_plus_signin_btn_icon_dark = 0x7f020018;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020019;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02001a;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02001b;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f02001c;
        public static final int common_plus_signin_btn_icon_light = 0x7f02001d;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f02001e;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f02001f;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020020;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020021;
        public static final int common_plus_signin_btn_text_dark = 0x7f020022;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020023;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020024;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f020025;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020026;
        public static final int common_plus_signin_btn_text_light = 0x7f020027;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f020028;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f020029;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f02002a;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f02002b;
        public static final int copy = 0x7f02002c;
        public static final int delete = 0x7f02002d;
        public static final int doc = 0x7f02002e;
        public static final int excel = 0x7f02002f;
        public static final int file = 0x7f020030;
        public static final int folder = 0x7f020031;
        public static final int ic_action_search = 0x7f020032;
        public static final int ic_launcher = 0x7f020033;
        public static final int image = 0x7f020034;
        public static final int music = 0x7f020035;
        public static final int pdf = 0x7f020036;
        public static final int ppt = 0x7f020037;
        public static final int txt = 0x7f020038;
        public static final int video = 0x7f020039;
        public static final int zip = 0x7f02003a;
    }

    public static final class id {
        public static final int adjust_height = 0x7f0b0000;
        public static final int adjust_width = 0x7f0b0001;
        public static final int auto = 0x7f0b0006;
        public static final int banner_adview = 0x7f0b0014;
        public static final int cancelBtn = 0x7f0b000d;
        public static final int dark = 0x7f0b0007;
        public static final int editname = 0x7f0b0017;
        public static final int folderview = 0x7f0b0015;
        public static final int icon_only = 0x7f0b0003;
        public static final int info_text1 = 0x7f0b000b;
        public static final int info_text2 = 0x7f0b000c;
        public static final int laterbtn = 0x7f0b001a;
        public static final int light = 0x7f0b0008;
        public static final int mainview = 0x7f0b0013;
        public static final int menu_about = 0x7f0b001d;
        public static final int msg = 0x7f0b0016;
        public static final int neverbtn = 0x7f0b001b;
        public static final int none = 0x7f0b0002;
        public static final int okBtn = 0x7f0b000e;
        public static final int overwrite = 0x7f0b0012;
        public static final int overwriteall = 0x7f0b0010;
        public static final int popupweb = 0x7f0b0018;
        public static final int rate_text1 = 0x7f0b0019;
        public static final int ratebtn = 0x7f0b001c;
        public static final int resultlayout = 0x7f0b000a;
        public static final int scrollV = 0x7f0b0009;
        public static final int skip = 0x7f0b0011;
        public static final int skipall = 0x7f0b000f;
        public static final int standard = 0x7f0b0004;
        public static final int wide = 0x7f0b0005;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f090000;
    }

    public static final class layout {
        public static final int about = 0x7f030000;
        public static final int confirmdlg = 0x7f030001;
        public static final int fileexists = 0x7f030002;
        public static final int folderview = 0x7f030003;
        public static final int listitem = 0x7f030004;
        public static final int namedlg = 0x7f030005;
        public static final int popup = 0x7f030006;
        public static final int ratedlg = 0x7f030007;
    }

    public static final class menu {
        public static final int main = 0x7f0a0000;
    }

    public static final class raw {
        public static final int about1 = 0x7f040000;
        public static final int about2 = 0x7f040001;
    }

    public static final class string {
        public static final int about = 0x7f050014;
        public static final int abouttitle = 0x7f050015;
        public static final int accept = 0x7f050016;
        public static final int app_name = 0x7f050017;
        public static final int cancel = 0x7f050018;
        public static final int common_google_play_services_enable_button = 0x7f050000;
        public static final int common_google_play_services_enable_text = 0x7f050001;
        public static final int common_google_play_services_enable_title = 0x7f050002;
        public static final int common_google_play_services_install_button = 0x7f050003;
        public static final int common_google_play_services_install_text_phone = 0x7f050004;
        public static final int common_google_play_services_install_text_tablet = 0x7f050005;
        public static final int common_google_play_services_install_title = 0x7f050006;
        public static final int common_google_play_services_notification_ticker = 0x7f050007;
        public static final int common_google_play_services_unknown_issue = 0x7f050008;
        public static final int common_google_play_services_unsupported_text = 0x7f050009;
        public static final int common_google_play_services_unsupported_title = 0x7f05000a;
        public static final int common_google_play_services_update_button = 0x7f05000b;
        public static final int common_google_play_services_update_text = 0x7f05000c;
        public static final int common_google_play_services_update_title = 0x7f05000d;
        public static final int common_google_play_services_updating_text = 0x7f05000e;
        public static final int common_google_play_services_updating_title = 0x7f05000f;
        public static final int common_google_play_services_wear_update_text = 0x7f050010;
        public static final int common_open_on_phone = 0x7f050011;
        public static final int common_signin_button_text = 0x7f050012;
        public static final int common_signin_button_text_long = 0x7f050013;
        public static final int confirm_delete = 0x7f050019;
        public static final int copied = 0x7f05001a;
        public static final int copyhere = 0x7f05001b;
        public static final int create_calendar_message = 0x7f05001c;
        public static final int create_calendar_title = 0x7f05001d;
        public static final int date = 0x7f05001e;
        public static final int decline = 0x7f05001f;
        public static final int deleted = 0x7f050020;
        public static final int empty = 0x7f050021;
        public static final int folderready = 0x7f050022;
        public static final int item = 0x7f050023;
        public static final int items = 0x7f050024;
        public static final int menu_about = 0x7f050025;
        public static final int menu_move = 0x7f050026;
        public static final int menu_newfolder = 0x7f050027;
        public static final int menu_refresh = 0x7f050028;
        public static final int menu_rename = 0x7f050029;
        public static final int menu_search = 0x7f05002a;
        public static final int menu_send = 0x7f05002b;
        public static final int menu_sortdate = 0x7f05002c;
        public static final int menu_sortsize = 0x7f05002d;
        public static final int menu_unzip = 0x7f05002e;
        public static final int moved = 0x7f05002f;
        public static final int movehere = 0x7f050030;
        public static final int name = 0x7f050031;
        public static final int no_app = 0x7f050032;
        public static final int notcopied = 0x7f05003d;
        public static final int notmoved = 0x7f05003e;
        public static final int runningtasks = 0x7f050033;
        public static final int size = 0x7f050034;
        public static final int smenu_back = 0x7f050035;
        public static final int smenu_copy = 0x7f050036;
        public static final int smenu_delete = 0x7f050037;
        public static final int smenu_select_all = 0x7f050038;
        public static final int store_picture_message = 0x7f050039;
        public static final int store_picture_title = 0x7f05003a;
        public static final int title_activity = 0x7f05003b;
        public static final int writing = 0x7f05003c;
    }

    public static final class style {
        public static final int AppTheme = 0x7f070000;
        public static final int FullHeightDialog = 0x7f070001;
        public static final int Theme_IAPTheme = 0x7f070002;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {0x7f010000, 0x7f010001, 0x7f010002};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {0x7f010003, 0x7f010004, 0x7f010005};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {0x7f010006, 0x7f010007, 0x7f010008};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
