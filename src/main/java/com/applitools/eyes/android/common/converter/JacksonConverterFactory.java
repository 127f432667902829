/*
 * Supplies Retrofit with Jackson-based converters. Response bodies are read with an ObjectReader
 * built for the declared return type, and request bodies are written with an ObjectWriter built
 * for the parameter type. The factory methods wrap either a given ObjectMapper or a fresh one. The
 * constructor rejects a null mapper and turns off failing on unknown properties, so extra fields
 * in server replies are ignored rather than raising an error.
 */
package com.applitools.eyes.android.common.converter;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JacksonConverterFactory extends Converter.Factory {

    public static JacksonConverterFactory create() {
        return create(new ObjectMapper());
    }

    public static JacksonConverterFactory create(ObjectMapper mapper) {
        return new JacksonConverterFactory(mapper);
    }

    private final ObjectMapper mapper;

    private JacksonConverterFactory(ObjectMapper mapper) {
        if (mapper == null) throw new NullPointerException("mapper == null");
        this.mapper = mapper;
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private boolean hasJsonRootName(JavaType javaType) {
        // A type with no raw class is never wrapped in a root name.
        if (javaType.getRawClass() == null) return false;
        return javaType.getRawClass().getAnnotation(JsonRootName.class) != null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectReader reader = mapper.reader(javaType);
        return new JacksonResponseBodyConverter<>(reader);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        // This flag is set on the shared mapper each time a request converter is built, so types
        // annotated with JsonRootName are wrapped in an object keyed by that name. The writer
        // created next takes the mapper's configuration at that moment, so it keeps the flag
        // chosen for its own type.
        mapper.configure(SerializationFeature.WRAP_ROOT_VALUE, hasJsonRootName(javaType));
        ObjectWriter writer = mapper.writerWithType(javaType);

        return new JacksonRequestBodyConverter<>(writer);
    }

}
