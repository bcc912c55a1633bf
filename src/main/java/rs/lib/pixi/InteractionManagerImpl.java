/*
 * Finds the display object under a stage point by walking the display tree depth first.
 */
package rs.lib.pixi;

import java.util.List;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Stage;

public final class InteractionManagerImpl {
   private final Stage stage;

   public InteractionManagerImpl(Stage stage) {
      this.stage = stage;
   }

   /** The topmost interactive display object under the stage point, or null. */
   public DisplayObject hitTest(float x, float y) {
      return hitTest(stage, x, y);
   }

   private static DisplayObject hitTest(DisplayObject dob, float x, float y) {
      // Converts the point to this object's local coordinates. A child at x 100, y 50, sized 20 by
      // 20, is hit by stage point 110, 60, which is local 10, 10.
      x -= dob.x;
      y -= dob.y;
      if (dob instanceof Container) {
         List<DisplayObject> children = ((Container) dob).children;
         // Last children are searched first because they lie on top. Children are searched even
         // when the parent is not interactive.
         for (int i = children.size() - 1; i >= 0; i--) {
            DisplayObject hit = hitTest(children.get(i), x, y);
            if (hit != null) return hit;
         }
      }
      return dob.interactive && x >= 0 && y >= 0 && x < dob.width && y < dob.height ? dob : null;
   }
}
