/*
 * Abstract base for media lists: a generic list field plus pause and stop hooks that each subclass
 * implements.
 */
package com.lannelor.medias;

import com.lannelor.tools.ToolsLog;

import java.util.List;

/**
 * Liste générique de médias.
 */



public abstract class ListeMedias <type>{

    private ToolsLog log = new ToolsLog("ListeMedias", ToolsLog.NIVEAU_DEBUG_VVV);

    public List<type> liste;

    public ListeMedias() {
    }

    public abstract void pause();

    public abstract void stop();


}
