/*
 * Shows a scrolling tray of puzzle pieces in columns, drawn through OpenGL buffers that are
 * rebuilt on the GL thread. The pieces live in `pieces`. measureLayout works out the viewport, the
 * column count, the row spacing and the buffer size, clampScroll keeps scrollOffset in range, and
 * rebuildVertices turns the visible pieces into quads in `buffer`. A touch drag scrolls the tray
 * until the finger moves more than one piece size away from the gesture start; then it either
 * keeps scrolling or lifts the selected piece into `dragging`, while `swapTarget` animates the
 * piece being displaced. viewport, origin and buffer are lateinit and are set only by
 * measureLayout, so it must run before the scroll, hit-test and geometry methods.
 */
package com.minotec.net.puzzleplus.gameScreen.view.game

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.minotec.net.puzzleplus.managers.AnimationManager
import com.minotec.net.puzzleplus.gameScreen.view.opengl.data.GlBuffer
import app.game.callbacks.TrayAnimationEndCallback
import app.game.callbacks.TrayPathLerpCallback
import app.game.callbacks.TrayResizeTouchListener
import app.game.callbacks.TrayScrollCallback
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.db.entities.Save
import com.minotec.net.puzzleplus.gameScreen.view.opengl.MeshBuilder
import com.minotec.net.puzzleplus.gameScreen.view.renderer.QuadRenderer
import kotlin.math.floor
import java.util.Timer
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.sqrt

