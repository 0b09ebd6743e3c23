package net.renretix.fdtodolist;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
