package com.evvivan.photoview;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837944;
    }

    public static final class layout {
        public static final int activity_main = 2130968679;
    }

    public static final class string {
        public static final int app_name = 2131230797;
        public static final int hello_world = 2131232208;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492876;
        public static final int AppTheme = 2131493031;
    }
}
