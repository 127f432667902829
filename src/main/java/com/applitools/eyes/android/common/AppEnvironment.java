package com.applitools.eyes.android.common;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * The environment the application under test runs in. The server keeps a separate baseline for
 * each environment.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class AppEnvironment {

    /**
     * Jackson reads and writes these private fields directly, since field visibility is ANY.
     */
    private String os;
    private String hostingApp;
    private RectangleSize displaySize;

    public void setOs(String os) {
        this.os = os;
    }

    public void setHostingApp(String hostingApp) {
        this.hostingApp = hostingApp;
    }

    public void setDisplaySize(RectangleSize displaySize) {
        this.displaySize = displaySize;
    }

    /**
     * A null field prints as "null", e.g. "[os = null hostingApp = null displaySize = 1080x1857]".
     */
    @Override
    public String toString() {
        return String.format("[os = %s hostingApp = %s displaySize = %s]", os, hostingApp, displaySize);
    }
}
