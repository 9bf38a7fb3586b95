package it.obvara.tgcomhd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
