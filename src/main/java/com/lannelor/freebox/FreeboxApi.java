/*
 * Declares the Freebox HTTP calls as a Retrofit interface. Each method's annotation gives the verb
 * and path, which are resolved against ENDPOINT, and the Callback receives the Gson-parsed reply
 * class asynchronously. The login methods work together: loginAuthorize returns a track_id that
 * loginAuthorizeMonitor polls, login returns a challenge, and loginSession sends the app id and
 * password to open a session. Calls for PVR recordings, the EPG, channels and UPnP AV follow.
 */
package com.lannelor.freebox;

import androidx.annotation.Keep;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

@Keep
public interface FreeboxApi {

    /**
     * L'API correspondante :D
     */
    String API = "v4";

    String api = "v4";

    /**
     * L'endpoint
     */
    String ENDPOINT = "http://mafreebox.freebox.fr";

    @GET("/api_version")
    void apiVersion(Callback<JsonApiVersion> cb);


    @GET("/api/v4/login/")
    void login(Callback<JsonLogin> cb);


    /**
     * The request body carries app_id, app_name, app_version and device_name, and the reply
     * carries track_id and app_token.
     */
    @POST("/api/v4/login/authorize/")
    void loginAuthorize(
            @Body JsonLoginAuthorize.LoginAuthorizeRequest loginAuthorize,
            Callback<JsonLoginAuthorize> cb
            );

    @GET("/api/v4/login/authorize/{track_id}")
    void loginAuthorizeMonitor(
            @Path("track_id") int trackId,
            Callback<JsonLoginAuthorizeMonitor> cb
    );

    @POST("/api/v4/login/session")
    void loginSession(
            @Body JsonLoginSession.LoginRequest loginRequest,
            Callback<JsonLoginSession> cb
    );


    // PVR
    @GET("/api/v4/pvr/programmed/")
    void pvrProgrammed(Callback<JsonPvrListePrecord> cb);

    /**
     * This call shares its path with the list call above; Retrofit tells them apart by the verb,
     * and Java by the extra body parameter.
     */
    @POST("/api/v4/pvr/programmed/")
    void pvrProgrammed(
            @Body Precord precord,
            Callback<JsonPvrPrecord> cb
    );

    @PUT("/api/v4/pvr/programmed/{pvr_id}")
    void pvrModifyById(
            @Path("pvr_id") String pvrId,
            @Body PrecordUpdate recordUpdate,
            Callback<JsonPvrPrecord> cb
    );

    @GET("/api/v4/pvr/programmed/{pvr_id}")
    void pvrProgrammedById(
            @Path("pvr_id") String pvrId,
            Callback<JsonPvrPrecord> cb
    );

    @DELETE("/api/v4/pvr/programmed/{pvr_id}")
    void pvrDeleteById(
            @Path("pvr_id") String pvrId,
            Callback<JsonBase> cb
    );

    @GET("/api/v4/pvr/finished/")
    void pvrFinished(Callback<JsonPvrListePrecord> cb);

    @GET("/api/v4/pvr/media/")
    void pvrMedia(Callback<JsonPvrMedia> cb);

    // FIN PVR

    @Keep
    @GET("/tv/epg/by_time/{timeStamp}")
    void byTime(@Path("timeStamp") String ts, Callback<JsonEpgParHeure> cb);


    /**
     * The caller supplies the whole path segment as one string, and Retrofit URL-encodes it.
     */
    @Keep
    @GET("/tv/epg/by_channel/{channelEtTimeStamp}")
    void byChannel(@Path("channelEtTimeStamp") String channelTs, Callback<JsonEpgParChaine> cb);


    @Keep
    @GET("/tv/bouquets/freeboxtv/channels")
    void chainesFreeboxTv(Callback<JsonChaine> cb);

    @GET("/upnpav/config/")
    void upnpAv(Callback<JsonUpnpAv> cb);
    @PUT("/upnpav/config/")
    void upnpAv(
            @Body JsonUpnpAv.UpnpAvConfig upnpAvConfig,
            Callback<JsonUpnpAv> cb
    );

    @GET("/tv/epg/programs/{id}")
    void details(@Path("id") String id, Callback<JsonEpgDetails> cb);
}
