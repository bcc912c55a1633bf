/*
 * Parses the landscapes string array into immutable descriptions and keeps, for each landscape, a
 * view transform per orientation that is loaded on first use. Each item is split on '|' into six
 * fields, and the colour goes through Color.parseColor. getOrientationInfo reads a saved transform
 * from Options the first time an orientation is asked for. apply writes the current transforms
 * back under the same per-id keys as three space-separated floats.
 */
package yo.lib.gl.stage.landscape;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import yo.app.R;
import yo.lib.model.repository.Options;

/** One item of the "landscapes" resource: "id|title|night|premium|downloads|#colour". */
public final class LandscapeInfo {
   public final String id;
   public final String title;
   public final boolean night;
   public final boolean premium;
   public final int downloads;
   public final int color;
   /**
    * Slot 0 holds the horizontal orientation and slot 1 the vertical; each stays null until
    * getOrientationInfo first asks for it.
    */
   private final OrientationInfo[] orientations = new OrientationInfo[2];

   private LandscapeInfo(String item) {
      // The pipe is escaped because split takes a regex; fewer than six fields throw
      // ArrayIndexOutOfBoundsException, and a bad number or colour throws as well.
      String[] parts = item.split("\\|");
      id = parts[0];
      title = parts[1];
      // parseBoolean gives true only for "true" in any letter case; any other text is false.
      night = Boolean.parseBoolean(parts[2]);
      premium = Boolean.parseBoolean(parts[3]);
      downloads = Integer.parseInt(parts[4]);
      color = Color.parseColor(parts[5]);
   }

   public static List<LandscapeInfo> loadAll(Context context) {
      List<LandscapeInfo> infos = new ArrayList<>();
      for (String item : context.getResources().getStringArray(R.array.landscapes)) {
         infos.add(new LandscapeInfo(item));
      }
      return infos;
   }

   /** index 1 is horizontal, 2 vertical; the transform starts as apply() saved it. */
   public OrientationInfo getOrientationInfo(int index) {
      // index must be 1 or 2; any other value falls outside the array.
      OrientationInfo orientation = orientations[index - 1];
      if (orientation == null) {
         orientation = orientations[index - 1] = new OrientationInfo();
         // Options is read only on the first call per orientation; later calls return the cached
         // object.
         String saved = Options.getRead().getString(key(index), null);
         if (saved != null) {
            // Example: "1.5 -20.0 0.0" gives scale 1.5, panX -20 and panY 0.
            String[] parts = saved.split(" ");
            orientation.transform = new LandscapeTransform();
            orientation.transform.scale = Float.parseFloat(parts[0]);
            orientation.transform.panX = Float.parseFloat(parts[1]);
            orientation.transform.panY = Float.parseFloat(parts[2]);
         }
      }
      return orientation;
   }

   /** Saves the orientations' transforms in Options. */
   public void apply() {
      for (int index = 1; index <= 2; index++) {
         LandscapeTransform t = getOrientationInfo(index).transform;
         // An orientation without a transform writes nothing, so the value already saved under its
         // key stays.
         if (t != null) Options.getRead().setString(key(index), t.scale + " " + t.panX + " " + t.panY);
      }
   }

   private String key(int index) {
      // Example: id "beach" and index 2 give "landscape_transform_beach_2".
      return "landscape_transform_" + id + "_" + index;
   }

   public static final class OrientationInfo {
      public LandscapeTransform transform;
   }
}
