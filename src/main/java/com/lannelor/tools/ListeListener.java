package com.lannelor.tools;

/**
 * Evenements sur les elements d'une liste (RecyclerView) : selection, details, favoris, deplacement, fin de liste
 */
public interface ListeListener<T> {

	/** L'element est selectionne (clic) */
	void onItemSelectionne(T objet);

	/** Les details de l'element sont demandes */
	void onItemDetails(T objet);

	/** Les details de l'element sont demandes, avec son programme epg */
	void onItemDetails(T objet, EpgItem epgItem);

	/** L'element est ajoute ou retire des favoris */
	void onItemFavoris(T objet);

	/** L'element est deplace a une nouvelle position */
	void onItemDeplacement(T objet, int position);

	/** La fin de la liste est atteinte */
	void onFinDeliste(int position);
}
