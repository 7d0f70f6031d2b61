package com.mineren;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
