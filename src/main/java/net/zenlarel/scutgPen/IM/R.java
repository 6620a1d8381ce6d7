package net.zenlarel.scutgPen.IM;

public final class R {
	
    public static final class array {
        public static final int entries_list_preference=0x7f060000;
        public static final int entriesvalue_list_preference=0x7f060001;
        public static final int skin_list_preference=0x7f060004;
        public static final int skinvalue_list_preference=0x7f060005;
        public static final int styles_list_preference=0x7f060002;
        public static final int stylesvalue_list_preference=0x7f060003;
	}
    
    public static final class attr {
	}
    
    public static final class color {
    	public static final int about_text_color=0x7f070009;
        public static final int candidate_background=0x7f070005;
        public static final int candidate_normal=0x7f070000;
        public static final int candidate_other=0x7f070002;
        public static final int candidate_recommended=0x7f070001;
        public static final int help_background=0x7f070007;
        public static final int help_textcolor=0x7f070008;
        public static final int horizontal_line=0x7f070004;
        public static final int popupwindow_background=0x7f070006;
        public static final int vertical_line=0x7f070003;
	}
    
    public static final class dimen {
        public static final int candidate_font_height=0x7f080004;
        public static final int candidate_vertical_padding=0x7f080005;
        public static final int key_height=0x7f080001;
        public static final int key_width=0x7f080000;
        public static final int land_key_height=0x7f080003;
        public static final int land_key_width=0x7f080002;
        public static final int land_writingboard_height=0x7f080008;
        public static final int land_writingboard_width=0x7f080007;
        public static final int lenovoview_padding_top=0x7f080006;
	}
    
    public static final class drawable {
        public static final int error=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int key_background=0x7f020002;
        public static final int key_bg=0x7f020003;
        public static final int key_hl_bg=0x7f020004;
        public static final int quit=0x7f020005;
        public static final int sym_close_keyboard=0x7f020006;
        public static final int sym_handwriting_keyboard=0x7f020007;
        public static final int sym_keyboard_comma_dc=0x7f020008;
        public static final int sym_keyboard_comma_sc=0x7f020009;
        public static final int sym_keyboard_commaperiod_dc=0x7f02000a;
        public static final int sym_keyboard_commaperiod_sc=0x7f02000b;
        public static final int sym_keyboard_dbc=0x7f02000c;
        public static final int sym_keyboard_delete=0x7f02000d;
        public static final int sym_keyboard_period_dc=0x7f02000e;
        public static final int sym_keyboard_period_sc=0x7f02000f;
        public static final int sym_keyboard_return=0x7f020010;
        public static final int sym_keyboard_sbc=0x7f020011;
        public static final int sym_keyboard_search=0x7f020012;
        public static final int sym_keyboard_shift=0x7f020013;
        public static final int sym_keyboard_shift_locked=0x7f020014;
        public static final int sym_keyboard_space=0x7f020015;
        public static final int sym_mix_keyboard=0x7f020016;
        public static final int sym_panel_bg_landscape=0x7f020017;
        public static final int sym_panel_bg_large=0x7f020018;
        public static final int sym_panel_bg_small_blue1=0x7f020019;
        public static final int sym_panel_bg_small_blue2=0x7f02001a;
        public static final int sym_panel_bg_small_default1=0x7f02001b;
        public static final int sym_panel_bg_small_default2=0x7f02001c;
        public static final int sym_panel_bg_small_football1=0x7f02001d;
        public static final int sym_panel_bg_small_football2=0x7f02001e;
        public static final int sym_panel_bg_small_green1=0x7f02001f;
        public static final int sym_panel_bg_small_green2=0x7f020020;
        public static final int sym_panel_bg_small_orange1=0x7f020021;
        public static final int sym_panel_bg_small_orange2=0x7f020022;
        public static final int sym_panel_bg_small_pink1=0x7f020023;
        public static final int sym_panel_bg_small_pink2=0x7f020024;
        public static final int sym_settings=0x7f020025;
	}
    
    public static final class id {
        public static final int about_message=0x7f0a0000;
        public static final int aboutpre=0x7f0a001e;
        public static final int candidate=0x7f0a0001;
        public static final int candidate_layout_landscape=0x7f0a0002;
        public static final int candidate_layout_protrait=0x7f0a0003;
        public static final int candidate_view_landscape=0x7f0a0004;
        public static final int candidate_view_protrait=0x7f0a0005;
        public static final int colorpicker=0x7f0a0006;
        public static final int colorpickerpre=0x7f0a001f;
        public static final int drawline=0x7f0a0018;
        public static final int half_trans_writingboard=0x7f0a0008;
        public static final int icon=0x7f0a0017;
        public static final int imgView=0x7f0a000f;
        public static final int landfunctionkeyboard=0x7f0a000b;
        public static final int landscape_functionkeyboard_linearlayout=0x7f0a000d;
        public static final int landscape_writingboard_linearlayout=0x7f0a000c;
        public static final int lenovoword_view=0x7f0a0010;
        public static final int lenovoword_view_landscape=0x7f0a0011;
        public static final int lenovowordview=0x7f0a0012;
        public static final int lenovowordview_landscape=0x7f0a0013;
        public static final int network_error_text=0x7f0a0022;
        public static final int normalkeyboard=0x7f0a0014;
        public static final int okbutton=0x7f0a000a;
        public static final int padboard=0x7f0a0016;
        public static final int seekbar=0x7f0a001a;
        public static final int seekbar_value=0x7f0a0019;
        public static final int seekbarpre=0x7f0a0021;
        public static final int speed_bar=0x7f0a001d;
        public static final int speed_icon=0x7f0a001b;
        public static final int speed_value=0x7f0a001c;
        public static final int speedbarpre=0x7f0a0020;
        public static final int txtMsg=0x7f0a0015;
        public static final int webview=0x7f0a0009;
        public static final int writingboard=0x7f0a0007;
        public static final int writingboard_land=0x7f0a000e;
	}
    
