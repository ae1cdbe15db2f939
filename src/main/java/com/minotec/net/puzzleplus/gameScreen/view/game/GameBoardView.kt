/*
 * Keeps the board's camera state and its list of piece groups, and turns touch gestures into
 * moves, grid snaps, merges and animations. updateMatrices builds the view matrix from unitScale,
 * zoom, pan and panOffset, and updateInverse inverts it. screenToBoard, transformRect, snapToGrid
 * and clampPan all read these matrices, so any change to those fields needs both calls before
 * coordinates are converted again. onDrag adds each move to dragState. onRelease then either sends
 * a tapped group back to the tray or snaps it to the grid through a short animation. setViewport
 * must run first, because snapToGrid and clampPan do nothing while viewport is null.
 */
package com.minotec.net.puzzleplus.gameScreen.view.game

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import app.game.callbacks.ConnectedCallback
import app.game.callbacks.GestureState
import app.game.callbacks.GroupAnimationAction
import app.game.callbacks.GroupSelectCallback
import app.game.callbacks.LerpUpdateCallback
import app.game.callbacks.ResetCallback
import app.game.callbacks.ScaleDeltaCallback
import app.game.callbacks.ScreenUpdateCallback
import com.minotec.net.puzzleplus.managers.db.entities.Save
import com.minotec.net.puzzleplus.managers.GameData
import app.callbacks.SelectorUiCallback
import model.MeshBuffers
import model.Piece
import render.BackgroundMesh
import render.GlTextureSet
import render.QuadRenderer
import app.selector.ActionDispatcher
import shader.ColorShader
import shader.TextureShader
import com.minotec.net.puzzleplus.managers.AnimationManager
import app.support.SoundEffectPlayer
import java.io.IOException
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The constructor is declared to throw IOException, and it builds the texture set, background,
 * shaders and board mesh right away from the surface's context.
 */
