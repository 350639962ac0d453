package com.lannelor.analytics;

import android.content.Context;

import com.lannelor.tools.ToolsLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gestion des statistiques de l'application : les evenements sont traces (ToolsLog)
 * et gardes dans evenements ; les parametres d'url accompagnent la page d'assistance.
 */
public class GestAnalytics {

	/**
	 * Each instance gets its own logger, tagged "GestAnalytics".
	 */
	public ToolsLog log = new ToolsLog("GestAnalytics", ToolsLog.NIVEAU_DEBUG_VVV);

	// Parametres d'url (cle -> valeur), dans l'ordre ou ils ont ete donnes
	private final Map<String, String> paramsUrl = new LinkedHashMap<String, String>();

	// Evenements envoyes, du plus ancien au plus recent
	public final List<String> evenements = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Creation pour l'activite (aucun service de statistiques a initialiser)
	 */
	public GestAnalytics(Context context) {
	}

	// -=-=-=-=-=-=-=-=-=- Parametres d'url -=-=-=-=-=-=-=-=-=-

	/**
	 * Donne (ou remplace) un parametre d'url
	 */
	public synchronized void setParamUrl(String cle, String valeur) {
		// A key that is set again keeps its first position in the LinkedHashMap; only its value
		// changes.
		paramsUrl.put(cle, valeur);
	}

	/**
	 * Parametres d'url encodes, pour une query string : cle1=valeur1&cle2=valeur2
	 */
	public synchronized String getParamsUrl() {
		// An empty map gives "". Keys keep the order they were first given, e.g. {q="a b", x=null}
		// gives "q=a+b&x=".
		StringBuilder res = new StringBuilder();
		for (Map.Entry<String, String> param : paramsUrl.entrySet()) {
			if (res.length() > 0) res.append("&");
			res.append(encoder(param.getKey())).append("=").append(encoder(param.getValue()));
		}
		return res.toString();
	}

	private String encoder(String valeur) {
		// A null key or value is encoded as an empty string, so the pair still appears as "cle=".
		if (valeur == null) return "";
		try {
			return URLEncoder.encode(valeur, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run; the
			// raw value would be returned.
			return valeur;
		}
	}

	// -=-=-=-=-=-=-=-=-=- Evenements -=-=-=-=-=-=-=-=-=-

	private void envoyer(String nom, String details) {
		// Stored as "nom : details". For example, pause() gives "pause : ".
		String evenement = nom + " : " + details;
		// The wrapper locks each add, but code that iterates evenements must lock on the list
		// itself.
		evenements.add(evenement);
		log.d(ToolsLog.NIVEAU_DEBUG_V, nom, details);
	}

	/**
	 * Evenement : categorie, action, libelle, valeur
	 */
	public void event(String categorie, String action, String libelle, long valeur) {
		// For example, event("video", "play", "ch", 3) gives "event : video / play / ch / 3". A
		// null argument shows as "null".
		envoyer("event", categorie + " / " + action + " / " + libelle + " / " + valeur);
	}

	/**
	 * Evenement de l'application : nom et valeur
	 */
	public void appEvent(String nom, String valeur) {
		envoyer("appEvent", nom + " / " + valeur);
	}

	/**
	 * Media lance : numero et libelle
	 */
	public void media(int num, String libelle) {
		envoyer("media", num + " / " + libelle);
	}

	/**
	 * Player : utilisation du gpu, modele de l'appareil, niveau de performance
	 */
	public void player(String utilisationGpu, String modele, int niveauPerf) {
		envoyer("player", utilisationGpu + " / " + modele + " / " + niveauPerf);
	}

	/**
	 * Epg : operationnel (oui / non / err) et source de l'epg
	 */
	public void epg(String epgOperationnel, String epg) {
		envoyer("epg", epgOperationnel + " / " + epg);
	}

	/**
	 * Freebox : libelle, type, modele, version d'api, tnt et option tv
	 */
	public void freebox(String libelle, String type, String sousType, String modele, String libelleModele,
						String versionApi, String tnt, String optionTv) {
		envoyer("freebox", libelle + " / " + type + " / " + sousType + " / " + modele + " / " + libelleModele
				+ " / " + versionApi + " / " + tnt + " / " + optionTv);
	}

	/**
	 * Consentements rgpd : effectue, global, pub personnalisee, statistiques personnalisees
	 */
	public void consentements(String effectue, String global, String pubPerso, String statsPerso) {
		envoyer("consentements", effectue + " / " + global + " / " + pubPerso + " / " + statsPerso);
	}

	/**
	 * Mise en pause de l'application
	 */
	public void pause() {
		envoyer("pause", "");
	}
}
