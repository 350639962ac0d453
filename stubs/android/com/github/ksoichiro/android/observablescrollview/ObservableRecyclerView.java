// Stand-in for Android-ObservableScrollView's com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView, not served by any registry here;
// written from this project's callers (com.lannelor.pager).
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that reports to its callbacks: each scroll (position from computeVerticalScrollOffset()),
 * touch down, and touch up or cancel with the direction of the last scroll.
 */
public class ObservableRecyclerView extends RecyclerView implements Scrollable {

    private final ScrollObserver observer = new ScrollObserver();
    private int prevScrollY = 0;

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        int scrollY = getCurrentScrollY();
        observer.onScroll(scrollY, prevScrollY);
        prevScrollY = scrollY;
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
        scrollBy(0, y - getCurrentScrollY());
    }

    @Override
    public int getCurrentScrollY() {
        return computeVerticalScrollOffset();
    }
}
