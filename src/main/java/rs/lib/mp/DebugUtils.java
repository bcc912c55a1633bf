/*
 * Writes debug lines under the tag "yo" and turns stack traces into text. getCallStack captures
 * the calling thread's stack through a new Throwable.
 */
package rs.lib.mp;

import android.util.Log;

public final class DebugUtils {
   public static void log(String message) {
      Log.d("yo", message);
   }

   public static String getCallStack() {
      return getStackTrace(new Throwable());
   }

   public static String getStackTrace(Throwable e) {
      return Log.getStackTraceString(e);
   }
}
