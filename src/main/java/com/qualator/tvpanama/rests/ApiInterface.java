/*
 * Declares the four backend calls for Retrofit. Each call POSTs to the same api.php path with one
 * form field, "data", and sends the same two headers, so the server tells the requests apart only
 * by what "data" contains. Each call decodes its reply into its own type, and the view-counter
 * call keeps the raw JSON object.
 */
package com.qualator.tvpanama.rests;

import com.google.gson.JsonObject;
import com.qualator.tvpanama.callbacks.CallbackCategories;
import com.qualator.tvpanama.callbacks.CallbackChannel;
import com.qualator.tvpanama.models.Ads;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * max-age=0 asks caches on the way not to serve a stored response.
     */
    String CACHE = "Cache-Control: max-age=0";
    String AGENT = "Data-Agent: The Stream";

    @Headers({CACHE, AGENT})
    @FormUrlEncoded
    @POST("api.php")
    Call<CallbackCategories> getAllCategories(
            @Field("data") String data
    );


    @Headers({CACHE, AGENT})
    @FormUrlEncoded
    @POST("api.php")
    Call<CallbackChannel> getChannelByCategory(
            @Field("data") String data
    );


    @Headers({CACHE, AGENT})
    @FormUrlEncoded
    @POST("api.php")
    Call<Ads> getAds(
            @Field("data") String data
    );

    @Headers({CACHE, AGENT})
    @FormUrlEncoded
    @POST("api.php")
    Call<JsonObject> increaseViewCounter(
            @Field("data") String data
    );

}
