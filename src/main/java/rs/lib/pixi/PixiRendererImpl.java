package rs.lib.pixi;

import android.view.View;

/** Stand-in for the GL renderer: its surface view draws the stage in onDraw. */
public final class PixiRendererImpl {
   private final View surfaceView;

   public PixiRendererImpl(View surfaceView) {
      this.surfaceView = surfaceView;
   }

   public View getSurfaceView() {
      return surfaceView;
   }

   public void requestRender() {
      surfaceView.invalidate();
   }
}
