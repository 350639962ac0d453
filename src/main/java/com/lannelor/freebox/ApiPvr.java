/*
 * Sends the box's recording (PVR) requests: storage list, finished and programmed recordings, one
 * programmed recording by id, deletion, creation and modification. Each public method builds its
 * own Retrofit RestAdapter on the box host root, without the /api/version suffix that getEndPoint
 * adds, and attaches an interceptor that puts appAuth, inherited from ApiBase, in the
 * X-Fbx-App-Auth header. Calls are asynchronous: each method returns at once and the callback
 * later only logs or displays the response, with no listener and no return value, so callers get
 * nothing back.
 */
package com.lannelor.freebox;

import static com.lannelor.tools.ToolsLog.NIVEAU_DEBUG_V;
import static com.lannelor.tools.ToolsLog.NIVEAU_DEBUG_VV;
import static com.lannelor.tools.ToolsLog.NIVEAU_DEBUG_VVV;

import com.lannelor.tools.ToolsLog;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiPvr extends ApiBase {
	public ToolsLog log = new ToolsLog("ApiPvr", NIVEAU_DEBUG_VVV);


	/**
	 * Récupération de la listes des disques<br>
	 */
	public void getListeDisques(){
		log.d(NIVEAU_DEBUG_V, "getListeDisques", "");

		// The adapter is rebuilt on every call and nothing is cached between requests, so a
		// changed appAuth takes effect on the next call.
		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint("http://mafreebox.freebox.fr")
		.setRequestInterceptor(new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade requestFacade) {
				// The interceptor reads the field when the request is prepared, not when the
				// adapter is built, so appAuth must be set, for example through the
				// ApiBase(String) constructor, before the request goes out.
				requestFacade.addHeader("X-Fbx-App-Auth", appAuth);
			}
		})
		.build();
		FreeboxApi apiFreebox = restAdapter.create(FreeboxApi.class);
		// The request runs in the background and Retrofit invokes failure or success later, after
		// getListeDisques has already returned.
		apiFreebox.pvrMedia(new Callback<JsonPvrMedia>() {

			@Override
			public void failure(RetrofitError erreur) {
				// Only a message equal to exactly 403 Forbidden is reported as a session-token
				// problem, without a stack trace; any other text goes to the generic branch.
				if(erreur.getMessage().equals("403 Forbidden")){
					log.e("getListeDisques", "Invalid session token, or not session token sent") ;
				}
				else {
					log.e("getListeDisques", "failure : "+erreur.getMessage());
					erreur.printStackTrace();
				}
			}

			@Override
			public void success(JsonPvrMedia medias, Response response) {
				log.d(NIVEAU_DEBUG_VV, "getListeDisques", "success");
				// The parsed media list is only logged through display; it is not stored or passed
				// on.
				medias.display();
			}
		});
	}

	/**
	 * Récupération de la listes des enregistrements<br>
	 */
	public void getListeEnregistrements(){
		log.d(NIVEAU_DEBUG_V, "getListeEnregistrements", "");
		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint("http://mafreebox.freebox.fr")
		.setRequestInterceptor(new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade requestFacade) {
				requestFacade.addHeader("X-Fbx-App-Auth", appAuth);
			}
		})
		.build();
		FreeboxApi apiFreebox = restAdapter.create(FreeboxApi.class);
		// pvrFinished and pvrProgrammed share the JsonPvrListePrecord response type; only the
		// request differs between this method and the next.
		apiFreebox.pvrFinished(new Callback<JsonPvrListePrecord>() {

			@Override
			public void failure(RetrofitError erreur) {
				if(erreur.getMessage().equals("403 Forbidden")){
					log.e("getListeEnregistrements", "Invalid session token, or not session token sent") ;
				}
				else {
					log.e("getListeEnregistrements", "failure : "+erreur.getMessage());
					erreur.printStackTrace();
				}
			}

			@Override
			public void success(JsonPvrListePrecord enregistrements, Response response) {
				log.d(NIVEAU_DEBUG_VV, "getListeEnregistrements", "success");
				enregistrements.display();
			}
		});
	}


	/**
	 * Récupération de la listes des enregistrements programmés<br>
	 */
	public void getListeEnregistrementsProgrammes(){
		log.d(NIVEAU_DEBUG_V, "getListeEnregistrementsProgrammes", "");

		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint("http://mafreebox.freebox.fr")
		.setRequestInterceptor(new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade requestFacade) {
				requestFacade.addHeader("X-Fbx-App-Auth", appAuth);
			}
		})
		.build();
		FreeboxApi apiFreebox = restAdapter.create(FreeboxApi.class);
		apiFreebox.pvrProgrammed(new Callback<JsonPvrListePrecord>() {

			@Override
			public void failure(RetrofitError erreur) {
				// Same 403 handling as the two methods above, under this method's own log tag.
				if(erreur.getMessage().equals("403 Forbidden")){
					log.e("getListeEnregistrementsProgrammes", "Invalid session token, or not session token sent") ;
				}
				else {
					log.e("getListeEnregistrementsProgrammes", "failure : "+erreur.getMessage());
					erreur.printStackTrace();
				}
			}

			@Override
			public void success(JsonPvrListePrecord enregistrements, Response response) {
				log.d(NIVEAU_DEBUG_VV, "getListeEnregistrementsProgrammes", "success");
				enregistrements.display();
			}
		});
	}


	/**
	 * get détails sur un enregistrement programmé donné
	 */
	public void getDetailsEnregistrement(String paramId){
		log.d(NIVEAU_DEBUG_V, "getDetailsEnregistrement", "id : "+paramId);
		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint("http://mafreebox.freebox.fr")
		.setRequestInterceptor(new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade requestFacade) {
				requestFacade.addHeader("X-Fbx-App-Auth", appAuth);
			}
		})
		.build();
		FreeboxApi apiFreebox = restAdapter.create(FreeboxApi.class);

		// paramId is passed through unchanged as the recording id, with no check for null or empty
		// before the request.
		apiFreebox.pvrProgrammedById(paramId, new Callback<JsonPvrPrecord>() {
			@Override
			public void failure(RetrofitError erreur) {
				log.e("getDetailsEnregistrement/pvrProgrammed/failure", erreur.getMessage());
				erreur.printStackTrace();
			}

			@Override
			public void success(JsonPvrPrecord enregistrement, Response response) {
				log.d(NIVEAU_DEBUG_V, "getDetailsEnregistrement/pvrProgrammed/success", "");
				// Displays only the inner result record of the wrapper, not the wrapper itself.
				enregistrement.result.display();
			}
		});


	}

	/**
	 * envoie d'une demande de suppression du PRecord donné
	 */
	public void deleteEnregistrement(String paramId){
		log.d(NIVEAU_DEBUG_V, "deleteEnregistrement", "");
		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint("http://mafreebox.freebox.fr")
		.setRequestInterceptor(new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade requestFacade) {
				requestFacade.addHeader("X-Fbx-App-Auth", appAuth);
			}
		})
		.build();
		// Deletion sends only the id, and the reply is read as a plain JsonBase.
		FreeboxApi apiFreebox = restAdapter.create(FreeboxApi.class);

		//supprime l'enregistrement
		apiFreebox.pvrDeleteById(paramId, new Callback<JsonBase>() {
			@Override
			public void failure(RetrofitError erreur) {
				log.e("deleteEnregistrement/pvrProgrammed/failure", erreur.getMessage());
				erreur.printStackTrace();
			}

			@Override
			public void success(JsonBase resultat, Response response) {
				// The JsonBase body is not inspected, and the caller is notified neither on
				// success nor on failure.
				log.d(NIVEAU_DEBUG_V, "deleteEnregistrement/pvrProgrammed/success", "");
			}
		});
	}




	/**
	 * envoi un PRecord pour enregistrement sur la freebox
	 */
	public void setEnregistrement(Precord paramPRecord){
		log.d(NIVEAU_DEBUG_V, "setEnregistrement", "");

		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint("http://mafreebox.freebox.fr")
		.setRequestInterceptor(new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade requestFacade) {
				requestFacade.addHeader("X-Fbx-App-Auth", appAuth);
			}
		})
		.build();
		// The Precord is sent as the request body of pvrProgrammed, the overload that creates a
		// programmed recording, unlike the no-argument overload used for listing.
		FreeboxApi apiFreebox = restAdapter.create(FreeboxApi.class);

		//créé un pre-record
		apiFreebox.pvrProgrammed(paramPRecord, new Callback<JsonPvrPrecord>() {
			@Override
			public void failure(RetrofitError erreur) {
				log.e("setEnregistrement/pvrProgrammed/failure", erreur.getMessage());
				erreur.printStackTrace();
			}

			@Override
			public void success(JsonPvrPrecord enregistrement, Response response) {
				log.d(NIVEAU_DEBUG_V, "setEnregistrement/pvrProgrammed/success", "");
				enregistrement.display();
			}
		});

	}

	/**
	 * envoi une modification d'un PRecord
	 */
	public void setModificationEnregistrement(String paramId, PrecordUpdate paramMAJ){

		// Log and error tags reuse the setEnregistrement name, so entries from modification and
		// creation look alike in the log.
		log.d(NIVEAU_DEBUG_V, "setEnregistrement", "");

		RestAdapter restAdapter=	(new RestAdapter.Builder())
		.setEndpoint("http://mafreebox.freebox.fr")
		.setRequestInterceptor(new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade requestFacade) {
				requestFacade.addHeader("X-Fbx-App-Auth", appAuth);
			}
		})
		.build();
		FreeboxApi apiFreebox = restAdapter.create(FreeboxApi.class);

		// paramMAJ is the body and paramId picks the recording; the reply type is the same
		// JsonPvrPrecord as for creation.
		apiFreebox.pvrModifyById(paramId, paramMAJ, new Callback<JsonPvrPrecord>() {
			@Override
			public void failure(RetrofitError erreur) {
				log.e("setEnregistrement/pvrProgrammed/failure", erreur.getMessage());
				erreur.printStackTrace();
			}

			@Override
			public void success(JsonPvrPrecord enregistrement, Response response) {
				log.d(NIVEAU_DEBUG_V, "setEnregistrement/pvrProgrammed/success", "");

				enregistrement.display();
			}
		});

	}

}
