package com.umeng.umcrash;

public final class R {

    public static final class styleable {
        public static final int[] AlertDialog = {2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993};
    }

    public static final class style {
    }

    public static final class string {
    }

    public static final class layout {
    }

    public static final class interpolator {
    }

    public static final class integer {
    }

    public static final class id {
        public static final int content = 2131624669;
        public static final int custom = 2131624207;
        public static final int icon = 2131624681;
        public static final int image = 2131624659;
        public static final int italic = 2131624275;
        public static final int line1 = 2131624586;
        public static final int message = 2131624946;
        public static final int none = 2131624199;
        public static final int normal = 2131624230;
        public static final int right_icon = 2131624896;
        public static final int text = 2131624679;
        public static final int title = 2131624383;
        public static final int up = 2131624221;
        public static final int wrap_content = 2131624177;
    }

    public static final class drawable {
    }

    public static final class dimen {
    }

    public static final class color {
    }

    public static final class bool {
    }

    public static final class attr {
        public static final int alpha = 2130772918;
        public static final int color = 2130772055;
        public static final int contentDescription = 2130772915;
        public static final int editTextBackground = 2130772546;
        public static final int layout = 2130772457;
        public static final int lineHeight = 2130772678;
        public static final int paddingEnd = 2130772878;
        public static final int paddingStart = 2130772877;
        public static final int title = 2130772452;
    }

    public static final class anim {
    }
}
