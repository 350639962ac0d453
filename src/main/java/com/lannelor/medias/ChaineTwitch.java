/*
 * Represents a Twitch channel entry shown as one row of a RecyclerView list. The constructor fills
 * the fields inherited from Chaine, and the nested view holder looks up a row's label and button
 * once. bindViewHolder then writes the label into that holder and sends button clicks to a
 * ListeListener.
 */
package com.lannelor.medias;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannelor.tools.ListeListener;
import com.lannelor.tools.ToolsLog;

public class ChaineTwitch extends Chaine
{
    public ToolsLog log=new ToolsLog ("ChaineTwitch",ToolsLog.NIVEAU_DEBUG_VVV); // niveau de trace

    public ChaineTwitch(int num, String label)
    {
        this.typeMedia=11;
        this.num=num;
        this.libelle=label;
        // The display order starts equal to the channel number, e.g. ordre 3 for num 3.
        ordre = num;
    } //constructeur Chaine


    // ----------------- POUR AFFICHER DANS UNE LISTE (RECYCLERVIEW)  -------------------
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final int position, final ListeListener<ChaineTwitch> listener)
    {

        // The adapter must create a ChaineTwitchViewHolder for this row; any other holder type
        // throws ClassCastException here.
        ChaineTwitchViewHolder viewHolder_spec = (ChaineTwitchViewHolder) holder;
        viewHolder_spec.labelView.setText(libelle);

        // Kept in a local so the anonymous click handler can pass this channel to the listener;
        // position is not used.
        ChaineTwitch chaine=this;

        viewHolder_spec.button.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View view)
           {
              listener.onItemSelectionne(chaine);
           }
        });
    } // bindViewHolder
    //--------------------


    public boolean isWebTv=false;

    //--------------------------------------------------
    public static class ChaineTwitchViewHolder extends RecyclerView.ViewHolder
    {
        public TextView labelView;
        public Button button;


        public ChaineTwitchViewHolder(View itemView)
        {
            super(itemView);

            // prend les éléments pour les mettre à jour lors du bind
            labelView = (TextView) itemView.findViewById(R.id.libelle);
            button = (Button) itemView.findViewById(R.id.btn);
        }
    } //---
    //--------------------------------------------------
} //---
