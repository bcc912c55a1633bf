/*
 * Logs info and warning lines to the platform log under the tag "yo" and keeps the newest 50 in
 * memory, where getRecent reads them.
 */
package base.android;

import java.util.ArrayDeque;

public final class Log {
   private static final String TAG = "yo";
   private static final int RECENT_SIZE = 50;
   private static final ArrayDeque<String> recent = new ArrayDeque<>();

   public static void i(String message) {
      android.util.Log.i(TAG, message);
      remember(message);
   }

   public static void warn(String message, String details) {
      android.util.Log.w(TAG, message + ", " + details);
      remember(message + ", " + details);
   }

   /** The last lines logged, oldest first. */
   public static synchronized String getRecent() {
      return String.join("\n", recent);
   }

   private static synchronized void remember(String line) {
      if (recent.size() == RECENT_SIZE) {
         recent.removeFirst();
      }
      recent.addLast(line);
   }
}
