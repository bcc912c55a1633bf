/*
 * Runs one Runnable on the main looper that counts, reschedules itself and dispatches onTick.
 * start, stop and reset post it, remove it and zero its count.
 */
package rs.lib.mp.time;

import android.os.Handler;
import android.os.Looper;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/** Ticks every delay ms on the main looper and stops after repeatCount ticks (0: never). */
public final class Timer {
   public final EventDispatcher<Event> onTick = new EventDispatcher<>();
   private final Handler handler = new Handler(Looper.getMainLooper());
   private final int delay;
   private final int repeatCount;
   private int count;
   private boolean running;
   private final Runnable tick = new Runnable() {
      @Override
      public void run() {
         count++;
         // For example, repeatCount 3 with delay 100 ticks at 100, 200 and 300 ms, then stops.
         // Rescheduling comes before dispatch, so a listener's stop() removes the next tick.
         if (repeatCount > 0 && count >= repeatCount) {
            running = false;
         } else {
            handler.postDelayed(this, delay);
         }
         onTick.dispatch(new Event());
      }
   };

   public Timer(int delay, int repeatCount) {
      this.delay = delay;
      this.repeatCount = repeatCount;
   }

   public void start() {
      if (running) return;
      running = true;
      // The first tick comes after one delay, not at once.
      handler.postDelayed(tick, delay);
   }

   public void stop() {
      running = false;
      handler.removeCallbacks(tick);
   }

   /** Stops the timer and sets its tick count back to 0. */
   public void reset() {
      stop();
      count = 0;
   }

   public boolean isRunning() {
      return running;
   }
}
