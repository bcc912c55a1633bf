package rs.lib.mp.pixi;

/** A node of the stage tree; x and y are relative to the parent. */
public class DisplayObject {
   public Container parent;
   public float x;
   public float y;
   public float width;
   public float height;
   public boolean interactive;
}
