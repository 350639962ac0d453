/*
 * Sends requests to the app's web service through Retrofit: it fetches an ad profile and reports
 * tracking errors, either as a POST body or as a query string. Each method builds its own
 * RestAdapter and returns at once. Results come back through Retrofit callbacks, and the ad
 * profile is passed on to the registered ServeurListener.
 */
package com.lannelor.tools;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.GsonBuilder;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class Serveur{
	
	public ToolsLog log = new ToolsLog("Serveur", ToolsLog.NIVEAU_DEBUG_VVV);
	/**
	 * If this is not set when the getAdProfile reply arrives, the profile is dropped.
	 */
	public ServeurListener mCallback;

	public Long tsDerniereRecupEpgNow = (long) 0;
	
	public interface ServeurListener{
		/**
		 * Receives the profile number and delay from the result object of the ad profile reply.
		 */
		public void adProfileRecupere(int profile, int delais);
	}
	
	public void setServeurListener(ServeurListener serveurListener) {
		mCallback = serveurListener;
	}

	public void getAdProfile(){
		String endPoint = ServeurApi.ENDPOINT;
		// Returns without a request if ToolsString.isVideOuNull is true for the endpoint constant.
		if (ToolsString.isVideOuNull(endPoint)){ return; }
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(endPoint)
				.build();

		ServeurApi api = restAdapter.create(ServeurApi.class);

		// Sends test=TEST as the query parameter.
		api.profile("TEST", new Callback<JsonAdProfile>() {
			@Override
			public void success(JsonAdProfile json, Response response) {
				json.display();
				try{
					if (mCallback != null) {
						// The listener is called only when the reply has a result object; failures
						// are just logged.
						if (json.result != null) {
							mCallback.adProfileRecupere(json.result.profile, json.result.delais);
						}
					}
				} catch (Exception e) {
					log.e("getAdProfile", "Erreur : " + e.getMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				log.e("getAdProfile", "failure : "+error.getMessage());
				error.printStackTrace();
			}
		});
	}

	public void sendTrackingError(long tsLongGroupe, String trackingError){
		// Built with an explicit Gson converter and OkHttp client, so the request object is sent
		// as a JSON body.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(ServeurApi.ENDPOINT)
				.setConverter(new GsonConverter(new GsonBuilder().create()))
				.setClient(new OkClient())
				.build();
		ServeurApi api = restAdapter.create(ServeurApi.class);
		api.trackingError(new JsonTrackingError.TackingErrorRequest(tsLongGroupe, trackingError), new Callback<JsonTrackingError>() {
			@Override
			public void failure(RetrofitError error) {
				log.e("sendTrackingError/failure", error.getMessage());
				error.printStackTrace();
			}
			// Success needs no handling; only failures are logged.
			@Override
			public void success(JsonTrackingError jsonTrackingError, Response response) {

			}
		});
	}

	/**
	 * The log parameter shadows the log field, which is why the failure callback uses
	 * Serveur.this.log.
	 */
	public void sendTrackingErrorPut(final Activity ac, final String log, final long tsLongGroupe, final boolean isFreeboxTablette, final String typeFreebox){

		// Runs on a new thread because it reads package info and the advertising id before the
		// request; each value falls back to nc when its lookup fails.
		new Thread(new Runnable() {
			public void run() {

				String versionCode = "nc";
				try {
					PackageInfo info = ac.getPackageManager().getPackageInfo(ac.getPackageName(), 0);
					versionCode = info.versionCode + "";
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
				String aaId = "nc";
				try {
					aaId = ToolsId.getAdvertisingIdInfo(ac).getId();
				} catch (Exception e) {
					e.printStackTrace();
				}

				RestAdapter restAdapter = new RestAdapter.Builder()
						.setEndpoint(ServeurApi.ENDPOINT)
						.build();

				ServeurApi api = restAdapter.create(ServeurApi.class);

				// Despite the name, every value goes out as a query parameter of a GET request.
				api.trackingErrorPut(log, tsLongGroupe, versionCode, aaId, isFreeboxTablette, typeFreebox, new Callback<JsonTrackingError>() {
					@Override
					public void success(JsonTrackingError json, Response response) {
					}

					@Override
					public void failure(RetrofitError error) {
						Serveur.this.log.e("sendTrackingErrorPut", "failure : "+error.getMessage());
					}

				});
			}//end Runnable()
		}).start();//end Thread
	}
}
