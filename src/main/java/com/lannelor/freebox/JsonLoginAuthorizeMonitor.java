/*
 * Holds the reply to polling an authorization by track_id: result gives a status string and a
 * challenge. When success is false, display logs the error fields.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonLoginAuthorizeMonitor extends JsonBase {
    public ToolsLog log = new ToolsLog("JsonLoginAuthorizeMonitor", ToolsLog.NIVEAU_NORMAL);


    public class Result {
        public String status;
        public String challenge;

        public void display() {
        }
    }

    public Result result;


    public void display() {

        log.d(ToolsLog.NIVEAU_DEBUG_V, "display",  "success : "+success);

        // A successful reply without a result is only noted at verbose level.
        if (success) {
            if (result!=null) {
                result.display();
            } else {
                log.d(ToolsLog.NIVEAU_DEBUG_V, "display",  "result == null");
            }
        } else {
            log.e("display", "error_code : "+ error_code);
            log.e("display", "msg : "+msg);
        }
    }
}
