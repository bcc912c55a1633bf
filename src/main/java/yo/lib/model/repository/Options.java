package yo.lib.model.repository;

import android.content.Context;
import android.content.SharedPreferences;

import rs.lib.mp.AppContext;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/** The user's settings, kept in SharedPreferences; onChange fires when one is written. */
public final class Options {
   private static Options read;
   public final EventDispatcher<Event> onChange = new EventDispatcher<>();
   private final Context context;
   private final SharedPreferences prefs;

   private Options(Context context) {
      this.context = context;
      prefs = context.getSharedPreferences("options", Context.MODE_PRIVATE);
   }

   public static Options getRead() {
      // A new application context (a test's) gets its own settings.
      if (read == null || read.context != AppContext.getContext()) {
         read = new Options(AppContext.getContext());
      }
      return read;
   }

   public String getString(String key, String defaultValue) {
      return prefs.getString(key, defaultValue);
   }

   public void setString(String key, String value) {
      prefs.edit().putString(key, value).apply();
      onChange.dispatch(new Event());
   }
}
