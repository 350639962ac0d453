/*
 * Represents a radio channel as a Chaine whose number sets both num and ordre and whose typeMedia
 * is 12, and shows its label in a two-view RecyclerView holder. bindViewHolder casts the holder it
 * receives, so the adapter must pass a ChaineRadioViewHolder.
 */
package com.lannelor.medias;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannelor.tools.ListeListener;
import com.lannelor.tools.ToolsLog;

public class ChaineRadio  extends Chaine {
	
	public ToolsLog log = new ToolsLog("ChaineRadio", ToolsLog.NIVEAU_DEBUG_VVV);

		
	public static class ChaineRadioViewHolder extends RecyclerView.ViewHolder
	{
			public Button btn;
			public TextView txtLibelle;
		
			/**
			 * Finds the label and the button by id once, so each bind only sets the text.
			 */
			public ChaineRadioViewHolder(View itemView) 	{
			super(itemView);
			this.txtLibelle =  (TextView) itemView.findViewById(R.id.libelle);
			this.btn =   (Button) itemView.findViewById(R.id.btn);
		}
	}

	public ChaineRadio(int num_chaine, String chaine_libelle ) {
		this.num=num_chaine;
		this.libelle=chaine_libelle;
		this.ordre=num_chaine;
		super.typeMedia =12;
	}

	public void bindViewHolder(RecyclerView.ViewHolder holder,
						int position, ListeListener<ChaineRadio> listeListener) {

		final ChaineRadioViewHolder h = (ChaineRadioViewHolder) holder;
	
		h.txtLibelle.setText(libelle);
	
		h.btn.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {	
		        }
		    });
	}
}
