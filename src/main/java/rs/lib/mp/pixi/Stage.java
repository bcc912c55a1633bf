/*
 * The root container, owning the renderer, a thread controller built on that renderer, and an
 * interaction manager that hit-tests from this stage.
 */
package rs.lib.mp.pixi;

import rs.lib.pixi.InteractionManagerImpl;
import rs.lib.pixi.PixiRendererImpl;

/** The root of the display tree, sized like the surface. */
public final class Stage extends Container {
   private final PixiRendererImpl pixi;
   private final ThreadController threadController;
   /**
    * This is a field initializer, so it runs before the constructor body and already has this
    * stage to search from.
    */
   private final InteractionManagerImpl interactionManager = new InteractionManagerImpl(this);

   public Stage(PixiRendererImpl pixi) {
      this.pixi = pixi;
      threadController = new ThreadController(pixi);
   }

   public ThreadController getThreadController() {
      return threadController;
   }

   public PixiRendererImpl getPixi() {
      return pixi;
   }

   public InteractionManagerImpl getInteractionManager() {
      return interactionManager;
   }

   public boolean isHorizontal() {
      // A square stage, whose width equals its height, counts as horizontal.
      return width >= height;
   }
}
