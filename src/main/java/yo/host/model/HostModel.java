/*
 * Holds the host's location manager and widget list and persists them in the "model"
 * SharedPreferences file. The constructor reads the home id, the selected id and two
 * newline-separated lists of tab-separated records into memory once. save writes all four keys
 * back in a single asynchronous edit. Callers change the returned LocationManager or
 * WidgetInfoList and then call save, as NavigationFragment does.
 */
package yo.host.model;

import android.content.Context;
import android.content.SharedPreferences;

import yo.app.R;
import yo.lib.mp.model.location.LocationManager;
import yo.widget.WidgetInfo;
import yo.widget.WidgetInfoList;

/** The locations and widgets, loaded from SharedPreferences at once and saved on request. */
public final class HostModel {
   private final SharedPreferences prefs;
   private final LocationManager locationManager = new LocationManager();
   private final WidgetInfoList widgets = new WidgetInfoList();

   public HostModel(Context context) {
      prefs = context.getSharedPreferences("model", Context.MODE_PRIVATE);
      // When nothing is saved, home falls back to the id from resources.
      locationManager.setHomeId(prefs.getString("home", context.getString(R.string.home_location_id)));
      // Falls back to the manager's own current value, so a missing key leaves the selection
      // unchanged.
      locationManager.setSelectedId(prefs.getString("selected", locationManager.getSelectedId()));
      // Empty preferences give one empty line, which the parts check skips; the split limit of 2
      // keeps further tabs in the name, e.g. "a\tb\tc" gives id "a" and name "b\tc".
      for (String line : prefs.getString("locations", "").split("\n")) {
         String[] parts = line.split("\t", 2);
         if (parts.length == 2) {
            locationManager.addLocation(parts[0], parts[1]);
         }
      }
      for (String widget : prefs.getString("widgets", "").split("\n")) {
         String[] parts = widget.split("\t", 2);
         if (parts.length == 2) {
            // A second column that is not a number throws NumberFormatException out of the
            // constructor.
            widgets.add(new WidgetInfo(parts[0], Integer.parseInt(parts[1])));
         }
      }
   }

   public LocationManager getLocationManager() {
      return locationManager;
   }

   public WidgetInfoList getWidgets() {
      return widgets;
   }

   /** Locations are saved as "id TAB name" lines, the home one among them once its name is known. */
   public void save() {
      StringBuilder locations = new StringBuilder();
      for (String id : locationManager.getLocationIds()) {
         String name = locationManager.getLocationName(id);
         // A location whose name is not known yet is not written, so it is not restored on the
         // next load.
         if (name != null) {
            locations.append(id).append('\t').append(name).append('\n');
         }
      }
      StringBuilder widgetLines = new StringBuilder();
      for (WidgetInfo info : widgets.getInfos()) {
         widgetLines.append(info.locationId).append('\t').append(info.layoutId).append('\n');
      }
      // All four keys go into one edit and are saved together; apply writes to disk
      // asynchronously.
      prefs.edit().putString("home", locationManager.resolveHomeId()).putString("selected", locationManager.getSelectedId())
              .putString("locations", locations.toString()).putString("widgets", widgetLines.toString()).apply();
   }
}
