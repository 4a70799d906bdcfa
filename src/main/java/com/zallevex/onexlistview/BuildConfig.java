package com.zallevex.onexlistview;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
