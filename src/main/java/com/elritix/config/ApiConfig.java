package com.elritix.config;

public class ApiConfig {
    /**
     * Static and mutable; it stays 0 until something assigns it.
     */
    public static int pageSize;
}
