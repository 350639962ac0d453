/*
 * Pairs the authorization request body with its reply. The static LoginAuthorizeRequest is
 * serialized and sent, and the reply's result carries the track_id used to poll authorization,
 * together with the app_token.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

public class JsonLoginAuthorize extends JsonBase {
    public ToolsLog log = new ToolsLog("JsonLoginAuthorize", ToolsLog.NIVEAU_NORMAL);

    /**
     * Static, so it can be built without an enclosing reply; since no SerializedName is given, its
     * field names are the JSON keys.
     */
    public static class LoginAuthorizeRequest {
        public String app_id;
        public String app_name;
        public String app_version;
        public String device_name;

        public LoginAuthorizeRequest(
                String appId,
                String appName,
                String appVersion,
                String deviceName) {
            app_id = appId;
            app_name = appName;
            app_version = appVersion;
            device_name = deviceName;
        }
    }


    public class LoginAuthorize {
        public int track_id;
        public String app_token;

        public void display() {
        }
    }

    public LoginAuthorize result;


    /**
     * Uses the same branching as the other replies: a success without a result only gets a verbose
     * note.
     */
    public void display() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "display",  "success : "+success);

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
