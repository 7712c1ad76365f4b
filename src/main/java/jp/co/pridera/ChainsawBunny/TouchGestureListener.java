/*
 * Forwards double taps and long presses, with the event's x and y, to native code through
 * ChainsawBunnyJni, then returns the base listener's default result.
 */
package jp.co.pridera.ChainsawBunny;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
    
    private ChainsawBunnyActivity activity;
    
    TouchGestureListener(ChainsawBunnyActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        ChainsawBunnyJni.onDoubleTap(e.getX(), e.getY());
        return super.onDoubleTap(e);
    }
    
    @Override
    public final void onLongPress(MotionEvent e) {
        ChainsawBunnyJni.onLongPress(e.getX(), e.getY());
        super.onLongPress(e);
    }
}
