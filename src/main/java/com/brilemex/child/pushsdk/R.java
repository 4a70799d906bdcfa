package com.brilemex.child.pushsdk;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130838351;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427330;
        public static final int AppTheme = 2131427331;
    }
}
