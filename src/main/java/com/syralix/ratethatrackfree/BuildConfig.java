package com.syralix.ratethatrackfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
