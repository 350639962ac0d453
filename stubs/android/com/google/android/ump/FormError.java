// Stand-in for Google's User Messaging Platform com.google.android.ump.FormError, not served by any registry here;
// written from this project's callers (GestPub).
package com.google.android.ump;

/** Why a consent step failed; the stand-in's steps do not fail (the listeners get null). */
public class FormError {
    /**
     * Unlike the library's FormError, this one keeps no error code or message.
     */
    private FormError() {
    }
}
