package com.applitools.eyes.android.common.utils;

/**
 * Constants used by the SDK.
 */
public class Config {
    /**
     * Default Eyes server base URL.
     */
    public static final String SERVER_URL = "https://eyessdk.applitools.com";
}
