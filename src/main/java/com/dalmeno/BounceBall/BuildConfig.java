package com.dalmeno.BounceBall;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
