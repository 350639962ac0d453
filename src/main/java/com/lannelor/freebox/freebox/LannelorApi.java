/*
 * Retrofit interface with one asynchronous GET that loads details for an idEpg into
 * JsonEpgDetailsLannelor through a callback.
 */
package com.lannelor.freebox.freebox;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface LannelorApi {
    String ENDPOINT = "http://epg.example/boxntv/ws/ws/";

    @GET("/epgd.php")
    void details(@Query("idEpg") String idEpg, Callback<JsonEpgDetailsLannelor> cb);
}
