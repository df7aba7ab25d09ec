package com.teldelix.createar;

public final class R {
    public static final class style {
        public static final int CardboardDialogTheme=0x7f070000;
        public static final int UiButton=0x7f070001;
        public static final int UnityThemeSelector=0x7f070002;
    }
    public static final class string {
        public static final int app_name=0x7f060015;
        public static final int back_button_content_description=0x7f060000;
        public static final int cancel_button=0x7f060001;
        public static final int dialog_message_no_cardboard=0x7f060002;
        public static final int dialog_message_setup=0x7f060003;
        public static final int dialog_title=0x7f060004;
        public static final int go_to_playstore_button=0x7f060005;
        public static final int got_it=0x7f060006;
        public static final int no_browser_text=0x7f060007;
        public static final int place_your_phone_into_cardboard=0x7f060008;
        public static final int place_your_viewer_into_viewer_format=0x7f060009;
        public static final int settings_button_content_description=0x7f06000a;
        public static final int setup_button=0x7f06000b;
        public static final int switch_viewer_action=0x7f06000c;
        public static final int switch_viewer_prompt=0x7f06000d;
        public static final int viewText_butBack=0x7f060010;
        public static final int viewText_butClose=0x7f060014;
        public static final int viewText_butForward=0x7f060011;
        public static final int viewText_error=0x7f060013;
        public static final int viewText_loading=0x7f060012;
        public static final int viewer_configured_dialog_title=0x7f06000e;
        public static final int viewer_configured_message_format=0x7f06000f;
    }
    public static final class layout {
        public static final int activity_browser=0x7f030000;
        public static final int back_button=0x7f030001;
        public static final int transition_view=0x7f030002;
        public static final int ui_layer=0x7f030003;
        public static final int ui_layer_with_portrait_support=0x7f030004;
    }
    public static final class id {
        public static final int back_button=0x7f080008;
        public static final int browser_but_back=0x7f080006;
        public static final int browser_but_close=0x7f080005;
        public static final int browser_but_forward=0x7f080004;
        public static final int browser_top_bar_line_image_view=0x7f080001;
        public static final int divider=0x7f08000e;
        public static final int relativeLayout=0x7f080002;
        public static final int text_title=0x7f080003;
        public static final int transition_bottom_frame=0x7f08000c;
        public static final int transition_frame=0x7f080007;
        public static final int transition_icon=0x7f08000a;
        public static final int transition_question_text=0x7f08000d;
        public static final int transition_switch_action=0x7f08000f;
        public static final int transition_text=0x7f08000b;
        public static final int transition_top_frame=0x7f080009;
        public static final int ui_alignment_marker=0x7f080011;
        public static final int ui_back_button=0x7f080010;
        public static final int ui_settings_icon=0x7f080012;
        public static final int webView=0x7f080000;
    }
    public static final class drawable {
        public static final int app_banner=0x7f020000;
        public static final int app_icon=0x7f020001;
        public static final int browser_but_img_back=0x7f020002;
        public static final int browser_but_img_back_disabled=0x7f020003;
        public static final int browser_but_img_close=0x7f020004;
        public static final int browser_but_img_close_disabled=0x7f020005;
        public static final int browser_but_img_forward=0x7f020006;
        public static final int browser_but_img_forward_disabled=0x7f020007;
        public static final int browser_but_states_back=0x7f020008;
        public static final int browser_but_states_close=0x7f020009;
        public static final int browser_but_states_forward=0x7f02000a;
        public static final int ic_settings_48dp=0x7f02000b;
        public static final int quantum_ic_arrow_back_white_24=0x7f02000c;
        public static final int quantum_ic_arrow_downward_white_24=0x7f02000d;
        public static final int quantum_ic_arrow_upward_white_24=0x7f02000e;
        public static final int quantum_ic_settings_white_24=0x7f02000f;
        public static final int rippleable=0x7f020010;
        public static final int transition=0x7f020011;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050003;
        public static final int activity_vertical_margin=0x7f050004;
        public static final int alignment_marker_margin=0x7f050000;
        public static final int alignment_marker_thickness=0x7f050001;
        public static final int browser_but_padding=0x7f050006;
        public static final int browser_top_bar_height=0x7f050005;
        public static final int browser_top_bar_line_height=0x7f050007;
        public static final int transition_bottom_bar_height=0x7f050002;
    }
    public static final class color {
        public static final int alignment_marker_color=0x7f040000;
        public static final int browser_top_bar_line_color=0x7f040003;
        public static final int viewCol_bg=0x7f040002;
        public static final int white_transparent=0x7f040001;
    }
    public static final class attr {
    }
}
