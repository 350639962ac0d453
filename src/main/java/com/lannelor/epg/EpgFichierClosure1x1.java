package com.lannelor.epg;

// ////////////////////////////////////////////////////////////////
// Runnable qui relance la récupération des infos si aucune mise à jour n'est en cours
// ////////////////////////////////////////////////////////////////
public class EpgFichierClosure1x1 implements Runnable {

    private final EpgFichier epgFichier;

    EpgFichierClosure1x1(EpgFichier epgFichier) {
        this.epgFichier = epgFichier;
    }

    @Override
    public void run() {
        if (!epgFichier.majEnCours)
            epgFichier.recupInfosDansFichiers();
    }

}
