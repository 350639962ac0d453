/*
 * Click listener whose onClick throws a NullPointerException for any clicked view, since it
 * executes throw null.
 */
package com.lannelor.appmedia;

import android.view.View;

public class MediaActivityClickListener implements View.OnClickListener {
    @Override
    public void onClick(final View view) {
        throw null;
    }
}
