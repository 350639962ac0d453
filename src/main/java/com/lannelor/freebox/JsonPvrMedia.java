package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonPvrMedia extends JsonBase {
    public ToolsLog log = new ToolsLog("JsonPvrMedia", ToolsLog.NIVEAU_DEBUG_VVV);

    public class FbxMedia {
        public String media;

        public long free_bytes;
        public long total_bytes;

        public void display() {
            ToolsLog.d("JsonPvrMedia", "display","media : "+media);

            ToolsLog.d("JsonPvrMedia", "display","free_bytes : "+free_bytes);
            ToolsLog.d("JsonPvrMedia", "display","total_bytes : "+total_bytes);
        }
    }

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
