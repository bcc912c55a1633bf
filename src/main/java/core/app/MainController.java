/*
 * Wires a view into a renderer, that renderer into a stage, and the stage plus a loaded landscape
 * into a YoStage, then starts touch handling over it. The getters hand out these parts. start only
 * redraws, stop and dispose act on the touch controller, and refresh reloads the chosen landscape
 * later on the main looper.
 */
package core.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

import rs.lib.mp.pixi.Stage;
import rs.lib.mp.pixi.ThreadController;
import rs.lib.pixi.PixiRendererImpl;

import yo.lib.gl.stage.YoGLSurfaceView;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.YoStageTouchController;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.model.repository.Options;

/** The landscape screen: surface, renderer, stage, YoStage with the selected landscape, touch controller. */
public class MainController {
   private final YoGLSurfaceView view;
   private final YoStage root;
   private final YoStageTouchController touchController;

   public MainController(Context context) {
      view = new YoGLSurfaceView(context);
      // The renderer draws into this view and the stage takes that renderer, so the view must
      // exist first.
      root = new YoStage(new Stage(new PixiRendererImpl(view)), loadLandscape(context));
      // Without this the view has no YoStage to draw.
      view.setYoStage(root);
      touchController = new YoStageTouchController(root);
      touchController.start();
   }

   /** The landscape selected in Options ("landscape"), else the first of the list. */
   private static Landscape loadLandscape(Context context) {
      List<LandscapeInfo> infos = LandscapeInfo.loadAll(context);
      String id = Options.getRead().getString("landscape", null);
      for (LandscapeInfo info : infos) {
         // With no saved choice the id is null and matches no entry, so the first landscape is
         // used. An empty list makes get(0) throw.
         if (info.id.equals(id)) return new Landscape(info);
      }
      return new Landscape(infos.get(0));
   }

   public ThreadController getThreadController() {
      return root.getStage().getThreadController();
   }

   public YoStage getRoot() {
      return root;
   }

   public YoStageTouchController getTouchController() {
      return touchController;
   }

   public View getView() {
      return view;
   }

   public void refresh(int delayMs) {
      // This is posted to the main looper even when called there, so the landscape swap happens
      // after delayMs and on the main thread.
      new Handler(Looper.getMainLooper()).postDelayed(() -> {
         root.setLandscape(loadLandscape(view.getContext()));
         view.invalidate();
      }, delayMs);
   }

   /** Redraws, so a live sky shows the current time again. */
   public void start() {
      view.invalidate();
   }

   public void stop() {
      touchController.stop();
   }

   public void dispose() {
      touchController.dispose();
   }
}
