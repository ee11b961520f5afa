package com.fm1039.news;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int hold=0x7f040002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050003;
        public static final int listitem_transparent=0x7f050002;
        public static final int new_intro_black=0x7f050004;
        public static final int title_bg=0x7f050000;
        public static final int title_choose_bg=0x7f050001;
    }
    public static final class drawable {
        public static final int a=0x7f020000;
        public static final int bt_recommend_download_selector=0x7f020001;
        public static final int bt_recommend_open_selector=0x7f020002;
        public static final int bt_recommend_update_selector=0x7f020003;
        public static final int fm1039_logo=0x7f020004;
        public static final int fm1039_logo2=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int ic_preference_first_normal=0x7f020007;
        public static final int ic_preference_first_pressed=0x7f020008;
        public static final int ic_preference_last_normal=0x7f020009;
        public static final int ic_preference_last_pressed=0x7f02000a;
        public static final int ic_pulldown_arrow=0x7f02000b;
        public static final int ic_pulltorefresh_arrow=0x7f02000c;
        public static final int image_test=0x7f02000d;
        public static final int img_history_line=0x7f02000e;
        public static final int img_recommend_download_normal=0x7f02000f;
        public static final int img_recommend_download_press=0x7f020010;
        public static final int img_recommend_open_normal=0x7f020011;
        public static final int img_recommend_open_press=0x7f020012;
        public static final int img_recommend_update_normal=0x7f020013;
        public static final int img_recommend_update_press=0x7f020014;
        public static final int listview_divider_line=0x7f020015;
        public static final int listview_item_selector=0x7f020016;
        public static final int listview_item_selector_bg=0x7f020017;
        public static final int login_error_icon=0x7f020018;
        public static final int news_feedback_phone_bg=0x7f020019;
        public static final int news_feedback_submit1=0x7f02001a;
        public static final int news_feedback_submit2=0x7f02001b;
        public static final int news_feedback_submit_selector=0x7f02001c;
        public static final int news_feedback_text_bg=0x7f02001d;
        public static final int news_image_bg=0x7f02001e;
        public static final int news_image_choose_bar=0x7f02001f;
        public static final int news_image_listbox_bg=0x7f020020;
        public static final int news_image_net_img_bg=0x7f020021;
        public static final int news_image_setting1=0x7f020022;
        public static final int news_image_setting2=0x7f020023;
        public static final int news_image_setting_selector=0x7f020024;
        public static final int news_image_top_bg=0x7f020025;
        public static final int news_setting_add_app1=0x7f020026;
        public static final int news_setting_add_app2=0x7f020027;
        public static final int news_setting_add_app_selector=0x7f020028;
        public static final int news_setting_add_prompt=0x7f020029;
        public static final int news_setting_back1=0x7f02002a;
        public static final int news_setting_back2=0x7f02002b;
        public static final int news_setting_back_selector=0x7f02002c;
        public static final int preference_first_item=0x7f02002d;
        public static final int preference_last_item=0x7f02002e;
        public static final int slide_new_img_backgroud=0x7f02002f;
        public static final int splashbk=0x7f020030;
        public static final int widget_img_loading=0x7f020031;
        public static final int widget_img_loading2=0x7f020032;
    }
    public static final class id {
        public static final int bodylayout=0x7f080006;
        public static final int bt_back=0x7f080012;
        public static final int bt_check_app_update=0x7f080015;
        public static final int bt_download=0x7f08003d;
        public static final int bt_news_feedback_submit=0x7f080020;
        public static final int bt_open=0x7f08003f;
        public static final int bt_setting_add_app=0x7f08002d;
        public static final int bt_setting_image=0x7f080005;
        public static final int bt_update=0x7f08003e;
        public static final int button_back=0x7f080042;
        public static final int categorytext1=0x7f080007;
        public static final int categorytext2=0x7f080008;
        public static final int categorytext3=0x7f080009;
        public static final int categorytext4=0x7f08000a;
        public static final int cursor=0x7f08000c;
        public static final int et_news_feedback_content=0x7f08001e;
        public static final int et_news_feedback_phone=0x7f08001f;
        public static final int faceimage=0x7f080013;
        public static final int fl_news_intro_image=0x7f080021;
        public static final int frame_listview_cat1=0x7f08002f;
        public static final int frame_listview_cat2=0x7f080030;
        public static final int frame_listview_cat3=0x7f080031;
        public static final int frame_listview_cat4=0x7f080032;
        public static final int frame_listview_category=0x7f080033;
        public static final int head_arrowImageView=0x7f080035;
        public static final int head_contentLayout=0x7f080034;
        public static final int head_lastUpdatedTextView=0x7f080038;
        public static final int head_progressBar=0x7f080036;
        public static final int head_tipsTextView=0x7f080037;
        public static final int headlayout=0x7f080002;
        public static final int im_icon_image=0x7f080003;
        public static final int iv_app_img=0x7f080039;
        public static final int iv_image_news_img=0x7f080010;
        public static final int iv_news_intro_image=0x7f080022;
        public static final int layout_weibo_top_bar=0x7f080041;
        public static final int listview_foot_more=0x7f080001;
        public static final int listview_foot_progress=0x7f080000;
        public static final int lv_recommend_app=0x7f080043;
        public static final int mg_img_gallery=0x7f08000f;
        public static final int moretext=0x7f08000b;
        public static final int mygl_rolla_img=0x7f080025;
        public static final int news_detail_scrollview=0x7f080018;
        public static final int pb_check_update=0x7f080016;
        public static final int pb_news_detail=0x7f08001c;
        public static final int progressBar1=0x7f08002e;
        public static final int recommend_pb=0x7f080044;
        public static final int rl_all_view_bg=0x7f080040;
        public static final int rl_set_about=0x7f08002b;
        public static final int rl_set_clear_cache=0x7f080028;
        public static final int rl_set_feedback=0x7f08002a;
        public static final int rl_text_choose_size=0x7f080026;
        public static final int tv_app_describe=0x7f08003c;
        public static final int tv_app_size=0x7f08003b;
        public static final int tv_appname=0x7f08003a;
        public static final int tv_cache_size=0x7f080029;
        public static final int tv_category_more_text=0x7f080017;
        public static final int tv_image_news_title=0x7f080011;
        public static final int tv_net_setting_warn=0x7f08000d;
        public static final int tv_news_app_version=0x7f080014;
        public static final int tv_news_detail_time=0x7f08001a;
        public static final int tv_news_detail_title=0x7f080019;
        public static final int tv_news_intro_intro=0x7f080024;
        public static final int tv_news_intro_title=0x7f080023;
        public static final int tv_position_text=0x7f080004;
        public static final int tv_text_show_size=0x7f080027;
        public static final int vPager=0x7f08000e;
        public static final int view_bottom_id=0x7f08002c;
        public static final int vs_news_detail_viewswitcher=0x7f08001b;
        public static final int wv_news_detail_webview=0x7f08001d;
    }
    public static final class layout {
        public static final int listview_footer=0x7f030000;
        public static final int main=0x7f030001;
        public static final int main_img_news=0x7f030002;
        public static final int main_img_news_item=0x7f030003;
        public static final int news_about=0x7f030004;
        public static final int news_category_more_item=0x7f030005;
        public static final int news_detail=0x7f030006;
        public static final int news_feedback=0x7f030007;
        public static final int news_intro_list_item=0x7f030008;
        public static final int news_rolla_image=0x7f030009;
        public static final int news_setting=0x7f03000a;
        public static final int news_splash=0x7f03000b;
        public static final int news_text=0x7f03000c;
        public static final int newstab_1=0x7f03000d;
        public static final int newstab_2=0x7f03000e;
        public static final int newstab_3=0x7f03000f;
        public static final int newstab_4=0x7f030010;
        public static final int newstab_5=0x7f030011;
        public static final int pull_to_refresh_head=0x7f030012;
        public static final int recommend_app_item=0x7f030013;
        public static final int recommendapp_activity=0x7f030014;
    }
    public static final class string {
        public static final int app_name=0x7f060002;
        public static final int app_update_path=0x7f060007;
        public static final int hello=0x7f060001;
        public static final int packagename=0x7f060000;
        public static final int pull_to_refresh_pull_label=0x7f060003;
        public static final int pull_to_refresh_refreshing_label=0x7f060005;
        public static final int pull_to_refresh_release_label=0x7f060004;
        public static final int pull_to_refresh_tap_label=0x7f060006;
    }
    public static final class style {
        public static final int AnimFade=0x7f070004;
        public static final int Anim_style2=0x7f070003;
        public static final int loading_small=0x7f070001;
        public static final int overlay_text_style=0x7f070000;
        public static final int widget_listview=0x7f070002;
    }
}
