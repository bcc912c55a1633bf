/*
 * A singleton store of weather responses keyed by "locationId/requestId", written by
 * WeatherLoadTask and read by callers and by the task itself. The running list, filled by the
 * tasks, answers isLoading.
 */
package model.data.weather.api.load;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import model.data.weather.api.load.response.WeatherResponse;

/** The current weather response for each location and request, and the loads running now. */
public final class WeatherLoader {
   private static final WeatherLoader instance = new WeatherLoader();
   private final Map<String, WeatherResponse> responses = new ConcurrentHashMap<>();
   final List<WeatherLoadTask> running = new ArrayList<>();

   public static WeatherLoader getInstance() {
      return instance;
   }

   /** The current response for the request's location and request id; download starts a load. */
   public WeatherResponse load(WeatherRequest request, boolean download) {
      if (download) {
         // The task runs on its own thread, so the value returned below is whatever was stored
         // before, or null if nothing was.
         new WeatherLoadTask(request).start();
      }
      // For example, location "L1" and request "current" give the key "L1/current".
      return responses.get(request.locationId + "/" + request.requestId);
   }

   void put(WeatherRequest request, WeatherResponse response) {
      responses.put(request.locationId + "/" + request.requestId, response);
   }

   public static boolean isLoading(String locationId, String requestId, String providerId) {
      for (WeatherLoadTask task : instance.running) {
         WeatherRequest request = task.getRequest();
         // The provider is compared through getId(), which returns the request's providerId.
         // Objects.equals lets two null providers match.
         if (request.locationId.equals(locationId) && request.requestId.equals(requestId) && Objects.equals(request.getId(), providerId)) {
            return true;
         }
      }
      return false;
   }
}
