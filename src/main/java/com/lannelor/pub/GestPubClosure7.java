package com.lannelor.pub;

import com.lannelor.tools.ToolsLog;

public class GestPubClosure7 implements Runnable {
    public final GestPub gestPub;
    public final Emplacement emplacement;

    public GestPubClosure7(GestPub gestPub, Emplacement emplacement) {
        this.gestPub = gestPub;
        this.emplacement = emplacement;
    }

    @Override
    public void run() {
        // attendre la durée maximale d'affichage de la pub
        try {
            Thread.sleep(gestPub.msDureeMaxAffichage);
        } catch (InterruptedException e) {
            return;
        }

        gestPub.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gestPub.log.d(ToolsLog.NIVEAU_DEBUG_VV, "threadAutoClose", "msDureeMaxAffichage atteind, retrait de la pub");

                GestPub.closeEmplacement(gestPub, emplacement.num);
            }
        });
    }
}
