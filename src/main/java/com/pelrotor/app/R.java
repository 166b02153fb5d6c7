package com.pelrotor.app;

public final class R {
    public static final class string {
        public static final int about = 0x7f030000;
        public static final int allow = 0x7f030001;
        public static final int app_name = 0x7f030002;
        public static final int battery = 0x7f030003;
        public static final int battery_ok = 0x7f030004;
        public static final int battery_text = 0x7f030005;
        public static final int ch_app = 0x7f030006;
        public static final int ch_listen = 0x7f030007;
        public static final int ch_listen_help = 0x7f030008;
        public static final int ch_orders = 0x7f030009;
        public static final int ch_orders_help = 0x7f03000a;
        public static final int check_update = 0x7f03000b;
        public static final int downloading = 0x7f03000c;
        public static final int later = 0x7f03000d;
        public static final int linked = 0x7f03000e;
        public static final int listen_text = 0x7f03000f;
        public static final int listen_title = 0x7f030010;
        public static final int more = 0x7f030011;
        public static final int new_order = 0x7f030012;
        public static final int no_app = 0x7f030013;
        public static final int offline = 0x7f030014;
        public static final int reload = 0x7f030015;
        public static final int retry = 0x7f030016;
        public static final int save = 0x7f030017;
        public static final int sign_in = 0x7f030018;
        public static final int sign_out = 0x7f030019;
        public static final int sign_out_q = 0x7f03001a;
        public static final int snd_alarm = 0x7f03001b;
        public static final int snd_beep = 0x7f03001c;
        public static final int snd_bell = 0x7f03001d;
        public static final int snd_cash = 0x7f03001e;
        public static final int snd_chime = 0x7f03001f;
        public static final int snd_ding = 0x7f030020;
        public static final int snd_help = 0x7f030021;
        public static final int snd_interval = 0x7f030022;
        public static final int snd_interval_n = 0x7f030023;
        public static final int snd_max = 0x7f030024;
        public static final int snd_none = 0x7f030025;
        public static final int snd_repeat = 0x7f030026;
        public static final int snd_repeat_n = 0x7f030027;
        public static final int snd_repeat_shop = 0x7f030028;
        public static final int snd_repeat_until = 0x7f030029;
        public static final int snd_shop = 0x7f03002a;
        public static final int snd_sound = 0x7f03002b;
        public static final int snd_try = 0x7f03002c;
        public static final int snd_volume = 0x7f03002d;
        public static final int snd_volume_n = 0x7f03002e;
        public static final int sound_settings = 0x7f03002f;
        public static final int stop_sound = 0x7f030030;
        public static final int unlinked_off = 0x7f030031;
        public static final int unlinked_team = 0x7f030032;
        public static final int unlinked_text = 0x7f030033;
        public static final int unlinked_title = 0x7f030034;
        public static final int up_to_date = 0x7f030035;
        public static final int update_allow = 0x7f030036;
        public static final int update_button = 0x7f030037;
        public static final int update_downloading = 0x7f030038;
        public static final int update_failed = 0x7f030039;
        public static final int update_installing = 0x7f03003a;
        public static final int update_mismatch = 0x7f03003b;
        public static final int update_now = 0x7f03003c;
        public static final int update_q = 0x7f03003d;
        public static final int update_refused = 0x7f03003e;
        public static final int update_text = 0x7f03003f;
        public static final int update_title = 0x7f030040;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f020000;
    }
    public static final class drawable {
        public static final int ic_notify = 0x7f010000;
    }
    public static final class style { public static final int AppTheme = 0x7f040000; }
}
