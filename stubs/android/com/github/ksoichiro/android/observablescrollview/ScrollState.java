// Stand-in for Android-ObservableScrollView's com.github.ksoichiro.android.observablescrollview.ScrollState, not served by any registry here;
// written from this project's callers (com.lannelor.pager).
package com.github.ksoichiro.android.observablescrollview;

/**
 * Direction of the last scroll when a touch ends: UP when the scroll position grew (the content went up),
 * DOWN when it shrank, STOP when it did not move.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
