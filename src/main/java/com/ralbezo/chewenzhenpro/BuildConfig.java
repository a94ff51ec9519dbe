package com.ralbezo.chewenzhenpro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
