/*
 * Holds only constants, built once at class load; the private constructor keeps the class from
 * being instantiated. MainActivity reads AD1 to AD4 in order as the mandatory ad pages and skips
 * any that is null or empty.
 */
package com.example.streamindia;

/**
 * The addresses the app calls. The real hosts are not known here: every address points at the
 * replacement server in stubs/ on this machine, whose host and port are set in SERVER alone.
 */
public final class Config {
    public static final String SERVER = "http://127.0.0.1:8642";

    public static final String MAIN_API = SERVER;
    public static final String ANIME_BASE = SERVER + "/anime";
    public static final String ANIME_ICONS = SERVER + "/anime-icons";

    // Mandatory ad pages; "(adsense)" marks the AdSense kind.
    public static final String AD1 = SERVER + "/ads/1.html";
    public static final String AD2 = SERVER + "/ads/2.html (adsense)";
    public static final String AD3 = SERVER + "/ads/3.html";
    public static final String AD4 = SERVER + "/ads/4.html";

    public static final String TELEGRAM = "https://t.me/streamindia";

    private Config() {}
}
