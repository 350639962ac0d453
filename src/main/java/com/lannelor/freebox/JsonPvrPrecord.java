/*
 * Holds one recording, returned when a scheduled recording is created, read or modified; display
 * shows it or logs the error fields.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonPvrPrecord extends JsonBase {
    public ToolsLog log = new ToolsLog("JsonPvrPrecord", ToolsLog.NIVEAU_DEBUG_VVV);

    public Precord result;

    /*
        Response
    */
    public void display() {

        log.d(ToolsLog.NIVEAU_DEBUG_V, "display",  "success : "+success);

        if (success) {
            if (result!=null) {
                result.display();
            } else {
                log.d(ToolsLog.NIVEAU_DEBUG_V, "display",  "result == null");
            }
            // Ends a successful display before the error logging below.
            return;
        }
        log.e("display", "error_code : "+ error_code);
        log.e("display", "msg : "+msg);
    }
}
