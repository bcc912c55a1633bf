/*
 * Holds the application context in a static field. Host sets it in onCreate, and reads before that
 * return null.
 */
package rs.lib.mp;

import android.content.Context;

public final class AppContext {
   private static Context context;

   public static Context getContext() {
      return context;
   }

   public static void setContext(Context value) {
      context = value;
   }
}
