package com.galvolin.game.hunter2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
