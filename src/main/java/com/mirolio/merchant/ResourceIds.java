/*
 * Holds the app's integer resource ids as public static final int fields, one nested holder per
 * kind: strings, raw, mipmaps, layouts, view ids, drawables, dimensions and attributes. Each value
 * is a literal compile-time constant, so Java copies it into every class that reads it when that
 * class is compiled. After changing a value here, every reader must be recompiled or it keeps the
 * old number. Within each holder the values rise by exactly one in declaration order, and the
 * ranges of the holders do not overlap.
 */
package com.mirolio.merchant;

/**
 * Declared final so it cannot be subclassed; each id is reached through its nested class, for
 * example ResourceIds.StringIds.app_name.
 */
public final class ResourceIds {

    /**
     * Ten string ids in alphabetical order of name, consecutive from app_name to
     * tools_show_alert_dialog_title.
     */
    public static final class StringIds {
        public static final int app_name = 2131230720;
        public static final int down_fail = 2131230721;
        public static final int down_sucess = 2131230722;
        public static final int insert_card = 2131230723;
        public static final int is_downing = 2131230724;
        public static final int root_tips = 2131230725;
        public static final int tools_show_alert_dialog_cacel_btn = 2131230726;
        public static final int tools_show_alert_dialog_msg = 2131230727;
        public static final int tools_show_alert_dialog_sure_btn = 2131230728;
        public static final int tools_show_alert_dialog_title = 2131230729;
    }

    /**
     * A single raw id; no neighbouring raw values exist here to keep consecutive.
     */
    public static final class RawIds {
        public static final int beep = 2131165184;
    }

    /**
     * Fifteen mipmap ids in alphabetical order; the four scan_barcode corner names and the two
     * flash-light states sit side by side, each one above the previous.
     */
    public static final class MipmapIds {
        public static final int ic_launcher = 2131099648;
        public static final int launch = 2131099649;
        public static final int loading1 = 2131099650;
        public static final int loading2 = 2131099651;
        public static final int loading3 = 2131099652;
        public static final int loading4 = 2131099653;
        public static final int map_icon = 2131099654;
        public static final int scan_barcode_br = 2131099655;
        public static final int scan_barcode_lb = 2131099656;
        public static final int scan_barcode_lt = 2131099657;
        public static final int scan_barcode_tr = 2131099658;
        public static final int scan_ic_flash_light_off = 2131099659;
        public static final int scan_ic_flash_light_on = 2131099660;
        public static final int scan_ic_gallery = 2131099661;
        public static final int scan_scan = 2131099662;
    }

    /**
     * Thirteen layout ids, consecutive and alphabetical, with activty_map sorted after the
     * activity_ names.
     */
    public static final class LayoutIds {
        public static final int activity_guide_view1 = 2131034112;
        public static final int activity_guide_view2 = 2131034113;
        public static final int activity_guide_view3 = 2131034114;
        public static final int activity_guide_view4 = 2131034115;
        public static final int activity_main = 2131034116;
        public static final int activity_scan_qcode = 2131034117;
        public static final int activity_splash = 2131034118;
        public static final int activity_welcome_guide = 2131034119;
        public static final int activty_map = 2131034120;
        public static final int all_title_layout = 2131034121;
        public static final int fragment_my_mybankcard_addbankcard_dialog = 2131034122;
        public static final int mapmarker_overlay = 2131034123;
        public static final int my_dialog = 2131034124;
    }

    /**
     * Forty-four view ids, consecutive and alphabetical, so a value can be located by its position
     * from add_bank_dialog_iv.
     */
    public static final class IdIds {
        public static final int add_bank_dialog_iv = 2130968576;
        public static final int add_bank_dialog_view = 2130968577;
        public static final int addbankcard_dialog_cancel = 2130968578;
        public static final int addbankcard_dialog_content = 2130968579;
        public static final int all_title_back_tv = 2130968580;
        public static final int all_title_goback_linlay = 2130968581;
        public static final int all_title_lin_view = 2130968582;
        public static final int all_title_name = 2130968583;
        public static final int auto_focus = 2130968584;
        public static final int bmapView = 2130968585;
        public static final int btn_flash_light = 2130968586;
        public static final int btn_gallery = 2130968587;
        public static final int decode = 2130968588;
        public static final int decode_failed = 2130968589;
        public static final int decode_img = 2130968590;
        public static final int decode_succeeded = 2130968591;
        public static final int dialog_close_iv = 2130968592;
        public static final int dialog_title_tv = 2130968593;
        public static final int encode_failed = 2130968594;
        public static final int encode_succeeded = 2130968595;
        public static final int finished_guide_btn = 2130968596;
        public static final int gif = 2130968597;
        public static final int gridview = 2130968598;
        public static final int launch_product_query = 2130968599;
        public static final int main_webview = 2130968600;
        public static final int map_markertv = 2130968601;
        public static final int pay_dialog_cancel_btn = 2130968602;
        public static final int pay_dialog_error_btn = 2130968603;
        public static final int pay_dialog_sure_btn = 2130968604;
        public static final int preview_view = 2130968605;
        public static final int quit = 2130968606;
        public static final int rel_lay = 2130968607;
        public static final int restart_preview = 2130968608;
        public static final int return_scan_result = 2130968609;
        public static final int scrollview = 2130968610;
        public static final int search_book_contents_failed = 2130968611;
        public static final int search_book_contents_succeeded = 2130968612;
        public static final int swipe_pull = 2130968613;
        public static final int tv_label = 2130968614;
        public static final int ui_dialog_view = 2130968615;
        public static final int viewfinder_view = 2130968616;
        public static final int viewpager = 2130968617;
        public static final int vp_guide = 2130968618;
        public static final int webview = 2130968619;
    }

