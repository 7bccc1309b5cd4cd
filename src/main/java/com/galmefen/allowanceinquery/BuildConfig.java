package com.galmefen.allowanceinquery;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
