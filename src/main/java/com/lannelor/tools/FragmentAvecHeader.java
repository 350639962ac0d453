package com.lannelor.tools;

import android.view.View;

/**
 * Fragment qui fournit un en-tete et un pied a afficher hors de son contenu
 * (PagerDetailsFragment et FullScreenFragment les placent dans leur propre en-tete et pied).
 */
public abstract class FragmentAvecHeader extends BaseFragment {

	// Conteneurs de l'en-tete et du pied donnes par getHeader / getFooter
	public View headerContenu;
	/**
	 * Neither container is set here; both stay null until assigned.
	 */
	public View footerContenu;

	// Vue racine et vue de l'en-tete
	public View vueRacine;
	public View vueHeader;

	/**
	 * En-tete a placer dans le conteneur donne (null : pas d'en-tete)
	 */
	public abstract View getHeader(View conteneur);

	/**
	 * Pied a placer dans le conteneur donne (null : pas de pied)
	 */
	public abstract View getFooter(View conteneur);
}
