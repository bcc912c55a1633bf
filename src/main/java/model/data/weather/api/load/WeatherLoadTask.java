/*
 * Downloads one weather response on a task thread and files it in WeatherLoader. The loader also
 * lists the task as running from start until its finish signal.
 */
package model.data.weather.api.load;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

import core.data.location.server.config.LocationServerConfig;

import model.data.weather.api.load.response.WeatherResponse;

import rs.lib.mp.task.Task;

/**
 * Waits the request's downloadDelay, then answers from the loader's current response unless the
 * request is forced, else downloads the weather and stores it in the loader.
 */
public final class WeatherLoadTask extends Task {
   private final WeatherRequest request;

   public WeatherLoadTask(WeatherRequest request) {
      this.request = request;
   }

   public WeatherRequest getRequest() {
      return request;
   }

   @Override
   public void start() {
      WeatherLoader loader = WeatherLoader.getInstance();
      loader.running.add(this);
      // Removal rides on the finish signal, so a task that fails or is cancelled also leaves the
      // list that isLoading reads.
      onFinishSignal.add(event -> loader.running.remove(this));
      super.start();
   }

   @Override
   protected void doRun() throws Exception {
      Thread.sleep(request.downloadDelay);
      WeatherLoader loader = WeatherLoader.getInstance();
      if (!request.forced && loader.load(request, false) != null) {
         return;
      }
      // For example, location "a b", request "current", a null client and no provider give
      // weather?location=a+b&request=current&client=null.
      String url = LocationServerConfig.url + "weather?location=" + URLEncoder.encode(request.locationId) + "&request="
              + request.requestId + "&client=" + URLEncoder.encode(String.valueOf(request.clientItem))
              + (request.providerId == null ? "" : "&provider=" + request.providerId);
      StringBuilder body = new StringBuilder();
      int status = get(url, body);
      if (status != 200) {
         // The error response, with a NaN temperature, is stored before the throw. The loader then
         // holds an answer for this key, and the exception becomes the task's error.
         loader.put(request, new WeatherResponse(request.providerId, true, Double.NaN));
         throw new IOException("status " + status + ", " + url);
      }
      JSONObject json = new JSONObject(body.toString());
      // A body without "provider" or "temperature" throws JSONException, which leaves the stored
      // response unchanged.
      loader.put(request, new WeatherResponse(json.getString("provider"), false, json.getDouble("temperature")));
   }
}
