package model.data.weather.api.load;

public final class WeatherRequest {
   public final String locationId;
   public final String requestId;
   /** The weather provider, null for the server's default. */
   public String providerId;
   /** Download even when the loader already has a response. */
   public boolean forced;
   public String clientItem;
   public long downloadDelay;

   public WeatherRequest(String locationId, String requestId) {
      this.locationId = locationId;
      this.requestId = requestId;
   }

   public String getId() {
      return providerId;
   }
}
