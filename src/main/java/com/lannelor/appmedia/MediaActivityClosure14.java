package com.lannelor.appmedia;

import android.view.View;

public class MediaActivityClosure14 implements View.OnClickListener {
    @Override
    public void onClick(final View view) {
        throw null;
    }
}
