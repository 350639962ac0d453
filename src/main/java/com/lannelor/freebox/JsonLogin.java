/*
 * Holds the reply to the login status call. On success, result tells whether the app is logged in
 * and gives the challenge; on failure, error_code and msg give the reason, as in the samples
 * above.
 */
package com.lannelor.freebox;

import com.lannelor.tools.ToolsLog;

/*
{
"success": true,
"result": {
    "logged_in": false,
    "challenge": "..."
    }
}

{
"success": false,
"error_code": "new_apps_denied",
"msg": "New apps are not allowed"
}
*/
public class JsonLogin extends JsonBase {
    public ToolsLog log = new ToolsLog("JsonLogin", ToolsLog.NIVEAU_NORMAL);

    public class Login {
        public boolean logged_in;
        public String challenge;

        public void display() {
        }
    }

    public Login result;


    public void display() {
        log.d(ToolsLog.NIVEAU_DEBUG_V, "display",  "success : "+success);

        // A success with no result is only noted at verbose level, not logged as an error.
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
