/*
 * Shows the first RGPD screen and forwards its two button clicks to the listener. Accept is wired
 * by Rgpd.initRgpd to accept everything and close, and details opens the details screen.
 */
package com.lannelor.rgpd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannelor.tools.BaseFragment;
import com.lannelor.tools.ToolsLog;

/**
 * RgpdFragment 
 * Vue de la préférence RGPD 
 */
public class RgpdFragment extends BaseFragment {
	public ToolsLog log = new ToolsLog("RgpdFragment", ToolsLog.NIVEAU_DEBUG_VVV);
	public RgpdFragmentListener fragmentListener;
	private View vue;
	
	public interface RgpdFragmentListener
	{
		void ouvrirRgpdDetails();
		void accepter();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vue =  inflater.inflate(R.layout.rgpd_fragment, container, false);
		
		vue.findViewById(R.id.btnAccepter).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, clicks do nothing.
				if (fragmentListener!=null)
					fragmentListener.accepter();
				
			}
		});

		vue.findViewById(R.id.btnDetails).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (fragmentListener!=null)
					fragmentListener.ouvrirRgpdDetails();
			}
		});


		return vue;
	}
		
	/**
	 * Rgpd.initRgpd calls this once, when it first creates the fragment.
	 */
	public void setRgpdFragmentListener(RgpdFragmentListener listener)
	{
		fragmentListener = listener;
	}

}
