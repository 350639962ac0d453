// Stand-in for Android-ObservableScrollView's com.github.ksoichiro.android.observablescrollview.Scrollable, not served by any registry here;
// written from this project's callers (com.lannelor.pager).
package com.github.ksoichiro.android.observablescrollview;

import android.view.ViewGroup;

/** A view that reports its vertical scroll to ObservableScrollViewCallbacks. */
public interface Scrollable {
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /** Accepted and unused (the callers pass null). */
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);

    void scrollVerticallyTo(int y);

    int getCurrentScrollY();
}
