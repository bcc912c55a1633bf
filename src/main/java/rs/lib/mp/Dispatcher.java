package rs.lib.mp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The app's work thread, which is the main thread. */
public final class Dispatcher {
   private static final Dispatcher instance = new Dispatcher();

   public static Dispatcher getInstance() {
      return instance;
   }

   public void post(Function0<Unit> function) {
      MainExecutor.get().post(function);
   }
}
