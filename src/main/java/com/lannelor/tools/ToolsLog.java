package com.lannelor.tools;

import android.util.Log;

/**
 * Gestion des traces de l'application.
 * Chaque classe a son instance, avec son nom et son niveau de trace :
 * une trace n'est ecrite (android.util.Log) que si son niveau est dans celui de l'instance.
 * Les erreurs (e sans niveau, E) et les avertissements (w) sont toujours ecrits.
 */
public class ToolsLog {

	// Niveaux de trace, du plus important au plus bavard
	public static final int NIVEAU_ERREUR_FATALE = 0;
	/**
	 * Levels grow with verbosity. A trace of level n is written when n <= the instance level, so
	 * an instance at NIVEAU_DEBUG_V (3) writes levels 0 to 3 and drops 4 and 5.
	 */
	public static final int NIVEAU_NORMAL = 1;
	public static final int NIVEAU_DEBUG_ERR = 2;
	public static final int NIVEAU_DEBUG_V = 3;
	public static final int NIVEAU_DEBUG_VV = 4;
	public static final int NIVEAU_DEBUG_VVV = 5;

	// Nom de la classe tracee (sert de tag)
	public String nomClass;

	// Niveau de trace de l'instance
	public int niveau;

	public ToolsLog(String nomClass, int niveau) {
		this.nomClass = nomClass;
		this.niveau = niveau;
	}

	// -=-=-=-=-=-=-=-=-=- Traces de l'instance -=-=-=-=-=-=-=-=-=-

	/**
	 * Trace de debug, ecrite si le niveau est dans celui de l'instance
	 */
	public void d(int niveauTrace, String methode, String texte) {
		if (isAffichable(niveauTrace)) {
			Log.d(nomClass, getMessage(methode, texte));
		}
	}

	/**
	 * Trace de debug sans niveau
	 */
	public void d(String methode, String texte) {
		// There is no level check here, so this is written whatever the instance level is.
		Log.d(nomClass, getMessage(methode, texte));
	}

	/**
	 * Trace verbeuse, ecrite si le niveau est dans celui de l'instance
	 */
	public void V(int niveauTrace, String methode, String texte) {
		if (isAffichable(niveauTrace)) {
			Log.v(nomClass, getMessage(methode, texte));
		}
	}

	/**
	 * Erreur, toujours ecrite
	 */
	public void e(String methode, String texte) {
		Log.e(nomClass, getMessage(methode, texte));
	}

	/**
	 * Erreur avec son exception (message et pile), toujours ecrite
	 */
	public void e(String methode, String texte, Exception exception) {
		// The exception message is appended straight after texte with no separator. exception must
		// not be null, since getMessage is called on it.
		Log.e(nomClass, getMessage(methode, texte + exception.getMessage()), exception);
	}

	/**
	 * Erreur, toujours ecrite
	 */
	public void E(String methode, String texte) {
		e(methode, texte);
	}

	/**
	 * Erreur avec un niveau, ecrite si le niveau est dans celui de l'instance
	 */
	public void e(int niveauTrace, String methode, String texte) {
		if (isAffichable(niveauTrace)) {
			Log.e(nomClass, getMessage(methode, texte));
		}
	}

	/**
	 * Avertissement, toujours ecrit
	 */
	public void w(String methode, String texte) {
		Log.w(nomClass, getMessage(methode, texte));
	}

	/**
	 * A negative instance level hides every levelled trace, even level 0. Only the unlevelled d,
	 * e, E and w still write.
	 */
	private boolean isAffichable(int niveauTrace) {
		return niveauTrace <= niveau;
	}

	// -=-=-=-=-=-=-=-=-=- Traces statiques (sans instance) -=-=-=-=-=-=-=-=-=-

	public static void d(String nomClass, String methode, String texte) {
		Log.d(nomClass, getMessage(methode, texte));
	}

	public static void e(String nomClass, String methode, String texte) {
		Log.e(nomClass, getMessage(methode, texte));
	}

	/**
	 * Ecrit le nom du niveau de trace donne
	 */
	public static void displayNiveau(int niveauTrace) {
		Log.i("ToolsLog", "niveau de trace : " + getLibelleNiveau(niveauTrace));
	}

	private static String getLibelleNiveau(int niveauTrace) {
		switch (niveauTrace) {
			case NIVEAU_ERREUR_FATALE: return "NIVEAU_ERREUR_FATALE";
			case NIVEAU_NORMAL: return "NIVEAU_NORMAL";
			case NIVEAU_DEBUG_ERR: return "NIVEAU_DEBUG_ERR";
			case NIVEAU_DEBUG_V: return "NIVEAU_DEBUG_V";
			case NIVEAU_DEBUG_VV: return "NIVEAU_DEBUG_VV";
			case NIVEAU_DEBUG_VVV: return "NIVEAU_DEBUG_VVV";
			// Values outside 0..5 are shown as their number.
			default: return String.valueOf(niveauTrace);
		}
	}

	private static String getMessage(String methode, String texte) {
		// Example: ("onCreate", "ok") gives "onCreate : ok".
		return methode + " : " + texte;
	}
}
