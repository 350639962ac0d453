/*
 * Holds the body for modifying a scheduled recording, which carries only a name and a subname;
 * display logs both in a framed block.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

public class PrecordUpdate {
    public ToolsLog log = new ToolsLog("PrecordUpdate", ToolsLog.NIVEAU_DEBUG_VVV);

    // The record name
    public String name;
    // The record subname
    public String subname;

    /*
        Request
    */
    public void display() {
        // The block is built in one StringBuilder, so it is logged as a single verbose entry.
        log.d(ToolsLog.NIVEAU_DEBUG_V, "display",
            new StringBuilder()
                .append("\n--------------------------------------------------------------------------")
                .append("\nUPDATE Enregistrement : ")
                .append("\n--------------------------------------------------------------------------")
                .append("\nname : ").append(name)
                .append("\nsubname : ").append(subname)
                .append("\n--------------------------------------------------------------------------")
                .toString()
        );
    }
}
