package com.minotec.net.puzzleplus.gameScreen.view.game

import android.graphics.PointF
import android.graphics.Rect
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import com.minotec.net.puzzleplus.gameScreen.view.opengl.game.GestureDetector
import com.minotec.net.puzzleplus.gameScreen.view.opengl.programs.TrayBgProgram
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.misc.Utils
import java.util.Timer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * The board's GLSurfaceView.Renderer: builds the game field and fills the tray once the surface
 * has its size, routes the gestures between tray and field (on the GL thread, through
 * queueEvent), and draws both. The other version calls it GameRenderer.
 */
class MainRenderer(val surface: GLSurfaceView, val tray: Tray, val gameData: GameDataLoader.GameData) : GLSurfaceView.Renderer {

    /**
     * Built once, at the first surface size. Until then drawing and gestures skip it.
     */
    var gameField: GameField? = null
    var onError: ((Error) -> Unit)? = null
    var onConnect: ((Float) -> Unit)? = null
        set(value) {
            // Passed on to a field that already exists. A field built later takes it in
            // onSurfaceChanged.
            field = value
            gameField?.onConnect = value
        }
    var blink = true
    var frameLock = true
    /**
     * RGBA clear colour, each component from 0 to 1.
     */
    val bgComps = floatArrayOf(1f, 1f, 1f, 1f)

    private val projMatrix = FloatArray(16)
    private val trayMatrix = FloatArray(16)
    private var trayProgram: TrayBgProgram? = null
    private var fieldViewport = Rect()

    val gestureListener = object : GestureDetector.OnGesture {
        override fun onStartDrag(point: PointF) {
            // Gestures arrive on the UI thread. Tray and field state is changed only on the GL
            // thread.
            surface.queueEvent { startDrag(point) }
        }

        override fun onDrag(start: PointF, cur: PointF) {
            surface.queueEvent { drag(start, cur) }
        }

        override fun onStopDrag(point: PointF) {
            surface.queueEvent { stopDrag(point) }
        }

        override fun onStartScale(focus: PointF) {}

        override fun onScale(focus: PointF, delta: Float) {
            surface.queueEvent {
                gameField?.let {
                    // Pinch zoom multiplies: 1.5 with a 1.2 step gives 1.8, then it is clamped to
                    // the field's range.
                    it.curZoom = (it.curZoom * delta).coerceIn(it.minZoom, it.maxZoom)
                    it.setViewport(fieldViewport, false)
                }
            }
        }

        override fun onScaleEnd() {}

        override fun onDoubleTap(point: PointF) {
            surface.queueEvent { gameField?.alignField(false) }
        }
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glEnable(GLES20.GL_BLEND)
        // Standard alpha blending, for partly transparent pixels.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        // Built here because a new GL context brings a new onSurfaceCreated.
        trayProgram = TrayBgProgram(surface.context, TrayBgProgram.CLASS_DRAW_BG)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        // The field is centred on the surface, the tray is laid out in view pixels; y runs down.
        Matrix.orthoM(projMatrix, 0, -width / 2f, width / 2f, height / 2f, -height / 2f, -1f, 1f)
        Matrix.orthoM(trayMatrix, 0, 0f, width.toFloat(), height.toFloat(), 0f, -1f, 1f)
        // Later size changes update only the matrices. The field and the tray layout keep their
        // first size.
        if (gameField != null) return
        try {
            val field = GameField(surface, width, height, gameData, projMatrix)
            field.blink = blink
            field.frameLock = frameLock
            field.onConnect = onConnect
            field.rotationAllowed = gameData.save.rotate
            tray.surface = surface
            tray.gamedata = gameData
            tray.measureLayout()
            // setProgress gives the tray state that matches the restored field.
            tray.setState(field.setProgress())
            // The field takes the part of the surface left of the tray.
            fieldViewport = Rect(0, 0, tray.viewport.left, height)
            field.setViewport(fieldViewport, false)
            gameField = field
        } catch (e: OutOfMemoryError) {
            onError?.invoke(e)
        }
        surface.requestRender()
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClearColor(bgComps[0], bgComps[1], bgComps[2], bgComps[3])
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // Until the field exists only the background is cleared.
        val field = gameField ?: return
        field.draw()
        drawTray(field)
    }

    /**
     * Empties the field and refills the tray with a new shuffle.
     */
    fun restart() {
        val field = gameField ?: return
        field.groups.clear()
        field.finished = false
        field.refreshVBO()
        // The shuffle uses the save's diff and rotate, so a restart keeps the difficulty and
        // rotation.
        tray.setState(Utils.getShuffle(gameData.save.diff, gameData.save.rotate, null))
        surface.requestRender()
    }

