package com.dalmeno.BounceBall;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int basket1=0x7f020000;
        public static final int basket2=0x7f020001;
        public static final int basketball=0x7f020002;
        public static final int icon=0x7f020003;
    }
    public static final class id {
        public static final int AdLayout=0x7f060002;
        public static final int DrawLayout=0x7f060001;
        public static final int preview=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int gameovercut=0x7f040000;
        public static final int getscore=0x7f040001;
        public static final int getscore2=0x7f040002;
        public static final int hitbasket=0x7f040003;
        public static final int levelup=0x7f040004;
        public static final int pat=0x7f040005;
        public static final int shoot2cut=0x7f040006;
        public static final int shootcut=0x7f040007;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int camera_back=0x7f050014;
        public static final int camera_front=0x7f050013;
        public static final int camera_one=0x7f050012;
        public static final int camera_reopen=0x7f050016;
        public static final int camera_switch=0x7f050015;
        public static final int cancel=0x7f050003;
        public static final int changeball_msg=0x7f050018;
        public static final int error_camera=0x7f050010;
        public static final int exitMessage=0x7f050001;
        public static final int fromcamera=0x7f050019;
        public static final int fromfile=0x7f05001a;
        public static final int menu_bestscore=0x7f050006;
        public static final int menu_changeball=0x7f050017;
        public static final int menu_mode_msg=0x7f050007;
        public static final int menu_mode_off=0x7f050009;
        public static final int menu_mode_on=0x7f050008;
        public static final int menu_reset=0x7f050005;
        public static final int menu_sound_msg=0x7f05000a;
        public static final int menu_sound_off=0x7f05000c;
        public static final int menu_sound_on=0x7f05000b;
        public static final int menu_vibrate_msg=0x7f05000d;
        public static final int menu_vibrate_off=0x7f05000f;
        public static final int menu_vibrate_on=0x7f05000e;
        public static final int ok=0x7f050002;
        public static final int open_camera_fail=0x7f050011;
        public static final int yourscore=0x7f050004;
    }
}
