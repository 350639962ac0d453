/*
 * Builds the Freebox base URL that each API subclass gives Retrofit.
 */
package com.lannelor.freebox.freebox;

public class ApiBase {

	public String versionApi = "v5";

	public ApiBase(){
	}
	
	public ApiBase(String ip){
	}

	public String getEndPoint(){
		return "http://mafreebox.freebox.fr/api/"+versionApi;
	}
}
