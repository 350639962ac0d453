/*
 * Pairs the session request with its reply. LoginRequest sends app_id and password, and the
 * reply's result carries the session token, a challenge and a string-to-string permissions map.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

import java.util.Map;

public class JsonLoginSession extends JsonBase {
    public ToolsLog log = new ToolsLog("JsonLoginSession", ToolsLog.NIVEAU_NORMAL);
    /*
        Request
    */
    public static class LoginRequest {
        /**
         * These field names are the JSON keys that Gson writes into the request body.
         */
        public String app_id;
        public String password;

        public LoginRequest(
                String appId,
                String password,
                String challenge) {
            app_id = appId;
            this.password = password;
        }
    }

    /*
        Response
    */
    public class Result {
        public String session_token;
        public String challenge;
        public Map<String, String> permissions;

        public void display() {
        }
    }


    public Result result;


    /**
     * Logs the success flag, then either the result or a note that it is missing; a failed reply
     * logs error_code and msg at error level.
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
