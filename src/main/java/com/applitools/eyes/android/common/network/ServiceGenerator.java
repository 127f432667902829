/*
 * Builds Retrofit service proxies for a base URL, using Jackson conversion and one OkHttp builder
 * that all calls share.
 */
package com.applitools.eyes.android.common.network;

import com.applitools.eyes.android.common.converter.JacksonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

class ServiceGenerator {

    // Request URLs carry the API key as a query parameter, so they are not logged.
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE));

    public static <S> S createService(String baseUrl, Class<S> serviceClass) {

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JacksonConverterFactory.create());

        // Timeouts are reapplied to the shared static builder on each call. Each build() yields a
        // new client, so every proxy RestClient creates per request gets a 10 s connect and 30 s
        // read timeout.
        httpClient.connectTimeout(10, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);

        return builder
                .client(httpClient.build())
                .build()
                .create(serviceClass);
    }
}
