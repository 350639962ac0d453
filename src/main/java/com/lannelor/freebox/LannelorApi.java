/*
 * Declares one asynchronous Retrofit GET call that fetches details for an idEpg value and delivers
 * the parsed result to a callback.
 */
package com.lannelor.freebox;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface LannelorApi {
    public static final String ENDPOINT="http://epg-service.example/ws/ws/";

    @GET("/epgd.php")
    void details(@Query("idEpg") String idEpg, Callback<JsonEpgDetailsLannelor> cb);
}
