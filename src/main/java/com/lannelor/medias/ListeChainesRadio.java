/*
 * Radio channel list backed by BddChainesRadios: each getListeChainesAvecListeNum call queries the
 * database again with no caching, and pause and stop both close it.
 */
package com.lannelor.medias;

import android.content.Context;

import com.lannelor.tools.ToolsLog;

public class ListeChainesRadio extends ListeChaines<ChaineTwitch> {

    public ToolsLog log = new ToolsLog("ListeChainesRadio", ToolsLog.NIVEAU_DEBUG_VVV);

    private BddChainesRadios bdd;

    public ListeChainesRadio(final Context context) {
        bdd = new BddChainesRadios(context);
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
