// Stand-in for Google's User Messaging Platform com.google.android.ump.ConsentInformation, not served by any registry here;
// written from this project's callers (GestPub).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent status of the app's user, kept in the app's SharedPreferences (file
 * "UserMessagingPlatform", key "consentStatus") so that it survives. It starts UNKNOWN;
 * an update makes an UNKNOWN status REQUIRED; a consent form, once shown and dismissed, makes it OBTAINED.
 */
public class ConsentInformation {

    /** Status values; GestPub compares with ">= OBTAINED", so OBTAINED is the highest. */
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    static final String PREFS = "UserMessagingPlatform";
    static final String KEY_STATUS = "consentStatus";

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    void setConsentStatus(int status) {
        prefs.edit().putInt(KEY_STATUS, status).commit();
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    /**
     * Always true in this stub; the library answers from its last consent information update.
     */
    public boolean isConsentFormAvailable() {
        return true;
    }

    /** Succeeds, on the main thread; an UNKNOWN status becomes REQUIRED. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getConsentStatus() == ConsentStatus.UNKNOWN)
                setConsentStatus(ConsentStatus.REQUIRED);
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }
}
