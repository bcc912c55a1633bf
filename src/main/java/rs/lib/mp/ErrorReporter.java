package rs.lib.mp;

import android.util.Log;

/** Stand-in for the crash reporting service: writes what it is given to the log. */
public final class ErrorReporter {
   public static void setParam(String key, String value) {
      Log.i("yo.ErrorReporter", key + "=" + value);
   }

   public static void report(Throwable e) {
      reportException(e);
   }

   public static void reportException(Throwable e) {
      Log.e("yo.ErrorReporter", "exception", e);
   }
}
