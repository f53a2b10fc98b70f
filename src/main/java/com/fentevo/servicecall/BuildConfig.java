package com.fentevo.servicecall;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
