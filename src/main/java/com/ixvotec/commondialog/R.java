package com.ixvotec.commondialog;

public final class R {

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131099688;
        public static final int common_google_play_services_enable_text = 2131099689;
        public static final int common_google_play_services_enable_title = 2131099690;
        public static final int common_google_play_services_install_button = 2131099691;
        public static final int common_google_play_services_install_text = 2131099692;
        public static final int common_google_play_services_install_title = 2131099693;
        public static final int common_google_play_services_notification_ticker = 2131099695;
        public static final int common_google_play_services_unknown_issue = 2131099696;
        public static final int common_google_play_services_unsupported_text = 2131099697;
        public static final int common_google_play_services_update_button = 2131099698;
        public static final int common_google_play_services_update_text = 2131099699;
        public static final int common_google_play_services_update_title = 2131099700;
        public static final int common_google_play_services_updating_text = 2131099701;
        public static final int common_google_play_services_wear_update_text = 2131099702;
        public static final int common_open_on_phone = 2131099703;
        public static final int common_signin_button_text = 2131099704;
        public static final int common_signin_button_text_long = 2131099705;
        public static final int gdpr_cancel_dialog_button = 2131099794;
        public static final int gdpr_cancel_dialog_button_exit = 2131099795;
        public static final int gdpr_cancel_dialog_desc = 2131099796;
        public static final int gdpr_custom_content = 2131099797;
        public static final int gdpr_custom_title = 2131099798;
        public static final int gdpr_policy_content = 2131099799;
        public static final int gdpr_policy_dialog_button = 2131099800;
        public static final int gdpr_policy_dialog_out_desc = 2131099801;
        public static final int gdpr_policy_title = 2131099802;
    }

    public static final class layout {
        public static final int ixvotec_dialog_gdpr_cancel_main_layout = 2130903082;
        public static final int ixvotec_dialog_gdpr_policy_main_layout = 2130903083;
        public static final int ixvotec_pager_gdpr_dialog_layout = 2130903084;
    }

    public static final class color {
        public static final int black = 2131361812;
        public static final int common_google_signin_btn_text_dark = 2131361930;
        public static final int common_google_signin_btn_text_dark_default = 2131361793;
        public static final int common_google_signin_btn_text_dark_disabled = 2131361794;
        public static final int common_google_signin_btn_text_dark_focused = 2131361795;
        public static final int common_google_signin_btn_text_dark_pressed = 2131361796;
        public static final int common_google_signin_btn_text_light = 2131361931;
        public static final int common_google_signin_btn_text_light_default = 2131361797;
        public static final int common_google_signin_btn_text_light_disabled = 2131361798;
        public static final int common_google_signin_btn_text_light_focused = 2131361799;
        public static final int common_google_signin_btn_text_light_pressed = 2131361800;
        public static final int common_google_signin_btn_tint = 2131361932;
        public static final int font_blue = 2131361856;
        public static final int gdpr_dialog_click_text = 2131361859;
        public static final int light_gray = 2131361862;
        public static final int light_white = 2131361863;
        public static final int white = 2131361906;
    }

    public static final class attr {
        public static final int buttonSize = 2130772230;
        public static final int circleCrop = 2130772191;
        public static final int colorScheme = 2130772231;
        public static final int imageAspectRatio = 2130772190;
        public static final int imageAspectRatioAdjust = 2130772189;
        public static final int scopeUris = 2130772232;
    }

    public static final class id {
        public static final int adjust_height = 2131492908;
        public static final int adjust_width = 2131492909;
        public static final int auto = 2131492922;
        public static final int bottom_desc = 2131493065;
        public static final int close_btn = 2131493013;
        public static final int content = 2131493059;
        public static final int dark = 2131492923;
        public static final int dot_layout = 2131493064;
        public static final int exit_btn = 2131493060;
        public static final int icon_only = 2131492919;
        public static final int light = 2131492924;
        public static final int main_content = 2131493062;
        public static final int main_pager = 2131493063;
        public static final int next_btn = 2131493061;
        public static final int none = 2131492885;
        public static final int pager_content = 2131493069;
        public static final int pager_image = 2131493067;
        public static final int pager_scrollview = 2131493066;
        public static final int pager_title = 2131493068;
        public static final int root = 2131493030;
        public static final int standard = 2131492920;
        public static final int wide = 2131492921;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558404;
    }

    public static final class style {
        public static final int dialog = 2131231097;
    }

    public static final class drawable {
        public static final int ixvotec__gdpr_pic_game = 2130837627;
        public static final int ixvotec_bg_gdpr_dialog = 2130837628;
        public static final int ixvotec_bg_gdpr_dialog_circle_normal = 2130837629;
        public static final int ixvotec_bg_gdpr_dialog_circle_selected = 2130837630;
        public static final int ixvotec_boost_tag_ic_closed = 2130837631;
        public static final int ixvotec_common_dialog_enable_dialog_left_btn_bkg = 2130837632;
        public static final int ixvotec_common_dialog_enable_dialog_right_btn_bkg = 2130837633;
        public static final int ixvotec_common_dialog_left_btn_bkg = 2130837634;
        public static final int ixvotec_common_dialog_right_btn_bkg = 2130837635;
        public static final int ixvotec_dialog_left_button_bkg_pressed = 2130837636;
        public static final int ixvotec_dialog_right_button_bkg_pressed = 2130837637;
        public static final int ixvotec_gdpr_dialog_scrollbar = 2130837638;
        public static final int common_full_open_on_phone = 2130837684;
        public static final int common_google_signin_btn_icon_dark = 2130837685;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837686;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837687;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837688;
        public static final int common_google_signin_btn_icon_disabled = 2130837689;
        public static final int common_google_signin_btn_icon_light = 2130837690;
        public static final int common_google_signin_btn_icon_light_focused = 2130837691;
        public static final int common_google_signin_btn_icon_light_normal = 2130837692;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837693;
        public static final int common_google_signin_btn_text_dark = 2130837694;
        public static final int common_google_signin_btn_text_dark_focused = 2130837695;
        public static final int common_google_signin_btn_text_dark_normal = 2130837696;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837697;
        public static final int common_google_signin_btn_text_disabled = 2130837698;
        public static final int common_google_signin_btn_text_light = 2130837699;
        public static final int common_google_signin_btn_text_light_focused = 2130837700;
        public static final int common_google_signin_btn_text_light_normal = 2130837701;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837702;
        public static final int googleg_disabled_color_18 = 2130837725;
        public static final int googleg_standard_color_18 = 2130837726;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130772189, 2130772190, 2130772191};
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] SignInButton = {2130772230, 2130772231, 2130772232};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
