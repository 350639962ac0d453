package com.lannelor.medias;

/**
 * Liste des chaines disponibles.
 */

public abstract class ListeChaines<type> extends ListeMedias<type> {
    /**
     * Returns the channels together with their num-to-id map, as loaded by each subclass.
     */
    public abstract ListeMediasAvecListeNum getListeChainesAvecListeNum();
}
