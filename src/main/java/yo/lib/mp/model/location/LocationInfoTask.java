/*
 * Builds the location_info URL once from the params. When run, it fetches that URL, parses the
 * JSON reply and stores the reply's name under the reply's id in the host's LocationManager.
 */
package yo.lib.mp.model.location;

import java.net.URLEncoder;

import org.json.JSONObject;

import core.data.location.server.config.LocationServerConfig;

import rs.lib.mp.task.Task;

import yo.host.Host;

/** Downloads a location's info from the location server; its name is kept in LocationManager. */
public final class LocationInfoTask extends Task {
   private final String request;

   public LocationInfoTask(LocationInfoParams params) {
      // String.valueOf turns a null id or clientItem into the text "null" before encoding;
      // background is sent as 1 or 0.
      request = LocationServerConfig.url + "location_info?id=" + URLEncoder.encode(String.valueOf(params.resolvedId))
              + "&client=" + URLEncoder.encode(String.valueOf(params.clientItem)) + "&background=" + (params.background ? 1 : 0);
   }

   public String getRequest() {
      return request;
   }

   @Override
   protected void doRun() throws Exception {
      JSONObject json = new JSONObject(get(request));
      Host.getInstance().getModel().getLocationManager().setLocationName(json.getString("id"), json.getString("name"));
   }
}
