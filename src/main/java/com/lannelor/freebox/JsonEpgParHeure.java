/*
 * Holds the by-time EPG reply as a two-level map that ends in program items, and display walks
 * both levels to show every item.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

import java.util.Map;

public class JsonEpgParHeure {
    public ToolsLog log = new ToolsLog("JsonEpgParHeure", ToolsLog.NIVEAU_DEBUG_VVV);

    public boolean success;
    public Map<String, Map<String, EpgItemApiFreebox>> result;


    public void display() {
        // Returns at once when the reply had no result.
        if (result == null) return;
        for (Map.Entry<String, Map<String, EpgItemApiFreebox>> entry : result.entrySet()) {
            for (Map.Entry<String, EpgItemApiFreebox> entry2 : entry.getValue().entrySet()) {
                entry2.getValue().display();
            }
        }
    }
}