    public static final class layout {
        public static final int about_dialog=0x7f030000;
        public static final int blank_layout_view=0x7f030001;
        public static final int candiate_view=0x7f030002;
        public static final int candidate_layout_landscape=0x7f030003;
        public static final int candidate_layout_protrait=0x7f030004;
        public static final int candidate_view_landscape=0x7f030005;
        public static final int candidate_view_protrait=0x7f030006;
        public static final int colorpicker_dialog=0x7f030007;
        public static final int fullscreen_board=0x7f030008;
        public static final int half_trans_board=0x7f030009;
        public static final int helpweb=0x7f03000a;
        public static final int land_functionboard_view=0x7f03000b;
        public static final int land_view_layout=0x7f03000c;
        public static final int land_writingboard=0x7f03000d;
        public static final int landscapebg=0x7f03000e;
        public static final int lenovoword_layout=0x7f03000f;
        public static final int lenovoword_layout_landscape=0x7f030010;
        public static final int lenovoword_view=0x7f030011;
        public static final int lenovoword_view_landscape=0x7f030012;
        public static final int normal_view=0x7f030013;
        public static final int notification_view=0x7f030014;
        public static final int padview=0x7f030015;
        public static final int seekbar_dialog=0x7f030016;
        public static final int setspeed_dialog=0x7f030017;
        public static final int settings_about=0x7f030018;
        public static final int settings_color_colorpicker=0x7f030019;
        public static final int settings_speed_seekbar=0x7f03001a;
        public static final int settings_width_seekbar=0x7f03001b;
        public static final int toast_network_error=0x7f03001c;
        public static final int writing_board=0x7f03001d;
	}
    
    public static final class raw {
        public static final int gpen_dll=0x7f050000;
        public static final int word_lib=0x7f050001;
	}
    
    public static final class string {
        public static final int eula_accept=0x7f09002f;
        public static final int eula_activity_name=0x7f090031;
        public static final int eula_refuse=0x7f090030;
        public static final int eula_title=0x7f09002e;
        public static final int help_activity_name=0x7f090027;
        public static final int help_okbutton_name=0x7f090028;
        public static final int ime_description=0x7f090001;
        public static final int ime_name=0x7f090000;
        public static final int ime_settings_activity_name=0x7f090006;
        public static final int label_go_key=0x7f090003;
        public static final int label_next_key=0x7f090004;
        public static final int label_send_key=0x7f090005;
        public static final int setting=0x7f090008;
        public static final int setting_about_dialogMessage=0x7f09002b;
        public static final int setting_about_dialogName=0x7f09002a;
        public static final int setting_basic_category=0x7f090009;
        public static final int setting_classifier_key=0x7f090019;
        public static final int setting_classifier_title=0x7f09001a;
        public static final int setting_color_key=0x7f090016;
        public static final int setting_color_title=0x7f090017;
        public static final int setting_disabled=0x7f09002d;
        public static final int setting_enabled=0x7f09002c;
        public static final int setting_extended_category=0x7f090021;
        public static final int setting_fuctional_category=0x7f090018;
        public static final int setting_help_key=0x7f090029;
        public static final int setting_lenovo_key=0x7f09001b;
        public static final int setting_lenovo_title=0x7f09001c;
        public static final int setting_panel_range_key=0x7f09001d;
        public static final int setting_panel_range_title=0x7f09001e;
        public static final int setting_panel_range_all=0x7f09001f;
        public static final int setting_panel_range_chs=0x7f090020;
        public static final int setting_other_category=0x7f090026;
        public static final int setting_register_dialogMessage=0x7f090025;
        public static final int setting_register_key=0x7f090022;
        public static final int setting_register_summary=0x7f090024;
        public static final int setting_register_title=0x7f090023;
        public static final int setting_skin_key=0x7f09000e;
        public static final int setting_skin_title=0x7f09000f;
        public static final int setting_sound_key=0x7f09000a;
        public static final int setting_sound_key_title=0x7f09000b;
        public static final int setting_speed_key=0x7f090010;
        public static final int setting_speed_title=0x7f090011;
        public static final int setting_style_key=0x7f090012;
        public static final int setting_style_title=0x7f090013;
        public static final int setting_vibrate_key=0x7f09000c;
        public static final int setting_vibrate_title=0x7f09000d;
        public static final int setting_width_key=0x7f090014;
        public static final int setting_width_title=0x7f090015;
        public static final int string_error_network=0x7f090032;
        public static final int version=0x7f090007;
        public static final int word_separators=0x7f090002;
	}
    
    public static final class xml {
        public static final int functionkeyboard=0x7f040000;
        public static final int functionkeyboard_land=0x7f040001;
        public static final int method=0x7f040002;
        public static final int qwerty=0x7f040003;
        public static final int settings=0x7f040004;
        public static final int symbols=0x7f040005;
        public static final int symbols_shift=0x7f040006;
	}
}
