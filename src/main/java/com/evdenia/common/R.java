package com.evdenia.common;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int background = 0x7f060006;
		public static final int black = 0x7f060001;
		public static final int border_gradient_end = 0x7f060005;
		public static final int border_gradient_start = 0x7f060004;
		public static final int frame_border_gradient_end = 0x7f060003;
		public static final int frame_border_gradient_start = 0x7f060002;
		public static final int white = 0x7f060000;
	}

	public static final class drawable {
		public static final int appicon = 0x7f020000;
		public static final int appicon_lite = 0x7f020001;
		public static final int bg000 = 0x7f020002;
		public static final int bg001_ngc3606_star_birth = 0x7f020003;
		public static final int bg002 = 0x7f020004;
		public static final int bg003_v838_light_echos = 0x7f020005;
		public static final int bg004_center_of_m83 = 0x7f020006;
		public static final int bg005_m16_eagle_nebula = 0x7f020007;
		public static final int bg006_galaxy_pair = 0x7f020008;
		public static final int bg007_aura = 0x7f020009;
		public static final int bg008_barnard_68 = 0x7f02000a;
		public static final int bg009_sun = 0x7f02000b;
		public static final int bg010 = 0x7f02000c;
		public static final int bg011_sun_on_earth = 0x7f02000d;
		public static final int bg012_spiral_galaxy = 0x7f02000e;
		public static final int bg013_ic1396_h_alpha = 0x7f02000f;
		public static final int bg014_ngc4676_mice = 0x7f020010;
		public static final int bg015_ngc1316 = 0x7f020011;
		public static final int bg016_sun_flare = 0x7f020012;
		public static final int bg017_spiral_galaxies = 0x7f020013;
		public static final int bg018_milkyway = 0x7f020014;
		public static final int bg019 = 0x7f020015;
		public static final int bg020 = 0x7f020016;
		public static final int bg021_ngc2440_white_dwarf = 0x7f020017;
		public static final int bg022_microwave_background = 0x7f020018;
		public static final int bg023_ngc6396 = 0x7f020019;
		public static final int bg024_ngc1818_globular = 0x7f02001a;
		public static final int bg025_crab_nebula = 0x7f02001b;
		public static final int bg026_primordial_quasar = 0x7f02001c;
		public static final int bg027_ngc1999 = 0x7f02001d;
		public static final int bg028_venus = 0x7f02001e;
		public static final int bg029_halley_on_milkyway = 0x7f02001f;
		public static final int bg030_dark_matter_map = 0x7f020020;
		public static final int bg031 = 0x7f020021;
		public static final int bg032_blue_nebula = 0x7f020022;
		public static final int bg033_supernova = 0x7f020023;
		public static final int bg034 = 0x7f020024;
		public static final int bg035_milkyway_infrared = 0x7f020025;
		public static final int bg036_jupiter_moons = 0x7f020026;
		public static final int bg037_red_nebula = 0x7f020027;
		public static final int bg038_moon = 0x7f020028;
		public static final int bg039 = 0x7f020029;
		public static final int bg040 = 0x7f02002a;
		public static final int bg041 = 0x7f02002b;
		public static final int bg042_ngc6217 = 0x7f02002c;
		public static final int bg043_blackhole_rip_star = 0x7f02002d;
		public static final int bg044_ngc205 = 0x7f02002e;
		public static final int bg045_xray_pulsar = 0x7f02002f;
		public static final int bg046_m2_9_butterfly_nebula = 0x7f020030;
		public static final int bg047_star_field = 0x7f020031;
		public static final int bg048_milkyway = 0x7f020032;
		public static final int bg049_ophiuchi_cloud = 0x7f020033;
		public static final int bg050 = 0x7f020034;
		public static final int bg051_tail_of_magellanic = 0x7f020035;
		public static final int bg052_infrared_andromeda = 0x7f020036;
		public static final int bg053_approaching_object = 0x7f020037;
		public static final int bg054_witch_head = 0x7f020038;
		public static final int bg055_m101_spitzer = 0x7f020039;
		public static final int bg056_cats_eye_nebula = 0x7f02003a;
		public static final int bg057_m51 = 0x7f02003b;
		public static final int bg058_cluster_r136 = 0x7f02003c;
		public static final int bg059_dim_stars = 0x7f02003d;
		public static final int bg060_milkyway_center = 0x7f02003e;
		public static final int black_white_gradient = 0x7f02003f;
		public static final int blowball = 0x7f020040;
		public static final int bluering = 0x7f020041;
		public static final int border_gradient = 0x7f020042;
		public static final int button_background = 0x7f020043;
		public static final int button_highlighted = 0x7f020044;
		public static final int button_normal = 0x7f020045;
		public static final int button_pressed = 0x7f020046;
		public static final int control_down = 0x7f020047;
		public static final int control_down_left = 0x7f020048;
		public static final int control_down_left_pressed = 0x7f020049;
		public static final int control_down_right = 0x7f02004a;
		public static final int control_down_right_pressed = 0x7f02004b;
		public static final int control_left = 0x7f02004c;
		public static final int control_pressed = 0x7f02004d;
		public static final int control_right = 0x7f02004e;
		public static final int control_up = 0x7f02004f;
		public static final int dog = 0x7f020050;
		public static final int downlightning = 0x7f020051;
		public static final int explosion = 0x7f020052;
		public static final int flame = 0x7f020053;
		public static final int flare_red = 0x7f020054;
		public static final int globe = 0x7f020055;
		public static final int grayblowup = 0x7f020056;
		public static final int greenblowup = 0x7f020057;
		public static final int horizontalbeam = 0x7f020058;
		public static final int lightning = 0x7f020059;
		public static final int main_background = 0x7f02005a;
		public static final int sidelightning = 0x7f02005b;
		public static final int stars = 0x7f02005c;
	}

	public static final class id {
		public static final int about_version = 0x7f080000;
		public static final int divider = 0x7f080011;
		public static final int game_menu_complete_level = 0x7f08001e;
		public static final int game_menu_end_game = 0x7f08001d;
		public static final int game_menu_instruction = 0x7f080019;
		public static final int game_menu_pause = 0x7f08001b;
		public static final int game_menu_resume = 0x7f08001c;
		public static final int game_menu_setting = 0x7f08001a;
		public static final int game_menu_test = 0x7f08001f;
		public static final int imagegrid = 0x7f080001;
		public static final int imagelist_row_image = 0x7f080002;
		public static final int imagelist_row_text = 0x7f080003;
		public static final int instruction_row_image = 0x7f080004;
		public static final int instruction_row_text = 0x7f080005;
		public static final int main_button_continue_game = 0x7f080007;
		public static final int main_button_high_scores = 0x7f080008;
		public static final int main_button_instruction = 0x7f080009;
		public static final int main_button_market = 0x7f08000b;
		public static final int main_button_new_game = 0x7f080006;
		public static final int main_button_setting = 0x7f08000a;
		public static final int main_menu_about = 0x7f080020;
		public static final int main_text_copyright_version = 0x7f08000d;
		public static final int main_text_license_message = 0x7f08000c;
		public static final int market_button_market = 0x7f08000e;
		public static final int score_table = 0x7f08000f;
		public static final int scoreplayer_edittext = 0x7f080010;
		public static final int setting_button_select_bg = 0x7f080017;
		public static final int setting_checkbox_controls_on_right = 0x7f080013;
		public static final int setting_checkbox_sound = 0x7f080012;
		public static final int setting_radio_background_none = 0x7f080014;
		public static final int setting_radio_background_select = 0x7f080016;
		public static final int setting_radio_background_shuffle = 0x7f080015;
		public static final int setting_text_selected_bg = 0x7f080018;
	}

	public static final class layout {
		public static final int about = 0x7f030000; // about.xml
		public static final int imagegrid = 0x7f030001;
		public static final int imagelist = 0x7f030002;
		public static final int imagelist_row = 0x7f030003;
		public static final int instruction = 0x7f030004;
		public static final int instruction_row = 0x7f030005;
		public static final int main = 0x7f030006;
		public static final int market = 0x7f030007;
		public static final int score = 0x7f030008;
		public static final int scoreplayer = 0x7f030009;
		public static final int setting = 0x7f03000a;
	}

	public static final class menu {
		public static final int game_menu = 0x7f070000; // game_menu.xml
		public static final int main_menu = 0x7f070001; // main_menu.xml
	}

	public static final class raw {
		public static final int block_collapsed = 0x7f040000;
		public static final int block_pushed = 0x7f040001;
		public static final int electricity1 = 0x7f040002;
		public static final int electricity2 = 0x7f040003;
		public static final int evil_blue_fizzle = 0x7f040004;
		public static final int evil_flame_fizzle = 0x7f040005;
		public static final int evil_lower_bar = 0x7f040006;
		public static final int evil_releasing = 0x7f040007;
		public static final int evil_row_grow = 0x7f040008;
		public static final int evil_stone_rain = 0x7f040009;
		public static final int evil_stone_touch = 0x7f04000a;
		public static final int game_over = 0x7f04000b;
		public static final int level_end_bell = 0x7f04000c;
		public static final int power_blue_bomb = 0x7f04000d;
		public static final int power_color_touch = 0x7f04000e;
		public static final int power_flame = 0x7f04000f;
		public static final int power_raise_bar = 0x7f040010;
		public static final int power_row_drop = 0x7f040011;
		public static final int power_stone_drop = 0x7f040012;
	}

	public static final class string {
		public static final int about_acknowledgement = 0x7f050047;
		public static final int about_copyright = 0x7f050046;
		public static final int about_version = 0x7f050045;
		public static final int app_name = 0x7f050000;
		public static final int app_name_arm = 0x7f050011;
		public static final int arm_err_01 = 0x7f050003;
		public static final int arm_err_04 = 0x7f050004;
		public static final int arm_err_08 = 0x7f050005;
		public static final int arm_err_09 = 0x7f050007;
		public static final int arm_err_0a = 0x7f050008;
		public static final int arm_err_0c = 0x7f050009;
		public static final int arm_err_0d = 0x7f05000a;
		public static final int arm_err_0e = 0x7f050006;
		public static final int arm_err_11 = 0x7f05000b;
		public static final int arm_err_12 = 0x7f05000c;
		public static final int arm_err_13 = 0x7f05000d;
		public static final int arm_err_14 = 0x7f05000e;
		public static final int arm_err_arm = 0x7f050002;
		public static final int arm_err_unknown = 0x7f05000f;
		public static final int classarm_license_check = 0x7f050001;
		public static final int dlg_demo_ended = 0x7f050034;
		public static final int dlg_galaxies_cleard = 0x7f050030;
		public static final int dlg_galaxy_cleard = 0x7f05002f;
		public static final int dlg_gameover = 0x7f050033;
		public static final int dlg_onto_next_galaxy = 0x7f050032;
		public static final int dlg_score = 0x7f050035;
		public static final int dlg_stars_freed = 0x7f050031;
		public static final int eula_accept = 0x7f050049;
		public static final int eula_refuse = 0x7f05004a;
		public static final int eula_title = 0x7f050048;
		public static final int game_help_bottom_controls = 0x7f05002a;
		public static final int game_help_down_control1 = 0x7f050028;
		public static final int game_help_down_control2 = 0x7f050029;
		public static final int game_help_text1 = 0x7f050026;
		public static final int game_help_text2 = 0x7f050027;
		public static final int game_menu_complete_level = 0x7f050023;
		public static final int game_menu_end_game = 0x7f050020;
		public static final int game_menu_instruction = 0x7f05001e;
		public static final int game_menu_pause = 0x7f050021;
		public static final int game_menu_resume = 0x7f050022;
		public static final int game_menu_setting = 0x7f05001f;
		public static final int game_menu_test = 0x7f050024;
		public static final int game_paused = 0x7f050025;
		public static final int imagelist_title = 0x7f050042;
		public static final int instruction_text = 0x7f050044;
		public static final int instruction_title = 0x7f050043;
		public static final int leftpanel_bonus = 0x7f05002e;
		public static final int leftpanel_galaxy = 0x7f05002b;
		public static final int leftpanel_score = 0x7f05002c;
		public static final int leftpanel_stars = 0x7f05002d;
		public static final int license_app_not_licensed = 0x7f05004d;
		public static final int license_application_error = 0x7f05004e;
		public static final int license_check_ok = 0x7f05004c;
		public static final int license_check_title = 0x7f05004b;
		public static final int lite_app_name = 0x7f050010;
		public static final int main_button_continue_game = 0x7f050013;
		public static final int main_button_high_scores = 0x7f050014;
		public static final int main_button_instruction = 0x7f050015;
		public static final int main_button_market = 0x7f050017;
		public static final int main_button_new_game = 0x7f050012;
		public static final int main_button_setting = 0x7f050016;
		public static final int main_menu_about = 0x7f050018;
		public static final int market_button_market = 0x7f050019;
		public static final int market_error_ok = 0x7f05001b;
		public static final int market_error_title = 0x7f05001a;
		public static final int market_text1 = 0x7f05001c;
		public static final int market_text2 = 0x7f05001d;
		public static final int score_level = 0x7f050038;
		public static final int score_player = 0x7f050039;
		public static final int score_score = 0x7f050037;
		public static final int score_title = 0x7f050036;
		public static final int scoreplayer_title = 0x7f05003a;
		public static final int setting_button_select_bg = 0x7f050041;
		public static final int setting_checkbox_controls_on_right = 0x7f05003d;
		public static final int setting_checkbox_sound = 0x7f05003c;
		public static final int setting_radio_background_none = 0x7f05003e;
		public static final int setting_radio_background_select = 0x7f050040;
		public static final int setting_radio_background_shuffle = 0x7f05003f;
		public static final int setting_title = 0x7f05003b;
	}
}
