/*
 * Drives the stage touch controller with synthetic touchscreen MotionEvents dispatched to the
 * MainController's view inside a Robolectric Activity. setUp pins the moment to local noon and
 * hooks each gesture signal to append a short code to log, so tests assert both which gestures
 * were recognized and their effect on time, zoom or pan. Events are spaced 20 ms apart by
 * advancing the paused main looper, which also runs timed behaviour such as inertia and tap
 * detection. Expected time shifts come from step, which applies the drag-to-time scale of five
 * hours per inch.
 */
package yo.lib.gl.stage;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.app.MainController;
import rs.lib.DisplayParams;
import rs.lib.mp.locale.LocaleInfo;
import rs.lib.mp.pixi.DisplayObject;
import yo.lib.gl.stage.landscape.LandscapeView;

@RunWith(RobolectricTestRunner.class)
public class YoStageTouchControllerTest {
   /**
    * Noon leaves room for drags to move time both forward and backward within the day.
    */
   private static final long NOON = 12 * 3600000L;
   /**
    * Pointer index 1 is packed into the index bits, so these actions address the second finger;
    * POINTER_UP below is built the same way.
    */
   private static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
   private static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
   /**
    * Codes: hs and he for horizontal swipe start and end, vs, vp and ve for vertical start,
    * progress and end, lt for landscape transforming change, sd for single detouch.
    */
   private final StringBuilder log = new StringBuilder();
   private MainController controller;
   private YoStageTouchController touch;
   private MomentController moment;
   private View view;
   private long downTime;

   @Before
   public void setUp() {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      controller = new MainController(activity);
      activity.setContentView(view = controller.getView());
      touch = controller.getTouchController();
      moment = controller.getRoot().getStageModel().momentModel.getMomentController();
      moment.setInstantLocalTimeMs(NOON);
      touch.getOnHorizontalSwipeStart().add(e -> log.append("hs "));
      touch.getOnHorizontalSwipeEnd().add(e -> log.append("he "));
      touch.getOnVerticalSwipeStart().add(e -> log.append("vs "));
      touch.getOnVerticalSwipeProgress().add(e -> log.append("vp "));
      touch.getOnVerticalSwipeEnd().add(e -> log.append("ve "));
      touch.getOnLandscapeTransformingChange().add(e -> log.append("lt "));
      touch.getOnSingleDetouch().add(e -> log.append("sd "));
      // Lets work the Activity and controller posted during setup run before the first event.
      idle(100);
   }

   private void idle(long ms) {
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
   }

   /** Feeds one event 20 ms after the last; xy holds the pointers' coordinates. */
   private void touch(int action, float... xy) {
      idle(20);
      // Pointer ids equal their indexes 0 to n-1; a single-pointer call passes one x,y pair.
      int n = xy.length / 2;
      int[] ids = new int[n];
      MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
      for (int i = 0; i < n; i++) {
         ids[i] = i;
         coords[i] = new MotionEvent.PointerCoords();
         coords[i].x = xy[2 * i];
         coords[i].y = xy[2 * i + 1];
      }
      // Every event of a gesture carries the uptime of its ACTION_DOWN, as a real touchscreen
      // reports it.
      if (action == ACTION_DOWN) downTime = SystemClock.uptimeMillis();
      view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, ids, coords, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
   }

   private void drag(float x0, float y0, float x1, float y1, float x2, float y2) {
      touch(ACTION_DOWN, x0, y0);
      touch(ACTION_MOVE, x1, y1);
      touch(ACTION_MOVE, x2, y2);
      touch(ACTION_UP, x2, y2);
   }

   private void tap() {
      touch(ACTION_DOWN, 100, 100);
      touch(ACTION_UP, 100, 100);
   }

   private long time() {
      return moment.getMoment().getLocalTimeMs();
   }

   private static long step(float dx) {
      // One inch of drag, dpi pixels, moves five hours; at dpi 160, 50 px is 0.3125 in, that is
      // 1.5625 h or 5625000 ms. The cast truncates toward zero.
      return (long) (dx / DisplayParams.dpi * 5 * 3600000L);
   }

   @Test
   public void horizontalDragMovesTimeThenInertiaSlowsAndStops() {
      drag(100, 200, 150, 200, 200, 200);
      long released = time();
      // Two separate 50 px moves, each converted and truncated on its own, hence 2 * step(50) and
      // not step(100).
      assertEquals(NOON + 2 * step(50), released);
      idle(100);
      long first = time() - released;
      idle(100);
      long second = time() - released - first;
      // Inertia after release keeps moving time, less in the second 100 ms than in the first.
      assertTrue(first > second && second > 0);
      idle(3000);
      long stopped = time();
      idle(1000);
      // After three seconds inertia has stopped: another second leaves the time unchanged.
      assertEquals(stopped, time());
      assertEquals("hs he ", log.toString());
   }

