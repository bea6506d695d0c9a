package com.jalvirex.mobile.cgws.account;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
