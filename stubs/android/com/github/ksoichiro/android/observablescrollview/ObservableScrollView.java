// Stand-in for Android-ObservableScrollView's com.github.ksoichiro.android.observablescrollview.ObservableScrollView, not served by any registry here;
// written from this project's callers (com.lannelor.pager).
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView that reports to its callbacks: each scroll (position from getScrollY()),
 * touch down, and touch up or cancel with the direction of the last scroll.
 */
public class ObservableScrollView extends ScrollView implements Scrollable {

    private final ScrollObserver observer = new ScrollObserver();

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        observer.onScroll(t, oldt);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        observer.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        observer.callbacks = listener;
    }

    /**
     * Ignored in this stub, unlike the library, which passes touch moves on to the given view
     * group.
     */
    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
    }

    @Override
    public void scrollVerticallyTo(int y) {
        scrollTo(0, y);
    }

    @Override
    public int getCurrentScrollY() {
        return getScrollY();
    }
}
