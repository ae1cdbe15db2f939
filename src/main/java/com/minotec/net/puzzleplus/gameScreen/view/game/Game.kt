/*
 * Builds an OpenGL ES 2 surface that draws with a MainRenderer and redraws only when asked. Touch
 * events are passed to a GestureDetector built from the renderer's own listener. The view's
 * properties mostly write through to the renderer, and also to its gameField when one exists.
 * Because of that, settings made before gameField exists reach it only where the renderer keeps
 * its own copy.
 */
package com.minotec.net.puzzleplus.gameScreen.view.game

import android.content.Context
import android.graphics.Color
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.MotionEvent

import com.minotec.net.puzzleplus.gameScreen.view.opengl.game.GestureDetector
import com.minotec.net.puzzleplus.managers.GameDataLoader

class Game(context: Context, attrs: AttributeSet?, tray: Tray, data: GameDataLoader.GameData) : GLSurfaceView(context, null) {

    val renderer: MainRenderer
    val gestureDetector: GestureDetector

    init {
        setEGLContextClientVersion(2)
        setEGLConfigChooser(false) //no depth buffer
        setEGLConfigChooser(8, 8, 8, 8, 0, 0) //8-bit RGBA, no depth or stencil
        renderer = MainRenderer(this, tray, data)
        setRenderer(renderer)
        // In this mode nothing is drawn until requestRender is called, which is why the bgColor
        // setter ends with one.
        renderMode = RENDERMODE_WHEN_DIRTY
        gestureDetector = GestureDetector(renderer.gestureListener)
    }

    /**
     * Gives a two-line text of the surface size and the field's scale and zoom, or "no payload"
     * while gameField is null.
     */
    fun getGamePayload() : String {
        return "surface size:${measuredWidth}x${measuredHeight}\n" +
                "${if (renderer.gameField != null) "defScale:${renderer.gameField!!.defScale},curZoom:${renderer.gameField!!.curZoom}" else "no payload"}"
    }

    /**
     * Write-only in effect: the getter always returns null, and the setter only hands the callback
     * to the renderer.
     */
    var onError: ((Error) -> Unit)?
        get() = null
        set(value) {
            renderer.onError = value
        }

    var onConnect: ((Float) -> Unit)?
        get() = null
        set(value) {
            renderer.onConnect = value
        }

    var preview : Boolean
        get() {
            return if (renderer.gameField != null) renderer.gameField!!.showPreview else false
        }
        set(value) {
            if (renderer.gameField != null) renderer.gameField!!.showPreview = value
        }

    var blink : Boolean
        get() {
            return renderer.blink
        }
        set(value) {
            renderer.blink = value
            // The renderer keeps the value even while gameField is null, and the field gets it
            // only if it already exists.
            if (renderer.gameField != null) renderer.gameField!!.blink = value
        }

    var frameLock : Boolean
        get() {
            return renderer.frameLock
        }
        set(value) {
            renderer.frameLock = value
            if (renderer.gameField != null) renderer.gameField!!.frameLock = value
        }

    var bgColor : Int = 0
    set(color) {
        field = color
        renderer.bgComps[0] = Color.red(color)/255.0F
        renderer.bgComps[1] = Color.green(color)/255.0F
        renderer.bgComps[2] = Color.blue(color)/255.0F
        renderer.bgComps[3] = 1F

        val hsv = FloatArray(3)
        // The tray colour is the background with its HSV value scaled by 0.9, so brightness 1.0
        // becomes 0.9. It is drawn at half alpha.
        Color.RGBToHSV(
            (renderer.bgComps[0]*255).toInt(),
            (renderer.bgComps[1]*255).toInt(),
            (renderer.bgComps[2]*255).toInt(), hsv)
        hsv[2] *= 0.9F
        val trayColor = Color.HSVToColor(hsv)

        renderer.tray.bgComps[0] = Color.red(trayColor)/255.0F
        renderer.tray.bgComps[1] = Color.green(trayColor)/255.0F
        renderer.tray.bgComps[2] = Color.blue(trayColor)/255.0F
        renderer.tray.bgComps[3] = 0.5F

        renderer.surface.requestRender()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            // Returns true for every non-null event so the view keeps getting the rest of the
            // gesture.
            gestureDetector.onTouchEvent(event)
            return true
        }
        return false
    }
}
