/*
 * Hosts the list of RgpdBloc consent blocks and the save and accept-all buttons of the RGPD
 * details screen. Blocks collected with addBloc are attached as child fragments when the view is
 * built. Save writes each bloc's switch, then asks the listener to mark the choice as made and to
 * close, while accept-all is handed to the listener. getHeader detaches the header from this view
 * so that the FragmentAvecHeader base can show it, and masquer stops the layout listener that
 * getHeader registers.
 */
package com.lannelor.rgpd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.lannelor.tools.FragmentAvecHeader;
import com.lannelor.tools.ToolsLog;

import java.util.ArrayList;

public class RgpdDetailsFragment extends FragmentAvecHeader {
	public static final int DEFAULT_INDEX = 0;
	public ToolsLog log = new ToolsLog("RgpdDetailsFragment", ToolsLog.NIVEAU_DEBUG_VVV);
	public ArrayList<RgpdBloc> blocs = new ArrayList<RgpdBloc>();
	public RgpdFragmentDetailsListener detailsListener;
	public ViewTreeObserver layoutObserver;
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private View vue;

	public interface RgpdFragmentDetailsListener
	{
		void fermerRgpdDetails();
		void accepterRgpd();
		void enregistrerRgpd();
	}
   
	public RgpdDetailsFragment() {
		super();
	}


	public void addBloc(RgpdBloc bloc)
	{
		blocs.add(bloc);
	}

	/**
	 * Called through Rgpd.masquer. Without it, the listener added in getHeader keeps running after
	 * the screen is hidden.
	 */
	public void masquer()
	{
		try
		{
	        // Ne plus suivre les changements de layout
			if (layoutObserver!=null)
				layoutObserver.removeOnGlobalLayoutListener(layoutListener);				
		}
		catch(Exception e)
		{
			log.e("masquer", "Erreur : "+e.getMessage());
		}
	}
	
	@Override
	public View getHeader(final View rootView) {
		   try {
			   
	            layoutObserver = rootView.getViewTreeObserver();	            
	            if (layoutObserver.isAlive())
	            {	            
		            // On every global layout pass, the inherited vueRacine is reset to rootView.
		            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		                    @Override
		                    public void onGlobalLayout() {
		                        vueRacine = rootView;
		                    }
		            };
		            
		            layoutObserver.addOnGlobalLayoutListener(layoutListener);	  
	            }
	            
	            vueRacine = rootView;

		        // Needs onCreateView to have run first; otherwise vue is null, the exception is
		        // logged and null is returned. The header is removed from its container because a
		        // view can have only one parent.
		        final ViewGroup conteneurHeader = (ViewGroup) vue.findViewById(R.id.conteneurHeaderRgpdDetails );
			    View header = vue.findViewById(R.id.headerRgpdDetails);
			    conteneurHeader.removeView(header);		   
				return header;	        
	            
	        } catch (Exception e) {
	            log.e("getHeader", "Erreur : " + e.getMessage());
	        }
		   return null;
	}


	@Override
	public View getFooter(View rootView) {
		return null;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vue =  inflater.inflate(R.layout.rgpd_details_fragment, container, false);
		LinearLayout conteneur = (LinearLayout) vue.findViewById(R.id.blocsConteneur);
		
		for (RgpdBloc bloc : blocs)
		{
			// Skips blocs that are already attached, so rebuilding the view does not add the same
			// fragment twice.
			if (!bloc.isAdded())
				getChildFragmentManager().beginTransaction().add(conteneur.getId(), bloc).commit();
		}

		View btnEnregistrer = vue.findViewById(R.id.btnEnregistrer);
		btnEnregistrer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Switch states are written before enregistrerRgpd, which in Rgpd sets the rgpdSet
				// flag, and before the screen closes.
				for (RgpdBloc bloc : blocs)
					bloc.saveConsentement();
				
				if (detailsListener!=null)
					detailsListener.enregistrerRgpd();
				if (detailsListener!=null)
					detailsListener.fermerRgpdDetails();
				
			}
		});

		View btnAccepterTout = vue.findViewById(R.id.headerRgpdBtn);
		btnAccepterTout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (detailsListener!=null)
					detailsListener.accepterRgpd();				
				
			}
		});



		return vue;
	}

	public void setRgpdFragmentDetailsListener(RgpdFragmentDetailsListener rgpdListener)
	{
		detailsListener = rgpdListener;
	}

}
