package com.zenretro.gplay.punishing.grayraven.jp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zenretro.gplay.punishing.grayraven.jp";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1746782750;
    public static final String VERSION_NAME = "3.4.3.1746782750";
}
