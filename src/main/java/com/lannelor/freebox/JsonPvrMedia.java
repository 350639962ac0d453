/*
 * Holds the PVR storage list, where each FbxMedia gives a media name with its free and total byte
 * counts. After the success flag, display logs each entry, or the error fields on failure.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

import java.util.List;

public class JsonPvrMedia extends JsonBase {
    public ToolsLog log = new ToolsLog("JsonPvrMedia", ToolsLog.NIVEAU_DEBUG_VVV);

    public class FbxMedia {
        public String media;

        /**
         * The byte counts are long because disk sizes exceed the int range.
         */
        public long free_bytes;
        public long total_bytes;

        public void display() {
            ToolsLog.d("JsonPvrMedia", "display","media : "+media);

            ToolsLog.d("JsonPvrMedia", "display","free_bytes : "+free_bytes);
            ToolsLog.d("JsonPvrMedia", "display","total_bytes : "+total_bytes);
        }
    }

    public List<FbxMedia> result;

    /*
        Response
    */
    public void display() {

        log.d(ToolsLog.NIVEAU_DEBUG_V, "display",  "success : "+success);

        if (success) {
            if (result!=null) {
                for (FbxMedia item : result) {
                    item.display();
                }
            } else {
                log.d(ToolsLog.NIVEAU_DEBUG_V, "display",  "result == null");
            }
            // Returning here keeps a successful reply from falling through to the error logs.
            return;
        }
        log.e("display", "error_code : "+ error_code);
        log.e("display", "msg : "+msg);
    }
}
