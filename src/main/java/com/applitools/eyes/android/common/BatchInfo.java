package com.applitools.eyes.android.common;

import com.applitools.eyes.android.common.utils.GeneralUtils;
import com.applitools.eyes.android.common.utils.Iso8601CalendarSerializer;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Groups the sessions started with it. Each instance gets its own id and its start time in UTC.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class BatchInfo {

    private final String id;
    private final String name;

    /**
     * Written as an ISO 8601 string such as "2008-06-03T11:05:30Z", not Jackson's default form for
     * a Calendar.
     */
    @JsonSerialize(using = Iso8601CalendarSerializer.class)
    private final Calendar startedAt;

    /**
     * @param name The batch name, or null for an unnamed batch.
     */
    public BatchInfo(String name) {
        // A new random UUID per object, so two batches with the same name stay separate.
        id = UUID.randomUUID().toString();
        this.name = name;
        // The start time is the moment of construction.
        startedAt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public String toString() {
        return String.format("'%s' - %s", name, GeneralUtils.toISO8601DateTime(startedAt));
    }
}
