/*
 * Contract for a detector that takes touch events, reports scaling state, and notifies a listener.
 */
package com.ixnerio.views.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);
}
