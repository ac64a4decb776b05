package com.garvirio.crema.publicmodule;

public final class R {
	private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int bg_popup = 0x7f070061;
		public static final int bg_popup_top = 0x7f070062;
		public static final int crema_icon = 0x7f070252;
    }
    public static final class id {
        private id() {}
        public static final int rl_root = 0x7f080477;
        public static final int rl_top_area = 0x7f080484;
        public static final int tv_update_info_message = 0x7f080600;
        public static final int local_rigth_line = 0x7f0803c7;
        public static final int server_rigth_line = 0x7f0804ac;
        public static final int server_bottom_line = 0x7f0804ab;
        public static final int top_line = 0x7f08051f;
        public static final int btn_close = 0x7f0800b9;
    	public static final int rl_local_book_info = 0x7f080466;
    	public static final int btn_local_info_book_open = 0x7f0800c7;
    	public static final int tv_local_info_label = 0x7f0805a6;
    	public static final int tv_local_info_device = 0x7f0805a4;
    	public static final int tv_local_info_device_label = 0x7f0805a5;
    	public static final int tv_local_info_date = 0x7f0805a2;
    	public static final int tv_local_info_date_label = 0x7f0805a3;
    	public static final int tv_local_info_read_percent = 0x7f0805a7;
    	public static final int tv_local_info_read_percent_label = 0x7f0805a8;
        public static final int rl_server_book_info = 0x7f08047a;
        public static final int btn_server_info_book_open = 0x7f080102;
    	public static final int tv_server_info_label = 0x7f0805e7;
        public static final int tv_server_info_device = 0x7f0805e5;
        public static final int tv_server_info_device_label = 0x7f0805e6;
        public static final int tv_server_info_date = 0x7f0805e3;
        public static final int tv_server_info_date_label = 0x7f0805e4;
        public static final int tv_server_info_read_percent = 0x7f0805e8;
        public static final int tv_server_info_read_percent_label = 0x7f0805e9;
        
    }
    public static final class layout {
        private layout() {}
        public static final int last_read_page_info = 0x7f0a0094;
        public static final int last_read_page_info2 = 0x7f0a0095;
    }
    
    public static final class string {
    	private string() {}
    	public static final int error_Device_Authentication_No_Data = 0x7f0d0199;
    	public static final int error_License_Issue_Data_InVaild = 0x7f0d019e;
    	public static final int error_License_Issue_Fail = 0x7f0d019f;
    	public static final int error_License_Issue_date_expire = 0x7f0d01a0;
    	public static final int remain_date_over = 0x7f0d0351;
    	public static final int rent_date_disable = 0x7f0d035d;
    	public static final int rent_date_error = 0x7f0d035f;
    	public static final int retry_authentication = 0x7f0d0367;
    	public static final int Annotationv3_transing = 0x7f0d0004;
    	public static final int AnnotationV3_title = 0x7f0d0002;
    	public static final int AnnotationV3_version = 0x7f0d0003;
    	public static final int AnnotationV3_deleted = 0x7f0d0001;
    	public static final int title_crema_lunar_user_guide = 0x7f0d0402;
    	public static final int title_crema_lunar_user_guide_carta = 0x7f0d0404;
    	public static final int title_crema_lunar_user_guide_Shine = 0x7f0d0403;
    	public static final int user_guide_thumbnail_name = 0x7f0d0485;
    	public static final int user_guide_file_name = 0x7f0d0483;
    	public static final int user_guide_file_name_shine = 0x7f0d0484;
    	public static final int lastpage_sync_alert_title = 0x7f0d024a;
    	public static final int lastpage_sync_alert_body = 0x7f0d0249;
    	public static final int local_info_label = 0x7f0d0250;
    	public static final int date_label = 0x7f0d014d;
    	public static final int limit_date_label = 0x7f0d024d;
    	public static final int rent_label = 0x7f0d0361;
    	public static final int remain_date_label = 0x7f0d0350;
    	public static final int device_label = 0x7f0d0156;
    	public static final int percent_label = 0x7f0d0334;
    	public static final int server_info_label = 0x7f0d0390;
    	public static final int close = 0x7f0d0113;
    	public static final int open = 0x7f0d0316;
    	public static final int check_sd_card_savepath = 0x7f0d0111;
    	public static final int alert_btn_neverseen = 0x7f0d0075;
    	public static final int alternateStringResourceId112000F = 0x7f0d0044;
    	public static final int SdcardunMountedCancelallDownload = 0x7f0d0046;
    	public static final int alert_message_sdcard_removed = 0x7f0d0085;
    	public static final int stringResourceId112000F = 0x7f0d0013;
    	public static final int stringResourceId112000E = 0x7f0d0012;
    	public static final int stringResourceId1120004 = 0x7f0d0008;
    	public static final int stringResourceId1120014 = 0x7f0d0018;	
    	public static final int alert_message_download_path_is_internal = 0x7f0d007e;
    	public static final int stringResourceId112001B = 0x7f0d001f;
    	public static final int stringResourceId1120802 = 0x7f0d0038;
    	public static final int stringResourceId1120803 = 0x7f0d0039;
    	public static final int noMoreSearch = 0x7f0d0303;
    	public static final int Error_drm_message03 = 0x7f0d003f;
    	public static final int alert_message_not_exist_file = 0x7f0d0081;
    	public static final int stringResourceId1120001 = 0x7f0d0005;
    	public static final int stringResourceId1120002 = 0x7f0d0006;
    	public static final int stringResourceId1120003 = 0x7f0d0007;
    	public static final int stringResourceId1120005 = 0x7f0d0009;
    	public static final int stringResourceId1120006 = 0x7f0d000a;
    	public static final int stringResourceId1120007 = 0x7f0d000b;
    	public static final int stringResourceId1120008 = 0x7f0d000c;
    	public static final int stringResourceId1120009 = 0x7f0d000d;
    	public static final int stringResourceId112000A = 0x7f0d000e;
    	public static final int stringResourceId112000B = 0x7f0d000f;
    	public static final int stringResourceId112000C = 0x7f0d0010;
    	public static final int stringResourceId112000D = 0x7f0d0011;
    	public static final int stringResourceId1120010 = 0x7f0d0014;
    	public static final int stringResourceId1120011 = 0x7f0d0015;
    	public static final int stringResourceId1120012 = 0x7f0d0016;
    	public static final int stringResourceId1120013 = 0x7f0d0017;
    	public static final int stringResourceId1120015 = 0x7f0d0019;
    	public static final int stringResourceId1120016 = 0x7f0d001a;
    	public static final int stringResourceId1120017 = 0x7f0d001b;
    	public static final int stringResourceId1120018 = 0x7f0d001c;
    	public static final int stringResourceId1120019 = 0x7f0d001d;
    	public static final int stringResourceId112001A = 0x7f0d001e;
    	public static final int stringResourceId112001C = 0x7f0d0020;
    	public static final int stringResourceId112001D = 0x7f0d0021;
    	public static final int stringResourceId112001E = 0x7f0d0022;
    	public static final int stringResourceId112001F = 0x7f0d0023;
    	public static final int stringResourceId1120020 = 0x7f0d0024;
    	public static final int stringResourceId1120021 = 0x7f0d0025;
    	public static final int stringResourceId1120022 = 0x7f0d0026;
    	public static final int stringResourceId1120023 = 0x7f0d0027;
    	public static final int stringResourceId1120024 = 0x7f0d0028;
    	
    	public static final int book_down_end_noti = 0x7f0d00b5;
    	public static final int book_down_end_noti_title = 0x7f0d00b6;
    	
    	public static final int stringResourceId1120400 = 0x7f0d0029;
    	public static final int stringResourceId1120401 = 0x7f0d002a;
    	public static final int stringResourceId1120402 = 0x7f0d002b;
    	public static final int stringResourceId1120403 = 0x7f0d002c;
    	public static final int stringResourceId1120404 = 0x7f0d002d;
    	public static final int stringResourceId1120405 = 0x7f0d002e;
    	public static final int stringResourceId1120406 = 0x7f0d002f;
    	public static final int stringResourceId1120407 = 0x7f0d0030;
    	public static final int stringResourceId1120408 = 0x7f0d0031;
    	public static final int stringResourceId1120409 = 0x7f0d0032;
    	public static final int stringResourceId112040A = 0x7f0d0033;
    	public static final int stringResourceId112040B = 0x7f0d0034;
    	public static final int stringResourceId112040C = 0x7f0d0035;
    	public static final int stringResourceId1120800 = 0x7f0d0036;
    	public static final int stringResourceId1120801 = 0x7f0d0037;
    	public static final int stringResourceId1120808 = 0x7f0d003a;

		public static final int bottom_all = 0x7f0d00ce;
		public static final int bottom_none = 0x7f0d00cf;
		public static final int bottom_page = 0x7f0d00d0;

		public static final int yes = 0x7f0d049e;
		public static final int no = 0x7f0d0302;
		public static final int out_of_disk_space = 0x7f0d0329;
		public static final int need_check_network = 0x7f0d02f6;
		public static final int empty = 0x7f0d0169;
		public static final int remain_year = 0x7f0d0358;
		public static final int remain_month = 0x7f0d0357;
		public static final int remain_day = 0x7f0d0354;
		public static final int remain_hour = 0x7f0d0355;
		public static final int remain_min = 0x7f0d0356;
		public static final int alert_message_nedd_lastpageSync = 0x7f0d007f;
		public static final int sync_annotiation_fail_toast_msg = 0x7f0d03ab;
		public static final int sync_annotiation_success_toast_msg = 0x7f0d03ac;

    }
}
