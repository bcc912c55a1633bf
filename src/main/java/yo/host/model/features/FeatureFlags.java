/*
 * Reads the "forecast_enabled" boolean from Host's remote config on every call.
 */
package yo.host.model.features;

import yo.host.Host;

public final class FeatureFlags {
   public static boolean isForecastEnabled() {
      return Host.getInstance().getRemoteConfig().getBoolean("forecast_enabled");
   }
}
