/*
 * Groups a stage's models; it holds just the moment model.
 */
package yo.lib.gl.stage;

public final class StageModel {
   public final MomentModel momentModel = new MomentModel();
}
