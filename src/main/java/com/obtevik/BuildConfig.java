package com.obtevik;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
