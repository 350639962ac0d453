// Stand-in for Android-ObservableScrollView's com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks, not served by any registry here;
// written from this project's callers (com.lannelor.pager).
package com.github.ksoichiro.android.observablescrollview;

/** What a Scrollable reports to its callbacks. */
public interface ObservableScrollViewCallbacks {
    /**
     * @param scrollY     current vertical scroll position, in pixels
     * @param firstScroll true for the first scroll after a touch down
     * @param dragging    true while a finger is down
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
