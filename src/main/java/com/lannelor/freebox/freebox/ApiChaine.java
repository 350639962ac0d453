/*
 * Fetches the channel list of the Freebox TV bouquet asynchronously and hands the parsed list to a
 * registered ApiChaineListener. recupererListeChaine starts the request. The listener is read only
 * when the reply arrives, so one set after the call but before the response still receives the
 * list. With no listener, the result is only logged.
 */
package com.lannelor.freebox.freebox;

import com.lannelor.tools.ToolsLog;
import com.lannelor.tools.ToolsString;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiChaine extends ApiBase{

	public ToolsLog log = new ToolsLog("ApiChaine",ToolsLog.NIVEAU_DEBUG_VVV);

	public ApiChaineListener chaineListener;

	public interface ApiChaineListener{
		void listeChainesFreeboxTvRecuperee(List<ChaineApiFreebox> listeChaines);
	}
	

	public Long tsDerniereRecupEpgNow = 0L;  
	
	private void getChainesFreeboxTv(){
		log.d(ToolsLog.NIVEAU_DEBUG_V,"getChainesFreeboxTv","");
		
		String endPoint = getEndPoint();
		// Stops without a request when the base URL is empty or null, and no listener method is
		// called in that case.
		if(ToolsString.isVideOuNull(endPoint)){
			return;
		}
		// A new adapter and proxy are built on every call. Retrofit runs the request and invokes
		// the callback when it completes.
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endPoint).build();
		FreeboxApi api = restAdapter.create(FreeboxApi.class);

		api.chainesFreeboxTv(new Callback<JsonChaine>() {
			      @Override
			      public void failure(RetrofitError erreur) {
			    	  log.e("getChainesFreeboxTv", "failure : "+erreur.getMessage());
			    	  erreur.printStackTrace();
			      }

			      @Override
			      public void success(JsonChaine listeJsonChaines, Response response) {
			    	 listeJsonChaines.display();
			    	 if(chaineListener!=null){
				       	 // Passes result as parsed, which Gson leaves null if the reply carried no
				       	 // result key.
				       	 chaineListener.listeChainesFreeboxTvRecuperee(listeJsonChaines.result);			    		 
			    	 }
			      }
			    }
		);

	}
	
	public void recupererListeChaine(){
		log.d(ToolsLog.NIVEAU_DEBUG_V,"recupererListeChaine","");
		getChainesFreeboxTv();
	}

	public void setApiChaineListener(ApiChaineListener chaineListener) {
		this.chaineListener = chaineListener;
	}	
}
