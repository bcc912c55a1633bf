/*
 * Turns touch events from the GL surface view into landscape pan and pinch zoom, time scrubbing by
 * horizontal swipe, vertical swipe signals, a double-tap "go live" and a single-detouch signal.
 * Touch handlers run on the main executor and keep the drag state there: the current drag point,
 * the horizontal and vertical flags, the gesture detectors, the inertia helper and the detouch
 * timer. Each handler then queues an Action onto the stage thread, which owns glReflection,
 * isLandscapeTransforming and every signal dispatch. start() must run before any touch arrives,
 * because mainStart() creates the lateinit detectors, timer and inertia helper and adds the touch
 * listener. dispose() sets a flag at once and posts the teardown to the main executor.
 */
package yo.lib.gl.stage

import android.annotation.SuppressLint
import android.os.Build
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration

import kotlin.math.abs
import kotlin.math.sqrt

import rs.lib.DisplayParams
import rs.lib.Log
import rs.lib.event.Signal
import rs.lib.gl.util.DobUtil
import rs.lib.mp.Action
import rs.lib.mp.AppContext
import rs.lib.mp.DebugUtils
import rs.lib.mp.ErrorReporter
import rs.lib.mp.MainExecutor
import rs.lib.mp.RuntimeFlags
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.locale.LocaleInfo
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.TouchEvent
import rs.lib.mp.time.Timer
import rs.lib.ui.InertiaScrollHelper

import yo.lib.gl.stage.landscape.LandscapeTransform

/**
 * State is split across two threads: plain fields are read and written by main-executor code,
 * while glReflection, touchedDob and isLandscapeTransforming are written only inside actions
 * queued to the stage thread.
 */
class YoStageTouchController(private val yostage: YoStage) {
    private lateinit var simpleGestureDetector: GestureDetector
    private lateinit var scaleGestureDetector: ScaleGestureDetector
    /**
     * Runs for the system double-tap timeout after each ACTION_DOWN. A second down while it is
     * still running counts as a double touch. If it fires with no finger pressed, a single detouch
     * is dispatched.
     */
    private lateinit var detouchTimer: Timer

    val glView: YoGLSurfaceView
    /**
     * Dispatched on the stage thread when panning or zooming starts or ends.
     */
    val onLandscapeTransformingChange = Signal<Any>()
    val onSingleDetouch = Signal<Event>()
    val onDoubleTouch = EventDispatcher<Event>()

    private lateinit var inertiaScrollHelper: InertiaScrollHelper
    /**
     * Pointer whose coordinates drive one-finger moves. Each ACTION_DOWN resets it to pointer 0,
     * and ACTION_POINTER_UP hands it to the remaining pointer when this one lifts.
     */
    private var activePointerId = 0
    /**
     * Hit-test result of the latest down, written on the stage thread. While it is non-null, the
     * queued swipe and double-touch actions return early.
     */
    private var touchedDob: DisplayObject? = null

    /**
     * Only real changes call updateLandscapeTransforming, so repeated assignments do not queue
     * extra stage actions.
     */
    internal var isZooming = false
        set(value) {
            if (field == value) return
            field = value
            updateLandscapeTransforming()
        }
    internal var isPanning = false
        set(value) {
            if (field == value) return
            field = value
            updateLandscapeTransforming()
    }

    /**
     * Throws IllegalStateException when yostage has no stage, so the constructor's init block
     * needs the stage to exist already.
     */
    internal val stage: Stage
        get() = checkNotNull(yostage.getStage())
    var isLandscapeTransforming: Boolean = false
        private set
    /**
     * Readable only on the stage thread. It is set when a down hits the stage or nothing, and
     * cleared on up or cancel.
     */
    val dragTouchPoint: Point?
        get() {
            stage.getThreadController().assertThread()
            return glReflection.dragTouchPoint
        }

    init {
        glView = stage.getPixi().getSurfaceView() as YoGLSurfaceView
    }

    /**
     * Touch state owned by the stage thread.
     */
    internal class GlPart {
        var dragTouchPoint: Point? = null
        var verticalDragged = false
    }

    private val glReflection = GlPart()
    /**
     * Dispatched on the stage thread.
     */
    val onHorizontalSwipeStart = Signal<Any>()
    val onHorizontalSwipeEnd = Signal<Any>()
    val onVerticalSwipeStart = Signal<Any>()

