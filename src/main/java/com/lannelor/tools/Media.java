package com.lannelor.tools;

import android.content.Context;

/**
 * Element de base des listes de l'application : une chaine (Freebox, radio, stream)
 * ou un programme de l'epg (EpgItem).
 * Les listes sont triees par ordre, puis par ordre2.
 */
public class Media implements Comparable<Media> {

	public Context context;

	// Type de media (type de vue dans les listes) : 10 chaine Freebox, 20 programme epg, 11 stream, 12 radio
	public int typeMedia = 10;

	// Identifiant du media (numero de chaine)
	public int num;
	public String libelle;

	// Ordres de tri
	public int ordre;
	public int ordre2;

	public boolean isFavoris = false;

	// Programme qui suit un autre programme de la meme chaine dans une liste
	public boolean isProgrammeSuivant = false;

	// Programme en cours du media
	public Media epgItem;

	@Override
	public int compareTo(Media autre) {
		if (ordre != autre.ordre) {
			// Explicit comparisons instead of subtraction, which could overflow for far-apart
			// ints.
			return ordre < autre.ordre ? -1 : 1;
		}
		if (ordre2 != autre.ordre2) {
			return ordre2 < autre.ordre2 ? -1 : 1;
		}
		// Medias with the same ordre and ordre2 compare as equal, whatever their num or libelle.
		return 0;
	}
}
