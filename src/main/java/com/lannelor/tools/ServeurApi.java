/*
 * Declares the web service endpoints for Retrofit: each void method with a Callback parameter runs
 * asynchronously, and its annotated arguments become query parameters or a JSON body.
 */
package com.lannelor.tools;

import androidx.annotation.Keep;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ServeurApi {


    /**
     * Base URL to which the relative paths below are appended.
     */
    public static final String ENDPOINT = "https://ws.app-backend.example/ws/";

    // Ad
    @GET("/ad/profile.php")
    void profile(@Query("test") String test, Callback<JsonAdProfile> cb);

    // Analytics
    @Keep
    @POST("/analytics/error.php")
    void trackingError(@Body JsonTrackingError.TackingErrorRequest json, Callback<JsonTrackingError> cb);

    @Keep
    @GET("/analytics/error.php")
    void trackingErrorPut(@Query("log") String log, @Query("tsLongGroupe") long tsLongGroupe, @Query("vc") String vc, @Query("aaid") String aaid,
                          @Query("isTablette") boolean isFreeboxTablette, @Query("typeFreebox") String typeFreebox,
                          Callback<JsonTrackingError> cb);
}
