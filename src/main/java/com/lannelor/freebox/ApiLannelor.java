package com.lannelor.freebox;

import static com.lannelor.tools.ToolsLog.NIVEAU_DEBUG_VVV;

import com.lannelor.tools.ToolsLog;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * classe qui va chercher les informations sur un programme pour donner plus de description<br>
 *
 */
public class ApiLannelor  extends ApiBase {
	public ToolsLog log = new ToolsLog("ApiLannelor", NIVEAU_DEBUG_VVV);

	public ApiLannelorListener lannelorListener;


	/**
	 * récupération des détails d'un programme<br>
	 * appelle la fonction privée getDetails<br>
	 */	
	public void recupererEpgDetails(String paramIdEpg, int paramNumChaine) {
		getDetails(paramIdEpg,paramNumChaine);

	}	

	/**
	 * Envoi de la requete vers l'api Lannelor pour obtenir des détails supplémentaires sur un programme
	 */
	private void getDetails(final String paramIdEpg, final int paramNumChaine){
		// Fixed endpoint, independent of getEndPoint() and versionApi. No X-Fbx-App-Auth header is
		// sent.
		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint("http://epg-service.example/ws/ws/")
		.build();
		LannelorApi lannelorApi = restAdapter.create(LannelorApi.class);
		lannelorApi.details( paramIdEpg, new Callback<JsonEpgDetailsLannelor>() {
			@Override
			public void failure(RetrofitError erreur) {
				// A failed request is only logged; the listener is never told.
				log.e("getDetails", "failure : "+erreur.getMessage());
				erreur.printStackTrace();
			}

			@Override
			public void success(JsonEpgDetailsLannelor details, Response response) {
				try{
					// An empty body or a missing result is dropped silently and the listener is
					// not called.
					if((details!=null)&&(details.result!=null)){
						EpgItemApiLannelor resultatItem=details.result;
						resultatItem.numChaine=paramNumChaine;
						if(lannelorListener!=null)lannelorListener.epgDetailsCharge(resultatItem);
					}
				}catch (Exception e){
					log.e("getDetails", "Erreur : "+e.getMessage());
				}
			}

		});
	}



	public void setApiLannelorListener(ApiLannelorListener lannelorListener) {
		this.lannelorListener = lannelorListener;
	}

	//Listener à implémenter en fonction de la classe
	public interface ApiLannelorListener {
		public void epgDetailsCharge(EpgItemApiLannelor result);
	}

}
