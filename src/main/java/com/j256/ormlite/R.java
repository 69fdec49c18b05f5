package com.j256.ormlite;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837944;
    }

    public static final class string {
        public static final int third_OrmLite_Android_app_name = 2131232509;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492876;
        public static final int AppTheme = 2131493031;
    }
}
