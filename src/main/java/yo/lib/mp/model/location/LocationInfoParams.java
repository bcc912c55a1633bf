/*
 * Input for LocationInfoTask: the resolved id plus the background and clientItem query values.
 */
package yo.lib.mp.model.location;

public final class LocationInfoParams {
   public final String resolvedId;
   public boolean background;
   public String clientItem;

   public LocationInfoParams(String resolvedId) {
      this.resolvedId = resolvedId;
   }
}
