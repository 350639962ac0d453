// Part of the stand-in for Android-ObservableScrollView, not served by any registry here;
// written from this project's callers (com.lannelor.pager). Shared by ObservableRecyclerView and ObservableScrollView.
package com.github.ksoichiro.android.observablescrollview;

import android.view.MotionEvent;

/**
 * Reports a scrollable view's scrolls, touch down, and touch up or cancel with the direction of the last scroll.
 */
class ScrollObserver {

    ObservableScrollViewCallbacks callbacks;
    private ScrollState scrollState = ScrollState.STOP;
    private boolean dragging = false;
    private boolean firstScroll = false;

    void onScroll(int scrollY, int oldScrollY) {
        if (scrollY > oldScrollY)
            scrollState = ScrollState.UP;
        else if (scrollY < oldScrollY)
            scrollState = ScrollState.DOWN;
        if (callbacks != null)
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        firstScroll = false;
    }

    void onTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                firstScroll = true;
                scrollState = ScrollState.STOP;
                if (callbacks != null)
                    callbacks.onDownMotionEvent();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (callbacks != null)
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                break;
        }
    }
}
