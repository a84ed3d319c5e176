package com.rensario.cmeplayer_c;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
