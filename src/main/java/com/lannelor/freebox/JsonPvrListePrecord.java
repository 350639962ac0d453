/*
 * Holds a list of recordings, as returned by both the programmed and the finished PVR list calls;
 * display shows each recording in list order.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

import java.util.List;

public class JsonPvrListePrecord extends JsonBase {
    public ToolsLog log = new ToolsLog("JsonPvrListePrecord", ToolsLog.NIVEAU_DEBUG_VVV);

    public List<Precord> result;

    /*
        Response
    */
    public void display() {

        log.d(ToolsLog.NIVEAU_DEBUG_V, "display",  "success : "+success);

        if (success) {
            if (result!=null) {
                for (Precord item : result) {
                    item.display();
                }
            } else {
                log.d(ToolsLog.NIVEAU_DEBUG_V, "display",  "result == null");
            }
            // The early return keeps a successful reply from also logging the error fields below.
            return;
        }
        log.e("display", "error_code : "+ error_code);
        log.e("display", "msg : "+msg);
    }
}
