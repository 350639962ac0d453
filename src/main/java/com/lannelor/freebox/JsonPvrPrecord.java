package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonPvrPrecord extends JsonBase {
    public ToolsLog log = new ToolsLog("JsonPvrPrecord", ToolsLog.NIVEAU_DEBUG_VVV);

    /*
        Response
    */
    public void display() {

        log.d(ToolsLog.NIVEAU_DEBUG_V, "display",  "success : "+success);

        if (success) {
            // no result is held here to display
            throw new NullPointerException();
        }
        log.e("display", "error_code : "+ error_code);
        log.e("display", "msg : "+msg);
    }
}
