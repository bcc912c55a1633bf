package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.List;

/** A display object holding others; later children lie on top. */
public class Container extends DisplayObject {
   public final List<DisplayObject> children = new ArrayList<>();

   public void addChild(DisplayObject child) {
      child.parent = this;
      children.add(child);
   }
}
