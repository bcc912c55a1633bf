/*
 * Keeps settings as Properties strings seeded with defaults. load() fetches properties text on a
 * task thread, merges it over those values on the main thread, then fires onChange. Readers parse
 * the strings on every call.
 */
package yo.host.config;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Properties;

import core.data.location.server.config.LocationServerConfig;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.task.Task;

/** Settings the server may change: defaults here, replaced by the server's remote_config on load(). */
public final class RemoteConfig {
   public final EventDispatcher<Event> onChange = new EventDispatcher<>();
   private final Properties values = new Properties();

   public RemoteConfig() {
      values.setProperty("aggressive_background_download_allowed", "false");
      values.setProperty("disable_job_controller_if_aggressive_background_download_allowed", "false");
      values.setProperty("limit_background_weather_providers", "");
      values.setProperty("limit_background_weather_delay_ms", "300000");
      values.setProperty("forecast_enabled", "true");
   }

   /** Fetches the server's values; onChange fires once they are in. */
   public void load() {
      final StringBuilder body = new StringBuilder();
      final Task task = new Task() {
         @Override
         protected void doRun() throws Exception {
            body.append(get(LocationServerConfig.url + "remote_config"));
         }
      };
      task.onFinishSignal.add(event -> {
         // After a failed fetch or unreadable text, earlier values stay and onChange does not
         // fire.
         if (task.getError() != null) return;
         try {
            // Keys present in the server text replace their values, and keys it omits keep theirs.
            values.load(new StringReader(body.toString()));
         } catch (IOException e) {
            return;
         }
         onChange.dispatch(new Event());
      });
      task.start();
   }

   public boolean getBoolean(String key) {
      // parseBoolean is true only for "true", in any case. A missing key gives false.
      return Boolean.parseBoolean(values.getProperty(key));
   }

   public long getLong(String key) {
      // A missing key reads as 0, "300000" gives 300000, and text that is not a number throws
      // NumberFormatException.
      return Long.parseLong(values.getProperty(key, "0").trim());
   }

   public boolean isAggressiveBackgroundDownloadAllowed() {
      return getBoolean("aggressive_background_download_allowed");
   }

   /** Whether the provider is listed in limit_background_weather_providers. */
   public boolean shouldDownload(String providerId) {
      // Entries are not trimmed, so with "a, b" the provider "b" does not match. The empty default
      // splits into one empty entry, which matches no named provider.
      return Arrays.asList(values.getProperty("limit_background_weather_providers").split(",")).contains(providerId);
   }
}
