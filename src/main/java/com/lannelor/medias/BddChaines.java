/*
 * Base for channel lists read from an encrypted database. A subclass constructor must set
 * cipherDatabaseHelper. While it is null, closeDb and mettreAjourLaBase do nothing; otherwise they
 * forward to it. Subclasses supply both list queries.
 */
package com.lannelor.medias;

import com.lannelor.tools.DbCipher3HelperInstanciable;
import com.lannelor.tools.ToolsLog;

public abstract class BddChaines {
    private ToolsLog log = new ToolsLog("BddChaines", ToolsLog.NIVEAU_DEBUG_VVV);
    public DbCipher3HelperInstanciable cipherDatabaseHelper;

    public boolean isReady() {
        return true;
    }

    public void closeDb()
    {
        if(cipherDatabaseHelper!=null)
            cipherDatabaseHelper.close();
    }

    public void mettreAjourLaBase()
    {
        if(cipherDatabaseHelper!=null)
            cipherDatabaseHelper.maj();
    }

    public abstract ListeMediasAvecListeNum getListeChainesParDefautAvecNum();
    public abstract ListeMediasAvecListeNum getListeChainesWhereAvecNum(String strWhere);
}
