package com.lannelor.pub;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lannelor.tools.ToolsLog;

/**
 * Représente l'emplacement d'une pub dans le GestPub
 */
public class Emplacement {
	public ToolsLog log = new ToolsLog("Emplacement", ToolsLog.NIVEAU_DEBUG_VVV);
	public RelativeLayout conteneur;
	public Button btnFermer;
	public int num;
	public String idAdMob;
	private FrameLayout layout;
	public Thread threadClose;
	private Thread thDelaisBtn;

	/**
	 * Constructeur
	 */
	public Emplacement() {
		// Layout and containers stay null, so addView, removeView and the visibility calls do
		// nothing.
		num = 0;
	}

	/**
	 * Constructeur
	 * @param num Numéro
	 * @param layout Layout
	 * @param conteneur Conteneur
	 * @param bouton Bouton
	 */
	public Emplacement(int num, FrameLayout layout, RelativeLayout conteneur, Button bouton) {
		this.num = num;
		this.layout = layout;
		this.conteneur = conteneur;
		this.btnFermer = bouton;
	}

	/**
	 * Ajoute une vue
	 * @param v Vue
	 */
	public void addView(View v)
	{
		if (this.layout!=null && v!=null)
			this.layout.addView(v); 
	}

	/**
	 * Supprime une vue
	 * @param v Vue
	 */
	public void removeView(View v)
	{
		if (this.layout!=null && v!=null)
			this.layout.removeView(v);
	}

	/**
	 * Défiini la visibilité
	 * @param visibilite Visibilité
	 */
	public void setVisibility(int visibilite)
	{
		if (this.conteneur!=null)
		{
			this.conteneur.setVisibility(visibilite);
		}
	}

	/**
	 * Indique si la vue est visible
	 * @return Visibilité
	 */
	public boolean isVisible()
	{
		return (this.conteneur!=null && this.conteneur.getVisibility()==View.VISIBLE);
	}

	/**
	 * Ferme l'emplacement
	 */
	public void close()
	{
		try
		{
			// Any exception raised while interrupting is ignored.
			thDelaisBtn.interrupt();
			threadClose.interrupt();
		} catch (Exception e) {}
	}

	/**
	 * Affiche ou masque le bouton fermer
	 * @param isAfficher Affichage
	 */
	public void afficherBoutonFermer(boolean isAfficher)
	{
		if (this.btnFermer!=null)
			this.btnFermer.setVisibility(isAfficher ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Lancement d'un thread pour l'affichage du bouton fermer
	 * @param activity Activité
	 * @param delai Délai
	 */
	public void threadAffichageBtn(Activity activity, int delai)
	{
		// delai is in milliseconds. An interrupt during the wait ends the thread without showing
		// the button.
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				// attendre si besoin que le bouton doivent être affiché
				try {
					Thread.sleep(delai);
				} catch (InterruptedException e) {
					return;
				}

				// The button is changed on the UI thread because views may only be touched there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// afficher le bouton
						afficherBoutonFermer(true);
					}
				});
			}
		};

		// Each call replaces the reference, so close only interrupts the latest delay thread.
		thDelaisBtn = new Thread(runable);
		thDelaisBtn.start();
	}

}
