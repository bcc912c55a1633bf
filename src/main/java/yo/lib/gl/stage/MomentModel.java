/*
 * Owns the single MomentController of a stage model.
 */
package yo.lib.gl.stage;

public final class MomentModel {
   private final MomentController momentController = new MomentController();

   public MomentController getMomentController() {
      return momentController;
   }
}
