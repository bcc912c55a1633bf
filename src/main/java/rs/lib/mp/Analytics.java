package rs.lib.mp;

import android.util.Log;

import java.util.Map;

/** Stand-in for the analytics service: writes each event to the log. */
public final class Analytics {
   public static void logEvent(String name, Map<String, String> params) {
      Log.i("yo.Analytics", name + (params == null ? "" : " " + params));
   }
}
