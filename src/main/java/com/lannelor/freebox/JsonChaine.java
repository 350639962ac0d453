/*
 * Wraps the list of channels returned by the channel listing call; display writes only one fixed
 * debug line.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

import java.util.List;

public class JsonChaine {
    public ToolsLog log = new ToolsLog("JsonChaine", ToolsLog.NIVEAU_DEBUG_VVV);

    public List<ChaineApiFreebox> result;

    public void display() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "display", "success : "+false);
    }
}
