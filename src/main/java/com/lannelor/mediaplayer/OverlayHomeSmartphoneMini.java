/*
 * Mini phone overlay that only wires the menu and programme buttons to the listener and gives its
 * content an empty click handler. Show and hide are overridden to do nothing, so `visible` stays
 * as set, and no listener show/hide callbacks or visibility changes happen. No auto-hide is
 * started here, and `touchLayout` is never assigned.
 */
package com.lannelor.mediaplayer;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lannelor.tools.ToolsLog;

public class OverlayHomeSmartphoneMini extends Overlay {
    public ToolsLog log = new ToolsLog(OverlayHomeSmartphoneMini.class.getSimpleName(), ToolsLog.NIVEAU_DEBUG_VVV);
    public Options options;



    /**
     * The buttons are looked up in the whole activity, not inside `contentLayout`.
     */
    public OverlayHomeSmartphoneMini(AppCompatActivity act) {
        super(act);
        contentLayout = act.findViewById(R.id.contenuOverlayHomeSmartphoneMini);


        act.findViewById(R.id.btnMenuOverlayHomeSmartphoneMini).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.ouvrirMenu();
            }
        });
        act.findViewById(R.id.btnProgrammeOverlayHomeSmartphoneMini).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.afficherDetails();
            }
        });
        // swallows clicks on the overlay content
        act.findViewById(R.id.contenuOverlayHomeSmartphoneMini).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }


    /**
     * Empty override: calls from the base class or from callers have no effect.
     */
    @Override
    public void afficherOverlay() {

    }


    @Override
    public void masquerOverlay() {

    }


}
