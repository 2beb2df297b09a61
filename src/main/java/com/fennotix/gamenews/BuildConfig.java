package com.fennotix.gamenews;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