    /**
     * Dispatched on the stage thread with the touch event while dragging vertically.
     */
    val onVerticalSwipeProgress = Signal<TouchEvent>()
    val onVerticalSwipeEnd = Signal<Any>()

    /**
     * Every event goes to both detectors before it is routed by action code. If getAction throws,
     * code stays -1 and no branch runs, but the detectors have still seen the event.
     */
    private val onMainThreadTouch = object: EventListener<TouchEvent> {
        @Suppress("DEPRECATION")
        override fun onEvent(value: TouchEvent?) {
            if (isDisposed) return
            val touch = checkNotNull(value)
            var code = -1
            try {
                code = touch.getAction()
            }
            catch(e: IllegalArgumentException) {
                ErrorReporter.setParam("e", touch.toString())
                ErrorReporter.reportException(e)
            }

            val event = touch.getNativeEvent()
            scaleGestureDetector.onTouchEvent(event)
            simpleGestureDetector.onTouchEvent(event)

            when (code) {
                MotionEvent.ACTION_DOWN -> onActionDown(touch)
                MotionEvent.ACTION_POINTER_DOWN -> onActionPointerDown(touch)
                MotionEvent.ACTION_POINTER_UP -> onActionPointerUp(touch)
                MotionEvent.ACTION_MOVE -> onActionMove(touch)
                MotionEvent.ACTION_UP -> onActionUp(touch)
                MotionEvent.ACTION_CANCEL -> onActionCancel(touch)
            }
        }
    }

    /**
     * After release, inertia steps take the same path as live drag steps, so a fling keeps
     * scrubbing time.
     */
    private val onInertiaScrollStep = object: EventListener<Event> {
        override fun onEvent(value: Event?) {
            val event = value as InertiaScrollHelper.InertiaEvent
            onHorizontalStep(event.dx)
        }
    }

    /**
     * Checked by the touch listener and by mainStart, so events that arrive late, or a start
     * posted after dispose, do nothing.
     */
    private var isDisposed: Boolean = false

    private var isPressed: Boolean = false

    /**
     * Touch point of the current one-finger drag
     */
    internal var mainDragTouchPoint: Point? = null

    internal var mainIsVerticalDragged: Boolean = false

    internal var isHorizontalDragged: Boolean = false
    private var isOneFingerDragging: Boolean = false
    private var isDoubleTouch: Boolean = false
    /**
     * Set when a down arrives during a double touch or an ongoing drag. The next detouch timer
     * tick clears it instead of dispatching a single detouch.
     */
    private var isTooManyTouches: Boolean = false


    /**
     * In right-to-left locales the sign is flipped, so the same finger motion moves time the other
     * way. A render is requested after each step.
     */
    private fun glOnHorizontalStep(step: Float) {
        var dx = step
        if (LocaleInfo.isRtl) {
            dx = -dx
        }
        stepTime(dx)
        stage.getThreadController().getRenderer().requestRender()
    }

