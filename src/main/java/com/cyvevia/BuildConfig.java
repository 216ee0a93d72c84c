package com.cyvevia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
