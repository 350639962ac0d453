package com.lannelor.freebox;

/**
 * classe avec les fonctions de base de gestion de l'api (endpoint et version de l'api)<br>
 *
 */
public class ApiBase {
	public String versionApi="v5";
	public String appAuth;
	
	public ApiBase() {
	}
	
	public ApiBase(String paramAppAuth) {
		this.appAuth=paramAppAuth;
	}
	
	/**
	 * Rebuilt on every call, so a later change to versionApi applies to the next request.
	 */
	public String getEndPoint(){
		return "http://mafreebox.freebox.fr/api/"+versionApi;
	}


}
