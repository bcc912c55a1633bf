/*
 * The scene root on a Stage. It adds itself as a child of the stage and holds one Landscape child
 * and a StageModel. setLandscape swaps the child and sizes the new landscape to the stage;
 * onBackPressed resets the moment to live time.
 */
package yo.lib.gl.stage;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Stage;

import yo.lib.gl.stage.landscape.Landscape;

/** The landscape scene on the stage. */
public final class YoStage extends Container {
   private final Stage stage;
   private final StageModel stageModel = new StageModel();
   private Landscape landscape;

   public YoStage(Stage stage, Landscape landscape) {
      this.stage = stage;
      stage.addChild(this);
      // Runs after stage is assigned, because setLandscape resizes the landscape to it.
      setLandscape(landscape);
   }

   public Stage getStage() {
      return stage;
   }

   public Landscape getLandscape() {
      return landscape;
   }

   public StageModel getStageModel() {
      return stageModel;
   }

   public void setLandscape(Landscape value) {
      children.remove(landscape);
      landscape = value;
      addChild(value);
      value.resize(stage);
   }

   /** Returns the moment to live time. */
   public void onBackPressed() {
      stageModel.momentModel.getMomentController().goLive();
   }
}
