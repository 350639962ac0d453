// Stand-in for Google's User Messaging Platform com.google.android.ump.ConsentRequestParameters, not served by any registry here;
// written from this project's callers (GestPub).
package com.google.android.ump;

/** Parameters of a consent information update; accepted and unused. */
public class ConsentRequestParameters {

    public static class Builder {
        public Builder() {
        }

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }

    private ConsentRequestParameters() {
    }
}