class GameBoardView @Throws(IOException::class) constructor(
    val surface: GLSurfaceView,
    viewWidth: Int,
    viewHeight: Int,
    gameData: GameData,
    val feedback: SoundEffectPlayer?,
    projectionMatrix: FloatArray,
) {
    val context: Context
    val projectionMatrix: FloatArray
    val density: Float
    val viewWidth: Int
    val viewHeight: Int
    val gameData: GameData
    /**
     * Once solved this is 1. Otherwise it counts the pieces in groups of two or more and divides
     * by a fixed count chosen by difficulty, so at difficulty 0 with 21 merged pieces it gives 21
     * / 42 = 0.5. A single loose piece adds nothing, and an unlisted difficulty throws.
     */
    val progress: Float
        get() {
            if (solved) return 1f
            var mergedCount = 0
            for (g in groups) if (g.count > 1) mergedCount += g.count
            return mergedCount / when (this.gameData.level.diff) {
                0 -> 42
                1 -> 80
                2 -> 154
                3 -> 238
                4 -> 252
                5 -> 374
                6 -> 520
                7 -> 572
                8 -> 690
                9 -> 832
                10 -> 1110
                11 -> 20
                12 -> 1400
                else -> throw Exception("Unknown diff")
            }.toFloat()
        }
    val trayLayout: GlTextureSet
    val background: BackgroundMesh
    val quadRenderer: QuadRenderer

    val boardMesh: MeshBuffers
    /**
     * Pixels per board unit at zoom 1. zoom multiplies it, and setViewport recomputes it.
     */
    var unitScale = 1f
    var zoom = 1f

    /** 현재 줌의 최소값 */
    var minZoom = 1f

    /** 현재 줌의 최대값 */
    var maxZoom = 1f
    /**
     * Both pan and panOffset are in screen pixels and are added together in updateMatrices.
     * panOffset centres the board on the layout, and pan is the shift that clampPan and animatePan
     * change.
     */
    var pan = PointF()
    var panOffset = PointF()

    // 그리드 스냅 배율
    var gridScale = 1f

    /**
     * Holds projection times viewMatrix. viewMatrix maps board units to screen pixels measured
     * from the view centre, and inverseMatrix maps them back.
     */
    val mvpMatrix = FloatArray(16)
    val viewMatrix = FloatArray(16)
    val inverseMatrix = FloatArray(16)

    /**
     * Order matters: returnToTray moves a group to the end, and tryMerge appends the merged group
     * at the end.
     */
    val groups: ArrayList<Piece> = ArrayList()

    /**
     * Both values come from trayLayout.measure. While a group is selected, updateRemaining lowers
     * remaining below total.
     */
    var remaining = 0
    var total = 0

    var selectedGroup: Piece? = null
    var dragState: GestureState? = null
    var viewport: Rect? = null
    var solved: Boolean = false

    /**
     * Set once a drag step is longer than 2 pixels, and cleared at the end of onRelease.
     */
    var moved = false
    /**
     * onDrag clears this the first time a step is longer than 5 pixels and passes false to
     * stateListener.
     */
    var snapEnabled = false

    // 드래그 발생 여부
    var dragged = false

    /**
     * Each handle is kept so a running animation can be cancelled. onRelease and returnToTray only
     * call returnToTray while resetAnimation is null.
     */
    var panAnimation: AnimationManager.Animation? = null
    var snapAnimation: AnimationManager.Animation? = null
    var moveAnimation: AnimationManager.Animation? = null
    var resetAnimation: AnimationManager.Animation? = null

    var onZoomListener: ((Float) -> Unit)? = null
    var stateListener: SelectorUiCallback? = null
    /**
     * Only when this is set does a still tap on a single piece take the tap branch of onRelease.
     */
    var inputEnabled = false

    // 연결 애니메이션 진행도
    var animProgress = 0f

    var highlightMesh: MeshBuffers? = null
    /**
     * When false, a release outside snap mode clears the group's atEdge flag.
     */
    var allowSnap = true
    var highlighted = true
    var active = true

    init {
        this.context = surface.context
        this.projectionMatrix = projectionMatrix
        this.density = this.context.resources.displayMetrics.density
        this.viewWidth = viewWidth
        this.viewHeight = viewHeight
        this.gameData = gameData

        // 렌더러
        this.trayLayout = GlTextureSet(this.context, gameData)
        this.background = BackgroundMesh(this.context)
        this.quadRenderer = QuadRenderer().apply {
            this.textureShader = TextureShader(this@GameBoardView.context)
            this.colorShader = ColorShader(this@GameBoardView.context)
            println("~quad inited:${this@GameBoardView.context}")
        }
        this.boardMesh = QuadRenderer.buildMesh(this.gameData.size.x, this.gameData.size.y)

        // 초기 배율 계산: 세로(높이) 기준으로 가득 채움
        this.unitScale = viewHeight.toFloat() / this.gameData.size.y
        // The board bounds are twice the board size, so with the numbers above minZoom = 1200 /
        // 1200 / 2 = 0.5.
        this.minZoom = viewHeight / getBoardBounds().height() / this.unitScale
        val diff = this.gameData.level.diff
        // Zooming to 2 is allowed only above difficulty 3, with 11 excluded.
        this.maxZoom = if (diff > 3 && diff != 11) 2f else 1f
        // Must come after the scales are set, because both matrices depend on them.
        updateMatrices()
        updateInverse()

        // 그리드 스냅 설정
        val gridDiff = this.gameData.level.diff
        // Difficulty 3 or lower, and 11, snap to half-cell steps. Other levels snap to whole
        // cells.
        this.gridScale = if (gridDiff <= 3 || gridDiff == 11) 0.5f else 1f
        val boardWidth = this.gameData.size.x
    }

    // 패닝 애니메이션 팬 리셋
    fun animatePan(toBoard: Boolean) {
        // Cancels any running pan so the two animations do not fight over pan. The new one runs
        // 250 ms from the current pan to -panOffset when toBoard is true, otherwise to the origin.
        panAnimation?.cancel()

        val startPan = PointF(pan.x, pan.y)
        val endPan = if (toBoard) PointF(-panOffset.x, -panOffset.y) else PointF()
        val startZoom = zoom
        panAnimation = AnimationManager.startAnimation(
            surface,
            250L,
            LerpUpdateCallback(this, endPan, startPan, startZoom),
            ResetCallback(this, endPan, toBoard),
            animator = AnimationManager.AnimType.LINEAR
        )
    }

    // 모든 조각을 하나의 트레이 그룹으로 생성
    fun createTrayPieces(): List<Save.Companion.ProgressV1.TrayPiece> {
        // Puts every index from 0 to cols*rows-1 into one group at minus half the board size, with
        // orientation 0, then sets remaining and total from the tray measure.
        val indices: MutableList<Int> = ArrayList()
        val totalPieces = this.gameData.cols * this.gameData.rows

        for (idx in 0 until totalPieces) indices.add(idx)

        val trayGroup = Piece(
            indices.toList(),
            PointF(
                -this.gameData.size.x / 2f,
                -this.gameData.size.y / 2f
            ),
            0,
            this.gameData
        )

        this.groups.add(trayGroup)
        this.remaining = trayLayout.measure(this.groups)
        total = remaining
        val trayPieces: MutableList<Save.Companion.ProgressV1.TrayPiece> = ArrayList()
        for (j in indices.size until totalPieces) trayPieces.add(Save.Companion.ProgressV1.TrayPiece(j, 0))
        return trayPieces.toList()
    }

    // 스냅 투 그리드
    fun snapToGrid(group: Piece, pieceIndex: Int): PointF {
        if (this.viewport == null) return PointF(group.position.x, group.position.y)
        // A one-piece copy at the group's position and orientation, used only for its bounds.
        val piece = Piece(
            listOf(pieceIndex),
            PointF(group.position.x, group.position.y),
            group.orient,
            this.gameData
        )
        // The viewport is in pixels from the top-left, while view-space coordinates are centred,
        // so the half view size is subtracted.
        val x = this.viewWidth / 2f
        val y = this.viewHeight / 2f
        val area = RectF(
            this.viewport!!.left - x,
            this.viewport!!.top - y,
            this.viewport!!.right - x,
            this.viewport!!.bottom - y
        )
        // 보드를 화면 영역으로 클램프
        area.setIntersect(transformRect(getBoardBounds()), area)
        val currentPosition = transformRect(piece.bounds)
        val offset = PointF()
        // 차 계산
        if (currentPosition.left < area.left) offset.x = area.left - currentPosition.left
        if (currentPosition.right > area.right) offset.x = area.right - currentPosition.right
        if (currentPosition.top < area.top) offset.y = area.top - currentPosition.top
        if (currentPosition.bottom > area.bottom) offset.y = area.bottom - currentPosition.bottom
        // 델타 계산
        offset.x = offset.x / (this.zoom * unitScale)
        offset.y = offset.y / (this.zoom * unitScale)
        // 오프셋으로 조각 업데이트
        val p = PointF(group.position.x + offset.x, group.position.y + offset.y)

        val xStep =
            (this.gameData.size.x.toFloat() / this.gameData.cols) * this.gridScale
        val yStep =
            (this.gameData.size.y.toFloat() / this.gameData.rows) * this.gridScale

        // For an odd column or row count this shifts the grid by half a whole cell at either
        // gridScale, because 1/gridScale cancels the gridScale in the step. For even counts the
        // shift is 0.
        val tolerance = PointF(
            this.gameData.cols % 2 / this.gridScale * xStep * 0.5f,
            this.gameData.rows % 2 / this.gridScale * yStep * 0.5f
        )

        // Example: size.x 300, 3 columns, gridScale 1 gives a step of 100 and a shift of 50, so
        // 130 becomes round(0.8) * 100 + 50 = 150.
        p.x = ((p.x - tolerance.x) / xStep).roundToInt() * xStep + tolerance.x
        p.y = ((p.y - tolerance.y) / yStep).roundToInt() * yStep + tolerance.y
        return p
    }

    // 선택된 그룹의 드래그 오프셋 적용
    fun onDrag(point: PointF) {
        if (this.selectedGroup == null) return
        val length = point.length()
        // 이동 임계값 설정
        if (length > 2f) {
            this.moved = true
            this.dragged = true
            // 이동 거리가 5를 넘으면 스냅 비활성화
            if (length > 5f && this.snapEnabled) {
                this.snapEnabled = false
                this.stateListener?.invoke(false)
            }
        }
        // 배율에 따른 delta 계산 & 적용
        val totalScale = this.unitScale * this.zoom
        val delta = PointF(point.x / totalScale, point.y / totalScale)
        // With no gesture state, only the flags change and nothing is redrawn.
        if (this.dragState != null) {
            val dragOffset = this.dragState!!.dragOffset
            dragOffset.x += delta.x
            dragOffset.y += delta.y
            this.surface.requestRender()
        }
    }

    fun onRelease(point: PointF): Boolean {
        // Returns false with no selection, so the caller can tell that nothing was released.
        val group = this.selectedGroup ?: return false
        this.dragState?.applyTransform()

        // Picks the piece under the finger as the one to snap by. If the point misses the group,
        // the first index is used.
        var snapIndex = group.indexAt(screenToBoard(point))
        if (snapIndex == -1) snapIndex = group.indices[0]
        this.updateRemaining()
        // 단일 조각 탭 (이동 없음)
        if (this.inputEnabled && !this.moved && group.count == 1) {
            // In snap mode, a tap on a group not at an edge goes back to the tray. This path
            // returns before moved and dragged are cleared below.
            if (this.snapEnabled && !group.atEdge && this.resetAnimation == null) {
                // 스냅 모드에서 탭: 트레이로 복귀
                this.returnToTray()
                return true
            }
            // 그리드에 스냅
            group.position = this.snapToGrid(group, snapIndex)
            // The group gets a new gesture state at its snapped position before the 100 ms move
            // animation starts.
            this.dragState = GestureState(group)
            this.feedback?.playRandomPutSound()
            this.moveAnimation = AnimationManager.startAnimation(
                this.surface, 100L,
                ScreenUpdateCallback(0, this),
                ActionDispatcher(2, this),
                animator = AnimationManager.AnimType.LINEAR
            )
        } else if (this.snapEnabled) {
            // Clears dragged right away. Outside the tap branch, moved and dragged are both
            // cleared at the end anyway.
            if (!group.atEdge && this.resetAnimation == null) this.returnToTray()
            this.dragged = false
        } else {
            // 스냅 허용이 꺼져 있으면 엣지 상태 해제
            if (!this.allowSnap) group.atEdge = false
            this.feedback?.playRandomPutSound()
            // 조각을 그리드 위로 스냅
            this.snapAnimation?.cancel()
            val snapPos = this.snapToGrid(group, snapIndex)
            val snapDelta = PointF(snapPos.x - group.position.x, snapPos.y - group.position.y)
            this.snapAnimation = AnimationManager.startAnimation(
                this.surface, 75L,
                ScaleDeltaCallback(this, snapDelta),
                GroupSelectCallback(this, snapDelta, group),
                animator = AnimationManager.AnimType.LINEAR
            )
        }
        this.moved = false
        this.dragged = false
        return true
    }

    // 줌 제한 & 팬 클램프
    fun clampPan() {
        if (this.viewport == null) return
        val prevZoom = this.zoom
        this.zoom = Math.min(Math.max(this.zoom, this.minZoom), this.maxZoom)
        var needUpdate = this.zoom != prevZoom

        val boardScreen = this.transformRect(this.getBoardBounds())
        val offsets = PointF((this.viewWidth / 2).toFloat(), (this.viewHeight / 2).toFloat())
        val viewport = RectF(
            this.viewport!!.left - offsets.x,
            this.viewport!!.top - offsets.y,
            this.viewport!!.right - offsets.x,
            this.viewport!!.bottom - offsets.y
        )

        // 팬 클램프
        if (boardScreen.left > viewport.left) {
            this.pan.x -= boardScreen.left - viewport.left
            needUpdate = true
        }
        if (boardScreen.top > viewport.top) {
            this.pan.y -= boardScreen.top - viewport.top
            needUpdate = true
        }
        if (boardScreen.right < viewport.right) {
            this.pan.x -= boardScreen.right - viewport.right
            needUpdate = true
        }
        if (boardScreen.bottom < viewport.bottom) {
            this.pan.y -= boardScreen.bottom - viewport.bottom
            needUpdate = true
        }

        // 너비・높이가 뷰포트보다 작으면 0으로 클램프
        if (boardScreen.width() < viewport.width()) {
            this.pan.x = 0f
            needUpdate = true
        }
        if (boardScreen.height() < viewport.height()) {
            this.pan.y = 0f
            needUpdate = true
        }

        if (needUpdate) {
            this.updateMatrices()
            this.updateInverse()
        }
    }

    // 보드 영역
    fun getBoardBounds(): RectF = RectF(
        (-this.gameData.size.x).toFloat(), (-this.gameData.size.y).toFloat(),
        this.gameData.size.x.toFloat(), this.gameData.size.y.toFloat()
    )

    // 스크린 좌표 → 보드 좌표
    fun screenToBoard(screenPoint: PointF): PointF {
        // Shifts the touch point into the same centred pixel space the view matrix produces before
        // inverting. This needs updateInverse to have run after the last matrix change.
        val inputArr = floatArrayOf(
            screenPoint.x - (this.viewWidth / 2f),
            screenPoint.y - (this.viewHeight / 2f),
            0f,
            1f
        )
        val outputArr = FloatArray(4)
        Matrix.multiplyMV(outputArr, 0, this.inverseMatrix, 0, inputArr, 0)
        return PointF(outputArr[0], outputArr[1])
    }

    // 트레이에 그룹 되돌리기
    fun returnToTray() {
        val group = this.selectedGroup ?: return
        // remove returns true only if the group was in the list, so a group that is missing is not
        // added.
        if (this.groups.remove(group)) this.groups.add(group)
        val pos0 = group.position
        val rot = group.orient
        // This is integer division, so an odd size such as 301 gives -150.
        group.position = PointF(
            (-group.data.size.x / 2).toFloat(),
            (-group.data.size.y / 2).toFloat()
        )
        group.orient = 0
        this.dragState?.applyTransform()
        this.updateRemaining()
        // The old position and orientation go to the reset animation's action, while the group
        // itself is already at its tray spot.
        this.animateReset(false, GroupAnimationAction(group, pos0, rot, this))
        this.feedback?.play(this.feedback.soundFiles[9])
    }

    // 비율 확인 (4:3에 더 가까운지)
    val isStandardAspect: Boolean
        get() {
            // Example: 1280x960 gives 1.333 and counts as 4:3, while 1920x1080 gives 1.778 and
            // does not.
            val aspectRatio = this.viewWidth.toFloat() / this.viewHeight
            return (Math.abs(aspectRatio - 1.3333334f)
                    < Math.abs(aspectRatio - 1.7777778f))
        }

    // 그룹이 판 테두리의 제자리에 놓였는지 확인
    fun isAtBoardEdge(group: Piece?): Boolean {
        if (group == null) return false
        val tileWidth = this.gameData.size.x.toFloat() / this.gameData.cols
        val tileHeight = (this.gameData.size.y.toFloat() / this.gameData.rows) * this.gridScale
        // The position is shifted by half the board size (integer division) and divided by the
        // snap step, so a group at minus half the size lands on column 0.
        val gridCol = ((group.position.x + this.gameData.size.x / 2) / (tileWidth * this.gridScale)).roundToInt()
        val gridRow = ((group.position.y + this.gameData.size.y / 2) / tileHeight).roundToInt()
        // 테두리 조각을 모두 포함한 그룹이 원점에 있는지 확인
        var edgePieceCount = 0
        // The border count for the grid. With 4 columns and 3 rows it is 1*2 + 8 = 10.
        val expectedEdgePieces =
            (this.gameData.rows - 2) * 2 + this.gameData.cols * 2
        var isCorner = false
        for (i in group.indices) {
            // Row-major index. With 4 columns, index 7 is column 3, row 1, which is on the right
            // border.
            val x = i % this.gameData.cols
            val y = i / this.gameData.cols
            if (x == 0 || y == 0 || x == this.gameData.cols - 1 || y == this.gameData.rows - 1) edgePieceCount++
            if (edgePieceCount != expectedEdgePieces) continue
            if (gridCol == 0 && gridRow == 0 && group.orient == 0) return true
            break
        }
        // 모서리 조각을 포함한 그룹이 원점에 있는지 확인
        for (i in group.indices) {
            val x = i % this.gameData.cols
            val y = i / this.gameData.cols
            if ((x == 0 && y == 0) || (x == this.gameData.cols - 1 && y == 0) || (x == 0 && y == this.gameData.rows - 1) || (x == this.gameData.cols - 1 && y == this.gameData.rows - 1)) {
                if (gridCol == 0 && gridRow == 0 && group.orient == 0) isCorner = true
                break
            }
        }
        return isCorner
    }

    // 로컬 포인트를 뷰 공간으로 변환
    fun toViewSpace(localPoint: PointF): PointF {
        val inputArr = floatArrayOf(localPoint.x, localPoint.y, 0f, 1f)
        val outputArr = FloatArray(4)
        Matrix.multiplyMV(outputArr, 0, this.viewMatrix, 0, inputArr, 0)
        return PointF(outputArr[0], outputArr[1])
    }

    // 로컬 rect를 스크린 rect로 변환
    fun transformRect(rect: RectF): RectF {
        val topLeft = PointF(rect.left, rect.top)
        val bottomRight = PointF(rect.right, rect.bottom)
        val vTopLeft = toViewSpace(topLeft)
        val vBottomRight = toViewSpace(bottomRight)
        return RectF(vTopLeft.x, vTopLeft.y, vBottomRight.x, vBottomRight.y)
    }

    // 잔여 조각 수 업데이트
    fun updateRemaining() {
        // Example: if the selected group has count 3 and extraCount 1, remaining is (3 + 1) * 6 =
        // 24 below total.
        this.total = this.trayLayout.measure(this.groups)
        this.remaining = this.total
        val selectedGroup = this.selectedGroup
        if (selectedGroup != null) this.remaining =
            this.remaining - (selectedGroup.count + selectedGroup.extraCount) * GROUP_TRIS
    }

    // 그리드 가시성 설정
    fun setGridVisible(visible: Boolean) {

        // Builds a single quad of four vertices, each stored as x, y, u, v. The texture
        // coordinates run up to board size divided by cellSize, and hiding the grid drops the
        // mesh.
        val data = if (visible) {
            val boardWidth = this.gameData.size.x.toFloat()
            val boardHeight = this.gameData.size.y.toFloat()
            val tileWidth = boardWidth / this.gameData.cellSize.x
            val tileHeight = boardHeight / this.gameData.cellSize.y
            MeshBuffers(16, 6).apply {

                vertices.position(0)
                indices.position(0)

                val vertCoords = floatArrayOf(
                    0f, 0f, 0f, 0f,
                    0f, boardHeight, 0f, tileHeight,
                    boardWidth, 0f, tileWidth, 0f,
                    boardWidth, boardHeight, tileWidth, tileHeight
                )
                // The buffer was just rewound, so curPos is 0 here and the indices come out as 0,
                // 0, 1, 2, 3, 3.
                val curPos = vertices.position() / 4 * 4
                val p0 = curPos.toShort()
                val p2 = (curPos + 3).toShort()
                val vertIndices = shortArrayOf(
                    p0, p0,
                    (curPos + 1).toShort(), (curPos + 2).toShort(), p2, p2
                )

                vertices.put(vertCoords)
                indices.put(vertIndices)
            }
        } else {
            null
        }

        this.highlightMesh = data
        this.highlighted = visible
        this.surface.requestRender()
    }

    // 뷰포트 레이아웃
    fun setViewport(layout: Rect) {
        this.viewport = layout
        val boardBounds = this.getBoardBounds()
        // Fits the board to the tighter side. A 1000x800 layout with a 500x500 board gives min(2,
        // 1.6) = 1.6, and then minZoom = 800 / 1000 / 1.6 = 0.5.
        this.unitScale = min(
            layout.width().toFloat() / this.gameData.size.x,
            layout.height().toFloat() / this.gameData.size.y
        )

        // 세로(높이) 기준으로 최소 줌 설정
        this.minZoom = (layout.height() / boardBounds.height()) / this.unitScale
        val diff = this.gameData.level.diff
        this.maxZoom = if (diff > 3 && diff != 11) 2f else 1f

        // 보드를 중앙에 유지
        val trayScale = this.zoom * this.unitScale
        // Once solved, the previous centring is kept.
        if (!this.solved) {
            this.panOffset.x = layout.exactCenterX() - this.viewWidth / 2f
            this.panOffset.y = layout.exactCenterY() - this.viewHeight / 2f
        }
        // On 4:3 screens the x offset moves by (-size.x/2) * unitScale + width/2. For size.x 500,
        // unitScale 1.6 and width 1000, that is -400 + 500, so panOffset.x drops by 100.
        if (this.isStandardAspect) this.panOffset.x -= (-this.gameData.size.x / 2) * this.unitScale + layout.width() / 2
        val tileWidth = this.gameData.size.x.toFloat() / this.gameData.cols
        val tileHeight = this.gameData.size.y.toFloat() / this.gameData.rows * this.gridScale
        (layout.width() / trayScale / (tileWidth * this.gridScale)).roundToInt()
        (layout.height() / trayScale / tileHeight).roundToInt()
        // The matrices are rebuilt before clampPan, because clampPan measures the board through
        // them.
        this.updateMatrices()
        this.updateInverse()

        this.clampPan()
        this.surface.requestRender()
    }

    fun animateReset(
        snap: Boolean, callback: (() -> Unit)?
    ) {
        // Restarts the connect progress before the 300 ms animation. tryMerge passes snap true
        // with no action, and returnToTray passes false with its group action.
        this.animProgress = 0f

        resetAnimation = AnimationManager.startAnimation(
            surface,
            300L,
            SelectorUiCallback(1, this),
            ConnectedCallback(
                this, snap, callback
            ),
            animator = AnimationManager.AnimType.LINEAR
        )
    }

    // 이웃 그룹과 병합 가능여부 체크
    fun tryMerge(selected: Piece?): Boolean {
        var mergedGroup: Piece? = null
        if (selected != null) {
            val selectedGroups: MutableList<Piece> = ArrayList()

            selectedGroups.add(selected)

            // 이웃 그룹 찾기
            for (group in this.groups) {
                // Integer division comes before the float conversion, so a width of 500 over 3
                // columns gives 166 times gridScale.
                val pieceWidth =
                    (selected.data.size.x / selected.data.cols).toFloat() * this.gridScale
                val pieceHeight =
                    (selected.data.size.y / selected.data.rows).toFloat() * this.gridScale
                if (group == selected) continue
                for (gIndex in group.tiles) {
                    if (group.orient == 0
                        && selected.orient == 0
                        && abs(selected.position.x - group.position.x) < pieceWidth
                        && abs(selected.position.y - group.position.y) < pieceHeight
                    ) {
                        if (selected.indices.contains(gIndex)) {
                            selectedGroups.add(group)
                            break
                        }
                    }
                }
            }

            // 자기 자신 외에 병합할 그룹이 있을 때만 병합
            if (selectedGroups.size > 1) {
                val indices: MutableList<Int> = ArrayList()
                for (group in selectedGroups) indices.addAll(group.indices)
                // The selected group is always first, so the merged group keeps its position.
                val representativeGroup = selectedGroups[0]
                mergedGroup = Piece(
                    indices.toList(),
                    representativeGroup.position,
                    0,
                    representativeGroup.data
                )
            }

            if (mergedGroup != null) {
                // The old groups are removed and the merged group is appended, so it ends up last
                // in the list.
                for (group in selectedGroups) this.groups.remove(group)
                this.groups.add(this.groups.size, mergedGroup)
            }
            mergedGroup?.atEdge = this@GameBoardView.isAtBoardEdge(mergedGroup)
        }

        if (mergedGroup != null) {
            this.selectedGroup = mergedGroup
            // The merged group becomes the selection with a new gesture state. The remaining count
            // is redone before the connect animation starts.
            this.dragState = GestureState(mergedGroup)

            this.updateRemaining()
            this.animateReset(true, null)

            return true
        }

        return false
    }

    // 역변환 메트릭스 업데이트
    fun updateInverse() {
        // Must follow updateMatrices. Every call site in this class pairs them in that order.
        Matrix.invertM(this.inverseMatrix, 0, this.viewMatrix, 0)
    }

    // 변환 메트릭스 업데이트
    fun updateMatrices() {
        val totalScale = this.unitScale * this.zoom
        Matrix.setIdentityM(this.viewMatrix, 0)
        // translateM multiplies on the right, so the translation is in pre-scale units. Dividing
        // by totalScale keeps the screen shift equal to pan plus panOffset in pixels, so pan.x 100
        // at scale 2 translates 50 units, which is 100 px.
        Matrix.scaleM(this.viewMatrix, 0, totalScale, totalScale, 1f)
        Matrix.translateM(
            this.viewMatrix, 0,
            (this.pan.x + this.panOffset.x) / totalScale,
            (this.pan.y + this.panOffset.y) / totalScale,
            0f
        )
        Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.viewMatrix, 0)
    }

    companion object {
        /**
         * The per-piece multiplier that updateRemaining uses.
         */
        private val GROUP_TRIS = 3 * 2
    }
}
