/*
 * Immutable pair of a widget's location id and layout id.
 */
package yo.widget;

public final class WidgetInfo {
   public final String locationId;
   public final int layoutId;

   public WidgetInfo(String locationId, int layoutId) {
      this.locationId = locationId;
      this.layoutId = layoutId;
   }
}
