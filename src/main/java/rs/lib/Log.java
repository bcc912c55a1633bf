/*
 * Writes warnings and debug lines to the platform log under the tag "yo".
 */
package rs.lib;

public final class Log {
   public static void warn(String message) {
      android.util.Log.w("yo", message);
   }

   public static void debug(String message) {
      android.util.Log.d("yo", message);
   }
}
