/*
 * Turns flings on a view into four direction callbacks, which do nothing until a subclass
 * overrides them. onTouch hands every event to a GestureDetector, whose listener decides the main
 * axis and checks the distance and speed thresholds.
 */
package com.lannelor.tools;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Detection des balayages (swipe) sur une vue : a surcharger onSwipeLeft/Right/Top/Bottom
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	// Distance (px) et vitesse (px/s) minimales d'un balayage
	private static final int SWIPE_DISTANCE_MIN = 100;
	private static final int SWIPE_VITESSE_MIN = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public boolean onTouch(View vue, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	public void onSwipeTop() {
	}

	public void onSwipeBottom() {
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down event makes onTouch return true, so the view keeps receiving the
			// rest of the gesture and onFling can fire.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vitesseX, float vitesseY) {
			// The platform can pass a null first event; without it no distance can be measured.
			if (e1 == null || e2 == null) return false;
			float ecartX = e2.getX() - e1.getX();
			float ecartY = e2.getY() - e1.getY();
			// The axis with the larger displacement wins: ecartX 150 and ecartY -40 is horizontal,
			// and with vitesseX 800 (above 100) it calls onSwipeRight.
			if (Math.abs(ecartX) > Math.abs(ecartY)) {
				// Balayage horizontal
				if (Math.abs(ecartX) > SWIPE_DISTANCE_MIN && Math.abs(vitesseX) > SWIPE_VITESSE_MIN) {
					if (ecartX > 0) {
						onSwipeRight();
					} else {
						onSwipeLeft();
					}
					return true;
				}
			} else {
				// Balayage vertical
				if (Math.abs(ecartY) > SWIPE_DISTANCE_MIN && Math.abs(vitesseY) > SWIPE_VITESSE_MIN) {
					if (ecartY > 0) {
						onSwipeBottom();
					} else {
						onSwipeTop();
					}
					return true;
				}
			}
			// Too short or too slow: the fling is not consumed and no callback runs.
			return false;
		}
	}
}
