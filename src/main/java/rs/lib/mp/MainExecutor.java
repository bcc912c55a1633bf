package rs.lib.mp;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs code on the main looper. */
public final class MainExecutor {
   private static final MainExecutor instance = new MainExecutor();
   private final Handler handler = new Handler(Looper.getMainLooper());

   public static MainExecutor get() {
      return instance;
   }

   /** Runs at once when called on the main thread, else posts. */
   public void execute(Runnable runnable) {
      if (Looper.myLooper() == Looper.getMainLooper()) {
         runnable.run();
      } else {
         handler.post(runnable);
      }
   }

   public void post(Function0<Unit> function) {
      handler.post(function::invoke);
   }
}
