package com.ixralin.antivirus360;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
