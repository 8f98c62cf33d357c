package ch.galsarel.signalsweeper;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int accent = 0x7f050019;
        public static int bar = 0x7f050022;
        public static int bg = 0x7f050023;
        public static int border = 0x7f050024;
        public static int danger = 0x7f050033;
        public static int danger_bg = 0x7f050034;
        public static int danger_fill = 0x7f050035;
        public static int ok = 0x7f0502f6;
        public static int on_primary = 0x7f0502f7;
        public static int primary = 0x7f0502f8;
        public static int signal_mid = 0x7f050307;
        public static int stop_fill = 0x7f050308;
        public static int surface = 0x7f050309;
        public static int surface_alt = 0x7f05030a;
        public static int text = 0x7f050311;
        public static int text_muted = 0x7f050312;
        public static int warn = 0x7f050315;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_badge = 0x7f070079;
        public static int bg_badge_danger = 0x7f07007a;
        public static int bg_badge_warn = 0x7f07007b;
        public static int bg_card = 0x7f07007c;
        public static int bg_stat = 0x7f07007d;
        public static int ic_launcher_background = 0x7f070095;
        public static int ic_launcher_foreground = 0x7f070096;
        public static int ic_theme_dark = 0x7f07009f;
        public static int ic_theme_light = 0x7f0700a0;
        public static int ic_theme_system = 0x7f0700a1;
    }

    public static final class id {
        private id() {
        }

        public static int toolbar = 0x7f0801f6;
        public static int buttonToggle = 0x7f08006a;
        public static int textDevices = 0x7f0801d0;
        public static int cardNew = 0x7f080070;
        public static int textNewCount = 0x7f0801d5;
        public static int textClosest = 0x7f0801ce;
        public static int panelTrack = 0x7f080161;
        public static int recyclerView = 0x7f080176;
        public static int textEmpty = 0x7f0801d1;
        public static int card = 0x7f08006f;
        public static int textType = 0x7f0801e7;
        public static int textNew = 0x7f0801d4;
        public static int textName = 0x7f0801d3;
        public static int textDetails = 0x7f0801cf;
        public static int textSuspect = 0x7f0801dd;
        public static int textReasons = 0x7f0801d7;
        public static int textSection = 0x7f0801d9;
        public static int textRssi = 0x7f0801d8;
        public static int textTrend = 0x7f0801e6;
        public static int textOpen = 0x7f0801d6;
        public static int barRssi = 0x7f08005c;
        public static int textTrackName = 0x7f0801e1;
        public static int textTrackType = 0x7f0801e5;
        public static int switchSound = 0x7f0801bc;
        public static int switchVibrate = 0x7f0801bd;
        public static int buttonTrackClose = 0x7f08006b;
        public static int textTrackRssi = 0x7f0801e3;
        public static int textTrackDetails = 0x7f0801df;
        public static int barTrack = 0x7f08005d;
        public static int textTrackPeak = 0x7f0801e2;
        public static int textTrackTrend = 0x7f0801e4;
        public static int textTrackHint = 0x7f0801e0;
        public static int graphTrack = 0x7f0800d7;
        public static int action_only_new = 0x7f080045;
        public static int action_only_suspects = 0x7f080046;
        public static int action_theme = 0x7f080048;
        public static int action_baseline_save = 0x7f08003b;
        public static int action_baseline_clear = 0x7f08003a;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 0x7f0b001c;
        public static int item_signal = 0x7f0b002f;
        public static int panel_track = 0x7f0b0069;
    }

    public static final class menu {
        private menu() {
        }

        public static int main = 0x7f0d0000;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0e0000;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f10001c;
        public static int btn_start = 0x7f100029;
        public static int btn_stop = 0x7f10002a;
        public static int btn_add = 0x7f100025;
        public static int btn_cancel = 0x7f100026;
        public static int btn_save = 0x7f100028;
        public static int btn_delete = 0x7f100027;
        public static int stat_devices = 0x7f1000ce;
        public static int stat_new = 0x7f1000cf;
        public static int stat_closest = 0x7f1000cd;
        public static int stat_none = 0x7f1000d0;
        public static int badge_new = 0x7f10001e;
        public static int label_hidden = 0x7f100045;
        public static int empty_hint = 0x7f10003c;
        public static int trend_closer = 0x7f1000eb;
        public static int trend_away = 0x7f1000ea;
        public static int trend_stable = 0x7f1000ec;
        public static int toast_need_baseline = 0x7f1000e0;
        public static int toast_known_added = 0x7f1000de;
        public static int toast_perm_needed = 0x7f1000e1;
        public static int toast_location_off = 0x7f1000df;
        public static int toast_radio_off = 0x7f1000e2;
        public static int dialog_save_title = 0x7f10003b;
        public static int dialog_save_message = 0x7f10003a;
        public static int dialog_known_title = 0x7f100039;
        public static int dialog_known_message = 0x7f100038;
        public static int dialog_clear_title = 0x7f100037;
        public static int dialog_clear_message = 0x7f100036;
        public static int suspect_low = 0x7f1000d3;
        public static int suspect_medium = 0x7f1000d4;
        public static int suspect_high = 0x7f1000d2;
        public static int reason_new = 0x7f1000b9;
        public static int reason_strong = 0x7f1000bc;
        public static int reason_ssid = 0x7f1000bb;
        public static int reason_twin_open = 0x7f1000c1;
        public static int reason_twin_vendor = 0x7f1000c2;
        public static int reason_open = 0x7f1000ba;
        public static int reason_hidden_strong = 0x7f1000b8;
        public static int security_open = 0x7f1000ca;
        public static int reason_espressif = 0x7f1000b7;
        public static int reason_tracker_smarttag = 0x7f1000bf;
        public static int reason_tracker_tile = 0x7f1000c0;
        public static int reason_tracker_fmdn = 0x7f1000be;
        public static int type_ble = 0x7f1000ed;
        public static int type_wifi = 0x7f1000ee;
        public static int section_near = 0x7f1000c9;
        public static int section_far = 0x7f1000c8;
        public static int radio_wifi = 0x7f1000b6;
        public static int radio_bluetooth = 0x7f1000b5;
        public static int radio_and = 0x7f1000b4;
        public static int rssi_dbm = 0x7f1000c3;
        public static int label_unnamed = 0x7f100046;
        public static int menu_only_new = 0x7f10006f;
        public static int menu_only_suspects = 0x7f100070;
        public static int theme_button = 0x7f1000d5;
        public static int theme_system = 0x7f1000d8;
        public static int theme_light = 0x7f1000d7;
        public static int theme_dark = 0x7f1000d6;
        public static int menu_baseline_save = 0x7f10006e;
        public static int menu_baseline_clear = 0x7f10006d;
        public static int toast_baseline_saved = 0x7f1000db;
        public static int toast_baseline_cleared = 0x7f1000d9;
        public static int toast_baseline_empty = 0x7f1000da;
        public static int track_sound = 0x7f1000e7;
        public static int track_vibrate = 0x7f1000e8;
        public static int track_close = 0x7f1000e3;
        public static int track_waiting = 0x7f1000e9;
        public static int track_peak = 0x7f1000e6;
        public static int track_lost = 0x7f1000e5;
        public static int toast_ble_failed = 0x7f1000dc;
        public static int toast_ble_perm_missing = 0x7f1000dd;
        public static int reason_tracker_findmy = 0x7f1000bd;
        public static int track_hint_wifi = 0x7f1000e4;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_SignalSweeper = 0x7f110274;
    }
}
