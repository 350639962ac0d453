package com.lannelor.rgpd;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lannelor.analytics.GestAnalytics;
import com.lannelor.tools.BaseFragment;
import com.lannelor.tools.BaseRgpd;
import com.lannelor.tools.ToolsLog;

/**
 * Rgpd
 * Gère la condition RGPD (Reglement Général sur la Protection des Données).
 */
public abstract class Rgpd extends BaseRgpd {
	public ToolsLog log = new ToolsLog("Rgpd", ToolsLog.NIVEAU_DEBUG_VVV);
	/**
	 * Must be set before any preference method runs. Every read and write goes through its
	 * "UserInfo" preferences.
	 */
	public static Activity ACTIVITY = null;
	public RgpdFragment fragment;
	public RgpdDetailsFragment detailsFragment;
	
	/**
	 * Indique si la préférence RGPD 'Global' est définie
	 * @return True si la préférence RGPD est définie en mode global
	 */
	private boolean isRgpdGlobal()
	{
		// Stays false until accepterTout has run.
		SharedPreferences settings = ACTIVITY.getSharedPreferences("UserInfo", 0);
		return settings.getBoolean("rgpdGlobal", false);
	}
	
	/**
	 * Indique si la préférence RGPD est définie ou pas.
	 * @return  True si la préférence RGPD est définie sinon False
	 */
	public static boolean isRgpdSetStatic() 
	{		
        SharedPreferences settings = ACTIVITY.getSharedPreferences("UserInfo", 0);
        return settings.getBoolean("rgpdSet", false);        
    }
	
	/**
	 * Définie la préférence RGPD 'Global'
	 */
	private void setIsRgpdGlobal() 
	{		
        SharedPreferences.Editor editor = ACTIVITY.getSharedPreferences("UserInfo", 0).edit();
        editor.putBoolean("rgpdGlobal", true);
        editor.commit();        
    }

	/**
	 * Accepter toutes les préférences RGPD
	 */
	public void accepterTout() 
	{
		// Creates the details fragment and fills its blocs through contenuDetails, so the loop
		// below has blocs to accept.
		initRgpdDetails();
		for (RgpdBloc bloc : detailsFragment.blocs)
		{
			SharedPreferences.Editor editor = ACTIVITY.getSharedPreferences("UserInfo", 0).edit();
			// Each bloc key is committed before its switch is refreshed, because the refresh reads
			// the stored value back.
			editor.putBoolean(bloc.cleUserPref, true);
			editor.commit();
			
			bloc.refreshSwitchOuiNon();
		}
		// The set and global flags are written only after every bloc key is true.
		setIsRgpdSet();
		setIsRgpdGlobal();
	}

	/**
	 * Remettre à zéro les paramètres RGPD
	 */
	public abstract void raz();


	/**
	 * Indique si la préférence RGPD est définie ou pas
	 * @return true si la préférence RGPD est définie
	 */
	public boolean isRgpdSet() 
	{		
        SharedPreferences settings = ACTIVITY.getSharedPreferences("UserInfo", 0);
        return settings.getBoolean("rgpdSet", false);        
    }
	
	/**
	 * Définir que la préférence RGPD est définie
	 */
	public void setIsRgpdSet() 
	{	
        SharedPreferences.Editor editor = ACTIVITY.getSharedPreferences("UserInfo", 0).edit();
        editor.putBoolean("rgpdSet", true);
        editor.commit();        
    }


	/**
	 * Indique si la préférence RGPD est personnalisée pour la publicité
	 * @return true si la préférence RGPD pour la publicité est positionnée sur accordée
	 */
	public abstract boolean isPubPersoAdMob();
	
	/**
	 * Indique si la préférence RGPD est personnalisée pour les statistiques (GA)
	 * @return true si la préférence RGPD pour les statistiques est positionnée sur accordée
	 */
	public abstract boolean isPersoGa();	


