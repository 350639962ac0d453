/*
 * A LinearLayoutManager whose smoothScrollToPosition ends with the target item aligned to the top
 * of the list, moving at a fixed 110 ms per inch of screen. The scroller is an anonymous subclass
 * of the inner TopSnappedSmoothScroller, which supplies the top alignment. The scroll direction
 * comes from the layout manager's own computeScrollVectorForPosition.
 */
package com.lannelor.pager;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    /**
     * Time to scroll one inch; a larger value gives a slower scroll. At 440 dpi this is 110 / 440
     * = 0.25 ms per pixel.
     */
    private static final float MILLISECONDS_PER_INCH = 110f;
    private Context mContext;

    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mContext = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {

        RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext()) {
            //This controls the direction in which smoothScroll looks
            //for your view
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Lets the scroller know in which direction the target lies when its view is not
                // laid out yet.
                return SmoothScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            //Downcast to float, use float divide otherwise
            //integer division trucates results
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Dividing by densityDpi gives milliseconds per pixel, so the speed in inches is
                // the same on every screen density.
                return MILLISECONDS_PER_INCH/displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        // The state argument is not used; the scroll starts from the current layout.
        startSmoothScroll(smoothScroller);
    }

    /**
     * An inner class rather than a static one, so it can call the enclosing manager's
     * computeScrollVectorForPosition; it needs an instance of that manager.
     */
    public class TopSnappedSmoothScroller extends LinearSmoothScroller {
        public TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return SmoothScrollLinearLayoutManager.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public int getVerticalSnapPreference() {
            // Aligns the top of the target with the top of the list, even when the item is already
            // partly visible.
            return SNAP_TO_START;
        }
    }
}
