package ru.vellavio.popmech;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
