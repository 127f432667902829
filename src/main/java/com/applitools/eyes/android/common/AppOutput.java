package com.applitools.eyes.android.common;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * What the application showed at a check: the window title and the screenshot as a Base64 PNG.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class AppOutput {

    /**
     * Serialized by field, so the JSON keys are title and screenshot64, and renaming a field
     * renames its key.
     */
    private final String title;
    private final String screenshot64;

    public AppOutput(String title, String screenshot64) {
        this.title = title;
        this.screenshot64 = screenshot64;
    }
}