class Tray(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * piece is used as an index into gamedata's pieceData; orient is passed through to
     * MeshBuilder.
     */
    class PlacedPiece(val piece: Int, val orient: Int)

    /**
     * index is the piece's slot in pieces; floatPos is the screen point where the floating copy is
     * drawn.
     */
    class DragPiece(val trayPiece: PlacedPiece, val index: Int, @JvmField val floatPos: PointF)

    /**
     * In rebuildVertices, offset replaces the normal stride that follows slot index, which opens
     * or closes a hole after it.
     */
    class Gap(var offset: Float, val index: Int)

    /**
     * pieceSize, COLS_PAD, rowPadding and RESIZE_BTN_WIDTH are in dp and are multiplied by this to
     * get pixels.
     */
    @JvmField val density = context.resources.displayMetrics.density

    val rowPadding = 8f

    /**
     * Extra pixels added to each row so that whole rows fill the viewport height; measureLayout
     * computes it.
     */
    var spacing = 0f

    @JvmField val COLS_PAD = 5f

    val DEFAULT_PIECE_SIZE = 60f

    @JvmField var pieceSize = 60f

    var PIECE_SCALE_FACTOR = 1f

    val RESIZE_BTN_WIDTH = 12f

    /**
     * In dp: 2*5 + 60 + 12 = 82.
     */
    @JvmField var trayHeight = 2*COLS_PAD+DEFAULT_PIECE_SIZE+RESIZE_BTN_WIDTH

    @JvmField var spare = 0f

    var cols: Int = 1
        set(value) {
            // Keeps the width that is not part of the viewport (such as the resize strip) while
            // the piece columns are resized; viewport must already be measured.
            val extraWidth = layoutParams.width - viewport.width()
            field = maxOf(1, value)
            // For example, with density 2, pieceSize 60 and 2 columns: (120+10)*2 + 10 = 270 px
            // plus the kept extra width.
            layoutParams.width = ((pieceSize*density + COLS_PAD*density) * field + COLS_PAD*density + extraWidth).toInt()
            // Posted to the main looper, so listeners run after the current call has returned
            // rather than inside it.
            Handler(Looper.getMainLooper()).post {
                onResize?.invoke()
            }
        }

    val pieces = mutableListOf<PlacedPiece>()

    val bgComps: MutableList<Float> = arrayListOf(1f, 1f, 1f, 1f)

    var bgBright = false

    var dragging: DragPiece? = null
    var swapTarget: DragPiece? = null
    var gap: Gap? = null
    var visibleCols = 1
    var cellCount = 0
    @JvmField var scrollOffset = 0f
    var lastScroll = 0f
    var dragDelta = 0f
    /**
     * -1 means no piece is selected; rebuildVertices draws the selected slot 10% larger.
     */
    var selectedPos = -1
    /**
     * Number of indices to draw, six per quad, as written by rebuildVertices.
     */
    var vertexCount = 0
    @JvmField var anchorOffset = -1f
    lateinit var buffer: GlBuffer
    lateinit var viewport: Rect
    lateinit var origin: PointF
    lateinit var gamedata: GameDataLoader.GameData
    var vertexScratch : FloatArray? = null
    lateinit var surface: GLSurfaceView
    /**
     * Holds the single quad for the resize strip; measureLayout refills it.
     */
    val quadBuffer = GlBuffer(28, 6)
    var resizeBtnBuffer: GlBuffer? = null
    @JvmField var onResize: (() -> Unit)? = null
    var scrollTimer: Timer? = null
    var bounceAnim: AnimationManager.Animation? = null
    var snapAnim: AnimationManager.Animation? = null
    @JvmField var swapAnim: AnimationManager.Animation? = null
    var dropAnim: AnimationManager.Animation? = null
    @JvmField var scrollAnim: AnimationManager.Animation? = null
    var touchAnchor: PointF? = null
    var gestureStart: PointF? = null

    /**
     * Copies the pieces into save records while holding the monitor on pieces, and returns a
     * read-only snapshot.
     */
    fun getState(): List<Save.Companion.ProgressV1.TrayPiece> {
        val list = mutableListOf<Save.Companion.ProgressV1.TrayPiece>()
        synchronized(pieces) {
            for (piece in pieces) {
                list.add(Save.Companion.ProgressV1.TrayPiece(piece.piece, piece.orient))
            }
        }
        return list.toList()
    }

    /**
     * Replaces the whole tray and scrolls back to the top; viewport and buffer must already exist,
     * because clampScroll and rebuildVertices read them.
     */
    fun setState(pieces: List<Save.Companion.ProgressV1.TrayPiece>) {
        this.pieces.clear()
        for (info in pieces) {
            this.pieces.add(PlacedPiece(info.piece, info.orient))
        }
        scrollOffset = 0f
        lastScroll = 0f
        clampScroll()
        rebuildVertices()
    }

    /**
     * Returns null until measureLayout has run for the first time.
     */
    fun getActiveWindow(): Rect? {
        return if (::viewport.isInitialized)
            viewport
        else null
    }

    val piecesCount: Int
        get() = pieces.size

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (::surface.isInitialized)
            // The reset is queued on the GL thread, because buffers and renderers are touched
            // there. (The other version's TrayResetTask kind 1 does these steps; it stays out with
            // its kind 0, which rebuilds the other version's board.)
            surface.queueEvent {
                measureLayout()
                clampScroll()
                rebuildVertices()
                surface.requestRender()
            }
    }

    fun cancelAutoScroll() {
        scrollTimer?.cancel()
        scrollTimer = null
    }

    /**
     * Snaps scrollOffset down to the start of the row that holds it. For example, with stride 136
     * and scroll 300, first is 2 and the target is 272. Returns at once while a scroll animation
     * is already running.
     */
    fun animateScroll() {
        if (scrollAnim != null) return
        val oldScroll = scrollOffset
        val first = floor(oldScroll / (pieceSize*density + spacing)).toInt()
        val target = Ref.FloatRef()
        target.element = first * (pieceSize*density + spacing)
        // Adds one pixel only when float rounding leaves the target off an exact multiple of the
        // stride.
        if ((target.element % (pieceSize*density + spacing)) != 0f) {
            target.element = target.element + 1f
        }
        scrollAnim = AnimationManager.startAnimation(surface, 200, TrayScrollCallback(this, target, oldScroll), { _ ->
            // The scroll ends on the target (the other version's TrayCallback kind 0, which stays
            // out with its progress kind).
            scrollAnim = null
            scrollOffset = target.element
            clampScroll()
            rebuildVertices()
            surface.requestRender()
        }, animator = AnimationManager.AnimType.LINEAR)
    }

    /**
     * pt is relative to the viewport. The columns form one continuous strip, so column c adds c
     * viewport heights to y. With column width 130, stride 136 and height 800, the point (150,
     * 100) falls in column 1, giving (100+800)/136 = 6.
     */
    fun indexAt(pt: PointF, allowInsertionPoint: Boolean): Int {
        val list = pieces
        // An empty tray gives INITIAL_INDEX (0) whatever the point is.
        if (list.isEmpty()) return INITIAL_INDEX

        val rawCol = maxOf(0,((pt.x / ((pieceSize+COLS_PAD)*density)).toInt()))
        val col = minOf(visibleCols - 1, rawCol)
        val rawIndex = ((pt.y + col*viewport.height() + scrollOffset) / (pieceSize*density+spacing)).toInt()

        // Insertion points are clamped to 0..size, so one past the last piece is allowed;
        // otherwise a point outside the pieces gives -1.
        if (allowInsertionPoint) {
            val maxIndex = maxOf(0, rawIndex)
            return minOf(list.size, maxIndex)
        }

        if (rawIndex < 0 || rawIndex > list.size - 1) return -1
        return rawIndex
    }

    /**
     * Returns the on-screen centre of a slot. With stride 136 and height 800, rowsPerCol is 5;
     * slot 7 at scroll 0 gives column 1 and row 2, so y = 272 + top + 68.
     */
    fun slotPosition(slot: Int): PointF {
        val stride = pieceSize*density + spacing
        val offset = slot * stride - scrollOffset

        val windowHeight = viewport.height()
        val rowsPerCol = floor(windowHeight/stride).toInt()
        val pieceCount = offset / stride
        val col = floor(pieceCount).toInt() / rowsPerCol

        val row = floor(pieceCount).toInt() % rowsPerCol
        val paddedOffset = origin.x + (pieceSize/2+COLS_PAD)*density + (pieceSize+COLS_PAD)*density*col
        return PointF(paddedOffset, row*stride + viewport.top + stride/2)
    }

    fun onDrag(pt: PointF) {
        touchAnchor?.let{ anchor ->
            var dy = (anchor.y - pt.y)
            if (dragging == null) {
                scrollOffset += dy
                dragDelta = dy
                clampScroll()
                anchor.x = pt.x
                anchor.y = pt.y

                // gestureStart is fixed for the whole gesture, so the lift-or-scroll choice is
                // made against the total movement and not against each step.
                gestureStart?.let {
                    val dx = (pt.x - it.x)
                    val dy = (pt.y - it.y)
                    val dist = sqrt(dx * dx + dy * dy)
                    if (dist > pieceSize*density && abs(pt.y - it.y) > abs(pt.x - it.x)) {
                        // Movement is mostly vertical: treat it as a scroll,
                        // drop the selection and stop auto-scrolling.
                        selectedPos = -1
                        cancelAutoScroll()
                    } else if (dist > pieceSize*density && dragging == null && selectedPos >= 0 && selectedPos < pieces.size) {
                        val piece =  pieces[selectedPos]
                        // floatPos is the anchor object itself; clearing touchAnchor sends every
                        // later move only to the dragging branch below.
                        dragging = DragPiece(piece, selectedPos, anchor)
                        touchAnchor = null
                        // Aligns the scroll to a row boundary so that the slot positions of the
                        // lifted piece and its targets line up.
                        animateScroll()
                        cancelAutoScroll()
                    }
                }
                rebuildVertices()
                surface.requestRender()
            }
        }

        // Dragging a floating piece.
        dragging?.let{dragPiece ->
            dragPiece.floatPos.x = pt.x
            dragPiece.floatPos.y = pt.y

            // While swapAnim is non-null, no new swap target is chosen.
            if (swapAnim == null) {
                // indexAt expects coordinates relative to the viewport, so the window offset is
                // removed first.
                val insertionPoint = indexAt(PointF((pt.x - viewport.left), (pt.y - viewport.top)), false)
                val dragIndex = dragPiece.index
                // Figure out where values need to shuffle around to.
                if (insertionPoint != -1 && insertionPoint != dragIndex && (swapTarget == null || insertionPoint != swapTarget!!.index)) {
                    val target = slotPosition(insertionPoint)
                    val dragHome = slotPosition(dragIndex)
                    val targetPiece = pieces[insertionPoint]
                    val targetPos = PointF()
                    swapTarget = DragPiece(targetPiece, insertionPoint, targetPos)
                    // The target is placed at its own slot first, so the animation starts from
                    // where the piece was drawn.
                    targetPos.x = target.x
                    targetPos.y = target.y
                    swapAnim = AnimationManager.startAnimation(surface, 150,
                            TrayPathLerpCallback(swapTarget!!, dragHome, target, this),
                            TrayAnimationEndCallback(this, swapTarget!!, dragHome, null),
                            animator = AnimationManager.AnimType.BOUNCY
                            )
                } else if (insertionPoint == dragIndex) {
                    swapTarget = null
                }
            }
            rebuildVertices()
            surface.requestRender()
        }
    }

    fun setResizeHandler(btn: ViewGroup) {
        btn.setOnTouchListener(TrayResizeTouchListener(btn, this))
    }

    fun setCompactLayout(isCompact: Boolean) {
        // In non-compact mode the width is one column plus both pads plus the resize strip; with
        // density 2 that is 120+10+10+24 = 164 px. Here onResize runs at once instead of being
        // posted.
        if (!isCompact) {
            pieceSize = DEFAULT_PIECE_SIZE
            PIECE_SCALE_FACTOR = 1f
            layoutParams.width = (pieceSize*density+COLS_PAD*density+COLS_PAD*density+density*RESIZE_BTN_WIDTH).toInt()
            trayHeight = COLS_PAD*2+pieceSize+RESIZE_BTN_WIDTH
            onResize?.invoke()
        } else {
            var ct = 2
            // Goes through the cols setter, which resizes the width and posts onResize.
            cols = ct
        }
    }

    /**
     * windowHeight covers every visible column, because they continue one another. With 2 columns
     * of 800, it is 1600; 10 pieces at stride 136 (1360) reset the scroll to 0, while 20 pieces
     * (2720) at a scroll of 1500 are pulled back to 1120.
     */
    fun clampScroll() {
        val windowHeight = visibleCols*viewport.height().toFloat()
        val areaHeight = pieces.size.toFloat()*(pieceSize*density + spacing)

        if (windowHeight > areaHeight || scrollOffset < 0) scrollOffset = 0f
        if (areaHeight - (scrollOffset+windowHeight) < 0) {
            scrollOffset = areaHeight - windowHeight
            val modulus = floor(scrollOffset/(pieceSize*density + spacing))*(pieceSize*density+spacing)
            if ((modulus % (pieceSize*density+spacing)) != 0f) scrollOffset += 1
        }
        // A final guard for the case where areaHeight is smaller than windowHeight in the branch
        // above.
        if (scrollOffset < 0) scrollOffset = 0f
    }

    fun rebuildVertices() {
        // Rewinds both buffers so each rebuild overwrites the data from the start.
        buffer.indices.position(0)
        buffer.vertexData.position(0)

        val list = pieces
        if (list.isEmpty()) {
            vertexCount = 0
            return
        }

        var vertexCount = 0
        var col = 0
        // The first visible piece, taken from the scroll; offsetY is its centre, moved up by the
        // part already scrolled past.
        var index = (scrollOffset/(pieceSize*density+spacing)).toInt()
        var offsetY = (origin.y + pieceSize/2*density + spacing/2) - scrollOffset % (pieceSize*density + spacing)

        do {
            val piece = list[index]
            val blankPiece = gamedata.xmlData.pieceData[piece.piece]
            val blankShape = gamedata.xmlData.maskData[blankPiece.mid]

            // Scales the mask so its larger side fits the pieceSize square.
            var fit = minOf(pieceSize*density/blankShape.width, pieceSize*density/blankShape.height)
            if (index == selectedPos) {
                fit *= 1.1f
            }
            val centeringWidth = (pieceSize/2+COLS_PAD)*density

            val offsetX = origin.x + centeringWidth + (pieceSize+COLS_PAD)*density*col

            // Don't draw the drag piece - that will be drawn later
            if ((dragging == null || dragging?.index != index) && (dragging == null || dragging?.index != index)) {
                if (swapTarget == null || swapTarget?.index != index) {
                    if (gap == null || gap?.index != index) {
                        MeshBuilder.appendTrayPiece(piece, gamedata, offsetX, offsetY, fit, 0f, buffer)
                        vertexCount += 1
                    }
                }
            }

            val drawOffset = if (gap != null && gap?.index == index)
                (offsetY + gap!!.offset)
            else
                (offsetY + (pieceSize*density + spacing))

            // The top edge of the next slot; once it passes the viewport bottom, drawing moves on
            // to the next column.
            val pieceEnd = drawOffset - (pieceSize/2f*density)
                if (pieceEnd> viewport.bottom.toFloat()) {
                    // The next slot starts below the window - move to the next column and
                    // draw the current piece again there, shifted by the part already shown.
                    col++
                    offsetY = pieceSize/2*density + origin.y - (viewport.bottom.toFloat() - (pieceEnd - (pieceSize*density + spacing)))
                } else {
                    // Continue down current column
                    offsetY = drawOffset
                    index++
                }
        } while (col < visibleCols && index <= list.size - 1)

        // Draw the dragging piece(s).
        val draggingPiece = listOf(dragging, swapTarget)
        slotPosition(dragging?.index ?: 0)
        for (drag in draggingPiece) {
            drag?.let{drag ->
                val dragPiece = drag
                val blankPiece = gamedata.xmlData.pieceData[dragPiece.trayPiece.piece]
                val blankShape = gamedata.xmlData.maskData[blankPiece.mid]
                val f = minOf(pieceSize*density/blankShape.width, pieceSize*density/blankShape.height)
                // Each floating piece is added twice: first shifted by 5 px with 1f as the last
                // argument, then at the point with 0f, so it takes two quads.
                MeshBuilder.appendTrayPiece(dragPiece.trayPiece, gamedata, dragPiece.floatPos.x + 5, dragPiece.floatPos.y + 5, f, 1f, buffer)
                MeshBuilder.appendTrayPiece(dragPiece.trayPiece, gamedata, dragPiece.floatPos.x, dragPiece.floatPos.y, f, 0f, buffer)
                vertexCount += 2
            }
        }

        // Stored as a count of indices, six per quad.
        this@Tray.vertexCount = vertexCount * 6
    }

    /**
     * The viewport is the child R.id.tray placed in parent coordinates: this view's x/y plus the
     * child's offset.
     */
    fun measureLayout() {
        val rect = Rect()
        val tray = findViewById<View>(R.id.tray)
        rect.left = (x + tray.x).toInt()
        rect.top = (y + tray.y).toInt()
        rect.right = rect.left + tray.width
        rect.bottom = rect.top + tray.height
        origin = PointF(rect.left.toFloat(), rect.top.toFloat())

        val oldCellCount = cellCount

        viewport = rect
        visibleCols = maxOf(1, (rect.width() / ((pieceSize + COLS_PAD)*density)).toInt())
        // Rows that fit the view height; cells cover one extra row per column plus six more
        val rowCount = (rect.height() / ((pieceSize + rowPadding)*density)).toInt()
        // Sets how many quads the buffer can hold, with room for an extra partial row per column.
        // With height 800, density 2 and 2 columns: 5 rows, so (5+1)*2 + 6 = 18 cells.
        cellCount = (rowCount + 1) * visibleCols + 6

        if (cellCount != oldCellCount) {
            // Spreads the leftover height over the rows. 800 - 5*136 = 120 and 120/5 = 24, so
            // spacing is 16 + 24 = 40, and 5 rows at stride 160 fill exactly 800.
            spacing = rowPadding * density + (rect.height().toFloat() - density * ((rowCount.toFloat() * (pieceSize + rowPadding))))/rowCount.toFloat()
            // Reallocated only when the cell count changes, at 28 floats and 6 indices per cell.
            buffer = GlBuffer(cellCount * 28, cellCount * 6)
        }

        // Rewritten on every call: a strip RESIZE_BTN_WIDTH dp wide and the view's full height,
        // placed at this view's x/y.
        val quad = quadBuffer
        quad.vertexData.position(0)
        quad.indices.position(0)
        val start = PointF(x, y)
        val end = PointF(RESIZE_BTN_WIDTH * density, height.toFloat())
        val vertex_offset = quad.vertexData.position() / 4 * 4
        // Position
        val QUAD_FLOATS = FloatArray(12)
            var i = 0
            while(i < 12) {
                QUAD_FLOATS[i] = 0.0f
                i += 1
            }
        QUAD_FLOATS[0] = start.x
        QUAD_FLOATS[1] = start.y
        QUAD_FLOATS[2] = 0f
        QUAD_FLOATS[3] = start.x
        QUAD_FLOATS[4] = end.y + start.y
        QUAD_FLOATS[5] = 0f
        QUAD_FLOATS[6] = start.x + end.x
        QUAD_FLOATS[7] = start.y
        QUAD_FLOATS[8] = end.x
        QUAD_FLOATS[9] = start.x + end.x
        QUAD_FLOATS[10] = end.y + start.y
        QUAD_FLOATS[11] = end.x
        val QUAD_INDICES = shortArrayOf(
                vertex_offset.toShort(), vertex_offset.toShort(), (vertex_offset + 1).toShort(), (vertex_offset + 2).toShort(),
                (vertex_offset + 3).toShort(), (vertex_offset + 3).toShort())
        quad.vertexData.put(QUAD_FLOATS)
        quad.indices.put(QUAD_INDICES)

        // A solid quad the size of the view minus the resize strip width.
        resizeBtnBuffer = width.let { quadWidth ->
            QuadRenderer.createSolid(quadWidth - RESIZE_BTN_WIDTH*density, height.toFloat())
        }
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
