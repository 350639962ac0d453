/*
 * Fetches one program's details from a fixed web service and passes the parsed item to an
 * ApiLannelorListener. recupererEpgDetails starts the asynchronous request. The listener is read
 * when the reply arrives, and failures are only logged.
 */
package com.lannelor.freebox.freebox;

import com.lannelor.tools.ToolsLog;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiLannelor extends ApiBase{

	public ToolsLog log = new ToolsLog("ApiLannelor",ToolsLog.NIVEAU_DEBUG_VVV);

	public ApiLannelorListener lannelorListener;

	public interface ApiLannelorListener{
		void epgDetailsCharge(EpgItemApiLannelor epgDetails);	
	}

	private void getDetails(String epgId, final int numChaine){
		// Uses a fixed endpoint rather than getEndPoint, so the inherited base URL plays no part
		// here.
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("http://service.example/ws/ws/").build();
		LannelorApi api = restAdapter.create(LannelorApi.class);

		api.details(epgId,new Callback<JsonEpgDetailsLannelor>() {
			      @Override
			      public void failure(RetrofitError erreur) {
			    	  log.e("getDetails", "failure : "+erreur.getMessage());
			    	  erreur.printStackTrace();
				      }

			      @Override
			      public void success(JsonEpgDetailsLannelor epgItem, Response response) {
			    	 epgItem.display();
			    	 if(lannelorListener!=null)lannelorListener.epgDetailsCharge(epgItem.result);
			      }
			    }
		);

	}
	
	public void recupererEpgDetails(String numIdEpg, final int numChaine){
		getDetails(numIdEpg, numChaine);
	}

	public void setApiLannelorListener(ApiLannelorListener lannelorListener) {
		this.lannelorListener = lannelorListener;
	}
	
}
