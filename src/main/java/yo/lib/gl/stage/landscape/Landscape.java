package yo.lib.gl.stage.landscape;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Stage;

public final class Landscape extends Container {
   public final LandscapeInfo info;
   public final LandscapeView view = new LandscapeView();

   public Landscape(LandscapeInfo info) {
      this.info = info;
      addChild(view);
   }

   /** Fits the view to the stage, starting from the transform saved for the stage's orientation. */
   public void resize(Stage stage) {
      view.width = stage.width;
      view.height = stage.height;
      view.defaultTransform = new LandscapeTransform();
      view.transform = new LandscapeTransform();
      LandscapeTransform saved = info.getOrientationInfo(stage.isHorizontal() ? 1 : 2).transform;
      if (saved != null) view.transform.assign(saved);
   }
}