   @Test
   public void downwardDragIsVerticalSwipe() {
      drag(100, 100, 100, 150, 100, 200);
      // One progress signal per move, and a vertical swipe leaves time at noon.
      assertEquals("vs vp vp ve ", log.toString());
      assertEquals(NOON, time());
   }

   @Test
   public void pinchZoomsAroundFocusAndTwoFingersPan() {
      LandscapeView landscapeView = controller.getRoot().getLandscape().view;
      touch(ACTION_DOWN, 70, 200);
      touch(POINTER_DOWN, 70, 200, 250, 200);
      touch(ACTION_MOVE, 40, 200, 280, 200);
      // 1.25 times the span: the change is clamped to 10 percent around the focus (160, 200)
      touch(ACTION_MOVE, 10, 200, 310, 200);
      assertEquals(1.1f, landscapeView.getZoom(), 1e-4f);
      // Pan keeps the focus fixed: -(1.1 - 1) * 160 = -16 on x and -(1.1 - 1) * 200 = -20 on y.
      assertEquals(-16, landscapeView.transform.panX, 0.01f);
      assertEquals(-20, landscapeView.transform.panY, 0.01f);
      // Both fingers moving up 10 px pans by -10 more, from -20 to -30.
      touch(ACTION_MOVE, 10, 190, 310, 190);
      assertEquals(-30, landscapeView.transform.panY, 0.01f);
      touch(POINTER_UP, 10, 190, 310, 190);
      touch(ACTION_UP, 10, 190);
      // One change when transforming starts and one when it ends, and no horizontal swipe despite
      // the first finger moving alone.
      assertEquals("lt lt ", log.toString());
      assertEquals(NOON, time());
      controller.refresh(0);
      idle(10);
      // The reloaded landscape starts from the saved transform.
      landscapeView = controller.getRoot().getLandscape().view;
      assertEquals(1.1f, landscapeView.getZoom(), 1e-4f);
      assertEquals(-30, landscapeView.transform.panY, 0.01f);
   }

   @Test
   public void cancelEndsDragAndPan() {
      touch(ACTION_DOWN, 100, 200);
      touch(ACTION_MOVE, 150, 200);
      touch(ACTION_CANCEL, 150, 200);
      // The cancelled drag keeps whatever time it had reached; no swipe end is logged.
      long cancelled = time();
      // A fresh press that moves less than a drag distance steps no time
      touch(ACTION_DOWN, 100, 200);
      touch(ACTION_MOVE, 105, 200);
      touch(ACTION_UP, 105, 200);
      assertEquals(cancelled, time());
      touch(ACTION_DOWN, 70, 200);
      touch(POINTER_DOWN, 70, 200, 250, 200);
      touch(ACTION_MOVE, 70, 190, 250, 190);
      touch(ACTION_CANCEL, 70, 190, 250, 190);
      // The cancelled drag logged its start only, while the cancelled pinch still logged both
      // transforming changes.
      assertEquals("hs lt lt ", log.toString());
   }

   @Test
   public void doubleTapGoesLiveUnlessConsumedSingleTapDetouches() {
      tap();
      // Two taps 40 ms apart count as a double tap, which returns the moment to live time.
      tap();
      assertTrue(moment.getMoment().live);
      moment.setInstantLocalTimeMs(NOON);
      // A listener that consumes the double touch suppresses going live; the double taps log
      // nothing.
      controller.getTouchController().getOnDoubleTouch().addListener(e -> e.consumed = true);
      tap();
      tap();
      assertEquals("", log.toString());
      tap();
      // The single detouch comes only after a delay, hence the 500 ms idle before checking the
      // log.
      idle(500);
      assertEquals("sd ", log.toString());
      assertEquals(NOON, time());
   }

   @Test
   public void touchOnDisplayObjectOutsideYoStageIsIgnored() {
      // An interactive object covering the drag's points takes the touches before the stage's own
      // handling, so no gesture or time change follows.
      DisplayObject button = new DisplayObject();
      button.width = 300;
      button.height = 300;
      button.interactive = true;
      controller.getRoot().getStage().addChild(button);
      drag(100, 200, 150, 200, 200, 200);
      assertEquals(NOON, time());
      assertEquals("", log.toString());
   }

   @Test
   public void disposedControllerIgnoresTouches() {
      // After dispose the same drag that moves time in other tests has no effect and fires no
      // signal.
      controller.dispose();
      drag(100, 200, 150, 200, 200, 200);
      assertEquals(NOON, time());
      assertEquals("", log.toString());
   }

   @Test
   public void upwardDragIsHorizontalAndRightToLeftMirrors() {
      // isRtl is static, so the finally block resets it before other tests run.
      LocaleInfo.isRtl = true;
      try {
         // A mostly upward drag with 2 px of horizontal motion per move is still taken as
         // horizontal, and right-to-left mirrors it so time goes back by two steps.
         drag(100, 200, 102, 150, 104, 100);
         assertEquals("hs he ", log.toString());
         assertEquals(NOON - 2 * step(2), time());
      } finally {
         LocaleInfo.isRtl = false;
      }
   }
}
