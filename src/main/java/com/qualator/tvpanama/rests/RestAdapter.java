/*
 * Builds a Retrofit ApiInterface over a new OkHttp client on every createAPI call, with fixed
 * timeouts, no response cache and the Gson converter. The base URL comes from the "api.url" system
 * property when it is set, and from the built-in address otherwise.
 */
package com.qualator.tvpanama.rests;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {

    public static ApiInterface createAPI() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY); // BASIC, HEADERS, BODY
        // The connect timeout is 5 s, the write timeout 10 s and the read timeout 30 s;
        // cache(null) turns off OkHttp's disk cache.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cache(null)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", "https://backend.example/TV/tvpanama2//"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        return retrofit.create(ApiInterface.class);
    }

}
