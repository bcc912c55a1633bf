package rs.lib.gl.util;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;

public final class DobUtil {
   /** True when dob is the container or inside it. */
   public static boolean contains(Container container, DisplayObject dob) {
      for (DisplayObject d = dob; d != null; d = d.parent) {
         if (d == container) return true;
      }
      return false;
   }
}