    fun startDrag(point: PointF) {
        val field = gameField ?: return
        val window = tray.getActiveWindow()
        // The window is in surface pixels. The piece index is looked up relative to its corner.
        if (window != null && window.contains(point.x.toInt(), point.y.toInt())) {
            tray.touchAnchor = PointF(point.x, point.y)
            tray.gestureStart = PointF(point.x, point.y)
            tray.selectedPos = tray.indexAt(PointF(point.x - window.left, point.y - window.top), false)
            // A long press picks the piece up without moving first.
            tray.scrollTimer = Timer().apply { schedule(TraySelectTask(tray, PointF(point.x, point.y)), 300) }
            tray.rebuildVertices()
            surface.requestRender()
        } else field.startDrag(point)
    }

    fun drag(start: PointF, cur: PointF) {
        val field = gameField ?: return
        val window = tray.getActiveWindow()
        val dragging = tray.dragging
        // A finger left of the window's left edge has crossed onto the field.
        if (dragging != null && window != null && cur.x < window.left) {
            // The piece leaves the tray: it goes on the field under the finger, which drags on.
            tray.pieces.removeAt(dragging.index)
            endTrayDrag()
            // Fewer pieces can leave the scroll past the end, so it is clamped.
            tray.clampScroll()
            tray.rebuildVertices()
            field.addPiece(dragging.trayPiece, cur)
        } else if (tray.touchAnchor != null || dragging != null) {
            tray.onDrag(cur)
        } else field.dragGroup(PointF(cur.x - start.x, cur.y - start.y))
        surface.requestRender()
    }

    fun stopDrag(point: PointF) {
        val field = gameField ?: return
        // A tray touch ends in the tray. Only field drags drop a group.
        if (tray.touchAnchor != null || tray.dragging != null) {
            endTrayDrag()
            tray.rebuildVertices()
            surface.requestRender()
        } else field.dropGroup(point)
    }

    /** The tray lets go of its dragged piece: no scroll, swap, anchor or selection is left. */
    private fun endTrayDrag() {
        tray.cancelAutoScroll()
        tray.dragging = null
        tray.swapTarget = null
        tray.touchAnchor = null
        tray.selectedPos = -1
    }

    private fun drawTray(field: GameField) {
        trayProgram?.let { program ->
            program.useProgram()
            // The tray uses view pixels, not the field's centred projection.
            GLES20.glUniformMatrix4fv(program.uMatrixLocation, 1, false, trayMatrix, 0)
            GLES20.glUniform4f(program.uColorLocation, tray.bgComps[0], tray.bgComps[1], tray.bgComps[2], tray.bgComps[3])
            GLES20.glUniform1f(program.uShadowWidthLocation, tray.RESIZE_BTN_WIDTH * tray.density)
            // The tray quad holds x, y and the distance from the tray edge per vertex.
            val quad = tray.quadBuffer
            quad.vertexData.position(0)
            // Stride 12 bytes is three floats: x and y from float 0, the edge distance from float
            // 2.
            GLES20.glVertexAttribPointer(program.positionAttributeLocation, 2, GLES20.GL_FLOAT, false, 12, quad.vertexData)
            GLES20.glEnableVertexAttribArray(program.positionAttributeLocation)
            quad.vertexData.position(2)
            GLES20.glVertexAttribPointer(program.xAttributeLocation, 1, GLES20.GL_FLOAT, false, 12, quad.vertexData)
            GLES20.glEnableVertexAttribArray(program.xAttributeLocation)
            quad.indices.position(0)
            // Six indices draw the background quad as one strip.
            GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 6, GLES20.GL_UNSIGNED_SHORT, quad.indices)
            program.disableAttributes()
        }
        // An empty tray draws only its background.
        if (tray.vertexCount == 0) return
        // Tray pieces have the field pieces' vertex layout and are drawn from client memory.
        val renderer = field.pieceRenderer
        val program = renderer.piecesProgram
        program.useProgram()
        program.setUniforms(trayMatrix, renderer.imageTextureId, renderer.maskTextureId, PointF(0f, 0f), 0f)
        val attributes = intArrayOf(program.positionAttributeLocation, program.textureImageCoordinatesAttributeLocation,
            program.textureMaskCoordinatesAttributeLocation, program.shadowAttributeLocation)
        val buffer = tray.buffer
        for ((i, location) in attributes.withIndex()) {
            // Stride 28 bytes is seven floats: position 2, image coordinates 2, mask coordinates
            // 2, shadow 1. Attribute i starts at float i*2.
            buffer.vertexData.position(i * 2)
            GLES20.glVertexAttribPointer(location, if (i == 3) 1 else 2, GLES20.GL_FLOAT, false, 28, buffer.vertexData)
            GLES20.glEnableVertexAttribArray(location)
        }
        buffer.indices.position(0)
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, tray.vertexCount, GLES20.GL_UNSIGNED_SHORT, buffer.indices)
        // Disabled again, so a later draw with another program does not read these arrays.
        for (location in attributes) GLES20.glDisableVertexAttribArray(location)
    }
}
