package com.lannelor.freebox;

import static com.lannelor.tools.ToolsLog.NIVEAU_DEBUG_V;
import static com.lannelor.tools.ToolsLog.NIVEAU_DEBUG_VVV;
import static com.lannelor.tools.ToolsString.isVideOuNull;

import com.lannelor.tools.ToolsLog;

import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * classe qui sert à appeler l'api freebox qui sert à WB et aux chaines<br>
 * elle n'est pas utilisé pour recevoir les EPG
 *
 */
public class ApiChaine extends ApiBase{
	public ToolsLog log = new ToolsLog("ApiChaine", NIVEAU_DEBUG_VVV);
	public ApiChaineListener chaineListener;
	public Long tsDerniereRecupEpgNow=0l;
	
	
	/**
	 * récupération de la liste des chaine freebox auxquelles on a droit<br>
	 */
	private void getChainesFreeboxTv(){
		log.d(NIVEAU_DEBUG_V, "getChainesFreeboxTv", "");
		if ((isVideOuNull(getEndPoint()))){
			//n'essaye pas d'aller chercher la liste des chaine si l'api n'a pas encore été configurée
			return;
		}

		// The channel list is requested without the X-Fbx-App-Auth header, unlike the UPnP AV
		// calls below, so appAuth need not be set for it.
		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint(getEndPoint())
		.build();
		FreeboxApi apiFreebox=restAdapter.create(FreeboxApi.class);
		// The call is asynchronous. This method returns before either callback runs, and the list
		// reaches the caller only through chaineListener.
		apiFreebox.chainesFreeboxTv(new Callback<JsonChaine>() {
			@Override
			public void success(JsonChaine chaine, Response reponse) {
				chaine.display();
				if(chaineListener!=null)chaineListener.listeChainesFreeboxTvRecuperee(chaine.result);
			}

			@Override
			public void failure(RetrofitError erreur) {
				// On failure the listener is not notified, so a caller waiting for the list gets
				// no signal.
				log.e("getChainesFreeboxTv", "failure : "+erreur.getMessage());
				erreur.printStackTrace();
			}
		});
	}


	/**
	 * appelle la fonction de récupération de la liste des chaines<br>
	 */
	public void recupererListeChaine() {
		log.d(NIVEAU_DEBUG_V, "recupererListeChaine", "");
		getChainesFreeboxTv();
	}



	/**
	 * Reads the UPnP AV configuration and only logs it; nothing is passed to a listener.
	 */
	public void getUpnpAvStatut(){
		log.d(NIVEAU_DEBUG_V, "getUpnpAvStatut", "");
		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint(getEndPoint())
		.setRequestInterceptor(new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade requestFacade) {
				// appAuth is read when each request is sent, so the value current at that moment
				// is used.
				requestFacade.addHeader("X-Fbx-App-Auth", appAuth);
			}
		})
		.build();
		FreeboxApi apiFreebox = restAdapter.create(FreeboxApi.class);

		apiFreebox.upnpAv(new Callback<JsonUpnpAv>() {
			@Override
			public void failure(RetrofitError erreur) {
				log.e("getUpnpAvStatut/upnpAv/failure", erreur.getMessage());
				erreur.printStackTrace();
			}

			@Override
			public void success(JsonUpnpAv upnpAv, Response response) {
				log.d(NIVEAU_DEBUG_V, "getUpnpAvStatut/upnpAv/success", "");
				upnpAv.result.display();
			}
		});
	}


	/**
	 * envoi la mise en route ou l'arret du serveur upnp
	 * @param paramNewStatut nouveau statut
	 */
	public void setUpnpAvStatut(boolean paramNewStatut){
		log.d(NIVEAU_DEBUG_V, "setUpnpAvStatut", "");
		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint(getEndPoint())
		.setRequestInterceptor(new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade requestFacade) {
				requestFacade.addHeader("X-Fbx-App-Auth", appAuth);
			}
		})
		.build();
		FreeboxApi apiFreebox = restAdapter.create(FreeboxApi.class);

		// Only enabled is set on the configuration sent to the box.
		JsonUpnpAv.UpnpAvConfig newUpnpAvConfig=new JsonUpnpAv.UpnpAvConfig();
		newUpnpAvConfig.enabled=paramNewStatut;


		apiFreebox.upnpAv(newUpnpAvConfig, new Callback<JsonUpnpAv>() {
			@Override
			public void failure(RetrofitError erreur) {
				log.e("setUpnpAvStatut/upnpAv/failure", erreur.getMessage());
				erreur.printStackTrace();
			}

			@Override
			public void success(JsonUpnpAv upnpAv, Response response) {
				log.d(NIVEAU_DEBUG_V, "setUpnpAvStatut/upnpAv/success", "");
				upnpAv.result.display();
			}
		});
	}


	//LISTENER
	public void setApiChaineListener(ApiChaineListener chaineListener) {
		this.chaineListener = chaineListener;
	}

	public interface ApiChaineListener {
		void listeChainesFreeboxTvRecuperee(List<ChaineApiFreebox> paramListeChaine);
	}


}
