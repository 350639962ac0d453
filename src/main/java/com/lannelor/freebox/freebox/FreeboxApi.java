/*
 * Declares the Freebox HTTP calls for Retrofit. Methods taking a Callback run asynchronously and
 * return nothing, while the paired methods returning a body block until the reply. Paths are
 * appended to the endpoint given to the RestAdapter, and @Path parameters fill the braces. @Keep
 * stops Android shrinking from removing the interface the proxy implements.
 */
package com.lannelor.freebox.freebox;

import androidx.annotation.Keep;

import com.lannelor.freebox.JsonLogin;
import com.lannelor.freebox.JsonLoginAuthorize;
import com.lannelor.freebox.JsonLoginAuthorizeMonitor;
import com.lannelor.freebox.JsonLoginSession;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

@Keep
public interface FreeboxApi {

	public static final String API = "v4";
	public static final String api = "v4";
	public static final String ENDPOINT = "http://mafreebox.freebox.fr";


	@GET("/api_version")
	void apiVersion(Callback<JsonApiVersion> callback);

	@GET("/api/v4/login/")
	void login(Callback<JsonLogin> callback);
	@GET("/api/v4/login/")
	JsonLogin login();

	@POST("/api/v4/login/authorize/")
	void loginAuthorize(@Body JsonLoginAuthorize.LoginAuthorizeRequest body, Callback<JsonLoginAuthorize> callback);
	@POST("/api/v4/login/authorize/")
	JsonLoginAuthorize loginAuthorize(@Body JsonLoginAuthorize.LoginAuthorizeRequest body);


	@GET("/api/v4/login/authorize/{track_id}")
	void loginAuthorizeMonitor(@Path("track_id")int trackid, Callback<JsonLoginAuthorizeMonitor> callback);
	@GET("/api/v4/login/authorize/{track_id}")
	JsonLoginAuthorizeMonitor loginAuthorizeMonitor(@Path("track_id")int trackid);


	@POST("/api/v4/login/session")
	void loginSession(@Body JsonLoginSession.LoginRequest body, Callback<JsonLoginSession> callback);
	@POST("/api/v4/login/session")
	JsonLoginSession loginSession(@Body JsonLoginSession.LoginRequest body);


	/**
	 * The single path value holds both channel and timestamp, joined as channel/timestamp by
	 * ApiEpg.getParChannel.
	 */
	@GET("/tv/epg/by_channel/{channelEtTimeStamp}")
	@Keep
	void byChannel(@Path("channelEtTimeStamp") String channelEtTimeStamp, Callback<JsonEpgParChaine> callback);
	
	
	
	/**
	 * timeStamp is a decimal seconds value, and ApiEpg reads the result as maps keyed by String.
	 */
	@GET("/tv/epg/by_time/{timeStamp}")
	@Keep
	void byTime(@Path("timeStamp") String timestamp, Callback<JsonEpgParHeure> callback);


	@GET("/tv/epg/programs/{id}")
	void details(@Path("id") String id, Callback<JsonEpgDetails> callback);

	@GET("/tv/bouquets/freeboxtv/channels")
	@Keep
	void chainesFreeboxTv(Callback<JsonChaine> callback);

}
