package com.lannelor.tools;

/**
 * Envoi d'une erreur de suivi a /analytics/error.php
 */
public class JsonTrackingError {

	/**
	 * Corps de la requete POST : l'erreur (log) et son groupe (tsLongGroupe), comme les parametres du GET
	 */
	public static class TackingErrorRequest {
		public long tsLongGroupe;
		public String log;

		public TackingErrorRequest(long tsLongGroupe, String trackingError) {
			this.tsLongGroupe = tsLongGroupe;
			// The tracking error text is kept in the field named log.
			this.log = trackingError;
		}
	}
}
