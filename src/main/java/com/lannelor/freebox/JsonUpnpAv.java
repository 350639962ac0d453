/*
 * Serves both UPnP AV calls: UpnpAvConfig is sent as the PUT body and is also read back as result,
 * holding the enabled flag.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonUpnpAv extends JsonBase {
    public ToolsLog log = new ToolsLog("JsonUpnpAv", ToolsLog.NIVEAU_DEBUG_VVV);

    /*
        Request
    */
    public static class UpnpAvConfig {
        /**
         * Static, so callers can build it for the PUT body without a reply object.
         */
        public boolean enabled;

        public void display() {
            ToolsLog.d("JsonUpnpAv","display","enabled : "+enabled);
        }
    }


    public UpnpAvConfig result;

    /*
        Response
    */
    public void display() {

        log.d(ToolsLog.NIVEAU_DEBUG_V, "display",  "success : "+success);

        // A success without a result is only noted, while a failure logs error_code and msg.
        if (success) {
            if (result!=null) {
                result.display();
            } else {
                log.d(ToolsLog.NIVEAU_DEBUG_V, "display",  "result == null");
            }
            return;
        }
        log.e("display", "error_code : "+ error_code);
        log.e("display", "msg : "+msg);
    }
}
