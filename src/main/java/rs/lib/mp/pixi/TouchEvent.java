/*
 * A thin wrapper that passes each query straight to the wrapped MotionEvent.
 */
package rs.lib.mp.pixi;

import android.view.MotionEvent;

/** A touch on the stage, over the platform's MotionEvent. */
public final class TouchEvent {
   private final MotionEvent event;

   public TouchEvent(MotionEvent event) {
      this.event = event;
   }

   public int getAction() {
      // The action is masked, so a second finger gives ACTION_POINTER_DOWN, and that pointer's
      // index is read through getActionIndex.
      return event.getActionMasked();
   }

   public MotionEvent getNativeEvent() {
      return event;
   }

   public float getX(int index) {
      return event.getX(index);
   }

   public float getY(int index) {
      return event.getY(index);
   }

   public int getPointerId(int index) {
      return event.getPointerId(index);
   }

   public int findPointerIndex(int pointerId) {
      // Pointer ids stay fixed for a whole gesture while indices may shift. The platform returns
      // -1 when the id is absent from this event.
      return event.findPointerIndex(pointerId);
   }

   public int getPointerCount() {
      return event.getPointerCount();
   }

   public int getActionIndex() {
      return event.getActionIndex();
   }
}
