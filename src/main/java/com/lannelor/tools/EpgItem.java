package com.lannelor.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Un programme de l'epg (guide des programmes) d'une chaine.
 * Il vient de l'api Freebox (EpgFreebox) ou du fichier epg (EpgFichier).
 * C'est aussi un Media, pour etre affiche dans les listes de chaines (avec la chaine associee).
 */
public class EpgItem extends Media {

	// Type de media des programmes dans les listes
	private static final int TYPE_MEDIA_EPG = 20;

	// Numero de la chaine du programme
	public int idChaine;

	// Identifiant du programme
	public String idEpg;

	// Identifiant Freebox du programme, et sa date de debut (timestamp en secondes)
	private String fbx_id;
	public long fbx_date;

	public Date dateDeb;
	public Date dateFin;

	public String categorie;
	public int idCategorie;
	public String libelleSec;
	public String desc;
	public String descCourte;
	public String urlImage = "";
	public int numSaison;
	public int numEpisode;

	// Le programme a ses informations (false : chaine sans programme connu)
	public boolean isComplete = false;

	// Chaine du programme
	private Media media;

	/**
	 * Programme inconnu d'une chaine
	 */
	public EpgItem(int idChaine) {
		// Overrides Media's default type 10. libelle stays null and isComplete stays false until
		// intergerInfos.
		this.typeMedia = TYPE_MEDIA_EPG;
		this.idChaine = idChaine;
	}

	/**
	 * Programme de l'api Freebox
	 */
	public EpgItem(int idChaine, Date dateDeb, Date dateFin, String categorie, String libelle) {
		// idEpg stays null, so idEpg() falls back to fbx_id once it is set, and otherwise to the
		// built id.
		this(idChaine);
		this.dateDeb = dateDeb;
		this.dateFin = dateFin;
		this.categorie = categorie;
		this.libelle = libelle;
		this.isComplete = true;
	}

	/**
	 * Programme du fichier epg : le libelle secondaire est affiche sous le titre (categorie),
	 * l'identifiant est construit depuis la chaine et la date de debut.
	 */
	public EpgItem(int idChaine, Date dateDeb, Date dateFin, String libelle, String libelleSecondaire, String urlIcone) {
		this(idChaine);
		this.dateDeb = dateDeb;
		this.dateFin = dateFin;
		this.libelle = libelle;
		// The secondary label goes into categorie, not libelleSec.
		this.categorie = libelleSecondaire;
		this.urlImage = urlIcone;
		// Built once, here; a later change to dateDeb does not update idEpg.
		this.idEpg = construireIdEpg();
		this.isComplete = true;
	}

	// -=-=-=-=-=-=-=-=-=- Identifiants -=-=-=-=-=-=-=-=-=-

	/**
	 * Identifiant du programme : idEpg, sinon l'identifiant Freebox, sinon construit depuis la chaine et la date de debut
	 */
	public String idEpg() {
		// idEpg takes priority, then fbx_id, then the id built from the channel and start date.
		if (idEpg != null) return idEpg;
		if (fbx_id != null) return fbx_id;
		return construireIdEpg();
	}

	private String construireIdEpg() {
		// Start date in whole seconds. For example, idChaine 5 with getTime() 90,500 ms gives
		// "prog_5_90". With no start date every programme of a channel gets "prog_5_0".
		long tsDeb = (dateDeb == null) ? 0 : dateDeb.getTime() / 1000L;
		return "prog_" + idChaine + "_" + tsDeb;
	}

	public String fbx_id() {
		return fbx_id;
	}

	public void setFbx_id(String fbx_id) {
		this.fbx_id = fbx_id;
	}

	// -=-=-=-=-=-=-=-=-=- Chaine -=-=-=-=-=-=-=-=-=-

