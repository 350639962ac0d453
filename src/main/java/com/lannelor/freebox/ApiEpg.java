package com.lannelor.freebox;

import static com.lannelor.tools.ToolsLog.NIVEAU_DEBUG_V;
import static com.lannelor.tools.ToolsLog.NIVEAU_DEBUG_VV;
import static com.lannelor.tools.ToolsLog.NIVEAU_DEBUG_VVV;
import static com.lannelor.tools.ToolsString.isVideOuNull;

import com.lannelor.tools.ToolsLog;

import java.util.Date;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * classe permettant d'appeler l'api freebox pour récuperer les infos des chaines<br>
 *
 */
public class ApiEpg extends ApiBase {
	public ToolsLog log = new ToolsLog("ApiEpg", NIVEAU_DEBUG_V);
	public ApiEpgListener epgListener;
	/**
	 * Timestamp in seconds of the last successful "now" load. It is written only when a listener
	 * is registered.
	 */
	public Long tsDerniereRecupEpgNow=0l;


	/**
	 * récupérations des EPG pour un timestamp donné<br>
	 * appelle la fonction privée getParTimeStamp<br>
	 * @param paramTimeStamp timestamp en seconde
	 */
	public void recupererEpgTimeStamp(long paramTimeStamp, long paramOffset) {
		// The offset is not used for the request; it is only handed back in
		// listeEpgTimeStampChargee.
		getParTimeStamp(paramTimeStamp,false, paramOffset);		
	}

	/**
	 * récupérations des EPG pour un timestamp donné ici pour "maintenant"<br>
	 * appelle la fonction privée getParTimeStamp<br>
	 */	
	public void recupererEpgNow() {
		// Current time in seconds, because byTime takes a timestamp in seconds. The offset is 0.
		getParTimeStamp((System.currentTimeMillis()/1000),true);		
	}

	
	/**
	 * récupérations des EPG pour une date donnée (ne fait rien)<br>
	 * @param paramDate date du jour (minuit)
	 */		
	public void recupererEpgDate(Date paramDate) {
	}
	
	
	/**
	 * récupérations des EPG pour une chaine donnée<br>
	 * appelle la fonction privée getParChannel<br>
	 * @param paramIdChaine id chaine venant de l'api freebox (source des EPG)
	 * @param paramIdChaineApp id chaine pour notows
	 * @param paramTimeStamp timestamp
	 */
	public void recupererEpgChaine(int paramIdChaine,String paramIdChaineApp, Long paramTimeStamp) {
		getParChannel( paramIdChaine, paramIdChaineApp, paramTimeStamp);
		
	}
	
	public void recupererEpgDetails(String paramIdEpg, int paramNumChaine, String paramIdEpgNotows) {
		getDetails(paramIdEpg,paramNumChaine, paramIdEpgNotows);
		
	}	

	/**
	 * récupérations des EPG pour un timestamp donné<br>
	 * @param paramTimeStamp time-stamp en secondes
	 */
	private void getParTimeStamp(final long paramTimeStamp, final boolean isNow){
		// Offset 0 for callers that do not need one.
		getParTimeStamp(paramTimeStamp, isNow, 0);
	}
	
