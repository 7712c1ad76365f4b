/*
 * Tracks the current touch points of a gesture in a map from pointer id to the latest position and
 * pressure. handleAction is given each MotionEvent: down, pointer-down and move events re-record
 * every pointer, a lifted pointer is removed, and the masked action code is returned to the
 * caller.
 */
package jp.co.pridera.ChainsawBunny;

import android.view.MotionEvent;

import java.util.Hashtable;

public final class TouchTracker {
	
	public Hashtable<Integer, PointerState> pointers = new Hashtable<Integer, PointerState>();

	public static final class PointerState {
		
		public float positionX;
		public float positionY;
		public float pressure;
	}

	public final void recordPointers(MotionEvent event) {
		int pointerCount = event.getPointerCount();

		for (int i = 0; i < pointerCount; i++) {
			int id = event.getPointerId(i);
			PointerState state = new PointerState();
			
			state.positionX = event.getX(i);
			state.positionY = event.getY(i);
			state.pressure = event.getPressure(i);
			
			// A new state object replaces the earlier one for this id, so a caller holding an old
			// PointerState sees no updates.
			pointers.put(id, state);
		}
	}

	public final int handleAction(MotionEvent event) {
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		
		// Codes not listed, such as ACTION_CANCEL, leave the map unchanged.
		switch(actionCode) {
		case MotionEvent.ACTION_DOWN:
			recordPointers(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			recordPointers(event);
			break;
		case MotionEvent.ACTION_UP:
			pointers.remove(event.getPointerId(0));
			break;

		case MotionEvent.ACTION_POINTER_UP:
			recordPointers(event);
			// For example, when the second of two fingers lifts, bits 8 to 15 of the action hold
			// index 1.
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			// Now, we remove the pointer.
			int pointerId = event.getPointerId(pointerIndex);
			pointers.remove(pointerId);
			break;
		case MotionEvent.ACTION_MOVE:
			recordPointers(event);
			break;
		}
		return actionCode;
	}

}
