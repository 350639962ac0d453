package com.lannelor.epg;

import com.lannelor.tools.ToolsLog;

/**
 * Abstract base that holds only a private logger tagged with this class.
 */
public abstract class BaseEpg {

    // Tag de log (associe le log a la classe)
    private ToolsLog log = new ToolsLog("BaseEpg", ToolsLog.NIVEAU_DEBUG_VVV);

}
