package yo.lib.gl.stage.landscape;

import rs.lib.mp.pixi.DisplayObject;

/** The landscape's picture; at zoom 1 it fills the view, and it always covers it. */
public final class LandscapeView extends DisplayObject {
   private static final float MAX_ZOOM = 3;
   /** Set once the view has a size; its scale is 1, so the zoom is the transform's scale. */
   public LandscapeTransform defaultTransform;
   public LandscapeTransform transform;

   public float getZoom() {
      return transform.scale;
   }

   /** The landscape point under the focus stays there. */
   public void setZoom(float value, float focusX, float focusY) {
      float scale = Math.max(1, Math.min(MAX_ZOOM, value));
      transform.panX = focusX - (focusX - transform.panX) * scale / transform.scale;
      transform.panY = focusY - (focusY - transform.panY) * scale / transform.scale;
      transform.scale = scale;
      shiftPan(0, 0);
   }

   public void shiftPan(float dx, float dy) {
      transform.panX = clamp(transform.panX + dx, width - width * transform.scale);
      transform.panY = clamp(transform.panY + dy, height - height * transform.scale);
   }

   private static float clamp(float value, float min) {
      return Math.max(min, Math.min(0, value));
   }
}
