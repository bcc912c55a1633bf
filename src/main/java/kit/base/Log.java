/*
 * Holds a debug flag and writes warnings to the platform log under the tag "yo".
 */
package kit.base;

public final class Log {
   public static boolean isDebug = false;

   public static void warning(String message) {
      android.util.Log.w("yo", message);
   }
}
