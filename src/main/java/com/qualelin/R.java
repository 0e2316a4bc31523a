package com.qualelin;

public final class R {
    public static final class color {
        public static final int transparent=0x7f050000;
    }
    public static final class dimen {
        public static final int qualelin_streetview_padding_large=0x7f060002;
        public static final int qualelin_streetview_padding_medium=0x7f060001;
        public static final int qualelin_streetview_padding_small=0x7f060000;
        public static final int padding_large=0x7f060005;
        public static final int padding_medium=0x7f060004;
        public static final int padding_small=0x7f060003;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f02001c;
        public static final int ic_launcher=0x7f02001d;
        public static final int qualelin_streetview_arrow=0x7f020021;
        public static final int qualelin_streetview_arrow_focus=0x7f020022;
        public static final int qualelin_streetview_cross_bridge=0x7f020023;
        public static final int qualelin_streetview_cross_dest=0x7f020024;
        public static final int qualelin_streetview_cross_enter_round=0x7f020025;
        public static final int qualelin_streetview_cross_exit_round=0x7f020026;
        public static final int qualelin_streetview_cross_forward=0x7f020027;
        public static final int qualelin_streetview_cross_forward_left=0x7f020028;
        public static final int qualelin_streetview_cross_forward_right=0x7f020029;
        public static final int qualelin_streetview_cross_getoff=0x7f02002a;
        public static final int qualelin_streetview_cross_getoff_left=0x7f02002b;
        public static final int qualelin_streetview_cross_getoff_right=0x7f02002c;
        public static final int qualelin_streetview_cross_left=0x7f02002d;
        public static final int qualelin_streetview_cross_main_road=0x7f02002e;
        public static final int qualelin_streetview_cross_right=0x7f02002f;
        public static final int qualelin_streetview_cross_round_forward=0x7f020030;
        public static final int qualelin_streetview_cross_round_left=0x7f020031;
        public static final int qualelin_streetview_cross_round_other=0x7f020032;
        public static final int qualelin_streetview_cross_side_road=0x7f020033;
        public static final int qualelin_streetview_cross_start=0x7f020034;
        public static final int qualelin_streetview_default_backward_disable=0x7f020035;
        public static final int qualelin_streetview_default_backward_focus=0x7f020036;
        public static final int qualelin_streetview_default_backward_normal=0x7f020037;
        public static final int qualelin_streetview_default_backward_selector=0x7f020038;
        public static final int qualelin_streetview_default_forward_disable=0x7f020039;
        public static final int qualelin_streetview_default_forward_focus=0x7f02003a;
        public static final int qualelin_streetview_default_forward_normal=0x7f02003b;
        public static final int qualelin_streetview_default_forward_selector=0x7f02003c;
        public static final int qualelin_streetview_ic_action_search=0x7f02003d;
        public static final int qualelin_streetview_ic_launcher=0x7f02003e;
        public static final int qualelin_streetview_icon=0x7f02003f;
        public static final int qualelin_streetview_icon_label=0x7f020040;
        public static final int qualelin_streetview_icon_list_forward=0x7f020041;
        public static final int qualelin_streetview_icon_list_getoff=0x7f020042;
        public static final int qualelin_streetview_icon_list_left=0x7f020043;
        public static final int qualelin_streetview_icon_list_right=0x7f020044;
        public static final int qualelin_streetview_icon_small_arrow=0x7f020045;
        public static final int qualelin_streetview_long_arrow=0x7f020046;
        public static final int qualelin_streetview_no_image=0x7f020047;
        public static final int qualelin_streetview_pin_bkg=0x7f020048;
        public static final int qualelin_streetview_plane=0x7f020049;
        public static final int qualelin_streetview_true_map_logo=0x7f02004a;
    }
    public static final class id {
        public static final int backward=0x7f0b0042;
        public static final int big_pic=0x7f0b0045;
        public static final int bn_cross_marker=0x7f0b003f;
        public static final int bn_name=0x7f0b003d;
        public static final int bn_pin=0x7f0b003e;
        public static final int dmi=0x7f0b004a;
        public static final int forward=0x7f0b0041;
        public static final int gallery=0x7f0b0040;
        public static final int item_road_name=0x7f0b0047;
        public static final int iv_cross_type=0x7f0b004d;
        public static final int iv_direction=0x7f0b0046;
        public static final int lv_joint=0x7f0b0049;
        public static final int menu_settings=0x7f0b00f2;
        public static final int panorama=0x7f0b004b;
        public static final int rl_markers=0x7f0b004e;
        public static final int small_pic=0x7f0b0044;
        public static final int toggle=0x7f0b004c;
        public static final int tv_road=0x7f0b0043;
        public static final int tv_title=0x7f0b0048;
    }
    public static final class layout {
        public static final int qualelin_streetview_activity_main=0x7f03000a;
        public static final int qualelin_streetview_attribute_marker=0x7f03000b;
        public static final int qualelin_streetview_cross_marker=0x7f03000c;
        public static final int qualelin_streetview_dmi=0x7f03000d;
        public static final int qualelin_streetview_item_dmi=0x7f03000e;
        public static final int qualelin_streetview_item_joints=0x7f03000f;
        public static final int qualelin_streetview_joints=0x7f030010;
        public static final int qualelin_streetview_ld_joints=0x7f030011;
        public static final int qualelin_streetview_ld_marker=0x7f030012;
        public static final int qualelin_streetview_marker=0x7f030013;
        public static final int qualelin_streetview_truevision=0x7f030014;
    }
    public static final class menu {
        public static final int activity_main=0x7f0a0000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int authentication_failed=0x7f070007;
        public static final int qualelin_streetview_hello_world=0x7f070001;
        public static final int qualelin_streetview_menu_settings=0x7f070002;
        public static final int qualelin_streetview_title_activity_main=0x7f070003;
        public static final int network_error=0x7f070004;
        public static final int no_streetview_behind=0x7f070006;
        public static final int no_streetview_in_this_direction=0x7f070005;
    }
    public static final class style {
        public static final int qualelin_streetview_dialog=0x7f080000;
    }
}
