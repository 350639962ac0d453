/*
 * Holds one EPG program's details; display forwards to the item and skips it when result is null.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonEpgDetails {
    public ToolsLog log = new ToolsLog("JsonEpgDetails", ToolsLog.NIVEAU_DEBUG_VVV);

    public boolean success;
    public EpgItemApiFreebox result;


    public void display() {
        if (result != null) {
            result.display();
        }
    }
}
