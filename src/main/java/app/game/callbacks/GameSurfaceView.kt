/*
 * Hosts an OpenGL ES 2.0 view that owns a GameRenderer. It turns touch input into tasks queued
 * onto the GL thread, and passes settings such as preview, blink, frame lock, callbacks and
 * background colour to the renderer and its game field. Touch state lives in one GestureHandler:
 * the last point for drags, the last finger distance for pinches and the last tap time for double
 * taps.
 */
package app.game.callbacks

import android.graphics.Color
import android.graphics.PointF
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity
import com.minotec.net.puzzleplus.gameScreen.view.game.GameRenderer
import com.minotec.net.puzzleplus.gameScreen.view.game.Tray
import com.minotec.net.puzzleplus.managers.DownloadModels
import gesture.GestureHandler
import render.RendererDelegate
import tasks.DoubleTapTask
import touch.ReleaseTask

class GameSurfaceView(
    context: GameActivity,
    tray: Tray,
    gd: DownloadModels.GameData,
    y: RendererDelegate
) :
    GLSurfaceView(context, null) {
    val onError: ((Error) -> Unit)?
        get() = null
    val onConnect: ((Float) -> Unit)?
        get() = null
    /**
     * Declarations run in order, so the renderer exists before both init blocks below use it.
     */
    val renderer: GameRenderer = GameRenderer(this@GameSurfaceView, tray, gd, y)

    /**
     * Keeps the colour int exactly as passed in, only for getBgColor; rendering uses the float
     * copies written into the renderer.
     */
    private var bgColor: Int = 0
    val preview: Boolean
        get() = renderer.gameField?.highlighted ?: false
    val blink: Boolean
        get() = renderer.blink
    val frameLock: Boolean
        get() = renderer.frameLock

    init {
        setEGLContextClientVersion(2)
        setEGLConfigChooser(false)
        // Asks for 8 bits per red, green, blue and alpha channel with no depth or stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0)
        setRenderer(renderer)
        // Frames are drawn only on requestRender or when the surface changes, so setters that
        // alter visuals must request a render.
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    private val gestureHandler: GestureHandler

    init {
        gestureHandler = GestureHandler(renderer.view)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let { touch ->
            val gestures = gestureHandler
            val pointerCount = touch.pointerCount
            val listener = gestures.listener
            // Three or more pointers match no branch and are ignored, though the event is still
            // consumed.
            if (pointerCount != 1) {
                if (pointerCount == 2) {
                    if (touch.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                        val center = GestureHandler.midPoint(touch)
                        listener.pinchCenter = center
                        val field = renderer.gameField
                        if (field != null && !field.zoomLocked) {
                            field.beginZoom(center)
                        }
                    } else if (touch.actionMasked == MotionEvent.ACTION_MOVE) {
                        val center = GestureHandler.midPoint(touch)
                        // distance between the two pointers
                        val distance = if (touch.pointerCount != 2) {
                            0.0
                        } else {
                            val dx2 = Math.pow((touch.getX(0) - touch.getX(1)).toDouble(), 2.0)
                            Math.sqrt(Math.pow((touch.getY(0) - touch.getY(1)).toDouble(), 2.0) + dx2)
                        }
                        // The first move after a reset seeds the distance so the first scale is 1;
                        // e.g. fingers at (0,0) and (30,40) give 50, and a next distance of 60
                        // gives scale 1.2.
                        if (gestures.lastDistance == 0.0) {
                            gestures.lastDistance = distance
                        }
                        val focus = PointF(center.x, center.y)
                        val scale = (distance / gestures.lastDistance).toFloat()
                        renderer.surface.queueEvent(ZoomTask(renderer, focus, scale, listener))
                        gestures.lastDistance = distance
                    } else if (touch.actionMasked == MotionEvent.ACTION_POINTER_UP) {
                        listener.pinchCenter = null
                        gestures.lastDistance = 0.0
                        // With lastPoint cleared, the finger still down cannot drag until a fresh
                        // ACTION_DOWN.
                        gestures.lastPoint = null
                    }
                }
            } else if (touch.actionMasked == MotionEvent.ACTION_DOWN) {
                gestures.lastPoint = PointF(touch.x, touch.y)
                // A copy is queued because later moves mutate lastPoint in place before the task
                // runs on the GL thread.
                val start = PointF(gestures.lastPoint!!.x, gestures.lastPoint!!.y)
                renderer.surface.queueEvent(TouchTask(renderer, 0, start))
            } else if (touch.actionMasked == MotionEvent.ACTION_MOVE) {
                if (gestures.lastPoint != null) {
                    val point = PointF(touch.x, touch.y)
                    // The delta is from the previous event, e.g. last (100,200) and now (110,195)
                    // give (10,-5).
                    val delta = PointF(touch.x - gestures.lastPoint!!.x, touch.y - gestures.lastPoint!!.y)
                    renderer.surface.queueEvent(DragTask(renderer, point, delta, 0))
                    gestures.lastPoint!!.x = touch.x
                    gestures.lastPoint!!.y = touch.y
                }
            } else if (touch.actionMasked == MotionEvent.ACTION_UP) {
                renderer.surface.queueEvent(ReleaseTask(renderer, 1, PointF(touch.x, touch.y)))
                gestures.lastPoint = null
                gestures.lastDistance = 0.0
                val now = System.currentTimeMillis()
                val lastTap = gestures.lastTapTime
                // a second tap within 300 ms counts as a double tap
                if (lastTap > 0L && now - lastTap <= 300) {
                    PointF(touch.x, touch.y)
                    renderer.surface.queueEvent(DoubleTapTask(1, renderer))
                } else {
                    gestures.lastTapTime = -1L
                }
                // Only a release that did not complete a double tap stores its time; e.g. releases
                // at 1000 and 1250 ms fire a double tap, while 1400 ms after 1000 starts a new
                // window.
                if (gestures.lastTapTime == -1L) {
                    gestures.lastTapTime = now
                }
            }
            return true
        }
        return false
    }

    fun setPreview(z: Boolean) {
        val r = renderer
        r.gameField?.setGridVisible(z)
    }

    fun setBlink(b: Boolean) {
        val r = renderer
        r.blink = b
        // With no game field yet, only the renderer's flag changes.
        r.gameField?.active = b
    }

    fun setFrameLock(b: Boolean) {
        val r = renderer
        r.frameLock = b
        r.gameField?.allowSnap = b
    }

    fun setOnConnect(value: ((Float) -> Unit)?) {
        renderer.onConnect = value
    }

    fun setOnError(value: ((Error) -> Unit)?) {
        renderer.onError = value
    }

    /**
     * Debug text with the measured size plus the field's unitScale and zoom, or "no payload" when
     * there is no field.
     */
    val gamePayload: String
        get() = "surface size:${this@GameSurfaceView.measuredWidth}x${this@GameSurfaceView.measuredHeight}\n${
            renderer.gameField?.let {
                "defScale:${it.unitScale},curZoom:${renderer.gameField!!.zoom}"
            } ?: "no payload"
        }"

    fun setBgColor(value: Int) {
        bgColor = value
        val r = renderer
        // The renderer's clear colour list is written in place, each channel scaled to 0..1 and
        // alpha forced opaque.
        val cc: MutableList<Float> = r.clearColor
        cc[0] = 1.0f * Color.red(value) / 0xff
        cc[1] = 1.0f * Color.green(value) / 0xff
        cc[2] = 1.0f * Color.blue(value) / 0xff
        cc[3] = 1.0f
        val hsv = floatArrayOf(0f, 0f, 0f)
        Color.RGBToHSV((cc[0] * 0xff).toInt(), (cc[1] * 0xff).toInt(), (cc[2] * 0xff).toInt(), hsv)
        // The tray uses the same hue 10% darker at half alpha; e.g. 0xFF8040 has value 1.0, cut to
        // 0.9, so its red drops to about 230.
        hsv[2] *= 0.9f
        val col: Int = Color.HSVToColor(hsv)

        val t = r.tray.bgComps

        t[0] = 1.0f * Color.red(col) / 0xff
        t[1] = 1.0f * Color.green(col) / 0xff
        t[2] = 1.0f * Color.blue(col) / 0xff
        t[3] = 0.5f

        // Needed under RENDERMODE_WHEN_DIRTY; without it the new colours show only at the next
        // redraw.
        r.surface.requestRender()
    }

    fun getBgColor(): Int {
        return bgColor
    }
}
