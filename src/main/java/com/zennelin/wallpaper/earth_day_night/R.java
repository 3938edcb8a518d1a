package com.zennelin.wallpaper.earth_day_night;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int day_1024=0x7f020000;
        public static final int day_1232=0x7f020001;
        public static final int day_320=0x7f020002;
        public static final int day_480=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int mask0=0x7f020005;
        public static final int mask1=0x7f020006;
        public static final int mask10=0x7f020007;
        public static final int mask11=0x7f020008;
        public static final int mask12=0x7f020009;
        public static final int mask13=0x7f02000a;
        public static final int mask14=0x7f02000b;
        public static final int mask15=0x7f02000c;
        public static final int mask16=0x7f02000d;
        public static final int mask17=0x7f02000e;
        public static final int mask18=0x7f02000f;
        public static final int mask19=0x7f020010;
        public static final int mask2=0x7f020011;
        public static final int mask3=0x7f020012;
        public static final int mask4=0x7f020013;
        public static final int mask5=0x7f020014;
        public static final int mask6=0x7f020015;
        public static final int mask7=0x7f020016;
        public static final int mask8=0x7f020017;
        public static final int mask9=0x7f020018;
        public static final int night_1024=0x7f020019;
        public static final int night_1232=0x7f02001a;
        public static final int night_320=0x7f02001b;
        public static final int night_480=0x7f02001c;
        public static final int thumbnail=0x7f02001d;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int description=0x7f050000;
    }
    public static final class xml {
        public static final int wallpaper=0x7f040000;
    }
}
