/*
 * Has the same shape as the EPG details reply but with an EpgItemApiLannelor result; display skips
 * a null result.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonEpgDetailsLannelor {
    public ToolsLog log = new ToolsLog("JsonEpgDetailsLannelor", ToolsLog.NIVEAU_DEBUG_VVV);

    public boolean success;
    public EpgItemApiLannelor result;


    public void display() {
        if (result != null) {
            result.display();
        }
    }
}
