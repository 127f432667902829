package com.applitools.eyes.android.common;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A name and value pair sent with the session start info.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Property {

    /**
     * Serialized by field, so the JSON keys are name and value.
     */
    private final String name;
    private final String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
