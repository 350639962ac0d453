/*
 * Holds the reply to the API version call, with the device fields both at the top level and inside
 * a nested result. When success is false, display logs the error fields; otherwise it hands off to
 * the nested result.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

/*
{
    "device_name": "Freebox Server",
    "api_version": "8.1",
    "api_base_url": "/api/",
    "device_type": "FBXGW-R2/A",
    "api_domain": "mafreebox.freebox.fr",
    "https_available": true,
    "https_port": 50397,
    "box_model": "fbxgw-r2",
    "box_model_name": "Freebox Server (r2)"
}
 */
public class JsonApiVersion extends JsonBase {

    public ToolsLog log = new ToolsLog("JsonApiVersion", ToolsLog.NIVEAU_DEBUG_VVV);

    /**
     * Mirrors the top-level fields, so the reply can be read in either its flat shape or its
     * result-wrapped shape.
     */
    public class ApiVersion {
        public String uid;
        public String device_name;
        public String api_version;
        public String api_base_url;
        public String device_type;
        public String api_domain;
        public boolean https_available;
        public int https_port;
        public String box_model;
        public String box_model_name;

        public void display() {
        }
    }


    public String uid;
    public String device_name;
    public String api_version;
    public String api_base_url;
    public String device_type;
    public String api_domain;
    public boolean https_available;
    public int https_port;
    public String box_model;
    public String box_model_name;
    public ApiVersion result;


    /**
     * Requires result to be non-null whenever success is true; on failure it logs error_code and
     * msg at error level instead.
     */
    public void display() {
        if (success) {
            result.display();
        } else {
            log.e("display", "error_code : "+error_code);
            log.e("display", "msg : "+msg);
        }
    }
}