    /**
     * Fifty-two drawable ids; all the ssdk_ names fall between new_back_img and white_round_shap,
     * in alphabetical order.
     */
    public static final class DrawableIds {
        public static final int new_back_img = 2130903040;
        public static final int ssdk_auth_title_back = 2130903041;
        public static final int ssdk_back_arr = 2130903042;
        public static final int ssdk_logo = 2130903043;
        public static final int ssdk_oks_classic_alipay = 2130903044;
        public static final int ssdk_oks_classic_alipaymoments = 2130903045;
        public static final int ssdk_oks_classic_bluetooth = 2130903046;
        public static final int ssdk_oks_classic_check_checked = 2130903047;
        public static final int ssdk_oks_classic_check_default = 2130903048;
        public static final int ssdk_oks_classic_dingding = 2130903049;
        public static final int ssdk_oks_classic_douban = 2130903050;
        public static final int ssdk_oks_classic_dropbox = 2130903051;
        public static final int ssdk_oks_classic_email = 2130903052;
        public static final int ssdk_oks_classic_evernote = 2130903053;
        public static final int ssdk_oks_classic_facebook = 2130903054;
        public static final int ssdk_oks_classic_facebookmessenger = 2130903055;
        public static final int ssdk_oks_classic_flickr = 2130903056;
        public static final int ssdk_oks_classic_foursquare = 2130903057;
        public static final int ssdk_oks_classic_googleplus = 2130903058;
        public static final int ssdk_oks_classic_instagram = 2130903059;
        public static final int ssdk_oks_classic_instapaper = 2130903060;
        public static final int ssdk_oks_classic_kaixin = 2130903061;
        public static final int ssdk_oks_classic_kakaostory = 2130903062;
        public static final int ssdk_oks_classic_kakaotalk = 2130903063;
        public static final int ssdk_oks_classic_laiwang = 2130903064;
        public static final int ssdk_oks_classic_laiwangmoments = 2130903065;
        public static final int ssdk_oks_classic_line = 2130903066;
        public static final int ssdk_oks_classic_linkedin = 2130903067;
        public static final int ssdk_oks_classic_meipai = 2130903068;
        public static final int ssdk_oks_classic_mingdao = 2130903069;
        public static final int ssdk_oks_classic_pinterest = 2130903070;
        public static final int ssdk_oks_classic_pocket = 2130903071;
        public static final int ssdk_oks_classic_qq = 2130903072;
        public static final int ssdk_oks_classic_qzone = 2130903073;
        public static final int ssdk_oks_classic_renren = 2130903074;
        public static final int ssdk_oks_classic_shortmessage = 2130903075;
        public static final int ssdk_oks_classic_sinaweibo = 2130903076;
        public static final int ssdk_oks_classic_tencentweibo = 2130903077;
        public static final int ssdk_oks_classic_tumblr = 2130903078;
        public static final int ssdk_oks_classic_twitter = 2130903079;
        public static final int ssdk_oks_classic_vkontakte = 2130903080;
        public static final int ssdk_oks_classic_wechat = 2130903081;
        public static final int ssdk_oks_classic_wechatfavorite = 2130903082;
        public static final int ssdk_oks_classic_wechatmoments = 2130903083;
        public static final int ssdk_oks_classic_whatsapp = 2130903084;
        public static final int ssdk_oks_classic_yixin = 2130903085;
        public static final int ssdk_oks_classic_yixinmoments = 2130903086;
        public static final int ssdk_oks_classic_youdao = 2130903087;
        public static final int ssdk_oks_classic_youtube = 2130903088;
        public static final int ssdk_oks_ptr_ptr = 2130903089;
        public static final int ssdk_title_div = 2130903090;
        public static final int white_round_shap = 2130903091;
    }

    /**
     * Two dimension ids, the horizontal margin one below the vertical.
     */
    public static final class DimenIds {
        public static final int activity_horizontal_margin = 2130837504;
        public static final int activity_vertical_margin = 2130837505;
    }

    /**
     * Three attribute ids, consecutive from result_view to viewfinder_mask.
     */
    public static final class AttrIds {
        public static final int result_view = 2130771968;
        public static final int statuscolor = 2130771969;
        public static final int viewfinder_mask = 2130771970;
    }
}
