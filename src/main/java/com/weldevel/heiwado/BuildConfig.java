package com.weldevel.heiwado;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
