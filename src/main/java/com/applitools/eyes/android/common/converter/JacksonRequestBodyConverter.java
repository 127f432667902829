/*
 * Serializes one outgoing value per call with the ObjectWriter it was built with, then wraps the
 * bytes as a JSON request body.
 */
package com.applitools.eyes.android.common.converter;

import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Writes a request body as JSON with the writer bound to its type.
 */
final class JacksonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    /**
     * Parsed once and shared by all instances; every body made by convert carries this content
     * type.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private final ObjectWriter writer;

    JacksonRequestBodyConverter(ObjectWriter writer) {
        this.writer = writer;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // The whole value is written to a byte array before the body exists, so a serialization
        // failure throws IOException here rather than while sending.
        return RequestBody.create(MEDIA_TYPE, writer.writeValueAsBytes(value));
    }
}
