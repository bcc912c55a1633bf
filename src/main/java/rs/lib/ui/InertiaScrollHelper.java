/*
 * Feeds a drag's touches to a VelocityTracker and takes the horizontal speed on release.
 * startInertia then dispatches steps of decaying speed on onStep until the speed falls under one
 * pixel per frame.
 */
package rs.lib.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.VelocityTracker;

import rs.lib.event.Signal;
import rs.lib.mp.event.Event;
import rs.lib.mp.pixi.TouchEvent;

/** Keeps a horizontal drag going after release: steps of decaying speed on the main looper. */
public final class InertiaScrollHelper {
   public final Signal<Event> onStep = new Signal<>();
   private final Handler handler = new Handler(Looper.getMainLooper());
   private final VelocityTracker tracker = VelocityTracker.obtain();
   /** Pixels per 16 ms frame. */
   private float speed;
   private final Runnable step = new Runnable() {
      @Override
      public void run() {
         // For example, a speed of 10 gives 22 steps (10, 9, 8.1 and so on down to about 1.09),
         // about 90 pixels in all.
         if (Math.abs(speed) < 1) return;
         onStep.dispatch(new InertiaEvent(speed));
         speed *= 0.9f;
         handler.postDelayed(this, 16);
      }
   };

   public void onTouchDown(TouchEvent touch) {
      // Clearing drops the previous gesture's movements.
      tracker.clear();
      tracker.addMovement(touch.getNativeEvent());
   }

   public void onTouchMove(TouchEvent touch) {
      tracker.addMovement(touch.getNativeEvent());
   }

   public void onTouchUp(TouchEvent touch) {
      tracker.addMovement(touch.getNativeEvent());
      // A unit of 16 ms gives pixels per frame, the unit that step uses, with a sign that follows
      // the drag direction.
      tracker.computeCurrentVelocity(16);
      speed = tracker.getXVelocity();
   }

   public void onTouchCancel(TouchEvent touch) {
      tracker.clear();
   }

   public void startInertia() {
      // Removing any pending step first keeps a single chain of steps.
      stop();
      handler.post(step);
   }

   public void stop() {
      handler.removeCallbacks(step);
   }

   public void dispose() {
      stop();
      tracker.recycle();
   }

   public static final class InertiaEvent extends Event {
      public final float dx;

      public InertiaEvent(float dx) {
         this.dx = dx;
      }
   }
}
