/*
 * An immutable answer from a weather download: the provider that answered, an error flag and the
 * temperature, which is NaN on error responses built by WeatherLoadTask.
 */
package model.data.weather.api.load.response;

public final class WeatherResponse {
   private final String providerId;
   private final boolean error;
   public final double temperature;

   public WeatherResponse(String providerId, boolean error, double temperature) {
      this.providerId = providerId;
      this.error = error;
      this.temperature = temperature;
   }

   /** The provider that answered. */
   public String getId() {
      return providerId;
   }

   public boolean isError() {
      return error;
   }

   public interface Callback {
      void onResponse(WeatherResponse response);
   }
}
