package com.cynora.thinkchatsdk;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f050000;
		public static final int activity_vertical_margin = 0x7f050001;
	}
	public static final class string {
		public static final int action_settings = 0x7f060002;
		public static final int app_name = 0x7f060000;
		public static final int hello_world = 0x7f060001;
		public static final int please_input_uid = 0x7f060003;
		public static final int please_input_password = 0x7f060004;
		public static final int please_input_host = 0x7f060005;
		public static final int please_input_port = 0x7f060006;
		public static final int please_input_resourcename = 0x7f060007;
		public static final int please_input_listener = 0x7f060008;
		public static final int network_error = 0x7f060009;
		public static final int unknown_addr = 0x7f06000a;
		public static final int error_host = 0x7f06000b;
		public static final int timeout = 0x7f06000c;
		public static final int please_input_voice_path = 0x7f06000d;
		public static final int please_input_picture_path = 0x7f06000e;
		public static final int please_input_file_path = 0x7f06000f;
		public static final int please_input_location_info = 0x7f060010;
		public static final int send_message_failed = 0x7f060011;
		public static final int please_login = 0x7f060012;
		public static final int load_error = 0x7f060013;
		public static final int tc_group_operate_failed = 0x7f060014;
		public static final int been_remove_by_admin = 0x7f060015;
		public static final int file_download_failed = 0x7f060016;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070001;
	}
}
