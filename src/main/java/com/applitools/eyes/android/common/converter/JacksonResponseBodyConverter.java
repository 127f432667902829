package com.applitools.eyes.android.common.converter;

import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Reads a JSON response body with the reader bound to its type, and always closes the body.
 */
final class JacksonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final ObjectReader reader;

    JacksonResponseBodyConverter(ObjectReader reader) {
        this.reader = reader;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // charStream decodes with the charset from Content-Type, or UTF-8 when none is given.
            return reader.readValue(value.charStream());
        } finally {
            // The body is closed even when parsing throws.
            value.close();
        }
    }
}
