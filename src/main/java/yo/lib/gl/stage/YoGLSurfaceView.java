package yo.lib.gl.stage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import rs.lib.event.Signal;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.pixi.TouchEvent;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeTransform;

/** Stand-in for the GL surface and renderer: a plain View drawing the sky and the landscape as solid shapes. */
public final class YoGLSurfaceView extends View {
   public final Signal<TouchEvent> onTouch = new Signal<>();
   private final Paint paint = new Paint();
   private YoStage yostage;

   public YoGLSurfaceView(Context context) {
      super(context);
   }

   public void setYoStage(YoStage value) {
      yostage = value;
      value.getStageModel().momentModel.getMomentController().onChange.add(event -> invalidate());
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      Stage stage = yostage.getStage();
      stage.width = w;
      stage.height = h;
      yostage.getLandscape().resize(stage);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      onTouch.dispatch(new TouchEvent(event));
      return true;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      long hour = yostage.getStageModel().momentModel.getMomentController().getMoment().getLocalTimeMs() / 3600000 % 24;
      // Day sky from 6 to 18 local time, night sky otherwise.
      canvas.drawColor(hour >= 6 && hour < 18 ? 0xFF81D4FA : 0xFF1A237E);
      Landscape landscape = yostage.getLandscape();
      LandscapeTransform t = landscape.view.transform;
      paint.setColor(landscape.info.color);
      // The landscape fills the lower half of the view at zoom 1.
      float w = getWidth() * t.scale;
      float h = getHeight() * t.scale;
      canvas.drawRect(t.panX, t.panY + h / 2, t.panX + w, t.panY + h, paint);
   }
}
