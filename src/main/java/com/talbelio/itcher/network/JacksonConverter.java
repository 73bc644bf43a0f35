/*
 * Adapts one Jackson ObjectMapper to Retrofit's Converter interface. Responses are read from the
 * body stream straight into the requested type, and request objects are serialized to UTF-8 JSON
 * bytes wrapped in a small TypedOutput.
 */
package com.talbelio.itcher.network;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Converter for retrofit with Jackson
 */

public class JacksonConverter implements Converter {

    private ObjectMapper mapper;

    public JacksonConverter() {
        this.mapper = new ObjectMapper();
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // Building a JavaType from the reflected Type keeps generic parameters, such as a List of
        // some model, that Retrofit passes from the API method signature.
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        try {
            return mapper.readValue(body.in(), javaType);
        } catch (IOException e) {
            // Wrapping read and parse errors in ConversionException lets Retrofit report them as
            // conversion failures.
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            return new JsonTypedOutput(mapper.writeValueAsString(object).getBytes("UTF-8"));
        } catch (IOException e) {
            // toBody cannot throw checked exceptions, so a serialization failure is raised as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    private static class JsonTypedOutput implements TypedOutput {
        private final byte[] jsonBytes;
        JsonTypedOutput(byte[] jsonBytes) {
            this.jsonBytes = jsonBytes;
        }

        @Override
        public String fileName() {
            return null;
        }

        @Override
        public String mimeType() {
            return "application/json; charset=UTF-8";
        }

        @Override
        public long length() {
            // The exact byte count lets Retrofit set the request's content length.
            return jsonBytes.length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            out.write(jsonBytes);
        }
    }
}
