package com.zalnero.empire;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
