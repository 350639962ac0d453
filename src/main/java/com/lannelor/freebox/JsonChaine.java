package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonChaine {
    public ToolsLog log = new ToolsLog("JsonChaine", ToolsLog.NIVEAU_DEBUG_VVV);

    public void display() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "display", "success : "+false);
    }
}