    /**
     * Claims only multi-finger scrolls that were not already classified as a one-finger swipe. Any
     * one-finger drag is cancelled so that a pan and a swipe never both act. GestureDetector
     * reports distance as previous minus current position, so negating it gives the finger's
     * direction of movement.
     */
    private val gestureListener = object: GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (e2.pointerCount < 2 || mainIsVerticalDragged || isHorizontalDragged) return false
            if (mainDragTouchPoint != null) {
                cancelDrag()
            }
            isPanning = true
            stage.getThreadController().queueEvent(object: Action {
                // on stage thread
                override fun run() {
                    glPan(-distanceX, -distanceY)
                }
            })
            return true
        }
    }

    /**
     * Does nothing until the landscape view has a default transform. The same guard is used by
     * glZoom and updateLandscapeTransforming.
     */
    private fun glPan(x: Float, y: Float) {
        val landscapeView = yostage.getLandscape().view
        if (landscapeView.defaultTransform == null) return
        landscapeView.shiftPan(x, y)
    }

    /**
     * x,y - location of zoom change center (focus position)
     */
    private fun glZoom(value: Float, x: Float, y: Float) {
        val landscapeView = yostage.getLandscape().view
        if (landscapeView.defaultTransform == null) return
        // The factor multiplies the current zoom: zoom 2.0 with a clamped factor of 1.1 gives 2.2,
        // anchored at the focus point.
        val v = landscapeView.zoom * value
        landscapeView.setZoom(v, x, y)
    }

    private val scaleGestureListener = object: ScaleGestureDetector.OnScaleGestureListener {
        var minSpan = 0f
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            onScaleChange(detector)
            return true
        }

        // Marks zooming, which starts the landscape-transforming state, and applies the first
        // factor at once.
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            minSpan = DisplayParams.MIN_DRAG_DISTANCE.toFloat() * 2
            isZooming = true
            onScaleChange(detector)
            return true
        }

        // The final factor is queued before isZooming is cleared, so the last zoom action is
        // queued ahead of the transforming-end action.
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            onScaleChange(detector)
            isZooming = false
        }

        // Clamps each event's factor to the range 0.9 to 1.1. For example, 1.25 becomes 1.1 and
        // 0.95 is unchanged, so a fast pinch changes zoom by at most 10% per event.
        private fun computeZoomScaleFactor(detector: ScaleGestureDetector): Float {
            var scaleFactor = detector.scaleFactor
            if (scaleFactor < 0.9f) {
                scaleFactor = 0.9f
            } else if (scaleFactor > 1.1f) {
                scaleFactor = 1.1f
            }
            return scaleFactor
        }

        // Ignored while a one-finger swipe is in progress. Focus and factor are read here on the
        // main thread because the detector's values change with later events, before the queued
        // action runs.
        private fun onScaleChange(detector: ScaleGestureDetector) {
            if (mainIsVerticalDragged || isHorizontalDragged) return
            val focusX = detector.focusX
            val focusY = detector.focusY
            if (mainDragTouchPoint != null) {
                cancelDrag()
            }
            val scaleFactor = computeZoomScaleFactor(detector)
            stage.getThreadController().queueEvent(object: Action {
                // on stage thread
                override fun run() {
                    glZoom(scaleFactor, focusX, focusY)
                }
            })
        }
    }

    /**
     * Fires once, after the double-tap timeout measured from the last down. If isTooManyTouches is
     * set, it only clears that flag. If a finger is still pressed, it does nothing. Otherwise it
     * reports a single detouch.
     */
    private val onDetouchTime = object: EventListener<Event> {
        override fun onEvent(value: Event?) {
            if (isTooManyTouches) {
                isTooManyTouches = false
                return
            }
            if (isPressed) return
            handleSingleDetouch()
        }
    }

    /**
     * Resets only the main-thread drag state. glReflection, the detouch timer and the panning flag
     * are left unchanged.
     */
    internal fun cancelDrag() {
        mainDragTouchPoint = null
        isPressed = false
        isHorizontalDragged = false
        mainIsVerticalDragged = false
    }

    /**
     * Posted as true from the stage thread when the hit test finds an object outside yostage. It
     * makes move, pointer and up/cancel handlers return until the next ACTION_DOWN resets it.
     * Because it arrives by post, events handled before the post runs are not blocked.
     */
    private var isStageMissed = false

    /**
     * Listeners of onDoubleTouch can consume the event. If none does, and the down did not hit a
     * display object, the moment controller goes live.
     */
    private fun handleDoubleTouch() {
        if (isStageMissed) return
        stage.getThreadController().queueEvent(object: Action {
            // on stage thread
            override fun run() {
                if (touchedDob != null) {
                    return
                }
                val event = Event()
                onDoubleTouch.dispatch(event)
                if (event.consumed) {
                    return
                }
                yostage.getStageModel().momentModel.getMomentController().goLive()
            }
        })
    }

    private fun handleSingleDetouch() {
        stage.getThreadController().queueEvent(object: Action {
            // on stage thread
            override fun run() {
                val event = Event()
                onSingleDetouch.dispatch(event)
            }
        })
    }

    /**
     * Skipped if mainStart never ran, because reading the lateinit fields would then throw
     * UninitializedPropertyAccessException.
     */
    private fun mainDispose() {
        if (!isMainStarted) return
        detouchTimer.stop()
        glView.onTouch.remove(onMainThreadTouch)
        inertiaScrollHelper.onStep.remove(onInertiaScrollStep)
        inertiaScrollHelper.dispose()
    }

    /**
     * The flag is set immediately on the calling thread so the touch listener stops at once. The
     * listener removal and helper disposal happen later on the main executor.
     */
    fun dispose() {
        isDisposed = true
        MainExecutor.get().execute { mainDispose() }
    }

    private var isMainStarted = false

    /**
     * Both detectors are built with the app context. On API 19 and higher, quick scale is switched
     * off unless RuntimeFlags.allowQuickScale is set.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun mainStart() {
        if (isDisposed) return
        isMainStarted = true
        val uiContext = AppContext.getContext()
        simpleGestureDetector = GestureDetector(uiContext, gestureListener)
        scaleGestureDetector = ScaleGestureDetector(uiContext, scaleGestureListener)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !RuntimeFlags.allowQuickScale) {
            // setQuickScaleEnabled is available only for API level 19 (4.4) and higher
            scaleGestureDetector.setQuickScaleEnabled(false)
        }
        glView.onTouch.add(onMainThreadTouch)
        inertiaScrollHelper = InertiaScrollHelper()
        inertiaScrollHelper.onStep.add(onInertiaScrollStep)
        detouchTimer = Timer(ViewConfiguration.getDoubleTapTimeout(), 1)
        detouchTimer.onTick.addListener(onDetouchTime)
    }

    private fun mainStop() {
        inertiaScrollHelper.stop()
    }

    /**
     * The touch listener is added only when the posted mainStart runs, so touches before that are
     * not seen.
     */
    fun start() {
        MainExecutor.get().post { mainStart() }
    }

    fun stop() {
        MainExecutor.get().post { mainStop() }
    }

    /**
     * Records the press and the drag start, then stops any inertia. If the timer is still running
     * from the previous down, this is a double touch. If a double touch or drag was already in
     * progress, the down is marked as too many touches instead. The timer restarts on every down.
     */
    private fun onActionDown(touch: TouchEvent) {
        isPressed = true
        isStageMissed = false
        val index = touch.getActionIndex()
        val x = touch.getX(index)
        val y = touch.getY(index)
        activePointerId = touch.getPointerId(0)
        mainDragTouchPoint = Point(x, y)
        inertiaScrollHelper.stop()
        if (isDoubleTouch || isHorizontalDragged || mainIsVerticalDragged) {
            isTooManyTouches = true
            isDoubleTouch = false
        } else {
            isDoubleTouch = detouchTimer.isRunning()
        }
        inertiaScrollHelper.onTouchDown(touch)
        if (isDoubleTouch) {
            mainStop()
        }
        detouchTimer.reset()
        detouchTimer.start()
        stage.getThreadController().queueEvent(object: Action {
            // on stage thread
            override fun run() {
                // A hit on an object outside yostage leaves no drag point and marks the stage as
                // missed. A hit on nothing or on a yostage descendant records the drag point.
                touchedDob = stage.getInteractionManager().hitTest(x, y)
                if (touchedDob != null && !DobUtil.contains(yostage, touchedDob!!)) {
                    glReflection.dragTouchPoint = null
                    MainExecutor.get().post { isStageMissed = true }
                } else {
                    glReflection.dragTouchPoint = Point(x, y)
                }
            }
        })
    }

    /**
     * Ignored while the stage is missed or during a double touch. Coordinates come from the active
     * pointer, and an index that is missing or out of range ends the handler.
     */
    private fun onActionMove(touch: TouchEvent) {
        if (isStageMissed) return
        if (isDoubleTouch) return
        val index = touch.findPointerIndex(activePointerId)
        if (index == -1) return

        if (index >= touch.getPointerCount()) {
            Log.warn("unexpected pointer index, index=" + index + ", pointerCount=" + touch.getPointerCount() + ", activePointerId=" + activePointerId)
            return
        }
        var x = 0f
        var y = 0f
        try {
            x = touch.getX(index)
            y = touch.getY(index)
        } catch (e: Exception) {
            if (RuntimeFlags.isDebug) {
                throw RuntimeException("""
    2, unexpected pointer index, index=$index, pointerCount=${touch.getPointerCount()}, e2...
    ${DebugUtils.getStackTrace(e)}
    """.trimIndent())
            }
            return
        }
        // Counts as one-finger only when exactly one pointer is down and its id is 0. A single
        // remaining pointer with another id does not count.
        isOneFingerDragging = touch.getPointerCount() == 1 && touch.getPointerId(0) == 0
        if (isOneFingerDragging) {
            onOneFingerMove(touch, x, y)
        }
    }

    private fun onOneFingerMove(touch: TouchEvent, x: Float, y: Float) {
        var horizontalSwipeStart = false
        var verticalSwipeStart = false
        val mainDragTouchPoint = mainDragTouchPoint

        /**
         * Dragging swipe detection
         */
        if (mainDragTouchPoint != null && !isHorizontalDragged && !mainIsVerticalDragged) {
            val dx = x - mainDragTouchPoint.x
            val dy = y - mainDragTouchPoint.y
            // Once the distance from the start exceeds MIN_DRAG_DISTANCE, the drag is horizontal
            // if |dx| > |dy| or the finger moved up, and vertical otherwise. For example, dx=3,
            // dy=-20 is horizontal and dx=3, dy=20 is vertical. The two flags never both become
            // true.
            if (sqrt((dx * dx).toDouble() + dy.toDouble() * dy) > DisplayParams.MIN_DRAG_DISTANCE) {
                if (abs(dx) > abs(dy) || dy < 0) {
                    isHorizontalDragged = true
                } else {
                    mainIsVerticalDragged = true
                }
            }
            if (isHorizontalDragged || mainIsVerticalDragged) {
                horizontalSwipeStart = isHorizontalDragged
                verticalSwipeStart = mainIsVerticalDragged
                // Stopping the timer keeps a drag from later counting as a tap or detouch.
                detouchTimer.stop()
            }
        }

        if (isHorizontalDragged) {
            checkNotNull(mainDragTouchPoint)
            // The step is measured from the last x, and the point is then moved to x, so each move
            // sends only the incremental delta.
            val step = x - mainDragTouchPoint.x
            mainDragTouchPoint.x = x
            onHorizontalStep(step)
            inertiaScrollHelper.onTouchMove(touch)
        }
        // Values are copied into locals because the action runs later on the stage thread, while
        // the main-thread fields keep changing.
        val isVerticalDragged = mainIsVerticalDragged
        val finalHorizontalSwipeStart = horizontalSwipeStart
        val finalVerticalSwipeStart = verticalSwipeStart
        stage.getThreadController().queueEvent(object: Action {
            // on stage thread
            override fun run() {
                // Swipe signals are sent only when the down hit no display object and the stage
                // thread recorded a drag point.
                if (touchedDob != null) {
                    return
                }
                if (glReflection.dragTouchPoint == null) return
                if (finalHorizontalSwipeStart) onHorizontalSwipeStart.dispatch(null)
                if (finalVerticalSwipeStart) onVerticalSwipeStart.dispatch(null)
                glReflection.verticalDragged = isVerticalDragged
                if (isVerticalDragged) onVerticalSwipeProgress.dispatch(touch)
            }
        })
    }

    private fun onActionPointerDown(touch: TouchEvent) {
        if (isStageMissed) return
    }

    /**
     * When the active pointer lifts, dragging continues from the other pointer. The choice of
     * index 0 or 1 assumes two pointers.
     */
    private fun onActionPointerUp(touch: TouchEvent) {
        if (isStageMissed) return
        val index = touch.getActionIndex()
        val mainDragTouchPoint = mainDragTouchPoint
        if (mainDragTouchPoint != null) {
            val pointerId = touch.getPointerId(index)
            if (activePointerId == pointerId && touch.getPointerCount() != 0) {
                // The active pointer went up, continue dragging with the other pointer
                val otherIndex = if (index == 0) 1 else 0
                mainDragTouchPoint.x = touch.getX(otherIndex)
                mainDragTouchPoint.y = touch.getY(otherIndex)
                activePointerId = touch.getPointerId(otherIndex)
            }
        }
    }

    /**
     * Inertia starts only after a horizontal drag. A double touch completes only if this up
     * arrives while the timer still runs, and the stopped timer then sends no single detouch.
     */
    private fun onActionUp(touch: TouchEvent) {
        if (isStageMissed) return
        inertiaScrollHelper.onTouchUp(touch)
        if (isPanning) {
            isPanning = false
        }
        isPressed = false
        mainDragTouchPoint = null
        val horizontalSwipeEnd = isHorizontalDragged
        if (horizontalSwipeEnd) {
            inertiaScrollHelper.startInertia()
            isHorizontalDragged = false
        }
        val verticalSwipeEnd = mainIsVerticalDragged
        if (verticalSwipeEnd) {
            mainIsVerticalDragged = false
        }
        if (isDoubleTouch) {
            if (detouchTimer.isRunning()) {
                detouchTimer.stop()
                handleDoubleTouch()
            }
            isDoubleTouch = false
        }
        stage.getThreadController().queueEvent(object: Action {
            // on stage thread
            override fun run() {
                // Cleared before the touchedDob check so the drag point is reset even when a
                // display object was touched.
                glReflection.dragTouchPoint = null
                if (touchedDob != null) {
                    return
                }
                if (horizontalSwipeEnd) onHorizontalSwipeEnd.dispatch(null)
                if (verticalSwipeEnd) {
                    glReflection.verticalDragged = false
                    onVerticalSwipeEnd.dispatch(null)
                }
            }
        })
    }

    private fun onActionCancel(touch: TouchEvent) {
        if (isStageMissed) return
        inertiaScrollHelper.onTouchCancel(touch)
        // A cancelled gesture ends its drag or pan, with no inertia, tap or swipe-end signal.
        cancelDrag()
        detouchTimer.stop()
        isPanning = false
        stage.getThreadController().queueEvent(object: Action {
            // on stage thread
            override fun run() {
                glReflection.dragTouchPoint = null
                glReflection.verticalDragged = false
            }
        })
    }

    fun isVerticalDragged(): Boolean {
        stage.getThreadController().assertThread()
        return glReflection.verticalDragged
    }

    private fun onHorizontalStep(dx: Float) {
        stage.getThreadController().queueEvent(object: Action {
            // on stage thread
            override fun run() {
                // isStageMissed is written on the main executor but read here on the stage thread.
                if (isStageMissed) {
                    return
                }
                glOnHorizontalStep(dx)
            }
        })
    }

    private fun stepTime(scrollX: Float) {
        val momentController = yostage.getStageModel().momentModel.getMomentController()
        val date = momentController.getMoment().getLocalTimeMs()
        // One inch of horizontal drag shifts time by five hours. For example, with dpi 160 a 16 px
        // step is 0.1 inch, which gives 0.1 × 18,000,000 = 1,800,000 ms, or 30 minutes.
        val dMs = (scrollX / DisplayParams.dpi * (5 * 3600000L)).toLong()
        momentController.setInstantLocalTimeMs(date + dMs)
    }

    /**
     * The transforming state is computed on the main thread, and the stage thread drops duplicate
     * values. When a pan or zoom ends, the view's current transform is copied into the orientation
     * info (index 1 for horizontal, 2 otherwise), creating a transform there if none exists, and
     * info.apply runs on the main executor.
     */
    private fun updateLandscapeTransforming() {
        val transforming = isPanning || isZooming
        stage.getThreadController().queueEvent(object: Action {
            // on stage thread
            override fun run() {
                if (isLandscapeTransforming == transforming) {
                    // omit duplicates
                    return
                }
                isLandscapeTransforming = transforming

                // update view transform
                if (!transforming) {
                    val index = if (stage.isHorizontal()) 1 else 2
                    val landscape = yostage.getLandscape()
                    val view = landscape.view
                    // Returning here leaves isLandscapeTransforming updated, but
                    // onLandscapeTransformingChange is not dispatched.
                    if(view.defaultTransform == null) return
                    val info = landscape.info ?: throw IllegalStateException("Required value was null.")
                    val orientation = info.getOrientationInfo(index)
                    var transform = orientation.transform
                    if (transform == null) {
                        transform = LandscapeTransform()
                        orientation.transform = transform
                    }
                    view.transform?.let { transform.assign(it) }
                    MainExecutor.get().post { info.apply() }
                }
                onLandscapeTransformingChange.dispatch(null)
            }
        })
        Log.debug("LandscapeTransforming change, transforming=$transforming")
    }
}
