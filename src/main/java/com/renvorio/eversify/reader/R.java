package com.renvorio.eversify.reader;

public final class R {
    public static final class anim {
        /**  
	     *  screen transition 
	     */ 
        public static final int slide_up_in=0x7f040012;
        public static final int slide_up_out=0x7f040013;
        public static final int fragment_slide_up_in=0x7f040000;
        public static final int fragment_slide_up_out=0x7f040001;
        public static final int quick_action_disappear=0x7f040002;
        public static final int quick_action_grow_from_bottom=0x7f040003;
        public static final int quick_action_grow_from_bottomleft_to_topright=0x7f040004;
        public static final int quick_action_grow_from_bottomright_to_topleft=0x7f040005;
        public static final int quick_action_grow_from_top=0x7f040006;
        public static final int quick_action_grow_from_topleft_to_bottomright=0x7f040007;
        public static final int quick_action_grow_from_topright_to_bottomleft=0x7f040008;
        public static final int quick_action_pump_bottom=0x7f040009;
        public static final int quick_action_pump_top=0x7f04000a;
        public static final int quick_action_rail=0x7f04000b;
        public static final int quick_action_shrink_from_bottom=0x7f04000c;
        public static final int quick_action_shrink_from_bottomleft_to_topright=0x7f04000d;
        public static final int quick_action_shrink_from_bottomright_to_topleft=0x7f04000e;
        public static final int quick_action_shrink_from_top=0x7f04000f;
        public static final int quick_action_shrink_from_topleft_to_bottomright=0x7f040010;
        public static final int quick_action_shrink_from_topright_to_bottomleft=0x7f040011;
    }
    public static final class animator {
        public static final int info=0x7f050000;
    }
    public static final class array {
        public static final int settings_array=0x7f090000;
    }
    public static final class attr {
        public static final int confirm_logout=0x7f01000c;
        public static final int done_button_background=0x7f010006;
        public static final int done_button_text=0x7f010004;
        public static final int extra_fields=0x7f010001;
        public static final int fetch_user_info=0x7f01000d;
        public static final int is_cropped=0x7f010011;
        public static final int login_text=0x7f01000e;
        public static final int logout_text=0x7f01000f;
        public static final int multi_select=0x7f010007;
        public static final int preset_size=0x7f010010;
        public static final int radius_in_meters=0x7f010008;
        public static final int results_limit=0x7f010009;
        public static final int search_text=0x7f01000a;
        public static final int show_pictures=0x7f010000;
        public static final int show_search_box=0x7f01000b;
        public static final int show_title_bar=0x7f010002;
        public static final int title_bar_background=0x7f010005;
        public static final int title_text=0x7f010003;
    }
    public static final class bool {
        public static final int large_screen=0x7f0b0001;
        public static final int swiss=0x7f0b0000;
    }
    public static final class color {
        public static final int busy_indicator=0x7f070003;
        public static final int button_normal=0x7f070004;
        public static final int button_pressed=0x7f070005;
        public static final int canvas=0x7f070000;
        public static final int com_facebook_blue=0x7f07000f;
        public static final int com_facebook_loginview_text_color=0x7f070013;
        public static final int com_facebook_picker_search_bar_background=0x7f07000d;
        public static final int com_facebook_picker_search_bar_text=0x7f07000e;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f070011;
        public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f070010;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f070012;
        /** 
	      *  dialog colors 
         */
        public static final int dialog_bg_color=0x7f070014;
        public static final int dialog_text_color=0x7f070015;
        public static final int page_indicator=0x7f070002;
        public static final int seek_progress=0x7f07000c;
        public static final int seek_thumb=0x7f07000b;
        public static final int text_border_focused=0x7f07000a;
        public static final int text_border_normal=0x7f070008;
        public static final int text_border_pressed=0x7f070009;
        public static final int text_normal=0x7f070006;
        public static final int text_pressed=0x7f070007;
        public static final int toolbar=0x7f070001;
    }
    public static final class drawable {
        public static final int arrow_left=0x7f020000;
        public static final int arrow_right=0x7f020001;
        public static final int audio=0x7f020002;
        public static final int audio_large=0x7f020003;
        public static final int back=0x7f020004;
        public static final int bookmark_selected=0x7f020005;
        public static final int busy=0x7f020006;
        public static final int but_refresh=0x7f020007;
        public static final int button=0x7f020008;
        public static final int button_bg=0x7f020009;
        public static final int close=0x7f02000a;
        public static final int com_facebook_button_blue=0x7f02000b;
        public static final int com_facebook_button_blue_focused=0x7f02000c;
        public static final int com_facebook_button_blue_normal=0x7f02000d;
        public static final int com_facebook_button_blue_pressed=0x7f02000e;
        public static final int com_facebook_button_check=0x7f02000f;
        public static final int com_facebook_button_check_off=0x7f020010;
        public static final int com_facebook_button_check_on=0x7f020011;
        public static final int com_facebook_button_grey_focused=0x7f020012;
        public static final int com_facebook_button_grey_normal=0x7f020013;
        public static final int com_facebook_button_grey_pressed=0x7f020014;
        public static final int com_facebook_close=0x7f020015;
        public static final int com_facebook_inverse_icon=0x7f020016;
        public static final int com_facebook_list_divider=0x7f020017;
        public static final int com_facebook_list_section_header_background=0x7f020018;
        public static final int com_facebook_loginbutton_silver=0x7f020019;
        public static final int com_facebook_logo=0x7f02001a;
        public static final int com_facebook_picker_default_separator_color=0x7f02007f;
        public static final int com_facebook_picker_item_background=0x7f02001b;
        public static final int com_facebook_picker_list_focused=0x7f02001c;
        public static final int com_facebook_picker_list_longpressed=0x7f02001d;
        public static final int com_facebook_picker_list_pressed=0x7f02001e;
        public static final int com_facebook_picker_list_selector=0x7f02001f;
        public static final int com_facebook_picker_list_selector_background_transition=0x7f020020;
        public static final int com_facebook_picker_list_selector_disabled=0x7f020021;
        public static final int com_facebook_picker_magnifier=0x7f020022;
        public static final int com_facebook_picker_top_button=0x7f020023;
        public static final int com_facebook_place_default_icon=0x7f020024;
        public static final int com_facebook_profile_default_icon=0x7f020025;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f020026;
        public static final int com_facebook_profile_picture_blank_square=0x7f020027;
        public static final int com_facebook_top_background=0x7f020028;
        public static final int com_facebook_top_button=0x7f020029;
        public static final int com_facebook_usersettingsfragment_background_gradient=0x7f02002a;
        public static final int contents=0x7f02002b;
        public static final int contents_large=0x7f02002c;
        public static final int darkdenim3=0x7f02002d;
        public static final int default_button_bg=0x7f02002e;
        public static final int dialog_window_background=0x7f02002f;
        public static final int forward=0x7f020030;
        public static final int full_screen=0x7f020031;
        public static final int home=0x7f020032;
        public static final int home_large=0x7f020033;
        public static final int ic_annot=0x7f020034;
        public static final int ic_annotation=0x7f020035;
        public static final int ic_arrow_left=0x7f020036;
        public static final int ic_arrow_right=0x7f020037;
        public static final int ic_arrow_up=0x7f020038;
        public static final int ic_cancel=0x7f020039;
        public static final int ic_check=0x7f02003a;
        public static final int ic_clipboard=0x7f02003b;
        public static final int ic_dir=0x7f02003c;
        public static final int ic_doc=0x7f02003d;
        public static final int ic_highlight=0x7f02003e;
        public static final int ic_link=0x7f02003f;
        public static final int ic_list=0x7f020040;
        public static final int ic_magnifying_glass=0x7f020041;
        public static final int ic_more=0x7f020042;
        public static final int ic_pen=0x7f020043;
        public static final int ic_print=0x7f020044;
        public static final int ic_reflow=0x7f020045;
        public static final int ic_select=0x7f020046;
        public static final int ic_strike=0x7f020047;
        public static final int ic_trash=0x7f020048;
        public static final int ic_underline=0x7f020049;
        public static final int ic_updir=0x7f02004a;
        /**
          * Action Bar
          */
        public static final int icon_back=0x7f02004c;
        public static final int icon_back2x=0x7f02004d;
        public static final int icon_back_2x=0x7f02004e;
        public static final int icon_bookmark_blk=0x7f02004f;
        public static final int icon_bookmark_blk2x=0x7f020050;
        public static final int icon_bookmark_blue=0x7f020051;
        public static final int icon_bookmark_blue2x=0x7f020052;
        public static final int icon_bookmark_selected=0x7f020053;
        public static final int icon_bookmark_selected2x=0x7f020054;
        public static final int icon_bookmark_wht=0x7f020055;
        public static final int icon_bookmark_wht2x=0x7f020056;
        public static final int icon_home=0x7f020057;
        public static final int icon_home_2x=0x7f020058;
        public static final int icon_list=0x7f020059;
        public static final int icon_list_2x=0x7f02005a;
        public static final int icon_menu=0x7f02005b;
        public static final int icon_menu2x=0x7f02005c;
        public static final int icon_search=0x7f02005d;
        public static final int icon_search_2x=0x7f02005e;
        public static final int icon_settings=0x7f02005f;
        public static final int icon_settings_2x=0x7f020060;
        public static final int icon_sharing=0x7f020061;
        public static final int icon_sharing2x=0x7f020062;
        public static final int icon_thumbnail=0x7f020063;
        public static final int icon_thumbnail_2x=0x7f020064;
        public static final int link=0x7f020065;
        public static final int link_large=0x7f020066;
        public static final int page_num=0x7f020067;
        public static final int partial_screen=0x7f020068;
        /**
         * Quick Action
         */
        public static final int quick_action_action_item_btn=0x7f020069;
        public static final int quick_action_action_item_selected=0x7f02006a;
        public static final int quick_action_arrow_down=0x7f02006b;
        public static final int quick_action_arrow_up=0x7f02006c;
        public static final int quick_action_menu_cancel=0x7f02006d;
        public static final int quick_action_menu_down_arrow=0x7f02006e;
        public static final int quick_action_menu_eraser=0x7f02006f;
        public static final int quick_action_menu_info=0x7f020070;
        public static final int quick_action_menu_ok=0x7f020071;
        public static final int quick_action_menu_search=0x7f020072;
        public static final int quick_action_menu_up_arrow=0x7f020073;
        public static final int quick_action_popup=0x7f020074;
        public static final int refresh=0x7f020075;
        public static final int search=0x7f020076;
        public static final int seek_progress=0x7f020077;
        public static final int seek_thumb=0x7f020078;
        public static final int stop=0x7f020079;
        public static final int thumbnail=0x7f02007a;
        public static final int thumbnail_large=0x7f02007b;
        public static final int tiled_background=0x7f02007c;
        public static final int video=0x7f02007d;
        public static final int video_large=0x7f02007e;
    }
    public static final class dimen {
        public static final int com_facebook_loginview_compound_drawable_padding=0x7f0c0008;
        public static final int com_facebook_loginview_padding_bottom=0x7f0c0007;
        public static final int com_facebook_loginview_padding_left=0x7f0c0004;
        public static final int com_facebook_loginview_padding_right=0x7f0c0005;
        public static final int com_facebook_loginview_padding_top=0x7f0c0006;
        public static final int com_facebook_loginview_text_size=0x7f0c0009;
        public static final int com_facebook_picker_divider_width=0x7f0c0001;
        public static final int com_facebook_picker_place_image_size=0x7f0c0000;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f0c000c;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f0c000b;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f0c000a;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f0c0003;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f0c0002;
        /**
	        Settings
	    */
        public static final int settings_item_margin_bottom=0x7f0c000d;
    }
    public static final class id {
        public static final int about=0x7f0d00a1;
        public static final int about_underline=0x7f0d00a2;
        public static final int acceptButton=0x7f0d0057;
        public static final int agfapdf_view_imageview=0x7f0d0003;
        public static final int agfapdf_view_landscape_imageview_left=0x7f0d0005;
        public static final int agfapdf_view_landscape_imageview_right=0x7f0d0006;
        public static final int agfapdf_view_landscape_progressbar=0x7f0d0007;
        public static final int agfapdf_view_progressbar=0x7f0d0004;
        public static final int agfapdfactivity_actionbar_menu=0x7f0d0019;
        public static final int agfapdfactivity_actionbar_search=0x7f0d0017;
        public static final int agfapdfactivity_agfaEdgeEffectOverlay=0x7f0d0014;
        public static final int agfapdfactivity_agfapdfpagepickertweaked=0x7f0d000d;
        public static final int agfapdfactivity_agfapdfpageviewer=0x7f0d000a;
        public static final int agfapdfactivity_bookmark=0x7f0d0018;
        /** AgfaPDfActivity */
        public static final int agfapdfactivity_button_contents=0x7f0d0011;
        public static final int agfapdfactivity_button_picker=0x7f0d0012;
        public static final int agfapdfactivity_centered_dummy_view=0x7f0d000f;
        public static final int agfapdfactivity_fineprintdialog_footer=0x7f0d001c;
        public static final int agfapdfactivity_fineprintdialog_footer_close_button=0x7f0d001d;
        public static final int agfapdfactivity_fineprintdialog_textview_header=0x7f0d001a;
        public static final int agfapdfactivity_fineprintdialog_textview_main=0x7f0d001b;
        public static final int agfapdfactivity_ll_pickers=0x7f0d0010;
        public static final int agfapdfactivity_root=0x7f0d0009;
        public static final int agfapdfactivity_root_root=0x7f0d0008;
        public static final int agfapdfactivity_searchdialog_listview=0x7f0d001e;
        public static final int agfapdfactivity_searchdialog_listview_cell_category=0x7f0d001f;
        public static final int agfapdfactivity_searchdialog_listview_cell_page_number=0x7f0d0021;
        public static final int agfapdfactivity_searchdialog_listview_cell_writing=0x7f0d0020;
        public static final int agfapdfactivity_searchdialog_listview_header_clear_result=0x7f0d0022;
        public static final int agfapdfactivity_searchdialog_listview_header_textview=0x7f0d0023;
        public static final int agfapdfactivity_toc_list=0x7f0d000e;
        public static final int agfapdfactivity_toc_list_landscape_container=0x7f0d0016;
        public static final int agfapdfactivity_toc_portrait_list=0x7f0d0015;
        public static final int agfapdfpagepicker_thumbnail_imageview=0x7f0d0028;
        public static final int agfapdfpagepicker_thumbnail_imageview_left=0x7f0d0033;
        public static final int agfapdfpagepicker_thumbnail_imageview_right=0x7f0d0034;
        public static final int agfapdfpagepicker_thumbnail_landscape_progressbar=0x7f0d0037;
        public static final int agfapdfpagepicker_thumbnail_page_num_color=0x7f0d0025;
        public static final int agfapdfpagepicker_thumbnail_page_num_color_left=0x7f0d002d;
        public static final int agfapdfpagepicker_thumbnail_page_num_color_right=0x7f0d002e;
        public static final int agfapdfpagepicker_thumbnail_page_text=0x7f0d0029;
        public static final int agfapdfpagepicker_thumbnail_page_text_left=0x7f0d0035;
        public static final int agfapdfpagepicker_thumbnail_page_text_right=0x7f0d0036;
        public static final int agfapdfpagepicker_thumbnail_progressbar=0x7f0d002a;
        public static final int agfapdfpagepicker_thumbnail_section_color=0x7f0d0024;
        public static final int agfapdfpagepicker_thumbnail_section_color_left=0x7f0d002b;
        public static final int agfapdfpagepicker_thumbnail_section_color_right=0x7f0d002c;
        public static final int agfapdfpagepicker_thumbnail_section_text=0x7f0d0027;
        public static final int agfapdfpagepicker_thumbnail_section_text_left=0x7f0d0031;
        public static final int agfapdfpagepicker_thumbnail_section_text_right=0x7f0d0032;
        public static final int agfapdfpagepicker_thumbnail_strip_color=0x7f0d0026;
        public static final int agfapdfpagepicker_thumbnail_strip_color_left=0x7f0d002f;
        public static final int agfapdfpagepicker_thumbnail_strip_color_right=0x7f0d0030;
        public static final int annotType=0x7f0d0056;
        public static final int arrow_down=0x7f0d008e;
        public static final int arrow_up=0x7f0d008d;
        public static final int blankfillin=0x7f0d0090;
        public static final int blankout=0x7f0d000c;
        public static final int bookmarkwebview=0x7f0d000b;
        public static final int btn1=0x7f0d0088;
        public static final int btn2=0x7f0d0089;
        public static final int btn3=0x7f0d008a;
        public static final int btn_home_back=0x7f0d0079;
        public static final int build_date=0x7f0d00a4;
        public static final int buttons_view=0x7f0d00a5;
        public static final int cancelAcceptButton=0x7f0d0055;
        public static final int cancelAnnotButton=0x7f0d0046;
        /**
         *  Settings 
         */
        public static final int cancelButton=0x7f0d00a6;
        public static final int cancelDeleteButton=0x7f0d004c;
        public static final int cancelMoreButton=0x7f0d0050;
        public static final int cancelSearch=0x7f0d0041;
        public static final int childbrowser_arrow_left=0x7f0d005c;
        public static final int childbrowser_arrow_right=0x7f0d005d;
        public static final int childbrowser_bar=0x7f0d0063;
        public static final int childbrowser_but_refresh=0x7f0d005e;
        public static final int childbrowser_close=0x7f0d0061;
        public static final int childbrowser_stop=0x7f0d0060;
        public static final int childbrowser_textview=0x7f0d005f;
        public static final int childbrowser_webview=0x7f0d0062;
        public static final int com_facebook_login_activity_progress_bar=0x7f0d0066;
        public static final int com_facebook_picker_activity_circle=0x7f0d0065;
        public static final int com_facebook_picker_checkbox=0x7f0d0068;
        public static final int com_facebook_picker_checkbox_stub=0x7f0d006c;
        public static final int com_facebook_picker_divider=0x7f0d0070;
        public static final int com_facebook_picker_done_button=0x7f0d006f;
        public static final int com_facebook_picker_image=0x7f0d0069;
        public static final int com_facebook_picker_list_section_header=0x7f0d006d;
        public static final int com_facebook_picker_list_view=0x7f0d0064;
        public static final int com_facebook_picker_profile_pic_stub=0x7f0d006a;
        public static final int com_facebook_picker_row_activity_circle=0x7f0d0067;
        public static final int com_facebook_picker_search_text=0x7f0d0075;
        public static final int com_facebook_picker_title=0x7f0d006b;
        public static final int com_facebook_picker_title_bar=0x7f0d0072;
        public static final int com_facebook_picker_title_bar_stub=0x7f0d0071;
        public static final int com_facebook_picker_top_bar=0x7f0d006e;
        public static final int com_facebook_search_bar_view=0x7f0d0074;
        public static final int com_facebook_usersettingsfragment_login_button=0x7f0d0078;
        public static final int com_facebook_usersettingsfragment_logo_image=0x7f0d0076;
        public static final int com_facebook_usersettingsfragment_profile_name=0x7f0d0077;
        public static final int copyTextButton=0x7f0d0052;
        public static final int deleteButton=0x7f0d004e;
        public static final int deleteLabel=0x7f0d004d;
        public static final int docNameText=0x7f0d003a;
        public static final int download_settings=0x7f0d0093;
        public static final int editAnnotButton=0x7f0d0053;
        public static final int fragment_layout=0x7f0d0013;
        public static final int highlightButton=0x7f0d0047;
        public static final int icon=0x7f0d0083;
        public static final int info=0x7f0d005b;
        public static final int inkButton=0x7f0d004a;
        public static final int iv_icon=0x7f0d0086;
        public static final int large=0x7f0d0000;
        public static final int linkButton=0x7f0d003b;
        public static final int lowerButtons=0x7f0d0058;
        /**
	        MediaPlayer 2
	    */
        public static final int media_player_2_fullscreen=0x7f0d0080;
        public static final int media_player_2_root=0x7f0d007b;
        public static final int media_player_2_seekBar=0x7f0d007f;
        public static final int mediaplayer_2_playBtn=0x7f0d007e;
        public static final int mediaplayer_2_playback_controls=0x7f0d007d;
        public static final int moreButton=0x7f0d003f;
        public static final int name=0x7f0d0084;
        public static final int normal=0x7f0d0001;
        public static final int outlineButton=0x7f0d003d;
        public static final int page=0x7f0d0082;
        public static final int pageNumber=0x7f0d005a;
        public static final int pageSlider=0x7f0d0059;
        public static final int password=0x7f0d00a0;
        public static final int password_label=0x7f0d009e;
        public static final int password_line=0x7f0d009d;
        public static final int picker_subtitle=0x7f0d0073;
        public static final int printButton=0x7f0d0051;
        public static final int reflowButton=0x7f0d003c;
        public static final int saveButton=0x7f0d00a7;
        public static final int scroller=0x7f0d008b;
        public static final int searchBack=0x7f0d0043;
        public static final int searchButton=0x7f0d003e;
        public static final int searchForward=0x7f0d0044;
        public static final int searchText=0x7f0d0042;
        public static final int search_fragment_footer=0x7f0d008f;
        public static final int server_url=0x7f0d0096;
        public static final int server_url_box=0x7f0d0094;
        public static final int settings_dialog=0x7f0d0091;
        public static final int settings_scroll_view=0x7f0d0092;
        public static final int settings_server_url_label=0x7f0d0095;
        public static final int show_password_checkbox=0x7f0d009f;
        public static final int small=0x7f0d0002;
        public static final int strikeOutButton=0x7f0d0049;
        public static final int surface=0x7f0d007c;
        public static final int switcher=0x7f0d0038;
        public static final int title=0x7f0d0081;
        public static final int toc_edc_header_section_label=0x7f0d00a8;
        public static final int toc_edc_header_text_1=0x7f0d00ac;
        public static final int toc_edc_header_top_footer=0x7f0d00ab;
        public static final int toc_footer_bookmark_icon=0x7f0d00a9;
        public static final int toc_header_text_2_left=0x7f0d00ad;
        public static final int toc_header_text_2_right=0x7f0d00aa;
        public static final int tocadapter_listview_cell_page_num=0x7f0d00ae;
        public static final int tocadapter_listview_cell_section=0x7f0d00af;
        public static final int topBar0Main=0x7f0d0039;
        public static final int topBar1Search=0x7f0d0040;
        public static final int topBar2Annot=0x7f0d0045;
        public static final int topBar3Delete=0x7f0d004b;
        public static final int topBar4More=0x7f0d004f;
        public static final int topBar5Accept=0x7f0d0054;
        public static final int tracks=0x7f0d008c;
        public static final int tv_title=0x7f0d0087;
        public static final int underlineButton=0x7f0d0048;
        public static final int use_cell_data_checkbox=0x7f0d0097;
        public static final int user_account_box=0x7f0d0098;
        public static final int user_account_label=0x7f0d0099;
        public static final int user_account_underline=0x7f0d009a;
        public static final int user_id=0x7f0d009c;
        public static final int user_id_label=0x7f0d009b;
        public static final int version=0x7f0d00a3;
        public static final int video=0x7f0d00b0;
        public static final int video_player_controls=0x7f0d00b1;
        public static final int video_player_fullscreen=0x7f0d00b4;
        public static final int video_player_playBtn=0x7f0d00b2;
        public static final int video_player_seekBar=0x7f0d00b3;
        public static final int wb_conwebview=0x7f0d00b5;
        public static final int wb_webview=0x7f0d00b6;
        public static final int webView=0x7f0d007a;
        public static final int webview=0x7f0d0085;
        public static final int youtubevideo_layout_player=0x7f0d00b7;
    }
    public static final class layout {
        /** AgfaPDF*/
        public static final int agfapdf_view=0x7f030000;
        public static final int agfapdf_view_landscape=0x7f030001;
        public static final int agfapdfactivity=0x7f030002;
        /** AgfaPdf Activities */
        public static final int agfapdfactivity_actionbar=0x7f030003;
        public static final int agfapdfactivity_fineprintdialog=0x7f030004;
        public static final int agfapdfactivity_searchdialog=0x7f030005;
        public static final int agfapdfactivity_searchdialog_fragment=0x7f030006;
        public static final int agfapdfactivity_searchdialog_fragment_special=0x7f030007;
        public static final int agfapdfactivity_searchdialog_listview_cell=0x7f030008;
        public static final int agfapdfactivity_searchdialog_listview_header=0x7f030009;
        public static final int agfapdfpagepicker_thumbnail=0x7f03000a;
        public static final int agfapdfpagepicker_thumbnail_landscape=0x7f03000b;
        public static final int buttons=0x7f03000c;
        /** Child Browser */
        public static final int childbrowser=0x7f03000d;
        public static final int childbrowser_edc=0x7f03000e;
        public static final int childbrowser_edc_plus_plus=0x7f03000f;
        public static final int com_facebook_friendpickerfragment=0x7f030010;
        public static final int com_facebook_login_activity_layout=0x7f030011;
        public static final int com_facebook_picker_activity_circle_row=0x7f030012;
        public static final int com_facebook_picker_checkbox=0x7f030013;
        public static final int com_facebook_picker_image=0x7f030014;
        public static final int com_facebook_picker_list_row=0x7f030015;
        public static final int com_facebook_picker_list_section_header=0x7f030016;
        public static final int com_facebook_picker_search_box=0x7f030017;
        public static final int com_facebook_picker_title_bar=0x7f030018;
        public static final int com_facebook_picker_title_bar_stub=0x7f030019;
        public static final int com_facebook_placepickerfragment=0x7f03001a;
        public static final int com_facebook_placepickerfragment_list_row=0x7f03001b;
        public static final int com_facebook_search_bar_layout=0x7f03001c;
        public static final int com_facebook_usersettingsfragment=0x7f03001d;
        public static final int custom_actionbar=0x7f03001e;
        public static final int internal_browser=0x7f03001f;
        public static final int main=0x7f030020;
        /** MediaPlayer 2 */
        public static final int mediaplayer_2=0x7f030021;
        public static final int outline_entry=0x7f030022;
        public static final int picker_entry=0x7f030023;
        public static final int print_dialog=0x7f030024;
        /** Quick Action */
        public static final int quick_action_action_item_horizontal=0x7f030025;
        public static final int quick_action_action_item_vertical=0x7f030026;
        public static final int quick_action_horiz_separator=0x7f030027;
        public static final int quick_action_main=0x7f030028;
        public static final int quick_action_popup_horizontal=0x7f030029;
        public static final int quick_action_popup_vertical=0x7f03002a;
        public static final int search_fragment_footer=0x7f03002b;
        /** Preferences */
        public static final int settings=0x7f03002c;
        public static final int textentry=0x7f03002d;
        public static final int toc_edc_bookmark_footer=0x7f03002e;
        public static final int toc_edc_header=0x7f03002f;
        public static final int tocadapter_listview_cell=0x7f030030;
        public static final int video_player=0x7f030031;
        public static final int video_player_pdf=0x7f030032;
        public static final int webviewconfirmationdialog=0x7f030033;
        public static final int webviewdialog=0x7f030034;
        /**  Video Player */
        public static final int youtubevideo_layout=0x7f030035;
    }
    public static final class string {
        public static final int Article=0x7f080012;
        public static final int BOOKMARKS=0x7f08000c;
        public static final int BROWSER_LOADING=0x7f080005;
        public static final int Bookmarks=0x7f08000d;
        public static final int CALLS_UNAVAILABLE=0x7f080009;
        public static final int DOWNLOAD_EPAPER=0x7f080006;
        public static final int EMAILS_UNAVAILABLE=0x7f08000a;
        public static final int ERR_DOWNLOAD_EPAPER_=0x7f080007;
        public static final int LOADING=0x7f080004;
        public static final int LOADING_DATA=0x7f080015;
        public static final int No_results_found=0x7f08000f;
        public static final int PAGE=0x7f080002;
        public static final int PAGE_FAILED_LOAD=0x7f080008;
        public static final int PG=0x7f080003;
        public static final int PLEASE_WAIT=0x7f080016;
        public static final int Page=0x7f080013;
        public static final int Results_for=0x7f080011;
        public static final int Results_in=0x7f080010;
        public static final int SEARCH=0x7f080014;
        public static final int SECTION=0x7f080001;
        public static final int SECTIONS=0x7f080000;
        public static final int Searching=0x7f08000e;
        public static final int about=0x7f080073;
        public static final int accept=0x7f080048;
        public static final int agfapdfactivity_action_searchable_hint=0x7f080050;
        public static final int agfapdfactivity_action_searchable_label=0x7f080051;
        public static final int app_id=0x7f080076;
        public static final int app_name=0x7f080017;
        public static final int article=0x7f08004d;
        public static final int boldFont=0x7f080053;
        public static final int build_date=0x7f080074;
        public static final int cancel=0x7f08001b;
        public static final int cannot_open_buffer=0x7f080041;
        public static final int cannot_open_document=0x7f08003e;
        public static final int cannot_open_document_Reason=0x7f08003f;
        public static final int cannot_open_file_Path=0x7f080040;
        public static final int choose_value=0x7f080044;
        public static final int com_facebook_choose_friends=0x7f080063;
        public static final int com_facebook_dialogloginactivity_ok_button=0x7f080054;
        public static final int com_facebook_internet_permission_error_message=0x7f080067;
        public static final int com_facebook_internet_permission_error_title=0x7f080066;
        public static final int com_facebook_loading=0x7f080065;
        public static final int com_facebook_loginview_cancel_action=0x7f08005a;
        public static final int com_facebook_loginview_log_in_button=0x7f080056;
        public static final int com_facebook_loginview_log_out_action=0x7f080059;
        public static final int com_facebook_loginview_log_out_button=0x7f080055;
        public static final int com_facebook_loginview_logged_in_as=0x7f080057;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f080058;
        public static final int com_facebook_logo_content_description=0x7f08005b;
        public static final int com_facebook_nearby=0x7f080064;
        public static final int com_facebook_picker_done_button_text=0x7f080062;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f080060;
        public static final int com_facebook_placepicker_subtitle_format=0x7f08005f;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f080061;
        public static final int com_facebook_requesterror_password_changed=0x7f08006a;
        public static final int com_facebook_requesterror_permissions=0x7f08006c;
        public static final int com_facebook_requesterror_reconnect=0x7f08006b;
        public static final int com_facebook_requesterror_relogin=0x7f080069;
        public static final int com_facebook_requesterror_web_login=0x7f080068;
        public static final int com_facebook_usersettingsfragment_log_in_button=0x7f08005c;
        public static final int com_facebook_usersettingsfragment_logged_in=0x7f08005d;
        public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f08005e;
        public static final int content_download_settings=0x7f08006d;
        public static final int copied_to_clipboard=0x7f080039;
        public static final int copy=0x7f080028;
        public static final int copy_text=0x7f080049;
        public static final int copy_text_to_the_clipboard=0x7f080046;
        public static final int delete=0x7f08002a;
        public static final int dismiss=0x7f080031;
        /**
         *	Toast Messages 
         */
        public static final int document_has_changes_save_them_=0x7f08003d;
        public static final int draw_annotation=0x7f08003b;
        public static final int edit_annotations=0x7f08002d;
        public static final int enter_password=0x7f080021;
        public static final int entering_reflow_mode=0x7f080035;
        public static final int error=0x7f08000b;
        public static final int fbAppId=0x7f080078;
        public static final int fill_out_text_field=0x7f080042;
        public static final int format_currently_not_supported=0x7f08004a;
        public static final int highlight=0x7f08002b;
        public static final int ink=0x7f08002e;
        public static final int leaving_reflow_mode=0x7f080036;
        public static final int locale=0x7f080077;
        public static final int more=0x7f080047;
        public static final int no=0x7f080034;
        public static final int no_further_occurrences_found=0x7f080025;
        public static final int no_media_hint=0x7f08001a;
        public static final int no_media_warning=0x7f080019;
        public static final int no_text_selected=0x7f08003a;
        public static final int not_supported=0x7f080045;
        public static final int nothing_to_save=0x7f08003c;
        public static final int okay=0x7f080043;
        public static final int outline_title=0x7f080020;
        public static final int page=0x7f08004e;
        public static final int parent_directory=0x7f080032;
        public static final int password=0x7f080072;
        public static final int picker_title_App_Ver_Dir=0x7f08001f;
        public static final int plainFont=0x7f080052;
        public static final int print=0x7f080030;
        public static final int print_failed=0x7f080037;
        public static final int results_for=0x7f08004c;
        public static final int results_in=0x7f08004f;
        public static final int save=0x7f08002f;
        public static final int search=0x7f080027;
        public static final int search_backwards=0x7f08001c;
        public static final int search_document=0x7f08001e;
        public static final int search_forwards=0x7f08001d;
        public static final int searching_=0x7f080023;
        public static final int select=0x7f080026;
        public static final int select_text=0x7f080038;
        public static final int server_url=0x7f08006e;
        public static final int show_password=0x7f080075;
        public static final int strike_out=0x7f080029;
        public static final int text_not_found=0x7f080022;
        public static final int toggle_links=0x7f080024;
        public static final int toggle_reflow_mode=0x7f08004b;
        public static final int underline=0x7f08002c;
        public static final int use_cellular_data=0x7f08006f;
        public static final int user_account=0x7f080070;
        public static final int user_id=0x7f080071;
        public static final int version=0x7f080018;
        public static final int yes=0x7f080033;
    }
    public static final class styleable {
        public static final int com_facebook_friend_picker_fragment_multi_select=0;
        public static final int[] com_facebook_friend_picker_fragment={
			0x7f010007
	};
        public static final int com_facebook_login_view_confirm_logout=0;
        public static final int com_facebook_login_view_fetch_user_info=1;
        public static final int com_facebook_login_view_login_text=2;
        public static final int com_facebook_login_view_logout_text=3;
        public static final int com_facebook_picker_fragment_done_button_background=6;
        public static final int com_facebook_picker_fragment_done_button_text=4;
        public static final int com_facebook_picker_fragment_extra_fields=1;
        public static final int com_facebook_picker_fragment_show_pictures=0;
        public static final int com_facebook_picker_fragment_show_title_bar=2;
        public static final int com_facebook_picker_fragment_title_bar_background=5;
        public static final int com_facebook_picker_fragment_title_text=3;
        public static final int com_facebook_place_picker_fragment_radius_in_meters=0;
        public static final int com_facebook_place_picker_fragment_results_limit=1;
        public static final int com_facebook_place_picker_fragment_search_text=2;
        public static final int com_facebook_place_picker_fragment_show_search_box=3;
        public static final int com_facebook_profile_picture_view_is_cropped=1;
        public static final int com_facebook_profile_picture_view_preset_size=0;
        public static final int[] com_facebook_login_view={
			0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
	};
        public static final int[] com_facebook_picker_fragment={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004, 0x7f010005, 0x7f010006
	};
        /**
        Place Picker (PlacePickerFragment) Class Styles
         */
        public static final int[] com_facebook_place_picker_fragment={
			0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
	};
        public static final int[] com_facebook_profile_picture_view={
			0x7f010010, 0x7f010011
	};
    }
    public static final class style {
        public static final int AgfaActionBarTheme=0x7f0a000c;
        public static final int AgfaActionBarThemeActionBar=0x7f0a000d;
        public static final int Animations=0x7f0a0001;
        public static final int Animations_PopDownMenu=0x7f0a0002;
        public static final int Animations_PopDownMenu_Center=0x7f0a0003;
        public static final int Animations_PopDownMenu_Left=0x7f0a0004;
        public static final int Animations_PopDownMenu_Reflect=0x7f0a0006;
        public static final int Animations_PopDownMenu_Right=0x7f0a0005;
        public static final int Animations_PopUpMenu=0x7f0a0007;
        public static final int Animations_PopUpMenu_Center=0x7f0a0008;
        public static final int Animations_PopUpMenu_Left=0x7f0a0009;
        public static final int Animations_PopUpMenu_Reflect=0x7f0a000b;
        public static final int Animations_PopUpMenu_Right=0x7f0a000a;
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int EinbeckerActionBarTheme=0x7f0a000e;
        public static final int EinbeckerActionBarThemeActionBar=0x7f0a000f;
        public static final int EversifyTheme=0x7f0a001a;
        public static final int button=0x7f0a0018;
        public static final int button_default=0x7f0a0019;
        public static final int com_facebook_loginview_default_style=0x7f0a0010;
        public static final int com_facebook_loginview_silver_style=0x7f0a0011;
        public static final int dialog_fragment=0x7f0a0017;
        public static final int setting_item=0x7f0a0013;
        public static final int setting_item_read_only=0x7f0a0015;
        public static final int setting_label=0x7f0a0014;
        public static final int settings_category_title=0x7f0a0012;
        public static final int settings_category_title_underline=0x7f0a0016;
    }
    public static final class xml {
        public static final int agfapdfactivity_actionbar_searchable=0x7f060000;
        public static final int config=0x7f060001;
    }
}
