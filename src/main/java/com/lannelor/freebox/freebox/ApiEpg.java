/*
 * Requests EPG data from the Freebox and reports each outcome through ApiEpgListener. It can fetch
 * the programs at a moment, one channel's programs from a moment, or one program's details. Each
 * public recuperer method forwards to a private getter, which builds a Retrofit client from
 * getEndPoint and issues an asynchronous call. The listener is read when the reply arrives, and a
 * null listener silences the result. Now requests and timestamp requests share getParTimeStamp; a
 * flag picks which listener methods fire. A successful now request records its timestamp in
 * tsDerniereRecupEpgNow.
 */
package com.lannelor.freebox.freebox;

import com.lannelor.tools.ToolsLog;
import com.lannelor.tools.ToolsString;

import java.util.Date;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiEpg extends ApiBase{

	public ToolsLog log = new ToolsLog("ApiEpg",ToolsLog.NIVEAU_DEBUG_VVV);

	public ApiEpgListener epgListener;

	public interface ApiEpgListener{
		void listeEpgNowPasChargee();
		void listeEpgTimeStampPasChargee(long pTimeStamp);
		void listeEpgNowChargee(Map<String,Map<String,EpgItemApiFreebox>> listeEpgParId);
		void listeEpgTimeStampChargee(long pTimeStamp,Map<String,Map<String,EpgItemApiFreebox>> listeEpgParId, long previousTimeStamp);
		void echecRecupListeEpgNow();
		void listeEpgPourLaChaineChargee(int numChaine, Map<String,EpgItemApiFreebox> epgs);
		void epgDetailsCharge(EpgItemApiFreebox epgDetails);	
	}
	
	/**
	 * Seconds timestamp of the last successful now request, 0 until one succeeds. It is set only
	 * in getParTimeStamp's success branch when the now flag is true.
	 */
	public Long tsDerniereRecupEpgNow = 0L;  

	/**
	 * Fetches one program by its id and delivers result to epgDetailsCharge. Failures are only
	 * logged and the listener hears nothing.
	 */
	private void getDetails(String epgId, final int numChaine, final String numEpg){
		String endPoint = getEndPoint();
		if(ToolsString.isVideOuNull(endPoint)){
			return;
		}
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endPoint).build();
		FreeboxApi api = restAdapter.create(FreeboxApi.class);

		api.details(epgId,new Callback<JsonEpgDetails>() {
			      @Override
			      public void failure(RetrofitError erreur) {
			    	  log.e("getDetails", "failure : "+erreur.getMessage());
			    	  erreur.printStackTrace();
			      }

			      @Override
			      public void success(JsonEpgDetails epgItem, Response response) {
			    	 epgItem.display();
			    	 if(epgListener!=null){
				       	 EpgItemApiFreebox epgDetails = epgItem.result;
						epgListener.epgDetailsCharge(epgDetails);			    		 
			    	 }
			      }
			    }
		);

	}

	
	private void getParChannel(final int numChaine,String channel,long timestamp){
		
		String endPoint = getEndPoint();
		if(ToolsString.isVideOuNull(endPoint)){
			return;
		}
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endPoint).build();
		FreeboxApi api = restAdapter.create(FreeboxApi.class);

		// The path value is the channel and the timestamp joined by a slash: channel "abc" at 1234
		// gives "abc/1234".
		String channelEtTimeStamp = channel+"/"+Long.toString(timestamp);
		api.byChannel(channelEtTimeStamp, new Callback<JsonEpgParChaine>() {
			      @Override
			      public void failure(RetrofitError erreur) {
			    	  log.e("getParChannel", "failure : "+erreur.getMessage());
			    	  erreur.printStackTrace();
						// A failed per-channel request is reported through echecRecupListeEpgNow,
						// the same method whatever the channel.
						if(epgListener!=null){
					       	 epgListener.echecRecupListeEpgNow();
						}
					}

			      @Override
			      public void success(JsonEpgParChaine listeEpg, Response response) {
			    	 listeEpg.display(); 
						if(epgListener!=null){
					       	 epgListener.listeEpgPourLaChaineChargee(numChaine,listeEpg.result);
						}
			      }
			    }
		);

	}

	/**
	 * Passes 0 as the previous timestamp, which only the non-now success path forwards.
	 */
	private void getParTimeStamp(long pTimeStamp,boolean pNow){
		getParTimeStamp(pTimeStamp, pNow, 0);
	}
	
	private void getParTimeStamp(final long timeStamp,final boolean now, final long now_timestamp){
		log.d(ToolsLog.NIVEAU_DEBUG_V,"getParTimeStamp","timeStamp : "+timeStamp+" - isNow : "+now);
		
		String endPoint = getEndPoint();
		if(ToolsString.isVideOuNull(endPoint)){
			// With no base URL, the now-not-loaded callback fires whichever flag was passed.
			epgListener.listeEpgNowPasChargee();
			return;
		}
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endPoint).build();
		FreeboxApi api = restAdapter.create(FreeboxApi.class);


		// The timestamp is sent as decimal seconds in the path: 1234 becomes by_time/1234.
		api.byTime(Long.toString(timeStamp), new Callback<JsonEpgParHeure>() {
			      @Override
			      public void failure(RetrofitError erreur) {
			    	  log.e("getParTimeStamp", "#TIMESCROLL failure : "+erreur.getMessage());
			    	  erreur.printStackTrace();
						if(epgListener!=null){
							// The now flag selects the failure callback. Now requests report
							// listeEpgNowPasChargee, and others report the requested timestamp
							// back.
							if(now){
								epgListener.listeEpgNowPasChargee();
							}else{
								epgListener.listeEpgTimeStampPasChargee(timeStamp);
							}
						}
					}

			      @Override
			      public void success(JsonEpgParHeure listeEpg, Response response) {
			    	 log.d(ToolsLog.NIVEAU_DEBUG_V,"getParTimeStamp","#TIMESCROLL success");
			    	 log.d(ToolsLog.NIVEAU_DEBUG_VV,"getParTimeStamp","#TIMESCROLL success - response.getStatus() : "+response.getStatus());
			    	 log.d(ToolsLog.NIVEAU_DEBUG_VV,"getParTimeStamp","#TIMESCROLL success - response.getUrl() : "+response.getUrl());
						if(epgListener!=null){
							if(now){
								// Recorded before notifying, so the listener can read the new
								// value during listeEpgNowChargee.
								tsDerniereRecupEpgNow = timeStamp;
					       	 	epgListener.listeEpgNowChargee(listeEpg.result);
							}else{
								// now_timestamp travels through unchanged and arrives as
								// previousTimeStamp.
								epgListener.listeEpgTimeStampChargee(timeStamp, listeEpg.result,now_timestamp);  
							}
						}
			      }
			    }
		);

	}
	

	
	public void recupererEpgDate(Date date){}

	public void recupererEpgChaine(final int numChaine,String channel,Long timestamp){
		getParChannel(numChaine,channel,timestamp);
	}

	/**
	 * Non-now request: the result comes back through listeEpgTimeStampChargee or
	 * listeEpgTimeStampPasChargee, carrying pTimeStamp.
	 */
	public void recupererEpgTimeStamp(long pTimeStamp,final long now_timestamp){
		getParTimeStamp(pTimeStamp, false,now_timestamp);
	}

	public void recupererEpgNow(){
		// Current time in whole seconds: 1234567 ms gives 1234 after integer division.
		long timeStampCourant = System.currentTimeMillis()/1000;
		getParTimeStamp(timeStampCourant, true);
	}

	public void recupererEpgDetails(String numIdEpg, final int numChaine, final String numEpg){
		getDetails(numIdEpg, numChaine, numEpg);
	}


	public void setApiEpgListener(ApiEpgListener epgListener) {
		this.epgListener = epgListener;
	}
	
}
