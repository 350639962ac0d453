/*
 * Shows one consent category of the RGPD details screen as a child fragment. It has a title, a
 * description, a yes/no switch bound to the boolean cleUserPref in the "UserInfo" preferences, and
 * a collapsible list of providers with clickable policy links. The switch is filled from
 * preferences when the view is created, and again through refreshSwitchOuiNon, which
 * Rgpd.accepterTout calls after writing true for each bloc. saveConsentement writes the switch
 * state back when the details screen saves, and both reads and writes need the fragment to be
 * attached to an activity.
 */
package com.lannelor.rgpd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lannelor.tools.BaseFragment;
import com.lannelor.tools.ToolsLog;

import java.util.HashMap;
import java.util.Map;

public class RgpdBloc extends BaseFragment{
	public ToolsLog log = new ToolsLog("RgpdBloc", ToolsLog.NIVEAU_DEBUG_VVV);
	public String titre = "Titre";
	public String desc = "Desc";
	public String cleUserPref;
	/**
	 * Maps each provider name to its policy URL. It must be set before onCreateView, which
	 * iterates it, and a HashMap gives no fixed display order.
	 */
	public HashMap<String, String> tabFournisseurs;
	public SwitchCompat switchOuiNon;
	private View vue;
	
	public Boolean getConsentement()
	{
		// A detached fragment has no activity to read preferences from, so it reports no consent.
		// Once attached, a key that was never written counts as consent, because the default is
		// true.
		if (this.isAdded())
		{
			SharedPreferences settings = getActivity().getSharedPreferences("UserInfo", 0);
			return settings.getBoolean(cleUserPref, true);
		}
		else
			return false;
		
	}
	
	public void saveConsentement()
	{
		// The switch exists only after onCreateView, so before that nothing is saved.
		if (switchOuiNon!=null )
			saveConsentement(switchOuiNon.isChecked());
		else
			log.e("saveConsentement", "error - switch is null");
	}
	
	public void saveConsentement(boolean bValeur)
	{
		// When the fragment is detached, the value is dropped without a log. commit writes
		// synchronously, so a later getConsentement sees the new value.
		if (this.isAdded())
		{
			SharedPreferences.Editor editor = getActivity().getSharedPreferences("UserInfo", 0).edit();
			editor.putBoolean(cleUserPref, bValeur);
			editor.commit();
		}
		
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vue =  inflater.inflate(R.layout.rgpd_details_bloc, container, false);
		switchOuiNon = (SwitchCompat)  vue.findViewById(R.id.ouiNon);
		refreshSwitchOuiNon();		

		((TextView) vue.findViewById(R.id.libTitre)).setText(titre);
		((TextView) vue.findViewById(R.id.description)).setText(desc);

		final LinearLayout listeConteneur = (LinearLayout) vue.findViewById(R.id.listeConteneur);
		listeConteneur.setMinimumHeight(0);
		
		final TextView voirListe = (TextView) vue.findViewById(R.id.voirListe);
		voirListe.setOnClickListener(new View.OnClickListener() {
			
			/**
            This method will be invoked when a View is clicked.
            
           - @param _v The view that was clicked.
     */
		@Override
		public void onClick(View _v) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listeConteneur.getLayoutParams();			
			
			// A height of 0 means the provider list is collapsed. Each click toggles between 0 and
			// WRAP_CONTENT and swaps the link text.
			if (layoutParams.height==0)
			{
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				listeConteneur.setLayoutParams(layoutParams);								
				voirListe.setText("Masquer la liste");
			}
			else
			{
				layoutParams.height = 0;
				listeConteneur.setLayoutParams(layoutParams);								
				voirListe.setText("Voir la liste");
			}
			
		}
	});

		for (final Map.Entry<String,String> entry : tabFournisseurs.entrySet()) {
		    View fournisseur = inflater.inflate(R.layout.rgpd_details_fournisseur, null);
		    
		    listeConteneur.addView(fournisseur);
		    
		    ((TextView) fournisseur.findViewById(R.id.libFournisseur)).setText(entry.getKey());
		    ((TextView) fournisseur.findViewById(R.id.lienPolicy)).setText(entry.getValue());
		    
		    ((TextView) fournisseur.findViewById(R.id.lienPolicy)).setOnClickListener(new View.OnClickListener() {
		        
		    	/**
		         
		        This method will be invoked when a View is clicked.
		        
		        - @param _v The view that was clicked.
		        */ 
		        @Override
		        public void onClick(View _v) {
		            // The map value is used both as the displayed text and as the URI opened
		            // through ACTION_VIEW.
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entry.getValue()));
		            startActivity(intent);

		        }
		    });
		}

		
		return vue;
	}

	public void refreshSwitchOuiNon()
	{
		try
		{
			// Rgpd.accepterTout can call this before the view exists. If there is neither a switch
			// nor a view, the resulting exception is caught and only printed.
			if (switchOuiNon==null && vue!=null)
				switchOuiNon = (SwitchCompat)  vue.findViewById(R.id.ouiNon);			
			switchOuiNon.setChecked(getConsentement());		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
