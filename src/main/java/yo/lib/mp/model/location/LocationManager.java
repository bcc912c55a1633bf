package yo.lib.mp.model.location;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import model.data.weather.api.load.WeatherLoader;
import model.data.weather.api.load.WeatherRequest;
import model.data.weather.api.load.response.WeatherResponse;

import rs.lib.mp.MainExecutor;

/**
 * The home location, the stored ones and the selected one. "#home" stands for the home location
 * until it is resolved. Names come from LocationInfoTask, which may write them off the main thread.
 */
public final class LocationManager {
   private String homeId;
   private String selectedId = "#home";
   private final List<String> ids = new ArrayList<>();
   private final Map<String, String> names = new ConcurrentHashMap<>();

   public String resolveHomeId() {
      return homeId;
   }

   public String resolveId(String id) {
      return "#home".equals(id) ? homeId : id;
   }

   public String getSelectedId() {
      return selectedId;
   }

   public void setSelectedId(String id) {
      selectedId = id;
   }

   public void setHomeId(String id) {
      homeId = id;
   }

   public boolean isHomeLoaded() {
      return homeId != null && names.containsKey(homeId);
   }

   /** The home id first, then the stored ones. */
   public List<String> getLocationIds() {
      List<String> result = new ArrayList<>();
      if (homeId != null) {
         result.add(homeId);
      }
      for (String id : ids) {
         if (!id.equals(homeId)) {
            result.add(id);
         }
      }
      return result;
   }

   public String getLocationName(String id) {
      return names.get(id);
   }

   public void setLocationName(String id, String name) {
      names.put(id, name);
   }

   public void addLocation(String id, String name) {
      if (!ids.contains(id)) {
         ids.add(id);
      }
      names.put(id, name);
   }

   public WeatherRequest getWeatherRequest(String locationId, String requestId) {
      return new WeatherRequest(resolveId(locationId), requestId);
   }

   /** Calls back on the main thread with the home location's current response, null if none. */
   public void requestWeather(boolean background, String requestId, WeatherResponse.Callback callback) {
      WeatherResponse response = WeatherLoader.getInstance().load(getWeatherRequest("#home", requestId), false);
      MainExecutor.get().post(() -> {
         callback.onResponse(response);
         return Unit.INSTANCE;
      });
   }
}
