package com.applitools.eyes.android.common.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Calendar;

/**
 * Serializes a supplied Calendar object to ISO 8601 version of the date.
 */
public class Iso8601CalendarSerializer extends JsonSerializer<Calendar> {

    /**
     * Serializes a calendar to ISO 8601 string.
     * @param value Will serialize this calendar
     * @param jgen See super class
     * @param provider See super class
     */
    @Override
    public void serialize(Calendar value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        // Formatting is done by GeneralUtils.toISO8601DateTime.
        jgen.writeString(GeneralUtils.toISO8601DateTime(value));
    }
}
