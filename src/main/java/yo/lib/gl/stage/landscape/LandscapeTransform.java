package yo.lib.gl.stage.landscape;

/** Maps the landscape to the view: view point = pan + scale * landscape point. */
public final class LandscapeTransform {
   public float scale = 1;
   public float panX;
   public float panY;

   public void assign(LandscapeTransform t) {
      scale = t.scale;
      panX = t.panX;
      panY = t.panY;
   }
}
