package rs.lib.mp.pixi;

import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rs.lib.mp.Action;
import rs.lib.mp.MainExecutor;
import rs.lib.pixi.PixiRendererImpl;

/** The stage thread, which is the main thread. */
public final class ThreadController {
   private final PixiRendererImpl renderer;

   public ThreadController(PixiRendererImpl renderer) {
      this.renderer = renderer;
   }

   /** Runs the action at once when called on the main thread, else posts it there. */
   public void queueEvent(Action action) {
      MainExecutor.get().execute(action::run);
   }

   public void post(Function0<Unit> function) {
      MainExecutor.get().post(function);
   }

   public void assertThread() {
      if (Looper.myLooper() != Looper.getMainLooper()) {
         throw new IllegalStateException("not on the stage thread");
      }
   }

   public PixiRendererImpl getRenderer() {
      return renderer;
   }
}
