/*
 * A Retrofit converter factory that forwards both directions to ScalarsConverterFactory, so String
 * and primitive bodies are sent and read as plain text.
 */
package com.velralin.networkcalls;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The server's answers as plain text, and text form parts as plain text bodies (converter-scalars).
 */
public class RetrofitConverter extends Converter.Factory {

    /**
     * Every conversion below is delegated to this single scalars factory.
     */
    private final Converter.Factory scalars = ScalarsConverterFactory.create();

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Scalars returns null for types it cannot handle, and Retrofit then tries the next
        // registered factory.
        return scalars.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return scalars.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
