package com.elritix.config;

public class ApiConfig {
    /**
     * Static and mutable; it stays 0 until something assigns it.
     */
    public static int pageSize;

    /**
     * Pay result handed to the pay screen, which reads it in onResume: 1 paid, 2 cancelled, 3 failed.
     */
    public static int payState;

    /**
     * Server URL: the system property "elritix.api" (a base URL ending in "/") replaces the host of
     * every request, and path is then appended to it; unset, the URL named in the code is used.
     */
    public static String url(String url, String path) {
        String api = System.getProperty("elritix.api");
        return api == null ? url : api + path;
    }
}