	public Media getMedia() {
		return media;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	/**
	 * Complete un programme inconnu avec les informations d'un autre programme de la chaine
	 */
	public void intergerInfos(EpgItem autre) {
		// A null or incomplete source leaves this item unchanged.
		if (autre == null || !autre.isComplete) return;
		// Every programme field is overwritten, null values included. idChaine, media and the
		// Media fields other than libelle are kept.
		idEpg = autre.idEpg;
		fbx_id = autre.fbx_id;
		fbx_date = autre.fbx_date;
		dateDeb = autre.dateDeb;
		dateFin = autre.dateFin;
		libelle = autre.libelle;
		categorie = autre.categorie;
		idCategorie = autre.idCategorie;
		libelleSec = autre.libelleSec;
		desc = autre.desc;
		descCourte = autre.descCourte;
		urlImage = autre.urlImage;
		numSaison = autre.numSaison;
		numEpisode = autre.numEpisode;
		isComplete = true;
	}

	// -=-=-=-=-=-=-=-=-=- Horaires et avancement -=-=-=-=-=-=-=-=-=-

	public String getStrHeureDeb() {
		return getStrHeure(dateDeb);
	}

	public String getStrHeureFin() {
		return getStrHeure(dateFin);
	}

	private String getStrHeure(Date date) {
		if (date == null) return "";
		// A new SimpleDateFormat on each call, because instances are not thread-safe. It uses the
		// device's default time zone.
		return new SimpleDateFormat("HH:mm", Locale.FRANCE).format(date);
	}

	/**
	 * Duree du programme : "45 min", "1h30"
	 */
	public String getStrDuree() {
		if (dateDeb == null || dateFin == null) return "";
		// Partial minutes are dropped. 90 min gives "1h30", 125 min gives "2h05" and 45 min gives
		// "45 min".
		long minutes = (dateFin.getTime() - dateDeb.getTime()) / 60000L;
		if (minutes < 60) return minutes + " min";
		return (minutes / 60) + "h" + String.format(Locale.FRANCE, "%02d", minutes % 60);
	}

	/**
	 * Minutes ecoulees depuis le debut du programme (negatif : programme a venir)
	 */
	public int getEcartDebutMinutes() {
		if (dateDeb == null) return 0;
		// floor rounds down, so 30 s before the start gives -1, not 0.
		return (int) Math.floor((System.currentTimeMillis() - dateDeb.getTime()) / 60000.0);
	}

	/**
	 * Avancement du programme en pourcentage (0 avant le debut, plus de 100 apres la fin)
	 */
	public int getPourcentageAvancement() {
		// Truncated and not capped, so 150 is possible after the end.
		return (int) getAvancement();
	}

	/**
	 * Avancement du programme en pourcentage, entre 0 et 100
	 */
	public float getFloatPourcentageAvancement() {
		return Math.min(100f, getAvancement());
	}

	private float getAvancement() {
		if (dateDeb == null || dateFin == null) return 0f;
		long duree = dateFin.getTime() - dateDeb.getTime();
		// A zero or negative duration gives 0 rather than dividing by it.
		if (duree <= 0) return 0f;
		// For example, 15 min into a 60 min programme gives 25.
		float avancement = (System.currentTimeMillis() - dateDeb.getTime()) * 100f / duree;
		return Math.max(0f, avancement);
	}

	// -=-=-=-=-=-=-=-=-=- Saison et episode -=-=-=-=-=-=-=-=-=-

	/**
	 * "Saison 2  Episode 5" (vide sans saison ni episode)
	 */
	public String getNumSaisonEpisodeLong() {
		String res = "";
		if (numSaison > 0) res += "Saison " + numSaison + "  ";
		if (numEpisode > 0) res += "Episode " + numEpisode;
		// trim removes the two trailing spaces when there is a season but no episode, giving
		// "Saison 2".
		return res.trim();
	}

	/**
	 * "S2E5 - libelle secondaire" (le libelle secondaire seul sans saison ni episode)
	 */
	public String getNumPlusLibSaisonEpisodeCourt() {
		String num = "";
		if (numSaison > 0) num += "S" + numSaison;
		if (numEpisode > 0) num += "E" + numEpisode;
		String lib = (libelleSec == null) ? "" : libelleSec;
		// For example, season 0 with episode 5 and no secondary label gives "E5".
		if (num.equals("")) return lib;
		if (lib.equals("")) return num;
		return num + " - " + lib;
	}

	// -=-=-=-=-=-=-=-=-=- Tri -=-=-=-=-=-=-=-=-=-

	/**
	 * Tri des medias (ordre, ordre2), puis les programmes d'une meme chaine par date de debut
	 */
	@Override
	public int compareTo(Media autre) {
		int res = super.compareTo(autre);
		// Against a plain Media, only ordre and ordre2 count.
		if (res != 0 || !(autre instanceof EpgItem)) return res;
		EpgItem autreEpg = (EpgItem) autre;
		if (idChaine != autreEpg.idChaine) return idChaine < autreEpg.idChaine ? -1 : 1;
		// A programme with no start date sorts before dated programmes of the same channel.
		if (dateDeb == null || autreEpg.dateDeb == null) {
			if (dateDeb == autreEpg.dateDeb) return 0;
			return dateDeb == null ? -1 : 1;
		}
		return dateDeb.compareTo(autreEpg.dateDeb);
	}
}