	/**
	 * Indique si la préférence RGPD est personnalisée pour Firebase
	 * @return true si la préférence RGPD pour Firebase est positionnée sur accordée
	 */
	public abstract boolean isPersoFireBase();


	/**
	 * Remplissage de la vue de détails de la préférence RGPD
	 * -> A faire dans derivé
	 */
	public abstract void contenuDetails();

	/**
	 * Renvoi une réference au fragment/vue de la préférence RGPD
	 */
	public BaseFragment getFragment() 
	{
		// Created once; later calls return the same instance.
		initRgpd();
		return fragment;
	}

	/**
	 * Renvoi une réference au fragment/vue des détails de la préférence RGPD
	 */
	public BaseFragment getDetailsFragment() 
	{
		// Created once; later calls return the same instance.
		initRgpdDetails();
		return detailsFragment;		
	}

	/**
	 * Initier l'objet RgpdFragment 
	 */
	public void initRgpd()
	{
		if (fragment==null)
		{
			fragment = new RgpdFragment();
			// Accepting from the summary view saves everything and closes it without opening the
			// details.
			fragment.setRgpdFragmentListener(new RgpdFragment.RgpdFragmentListener() {				
				@Override
				public void ouvrirRgpdDetails() {
					if (listener!=null)
						listener.ouvrirRgpdDetails();						
				}

				@Override
				public void accepter() {
					accepterTout();
					if (listener!=null)
						listener.fermerRgpd();
				}
			});			
		}		
	}
	
	/**
	 * Initier l'objet RgpdDetailsFragment
	 */
	public void initRgpdDetails()
	{
		if (detailsFragment==null)
		{
			detailsFragment = new RgpdDetailsFragment();
			detailsFragment.setRgpdFragmentDetailsListener(new RgpdDetailsFragment.RgpdFragmentDetailsListener() {
				
				@Override
				public void fermerRgpdDetails() {
					if (listener!=null)
						listener.fermerRgpd();						
				}

				@Override
				public void enregistrerRgpd() {
					// Only marks the choice as made. The details fragment saves the bloc values
					// before calling this.
					setIsRgpdSet();						
				}

				@Override
				public void accepterRgpd() {
					accepterTout();
					if (listener!=null)
						listener.fermerRgpd();					
				}
			});		
			
			// Runs only on first creation, so contenuDetails adds the blocs once.
			contenuDetails();
		}		
	}

	/**
	 * Masquer les détails de la préférence RGPD
	 */
	public void masquer()
	{
		try
		{
			// Any exception, including when the details fragment was never created, is logged and
			// ignored.
			detailsFragment.masquer();
		}
		catch(Exception e)
		{
			log.e("masquer", "Erreur : "+e.getMessage());
		}
	}
	
	/**
	 * Enregistrer les constentements dans GestAnalytics
	 */
	public void stats(GestAnalytics gestGa)
	{
		// Order is: choice made, accept-all used, personalised ads, analytics. Each value is "oui"
		// or "non".
		String ouiNon[] = new String[4];
		ouiNon[0] = (isRgpdSet() ? "oui" : "non");
		ouiNon[1] = (isRgpdGlobal() ? "oui" : "non");
		ouiNon[2] = (isPubPersoAdMob() ? "oui" : "non");
		ouiNon[3] = (isPersoGa() ? "oui" : "non");
		
		gestGa.consentements(ouiNon[0], ouiNon[1], ouiNon[2], ouiNon[3]);

		// The event value mirrors the label: 1 for "oui", 0 for "non".
		gestGa.event("GA015-CstEffectue", ouiNon[0], "", isRgpdSet() ? 1L : 0L);
		gestGa.event("GA016-CstGlobal", ouiNon[1], "", isRgpdGlobal() ? 1L : 0L);
		gestGa.event("GA017-CstAds", ouiNon[2], "", isPubPersoAdMob() ? 1L : 0L);
		gestGa.event("GA018-CstAnalytics", ouiNon[3], "", isPersoGa() ? 1L : 0L);
	}
}
