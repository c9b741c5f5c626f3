package life.komin.app;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int komin_rise = 0x7f010000;

        private anim() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f03000f;
        public static int window_background = 0x7f030014;

        private color() {
        }
    }

    public static final class drawable {
        public static int device_ac = 0x7f050016;
        public static int device_charger = 0x7f050017;
        public static int device_coffee = 0x7f050018;
        public static int device_console = 0x7f050019;
        public static int device_espresso = 0x7f05001a;
        public static int device_fan = 0x7f05001b;
        public static int device_fridge = 0x7f05001c;
        public static int device_heater = 0x7f05001d;
        public static int device_kettle = 0x7f05001e;
        public static int device_lamp = 0x7f05001f;
        public static int device_laptop = 0x7f050020;
        public static int device_microwave = 0x7f050021;
        public static int device_monitor = 0x7f050022;
        public static int device_pc = 0x7f050023;
        public static int device_router = 0x7f050024;
        public static int device_strip = 0x7f050025;
        public static int device_tv = 0x7f050026;
        public static int device_washer = 0x7f050027;
        public static int device_waterheater = 0x7f050028;
        public static int house = 0x7f05002b;
        public static int ic_k_ac = 0x7f050032;
        public static int ic_k_console = 0x7f050033;
        public static int ic_k_cup = 0x7f050034;
        public static int ic_k_fan = 0x7f050035;
        public static int ic_k_fridge = 0x7f050036;
        public static int ic_k_heater = 0x7f050037;
        public static int ic_k_house = 0x7f050038;
        public static int ic_k_kettle = 0x7f050039;
        public static int ic_k_lamp = 0x7f05003a;
        public static int ic_k_laptop = 0x7f05003b;
        public static int ic_k_micro = 0x7f05003c;
        public static int ic_k_monitor = 0x7f05003d;
        public static int ic_k_moon = 0x7f05003e;
        public static int ic_k_pc = 0x7f05003f;
        public static int ic_k_phone = 0x7f050040;
        public static int ic_k_plane = 0x7f050041;
        public static int ic_k_plug = 0x7f050042;
        public static int ic_k_router = 0x7f050043;
        public static int ic_k_strip = 0x7f050044;
        public static int ic_k_tv = 0x7f050045;
        public static int ic_k_wash = 0x7f050046;
        public static int ic_k_water_heater = 0x7f050047;
        public static int ic_launcher_foreground = 0x7f050048;
        public static int ic_tile_power = 0x7f050049;
        public static int ic_w_away = 0x7f05004a;
        public static int ic_w_moon = 0x7f05004b;
        public static int ic_w_power = 0x7f05004c;
        public static int ic_w_scene = 0x7f05004d;
        public static int ic_w_thermo = 0x7f05004e;
        public static int room_bathroom = 0x7f05005c;
        public static int room_bedroom = 0x7f05005d;
        public static int room_kitchen = 0x7f05005e;
        public static int room_living = 0x7f05005f;
        public static int room_office = 0x7f050060;
        public static int splash_mark = 0x7f050061;
        public static int widget_bg = 0x7f050062;
        public static int widget_bg_on = 0x7f050063;
        public static int widget_btn = 0x7f050064;
        public static int widget_btn_off = 0x7f050065;
        public static int widget_chip = 0x7f050066;
        public static int widget_chip_hot = 0x7f050067;
        public static int widget_chip_warn = 0x7f050068;
        public static int widget_pill_ink = 0x7f050069;
        public static int widget_tile_off = 0x7f05006a;
        public static int widget_tile_on = 0x7f05006b;

        private drawable() {
        }
    }

    public static final class font {
        public static int geist_bold = 0x7f060000;
        public static int geist_medium = 0x7f060001;
        public static int geist_mono_medium = 0x7f060002;
        public static int geist_mono_semibold = 0x7f060003;
        public static int geist_regular = 0x7f060004;
        public static int geist_semibold = 0x7f060005;
        public static int readex_pro_bold = 0x7f060006;
        public static int readex_pro_medium = 0x7f060007;
        public static int readex_pro_regular = 0x7f060008;
        public static int readex_pro_semibold = 0x7f060009;

        private font() {
        }
    }

    public static final class id {
        public static int device_image = 0x7f070039;
        public static int device_name = 0x7f07003a;
        public static int device_root = 0x7f07003b;
        public static int device_state = 0x7f07003c;
        public static int r_image = 0x7f070059;
        public static int r_name = 0x7f07005a;
        public static int r_off = 0x7f07005b;
        public static int r_root = 0x7f07005c;
        public static int r_sub = 0x7f07005d;
        public static int r_unit = 0x7f07005e;
        public static int r_watts = 0x7f07005f;
        public static int s_label = 0x7f070064;
        public static int s_name = 0x7f070065;
        public static int s_root = 0x7f070066;
        public static int s_run = 0x7f070067;
        public static int t_name1 = 0x7f07006a;
        public static int t_name2 = 0x7f07006b;
        public static int t_name3 = 0x7f07006c;
        public static int t_name4 = 0x7f07006d;
        public static int t_note = 0x7f07006e;
        public static int t_root = 0x7f07006f;
        public static int t_row1 = 0x7f070070;
        public static int t_row2 = 0x7f070071;
        public static int t_row3 = 0x7f070072;
        public static int t_row4 = 0x7f070073;
        public static int t_temp1 = 0x7f070074;
        public static int t_temp2 = 0x7f070075;
        public static int t_temp3 = 0x7f070076;
        public static int t_temp4 = 0x7f070077;
        public static int t_title = 0x7f070078;
        public static int u_label = 0x7f07008d;
        public static int u_month = 0x7f07008e;
        public static int u_root = 0x7f07008f;
        public static int u_today = 0x7f070090;
        public static int u_top = 0x7f070091;
        public static int u_unit = 0x7f070092;
        public static int w_t1 = 0x7f070099;
        public static int w_t1_icon = 0x7f07009a;
        public static int w_t1_name = 0x7f07009b;
        public static int w_t2 = 0x7f07009c;
        public static int w_t2_icon = 0x7f07009d;
        public static int w_t2_name = 0x7f07009e;
        public static int w_t3 = 0x7f07009f;
        public static int w_t3_icon = 0x7f0700a0;
        public static int w_t3_name = 0x7f0700a1;
        public static int w_t4 = 0x7f0700a2;
        public static int w_t4_icon = 0x7f0700a3;
        public static int w_t4_name = 0x7f0700a4;
        public static int widget_hint = 0x7f0700a6;
        public static int widget_root = 0x7f0700a7;
        public static int widget_tiles = 0x7f0700a8;
        public static int widget_title = 0x7f0700a9;
        public static int widget_watts = 0x7f0700aa;

        private id() {
        }
    }

    public static final class layout {
        public static int widget_device = 0x7f090009;
        public static int widget_home = 0x7f09000a;
        public static int widget_room = 0x7f09000b;
        public static int widget_scene = 0x7f09000c;
        public static int widget_temps = 0x7f09000d;
        public static int widget_usage = 0x7f09000e;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0c0003;
        public static int command_failed = 0x7f0c000d;
        public static int connected_summary = 0x7f0c0020;
        public static int connecting = 0x7f0c0021;
        public static int field_host = 0x7f0c0026;
        public static int field_port = 0x7f0c0027;
        public static int field_token = 0x7f0c0028;
        public static int gcm_defaultSenderId = 0x7f0c0029;
        public static int google_api_key = 0x7f0c002a;
        public static int google_app_id = 0x7f0c002b;
        public static int google_storage_bucket = 0x7f0c002c;
        public static int header_known_offline = 0x7f0c002d;
        public static int header_no_server = 0x7f0c002e;
        public static int header_online = 0x7f0c002f;
        public static int header_waiting = 0x7f0c0030;
        public static int lang_arabic = 0x7f0c0033;
        public static int lang_english = 0x7f0c0034;
        public static int lang_system = 0x7f0c0035;
        public static int language_title = 0x7f0c0036;
        public static int no_server_body = 0x7f0c007f;
        public static int no_server_title = 0x7f0c0080;
        public static int no_strip_body = 0x7f0c0081;
        public static int no_strip_title = 0x7f0c0082;
        public static int open_settings = 0x7f0c0084;
        public static int open_web_ui = 0x7f0c0085;
        public static int outlet_n = 0x7f0c0086;
        public static int project_id = 0x7f0c0087;
        public static int refresh = 0x7f0c008a;
        public static int save = 0x7f0c008b;
        public static int saved = 0x7f0c008c;
        public static int server_body = 0x7f0c008e;
        public static int server_title = 0x7f0c008f;
        public static int settings_title = 0x7f0c0090;
        public static int setup_footer = 0x7f0c0091;
        public static int setup_step_1 = 0x7f0c0092;
        public static int setup_step_2 = 0x7f0c0093;
        public static int setup_step_3 = 0x7f0c0094;
        public static int setup_step_4 = 0x7f0c0095;
        public static int setup_title = 0x7f0c0096;
        public static int splash_tagline = 0x7f0c0098;
        public static int state_off = 0x7f0c009a;
        public static int state_on = 0x7f0c009b;
        public static int strip_fw = 0x7f0c009d;
        public static int strip_name = 0x7f0c009e;
        public static int switch_outlet = 0x7f0c009f;
        public static int tab_plugs = 0x7f0c00a2;
        public static int tab_settings = 0x7f0c00a3;
        public static int test = 0x7f0c00a5;
        public static int tile_all_off = 0x7f0c00a6;
        public static int tile_off_detail = 0x7f0c00a7;
        public static int tile_on_detail = 0x7f0c00a8;
        public static int turn_all_off = 0x7f0c00ab;
        public static int turn_all_on = 0x7f0c00ac;
        public static int unit_watts = 0x7f0c00ad;
        public static int watts_now = 0x7f0c00ae;
        public static int widget_device_desc = 0x7f0c00af;
        public static int widget_home_desc = 0x7f0c00b0;
        public static int widget_room_desc = 0x7f0c00b1;
        public static int widget_scene_desc = 0x7f0c00b2;
        public static int widget_temps_desc = 0x7f0c00b3;
        public static int widget_usage_desc = 0x7f0c00b4;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Komin = 0x7f0d0009;

        private style() {
        }
    }

    public static final class xml {
        public static int data_extraction_rules = 0x7f0f0001;
        public static int locales_config = 0x7f0f0002;
        public static int shared_files = 0x7f0f0003;
        public static int widget_device_info = 0x7f0f0004;
        public static int widget_home_info = 0x7f0f0005;
        public static int widget_room_info = 0x7f0f0006;
        public static int widget_scene_info = 0x7f0f0007;
        public static int widget_temps_info = 0x7f0f0008;
        public static int widget_usage_info = 0x7f0f0009;

        private xml() {
        }
    }
}
