package com.talberia.slots7;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