	private void getParTimeStamp(final long paramTimeStamp, final boolean isNow, final long paramOffset){
		log.d(NIVEAU_DEBUG_VVV, "getParTimeStamp", "timeStamp : "+paramTimeStamp+" - isNow : "+isNow);
		
		if ((isVideOuNull(getEndPoint()))){
			//sortie directe si pas d'end-point d'où un appel n'a pas midi
			epgListener.listeEpgNowPasChargee();
			return;
		}

		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint(getEndPoint())
		.build();
		FreeboxApi apiFreebox = restAdapter.create(FreeboxApi.class);

		// The timestamp is sent as its decimal string. isNow picks which listener callbacks report
		// the outcome, on both the failure and the success side.
		apiFreebox.byTime(Long.toString(paramTimeStamp), new Callback<JsonEpgParHeure>() {
			@Override
			public void failure(RetrofitError erreur) {
				log.e("getParTimeStamp", "#TIMESCROLL failure : "+erreur.getMessage());
				erreur.printStackTrace();
				
				if(epgListener!=null){
					if(isNow)epgListener.listeEpgNowPasChargee();
					else epgListener.listeEpgTimeStampPasChargee(paramTimeStamp);
				}
			}

			@Override
			public void success(JsonEpgParHeure listeEpg, Response response) {
				log.d(NIVEAU_DEBUG_V, "getParTimeStamp", "#TIMESCROLL success");
				log.d(NIVEAU_DEBUG_VV, "getParTimeStamp", "#TIMESCROLL success - response.getStatus() : "+response.getStatus());
				log.d(NIVEAU_DEBUG_VV, "getParTimeStamp", "#TIMESCROLL success - response.getUrl() : "+response.getUrl());
				
				
				if(epgListener!=null){
					if(isNow){
						// Recorded only on success, so a failed "now" request leaves the previous
						// timestamp in place.
						tsDerniereRecupEpgNow=paramTimeStamp;
						epgListener.listeEpgNowChargee(listeEpg.result);
					}
					else epgListener.listeEpgTimeStampChargee(paramTimeStamp,listeEpg.result,paramOffset);
				}
			}
		});
	}

	
	/**
	 * récupérations des EPG pour une chaine et un timestamp donnés<br>
	 * @param idChaineFreebox id chaine de l'api freebox ou sont stockées les EPG
	 * @param idChaineApp id chaine affichée toutes les listes qui font appel à ces EPG
	 * @param paramTimeStamp time-stamp en secondes
	 */
	private void getParChannel(final int idChaineFreebox,final String idChaineApp,long paramTimeStamp){
		if ((isVideOuNull(getEndPoint()))){
			//sortie direct si pas d'end-point d'où un appel n'a pas midi
			return;
		}
		
		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint(getEndPoint())
		.build();
		FreeboxApi apiFreebox = restAdapter.create(FreeboxApi.class);
		// The path uses the app channel id, not the Freebox one: "12" and 3600 give "12/3600".
		String urlAppelee=""+idChaineApp+"/"+Long.toString(paramTimeStamp);

		apiFreebox.byChannel(urlAppelee, new Callback<JsonEpgParChaine>() {
			@Override
			public void failure(RetrofitError erreur) {
				log.e("getParChannel", "failure : "+erreur.getMessage());
				erreur.printStackTrace();
				
				// A per-channel failure is reported through echecRecupListeEpgNow, and no channel
				// id is passed with it.
				if(epgListener!=null)epgListener.echecRecupListeEpgNow();
			}

			@Override
			public void success(JsonEpgParChaine listeEpg, Response response) {
				listeEpg.display();
				// idChaineFreebox is used only here, to tell the listener which channel the result
				// belongs to.
				if(epgListener!=null)epgListener.listeEpgPourLaChaineChargee(idChaineFreebox,listeEpg.result);
				
			}
		});
	}

	
	
	/**
	 * récupérations des information plus completes sur une EPG
	 * @param paramIdEpg id de l'EPG
	 */
	private void getDetails(final String paramIdEpg, final int paramNumChaine, final String paramIdEpgNotows){
		if ((isVideOuNull(getEndPoint()))){
			//sortie direct si pas d'end-point d'où un appel n'a pas midi
			return;
		}

		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint(getEndPoint())
		.build();
		FreeboxApi apiFreebox = restAdapter.create(FreeboxApi.class);
		

		apiFreebox.details(paramIdEpg, new Callback<JsonEpgDetails>() {
			@Override
			public void failure(RetrofitError erreur) {
				log.e("getDetails", "failure : "+erreur.getMessage());
				erreur.printStackTrace();
			}

			@Override
			public void success(JsonEpgDetails details, Response response) {
				details.display();
				EpgItemApiFreebox epgItemDetail=details.result;
				
				if(epgItemDetail!=null){
					// Replaces the values from the response with the app-side channel number and
					// EPG id, so the listener receives them in app terms.
					epgItemDetail.numChaine=paramNumChaine;
					epgItemDetail.idEpg=paramIdEpgNotows;
				}
				if(epgListener!=null){
					//le résultat peut être null
					epgListener.epgDetailsCharge(epgItemDetail);
				}
			}

		});
	}




	public void setApiEpgListener(ApiEpgListener epgListener) {
		this.epgListener = epgListener;
	}

	//Listener à implémenter en fonction de la classe
	public interface ApiEpgListener {
		public void listeEpgNowChargee(Map<String, Map<String, EpgItemApiFreebox>> result);
		public void listeEpgTimeStampChargee(long timestampRecupere,Map<String, Map<String, EpgItemApiFreebox>> result, long offset);
		public void listeEpgPourLaChaineChargee(int paramIdChaine,Map<String, EpgItemApiFreebox> result);
		public void listeEpgNowPasChargee();
		public void listeEpgTimeStampPasChargee(long paramTimestampDemande);
		public void epgDetailsCharge(EpgItemApiFreebox result);
		public void echecRecupListeEpgNow();
	}

	
}
