/*
 * Stream channel list backed by BddChainesStream: each getListeChainesAvecListeNum call queries
 * the database again with no caching, and pause and stop both close it.
 */
package com.lannelor.medias;

import android.content.Context;

import com.lannelor.tools.ToolsLog;

public class ListeChainesStream extends ListeChaines<ChaineTwitch> {

    public ToolsLog log = new ToolsLog("ListeChainesStream", ToolsLog.NIVEAU_DEBUG_VVV);

    private BddChainesStream bdd;

    public ListeChainesStream(final Context context) {
        bdd = new BddChainesStream(context);
    }

    @Override
    public ListeMediasAvecListeNum getListeChainesAvecListeNum() {
        return bdd.getListeChainesParDefautAvecNum();
    }

    @Override
    public void pause() {
        bdd.closeDb();
    }

    @Override
    public void stop() {
        bdd.closeDb();
    }
}
