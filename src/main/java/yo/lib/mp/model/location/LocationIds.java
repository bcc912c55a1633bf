/*
 * Trims whitespace around an id; null stays null.
 */
package yo.lib.mp.model.location;

public final class LocationIds {
   public static String normalize(String id) {
      return id == null ? null : id.trim();
   }
}
