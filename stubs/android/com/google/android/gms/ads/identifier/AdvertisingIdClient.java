// Stand-in for Google Mobile Ads' com.google.android.gms.ads.identifier.AdvertisingIdClient, not served by any registry here;
// written from this project's callers (ToolsId, for Serveur and MediaActivity).
package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * The advertising id of the device. The stand-in is a device that opts out: the all-zero id,
 * limit ad tracking on.
 */
public class AdvertisingIdClient {

    public static class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Runs on any thread; the real one throws on main.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info("00000000-0000-0000-0000-000000000000", true);
    }
}
