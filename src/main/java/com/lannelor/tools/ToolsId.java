package com.lannelor.tools;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Identifiant publicitaire de l'appareil
 */
public class ToolsId {

	/**
	 * Informations de l'identifiant publicitaire (getId()).
	 * Appel bloquant : a faire hors du thread principal.
	 */
	public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws Exception {
		// The library's exceptions pass to the caller unchanged, including a call made on the main
		// thread.
		return AdvertisingIdClient.getAdvertisingIdInfo(context);
	}
}
