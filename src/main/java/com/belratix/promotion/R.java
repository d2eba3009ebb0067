package com.belratix.promotion;

public final class R {
    public static final class anim {
        public static final int promotion_fade_in = 0x7f040006;
        public static final int promotion_slide_down = 0x7f040007;
        public static final int promotion_slide_up_out = 0x7f040008;
    }
    public static final class drawable {
        public static final int crosspromo_banner_bg = 0x7f02008a;
        public static final int crosspromo_bubble = 0x7f02008b;
        public static final int crosspromo_close = 0x7f02008c;
        public static final int crosspromo_close_small = 0x7f02008d;
        public static final int crosspromo_fader = 0x7f02008e;
        public static final int crosspromo_fake_ads = 0x7f02008f;
        public static final int crosspromo_highlight = 0x7f020090;
        public static final int crosspromo_menu = 0x7f020091;
        public static final int crosspromo_playbutton = 0x7f020092;
        public static final int crosspromo_row = 0x7f020093;
        public static final int crosspromo_storm8_button = 0x7f020094;
        public static final int crosspromo_storm8_button_01 = 0x7f020095;
        public static final int crosspromo_storm8_button_02 = 0x7f020096;
        public static final int crosspromo_storm8_button_03 = 0x7f020097;
        public static final int crosspromo_storm8_button_04 = 0x7f020098;
        public static final int crosspromo_storm8_button_05 = 0x7f020099;
        public static final int crosspromo_storm8_button_06 = 0x7f02009a;
        public static final int crosspromo_storm8_button_07 = 0x7f02009b;
        public static final int crosspromo_storm8_logo = 0x7f02009c;
        public static final int gradiant_roundered_rect = 0x7f0200ba;
        public static final int icon = 0x7f0200de;
        public static final int message_bubble = 0x7f0200f3;
    }
    public static final class id {
        public static final int AbsoluteLayout01 = 0x7f070299;
        public static final int action_button = 0x7f0702a1;
        public static final int background_image_view = 0x7f0700d2;
        public static final int close_button = 0x7f07000f;
        public static final int container_view = 0x7f07007b;
        public static final int description = 0x7f070120;
        public static final int description_label = 0x7f07002e;
        public static final int dynamic_position_view = 0x7f07029b;
        public static final int full_dialog_button = 0x7f07029d;
        public static final int game_app_image_view = 0x7f0702a2;
        public static final int game_app_name_label = 0x7f0702a6;
        public static final int icon_image_view = 0x7f0702a0;
        public static final int imageView1 = 0x7f07000d;
        public static final int image_view = 0x7f07029c;
        public static final int label_view = 0x7f07029e;
        public static final int main_button = 0x7f070014;
        public static final int notification_button = 0x7f0702a3;
        public static final int promotion_button = 0x7f0702a5;
        public static final int promotion_image_view = 0x7f0701ff;
        public static final int promotion_list_table = 0x7f0702a8;
        public static final int promotion_notification_button = 0x7f0702a4;
        public static final int relativeLayout1 = 0x7f070264;
        public static final int scroll_view = 0x7f07004c;
        public static final int separator_image_view = 0x7f07029f;
        public static final int textView1 = 0x7f070272;
        public static final int view1 = 0x7f0702a7;
    }
    public static final class layout {
        public static final int main = 0x7f030014;
        public static final int promotion_ad_dialog_view = 0x7f030023;
        public static final int promotion_ad_social_row_view = 0x7f030024;
        public static final int promotion_bar_item_view = 0x7f030025;
        public static final int promotion_bar_view = 0x7f030026;
        public static final int promotion_button_view = 0x7f030027;
        public static final int promotion_menu_item_view = 0x7f030028;
        public static final int promotion_menu_view = 0x7f030029;
        public static final int promotion_news_icon_view = 0x7f03002a;
    }
    public static final class string {
        public static final int app_name = 0x7f060001;
        public static final int hello = 0x7f060000;
    }
}
