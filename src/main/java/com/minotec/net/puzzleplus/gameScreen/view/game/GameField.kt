/*
 * Keeps the puzzle's piece groups on the field, draws them through the shared projection, and
 * turns touch input into moving, rotating, snapping, joining and locking groups, while also
 * panning and zooming the field inside a viewport. A drag runs startDrag or addPiece, then
 * dragGroup, then dropGroup: the pending offset and rotation live in an ActiveGroupTransform until
 * its apply() runs, then constrainedGroupPos snaps the group, and the animation end handlers call
 * tryConnect, isLocked and startBlinkAnim. The order of groups is the draw order, and refreshVBO
 * counts the active group's indices at the end of the buffer, so every path that makes a group
 * active first moves it to the end of groups. Screen points reach field coordinates through
 * modelMatrix and inverseModel, so updateMVP and updateInvMatrix must both run after any change to
 * pan or zoom.
 */
package com.minotec.net.puzzleplus.gameScreen.view.game

import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import com.minotec.net.puzzleplus.gameScreen.view.opengl.data.GlBuffer
import com.minotec.net.puzzleplus.gameScreen.view.opengl.data.PieceGroup
import com.minotec.net.puzzleplus.gameScreen.view.opengl.programs.LineProgram
import com.minotec.net.puzzleplus.gameScreen.view.opengl.programs.TrayBgProgram
import com.minotec.net.puzzleplus.gameScreen.view.renderer.LineRenderer
import com.minotec.net.puzzleplus.gameScreen.view.renderer.PieceRenderer
import com.minotec.net.puzzleplus.gameScreen.view.renderer.QuadRenderer
import com.minotec.net.puzzleplus.managers.AnimationManager
import com.minotec.net.puzzleplus.managers.GameDataLoader
import com.minotec.net.puzzleplus.managers.SoundManager
import com.minotec.net.puzzleplus.managers.db.entities.Save
import com.minotec.net.puzzleplus.managers.db.entities.Save.Companion.ProgressV1.TrayPiece
import com.minotec.net.puzzleplus.misc.Utils
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

/**
 * surfaceWidth and surfaceHeight move touch and viewport coordinates so that the surface centre is
 * the origin. projMatrix is multiplied into mvpMatrix on every updateMVP.
 */
class GameField(
    private val surface: GLSurfaceView,
    private val surfaceWidth: Int,
    private val surfaceHeight: Int,
    val gameData: GameDataLoader.GameData,
    val projMatrix: FloatArray) {
        // Множитель шага сетки выравнивания
        var GRID_FACTOR = 1.0f
        /**
         * Index order is paint order: the last group is painted on top, and startDrag searches
         * from the end, so it picks that group first.
         */
        val groups = mutableListOf<PieceGroup>()
        /**
         * The group being dragged or animated. While it is set, refreshVBO keeps its indices apart
         * from the passive ones, and startDrag refuses to start a new drag.
         */
        private var activeGroup: PieceGroup? = null
        private var activeGroupTransform: ActiveGroupTransform? = null
        var rotationAllowed = false
        /**
         * Set by addPiece and by any drag step longer than 2 px, and cleared at the end of
         * dropGroup. It stops a drop from counting as a tap that rotates the piece.
         */
        private var rotationCancel = false
        private var zoomCancel = false

        /**
         * mvpMatrix is projMatrix × modelMatrix for drawing. inverseModel undoes modelMatrix
         * alone, which globalToLocal needs to map touches.
         */
        private val mvpMatrix = FloatArray(16) { 0f }
        private val modelMatrix = FloatArray(16) { 0f }
        private val inverseModel = FloatArray(16) { 0f }

        // Закреплять группы, уложенные на своё место
        var frameLock = true

        /**
         * Each animation field is non-null only while that animation runs, and its end handler
         * sets it back to null. startDrag refuses while a rotate, align or blink animation is
         * running.
         */
        private var rotateAnim: AnimationManager.Animation? = null
        private var fieldAlignAnim: AnimationManager.Animation? = null
        private var groupAlignAnim: AnimationManager.Animation? = null
        private var blinkAnim: AnimationManager.Animation? = null
        /**
         * Goes from 0 up to 0.5 and back during a blink. It is passed only to the draw call for
         * the active group.
         */
        private var blinkVal = 0f
        /**
         * Once true, getCompleted reports 1 and setViewport leaves dragPosOrigin as it is.
         */
        var finished = false

        /**
         * Spans twice the image size on each axis, centred on the origin. For example, a 1000×750
         * image gives (-1000, -750, 1000, 750). Panning limits and minZoom are measured against
         * this rect.
         */
        fun getContentRect(): RectF {
            val w = gameData.imgSize.x.toFloat()
            val h = gameData.imgSize.y.toFloat()
            return RectF(-w, -h, w, h)
        }

        /**
         * Counts only pieces in groups with more than one visible piece, so loose pieces add
         * nothing. The count is divided by the grid size for the difficulty. Example: at diff 1
         * the total is 80, and groups of 5 and 1 pieces give 5/80 = 0.0625. A difficulty outside
         * 0..12 throws.
         */
        fun getCompleted(): Float {
            if(finished) return 1f
            var completed = 0
            for(g in groups) if(g.visiblePiecesCount > 1) completed += g.visiblePiecesCount
            val total = when(gameData.save.diff) {
                0 ->  6 * 7
                1 ->  8 * 10
                2 ->  11 * 14
                3 ->  14 * 17
                4 ->  14 * 18
                5 ->  17 * 22
                6 ->  20 * 26
                7 ->  22 * 26
                8 ->  23 * 30
                9 ->  26 * 32
                10 -> 30 * 37
                11 -> 4 * 5
                12 -> 40 * 35
                else -> throw Exception("Unknown diff")
            }
            // When every piece sits in one group, completed equals total and the result is exactly
            // 1f. startBlinkAnim compares against that value.
            return completed/total.toFloat()
        }

        /**
         * The buffer holds totalIndices indices. The first passiveIndices of them are drawn as the
         * resting field, and the rest belong to the active group.
         */
        private var totalIndices = 0
        private var passiveIndices = 0

        private val context = surface.context
        val dp = context.resources.displayMetrics.density

        val pieceRenderer = PieceRenderer(context, gameData)
        private val lineRenderer = LineRenderer(context)
        /**
         * A solid quad the size of the image, drawn at 15% alpha under everything else.
         */
        val safeArea: GlBuffer
        var preview: GlBuffer? = null
        /**
         * Turning the flag on builds a quad that covers the image. u and v are the share of the
         * texture the image uses, since the texture can be larger: a 1000 px image in a 1024 px
         * texture gives u ≈ 0.977.
         */
        var showPreview: Boolean = true
            set(value) {
                preview = if(value) {
                    val w = gameData.imgSize.x.toFloat()
                    val h = gameData.imgSize.y.toFloat()
                    val u = gameData.imgSize.x.toFloat() / gameData.glImgTextureSize.x
                    val v = gameData.imgSize.y.toFloat() / gameData.glImgTextureSize.y
                    val buffer = GlBuffer(16, 6)
                    buffer.vertexData.position(0)
                    buffer.indices.position(0)
                    // Квад на всё изображение: x, y, u, v для каждой вершины
                    val first = buffer.vertexData.position() / 4 * 4
                    buffer.vertexData.put(floatArrayOf(
                        0f, 0f, 0f, 0f,
                        0f, h, 0f, v,
                        w, 0f, u, 0f,
                        w, h, u, v
                    ))
                    buffer.indices.put(shortArrayOf(
                        first.toShort(),
                        first.toShort(),
                        (first + 1).toShort(),
                        (first + 2).toShort(),
                        (first + 3).toShort(),
                        (first + 3).toShort()
                    ))
                    buffer
                } else {
                    null
                }
                field = value
                // Both branches change what draw shows, so a new frame is requested.
                surface.requestRender()
            }

        // Translate
        private var viewport: Rect? = null
        /**
         * Pan offsets in screen pixels. dragPosOrigin centres the field in the viewport and
         * dragPos is the pan added on top of it. updateMVP divides their sum by the scale.
         */
        private var dragPos = PointF()
        private var dragPosOrigin = PointF()
        /**
         * Multiplies defScale to give the full scale. fulfillFieldConstraints keeps it between
         * minZoom and maxZoom.
         */
        var curZoom = 1f
        var defScale = 1f
        var minZoom = 1f
        var maxZoom = 1f

        // Animate
        var blink = true
        /**
         * Called with the completion fraction after a join, or after a lock when blinking is off.
         */
        var onConnect: ((Float) -> Unit)? = null

        /**
         * QuadRenderer keeps its programs statically, so they are disposed and replaced here for
         * this field.
         */
        init {
            QuadRenderer.dispose()
            QuadRenderer.textureProgram = TrayBgProgram(context, classId = 1)
            QuadRenderer.solidProgram = LineProgram(context, classId = 1)
            safeArea = QuadRenderer.createSolid(gameData.imgSize.x.toFloat(), gameData.imgSize.y.toFloat())

            // defScale fits the image height to the surface. minZoom then comes to 0.5, because
            // the content rect is twice the image height. Example: with surfaceHeight 1080 and an
            // image height of 720, defScale is 1.5 and minZoom is 1080/1440/1.5 = 0.5.
            defScale = surfaceHeight/gameData.imgSize.y.toFloat()
            minZoom = surfaceHeight/getContentRect().height()/defScale
            maxZoom = if(gameData.save.diff > 3 && gameData.save.diff != 11) 2f else 1f

            // The inverse has to follow the MVP so that globalToLocal works before the first
            // setViewport.
            updateMVP()
            updateInvMatrix()

            // The grid for diff 3 or below, and for diff 11, is half a piece, so pieces snap at
            // half steps.
            GRID_FACTOR = if(gameData.save.diff <= 3 || gameData.save.diff == 11) 0.5f else 1f
        }

        /**
         * Called when the layout changes. It recomputes the scale, zoom limits and field origin
         * for the viewport, then pulls the pan back inside its limits.
         */
        fun setViewport(vp: Rect, scaleMode: Boolean) {
            viewport = vp
            val contentRect = getContentRect()
            // In fit mode the image is scaled by the smaller of the two viewport-to-image ratios,
            // so it fits whole.
            if (scaleMode) defScale = min(vp.width().toFloat()/gameData.imgSize.x, vp.height().toFloat()/gameData.imgSize.y) // Fit

            minZoom = vp.height()/contentRect.height()/defScale
            maxZoom = if(gameData.save.diff > 3 && gameData.save.diff != 11) 2f else 1f

            val scale = defScale * curZoom

            // Центральнаяая точка поля (в глобальных координатах)
            if(!finished) dragPosOrigin = PointF(vp.exactCenterX()-surfaceWidth/2f,vp.exactCenterY()-surfaceHeight/2f)

            // Если экран 4x3
            if(is4x3Screen()) dragPosOrigin.x -= -gameData.imgSize.x / 2 * defScale + vp.width() / 2

            // Шаг сетки
            val gridStepX = gameData.imgSize.x.toFloat() / gameData.width * GRID_FACTOR
            val gridStepY = gameData.imgSize.y.toFloat() / gameData.height * GRID_FACTOR

            // Число клеток сетки во viewport (не используется)
            val cellSize = PointF(gridStepX * scale, gridStepY * scale) // Размер одного блока из matrix
            val cellsX = (vp.width()/cellSize.x).roundToInt()
            val cellsY = (vp.height()/cellSize.y).roundToInt()

            updateMVP()
            updateInvMatrix()

            // This has to come after the matrices are rebuilt, because it measures the content
            // rect through modelMatrix.
            fulfillFieldConstraints()
            surface.requestRender()
        }

        /**
         * A group is home when its deltaPos rounds to the grid point of (-imgW/2, -imgH/2) on each
         * axis and it is unrotated. It also needs all the border pieces, or at least one corner
         * piece. The home offset is the one assembly uses for a finished group.
         */
        fun isLocked(group: PieceGroup?): Boolean {
            if(group == null) return false

            val gridStepX = gameData.imgSize.x.toFloat() / gameData.width * GRID_FACTOR
            val gridStepY = gameData.imgSize.y.toFloat() / gameData.height * GRID_FACTOR

            // Any position within half a grid step of the home offset rounds to 0. This lets a
            // snapped group land exactly on it.
            val groupGridX = ((group.deltaPos.x + gameData.imgSize.x / 2) / gridStepX).roundToInt()
            val groupGridY = ((group.deltaPos.y + gameData.imgSize.y / 2) / gridStepY).roundToInt()

            var innerCount = 0
            var outerCount = 0

            for (p in group.pieces) {
                val x = p % gameData.width
                val y = p / gameData.width

                if(x == 0 || y == 0 || x == gameData.width-1 || y == gameData.height-1)
                    innerCount += 1

                // The border has 2·width + 2·(height − 2) pieces. For a 6×7 grid that is 12 + 10 =
                // 22.
                if(innerCount == 2 * gameData.width + 2 * (gameData.height - 2))
                    break
            }

            if(innerCount == 2 * gameData.width + 2 * (gameData.height - 2)
                && groupGridX == 0 && groupGridY == 0 && group.orientation == 0) {
                return true
            }

            // Ищем угловой кусок
            for (p in group.pieces) {
                val x = p % gameData.width
                val y = p / gameData.width

                if( (x == 0 && y == 0)
                    || (x == gameData.width-1 && y == 0)
                    || (x == 0 && y == gameData.height-1)
                    || (x == gameData.width-1 && y == gameData.height-1)
                ) outerCount += 1

                if(outerCount == 1)
                    break
            }

            // The check only needs to find one corner, so the loop above stops at the first one.
            return outerCount > 0 && groupGridX == 0 && groupGridY == 0 && group.orientation == 0
        }

        /**
         * Picks whichever of 4:3 or 16:9 the surface ratio is closer to. A 2048×1536 surface gives
         * 1.333 and returns true. A 1920×1080 surface returns false.
         */
        fun is4x3Screen(): Boolean {
            val screenRatio = (surfaceWidth/surfaceHeight.toFloat())
            return abs(screenRatio - 4/3f) < abs(screenRatio - 16/9f)
        }

        /**
         * Rebuilds the groups from a saved game, or deals a new shuffled tray when there is no
         * saved progress. It returns the pieces that start in the tray. It throws when the saved
         * progress cannot be parsed.
         */
        fun setProgress(): List<TrayPiece> {
            val save = gameData.save

            var assembledPCount = 0
            var trayPieces = mutableListOf<TrayPiece>()
            if(save.progress != null) {
                groups.clear()
                val progress = Save.parseProgress(save.progress)
                    ?: throw Exception("corrupted save")

                trayPieces = progress.tray?.toMutableList() ?: mutableListOf<TrayPiece>()

                // Version 1 saves hold positions in screen-based units. They are moved here so the
                // image centre is the origin, with 70 dp added on x.
                val scaleFactor = surfaceHeight/gameData.imgSize.y.toFloat()
                val imgCenter = PointF(surfaceWidth/2f/scaleFactor,surfaceHeight/2f/scaleFactor)

                progress.groups?.forEach { g ->
                    var dragPos = PointF(g.x,g.y)
                    if(save.version == 1) dragPos = PointF(dragPos.x - imgCenter.x + 70 * dp / scaleFactor, dragPos.y - imgCenter.y)
                    assembledPCount += g.pieces.size

                    val orientationMode = g.orient
                    // With rotation on, a group of more than one piece is always restored
                    // unrotated.
                    val group = PieceGroup(g.pieces,dragPos,if(save.rotate && g.pieces.size > 1) 0 else orientationMode, gameData)
                    // The first piece anchors the snap. Without a viewport the position comes back
                    // unchanged.
                    val pos = constrainedGroupPos(group,group.pieces.first())
                    group.deltaPos = PointF(pos.x,pos.y)

                    group.locked = isLocked(group)
                    groups.add(group)
                }

                // Добавление недостающих кусков на платформу
                if(assembledPCount + trayPieces.size < gameData.totalPieces && context != null) {
                    if(gameData.save.type == 0 || gameData.save.type == 1) {
                        var lostNumbers = (0 until gameData.totalPieces).toMutableList()
                        groups.forEach { group ->
                            lostNumbers = (lostNumbers - group.pieces.toSet()) as MutableList<Int>
                        }
                        trayPieces.forEach { t -> lostNumbers.remove(t.piece)}
                        if(lostNumbers.size > 0) println("~recovered " + lostNumbers.size + " pieces")
                        lostNumbers.forEach {
                            // (nextFloat × 4).toInt() gives an orientation from 0 to 3.
                            trayPieces.add(TrayPiece(it, if(gameData.save.rotate) (Random.nextFloat() * 4).toInt() else 0))
                        }
                    }
                }
            } else {
                trayPieces = Utils.getShuffle(save.diff, save.rotate, null).toMutableList()
            }
            // No group is active here, so every index is passive.
            totalIndices = pieceRenderer.refreshVBO(groups)
            passiveIndices = totalIndices

            return trayPieces
        }

        /**
         * Builds a nearly finished puzzle: pieces 0 up to N − trayCount − 1 form one group at the
         * home offset, and the last trayCount pieces go to the tray unrotated. Example: a 6×7 grid
         * with trayCount 2 gives a group of 0..39 and a tray of 40 and 41.
         */
        fun assembly(trayCount: Int): List<TrayPiece> {
            // Все куски, кроме последних trayCount, собраны в одну группу
            val assembled = mutableListOf<Int>()
            for(i in 0 until gameData.width * gameData.height - trayCount) assembled.add(i)
            val group = PieceGroup(assembled.toList(), PointF(-gameData.imgSize.x / 2f, -gameData.imgSize.y / 2f), 0, gameData)
            groups.add(group)
            totalIndices = pieceRenderer.refreshVBO(groups)
            passiveIndices = totalIndices

            val trayPieces = mutableListOf<TrayPiece>()
            for(i in gameData.width * gameData.height - trayCount until gameData.width * gameData.height) {
                trayPieces.add(TrayPiece(i, 0))
            }
            return trayPieces.toList()
        }

        /**
         * Takes the topmost unlocked group under the screen point as the active group, moved to
         * the end of the list so its indices are drawn last. False when none lies there.
         */
        fun startDrag(pos: PointF): Boolean {
            if(activeGroup != null || groupAlignAnim != null || rotateAnim != null || blinkAnim != null) return false
            val local = globalToLocal(pos)
            // Searching from the end finds the group painted on top. Moving it to the end keeps it
            // on top and puts its indices last, which refreshVBO relies on.
            val group = groups.lastOrNull { !it.locked && it.pieceUnderPoint(local) != -1 } ?: return false
            groups.remove(group)
            groups.add(group)
            activeGroup = group
            activeGroupTransform = ActiveGroupTransform(group)
            refreshVBO()
            surface.requestRender()
            return true
        }

        /**
         * Puts a piece taken from the tray on the field, centred under the screen point, as the
         * active group that the drag goes on with.
         */
        fun addPiece(trayPiece: Tray.PlacedPiece, pos: PointF) {
            val local = globalToLocal(pos)
            val piece = gameData.xmlData.pieceData[trayPiece.piece]
            val mask = gameData.xmlData.maskData[piece.mid]
            // Offsets by the piece's x/y and half its mask size, so the middle of the mask lands
            // on the touch point.
            val group = PieceGroup(listOf(trayPiece.piece), PointF(local.x - piece.x - mask.width / 2, local.y - piece.y - mask.height / 2), trayPiece.orient, gameData)
            groups.add(group)
            activeGroup = group
            activeGroupTransform = ActiveGroupTransform(group)
            // A piece just dropped from the tray must not rotate on its first release.
            rotationCancel = true
            refreshVBO()
            surface.requestRender()
        }

        /**
         * The groups on the field as a save stores them.
         */
        fun getState(): List<Save.Companion.ProgressV1.PieceGroup> {
            // Stores deltaPos, so an offset still pending in the active transform is not included.
            return groups.map { Save.Companion.ProgressV1.PieceGroup(it.pieces, it.deltaPos.x, it.deltaPos.y, it.orientation) }
        }

        /**
         * Paints the safe area, then the optional preview, then the passive pieces, and the active
         * group last so it appears above the rest.
         */
        fun draw() {
            QuadRenderer.drawSolid(safeArea, mvpMatrix, 1f, 1f, 1f, 0.15f)
            if (showPreview) preview?.let {
                // The picture lies faded under the pieces, at their home: centred on the origin.
                val previewMatrix = FloatArray(16)
                Matrix.translateM(previewMatrix, 0, mvpMatrix, 0, -gameData.imgSize.x / 2f, -gameData.imgSize.y / 2f, 0f)
                QuadRenderer.drawTexture(it, previewMatrix, pieceRenderer.imageTextureId, 0.3f)
            }
            pieceRenderer.drawFieldPieces(mvpMatrix, PointF(2f, 2f), 0f, passiveIndices, 0)
            activeGroupTransform?.let { transform ->
                // The active group is drawn with its pending offset and rotation about its centre.
                val center = transform.group?.getCenter() ?: PointF()
                val activeMatrix = FloatArray(16)
                // transform.matrix is reset to identity on every frame, so rotation and offset are
                // rebuilt and do not build up across frames. The matrix is T(centre +
                // delta)·R·T(−centre).
                Matrix.translateM(transform.matrix.apply { Matrix.setIdentityM(this, 0) }, 0, center.x + transform.delta.x, center.y + transform.delta.y, 0f)
                Matrix.rotateM(transform.matrix, 0, transform.rotation, 0f, 0f, 1f)
                Matrix.translateM(transform.matrix, 0, -center.x, -center.y, 0f)
                Matrix.multiplyMM(activeMatrix, 0, mvpMatrix, 0, transform.matrix, 0)
                // Draws only the tail of the index buffer that refreshVBO left for the active
                // group.
                pieceRenderer.drawFieldPieces(activeMatrix, PointF(4f, 4f), blinkVal, totalIndices - passiveIndices, passiveIndices)
            }
        }

        /**
         * Screen deltas are divided by the full scale to give field units. Example: with defScale
         * 1.5 and zoom 2, a 30 px move becomes 10 units.
         */
        fun dragGroup(delta: PointF) {
            if(activeGroup == null) return
            // Заметное смещение отменяет поворот и зум
            if(delta.length() > 2f) {
                rotationCancel = true
                zoomCancel = true
            }

            val total = defScale * curZoom
            val scaled = PointF(delta.x/total , delta.y/total)

            activeGroupTransform?.let { transform ->
                transform.delta.x += scaled.x
                transform.delta.y += scaled.y
                surface.requestRender()
            }
        }

        /**
         * Ends a drag and returns false when nothing is being dragged. The piece under the release
         * point, or else the group's first piece, anchors the snap. A tap on a single visible
         * piece, with rotation allowed, turns it 90° over 100 ms. Any other drop slides the group
         * to its snapped spot over 75 ms. Both animation end handlers then try to join groups, and
         * failing that, to lock the group.
         */
        fun dropGroup(pos: PointF): Boolean {
            if(activeGroup == null) return false
            activeGroupTransform?.apply()

            var piece = -1
            activeGroup?.let { group -> piece = group.pieceUnderPoint(globalToLocal(pos)) }
            if(piece == -1) piece = activeGroup!!.pieces[0]

            refreshVBO()

            if(rotationAllowed && !rotationCancel && activeGroup!!.visiblePiecesCount == 1) {

                activeGroup!!.deltaPos = constrainedGroupPos(activeGroup!!, piece)
                activeGroupTransform = ActiveGroupTransform(activeGroup!!)
                val soundsPool = listOf(SoundManager.sounds[5], SoundManager.sounds[6], SoundManager.sounds[7], SoundManager.sounds[8])
                // floor(random × 4) gives an index from 0 to 3, so each of the four sounds is
                // equally likely.
                val pickedSound = soundsPool[(Math.floor(Math.random() * soundsPool.size)).toInt()]
                if(!SoundManager.muted) SoundManager.map?.getValue(pickedSound)?.let { SoundManager.pool?.play(it, 1f, 1f, 0, 0, 1f) }
                rotateAnim = AnimationManager.startAnimation(surface,100, { angle ->
                    activeGroupTransform?.rotation = 90f * angle
                    surface.requestRender()
                }, { // onEnd:
                    // The final angle is 90 only if the group still holds one visible piece when
                    // the animation ends.
                    activeGroupTransform?.rotation = if(activeGroup != null && activeGroup!!.visiblePiecesCount == 1) 90f else 0f
                    activeGroupTransform?.apply()
                    rotateAnim = null
                    if(!tryConnect(activeGroup)) {

                        // tryLock
                        if(isLocked(activeGroup)) {
                            activeGroup?.let { it.locked = true }

                            if(frameLock) {
                                refreshVBO()
                                startBlinkAnim(notifyConnected = false)
                            } else {
                                activeGroup = null
                                activeGroupTransform = null
                                refreshVBO()
                                surface.requestRender()
                            }
                        }
                        else {
                            activeGroup = null
                            activeGroupTransform = null
                            refreshVBO()
                            surface.requestRender()
                        }
                    }
                }, "rotate_anim")

            }else {
                // Анимация выравнивания группы по сетке
                if(!frameLock) activeGroup!!.locked = false

                val soundsPool = listOf(SoundManager.sounds[5], SoundManager.sounds[6], SoundManager.sounds[7], SoundManager.sounds[8])
                val pickedSound = soundsPool[(Math.floor(Math.random() * soundsPool.size)).toInt()]
                if(!SoundManager.muted) SoundManager.map?.getValue(pickedSound)?.let { SoundManager.pool?.play(it, 1f, 1f, 0, 0, 1f) }

                // Cancels the previous align animation before starting a new one.
                groupAlignAnim?.cancel()
                val groupTarget = constrainedGroupPos(activeGroup!!,piece)
                // Measured from deltaPos after apply(). The animation feeds this offset into the
                // transform, so draw shows the slide before the final apply().
                val delta = PointF(groupTarget.x - activeGroup!!.deltaPos.x, groupTarget.y - activeGroup!!.deltaPos.y)
                val activeGroupPrev = activeGroup!!

                 groupAlignAnim = AnimationManager.startAnimation(surface,75, { t ->

                     activeGroupTransform?.delta?.x = delta.x * t
                     activeGroupTransform?.delta?.y = delta.y * t
                     surface.requestRender()
                 }, { onEnd  ->
                     groupAlignAnim = null
                     activeGroupTransform?.delta?.x = delta.x
                     activeGroupTransform?.delta?.y = delta.y
                     activeGroupTransform?.apply()
                     // Sorts by size, largest first, so small groups are painted on top and
                     // startDrag picks them first. The sort is stable, so groups of equal size
                     // keep their order.
                     groups.sortWith(Comparator { a,b ->
                         if (a.visiblePiecesCount < b.visiblePiecesCount) 1
                         else if (a.visiblePiecesCount > b.visiblePiecesCount) -1
                         else 0
                     })

                     activeGroup = null
                     activeGroupTransform = null
                     refreshVBO()
                     if(!tryConnect(activeGroupPrev)) {
                         if(isLocked(activeGroupPrev)) {

                             // The locked group becomes active again and moves to the end, so its
                             // indices form the tail that the blink lights.
                             activeGroup = activeGroupPrev
                             activeGroupTransform = ActiveGroupTransform(activeGroupPrev)
                             if(groups.remove(activeGroupPrev)) groups.add(activeGroupPrev)
                             refreshVBO()
                             activeGroup?.let { it.locked = true }

                             if(frameLock) {
                                 if(blink) {
                                     startBlinkAnim(true)
                                 } else {
                                     onConnect?.invoke(getCompleted())
                                     activeGroup = null
                                     activeGroupTransform = null
                                     refreshVBO()
                                     surface.requestRender()
                                 }
                             } else {
                                 activeGroup = null
                                 activeGroupTransform = null
                                 groups.sortWith(Comparator { a,b ->
                                     if (a.visiblePiecesCount < b.visiblePiecesCount) 1
                                     else if (a.visiblePiecesCount > b.visiblePiecesCount) -1
                                     else 0
                                 })
                                 refreshVBO()
                                 surface.requestRender()
                             }
                         }
                     }
                 })
            }
            // Both flags are cleared as soon as the drop is handled, before the animations end.
            rotationCancel = false
            zoomCancel = false

            return true
        }

        /**
         * Over 300 ms, blinkVal = 0.5·sin(π·t): 0 at both ends and 0.5 at t = 0.5. When blink is
         * off it stays 0 but the timing still runs. The end handler releases the active group,
         * sorts by size and rebuilds the buffer. It reports completion when asked, and sets
         * finished once the whole picture is one group.
         */
        fun startBlinkAnim(notifyConnected: Boolean) {
            blinkVal = 0f
            blinkAnim = AnimationManager.startAnimation(surface,300, { t ->
                blinkVal = sin(PI * t).toFloat() * 0.5f
                if(!blink) blinkVal = 0f
                surface.requestRender()
            }, { _ ->
                blinkAnim = null
                activeGroup = null
                activeGroupTransform = null
                blinkVal = 0f
                groups.sortWith(Comparator { a,b ->
                    if (a.visiblePiecesCount < b.visiblePiecesCount) 1
                    else if (a.visiblePiecesCount > b.visiblePiecesCount) -1
                    else 0
                })
                refreshVBO()
                if(notifyConnected) {
                    onConnect?.invoke(getCompleted())
                    println("connected")
                }
                if(getCompleted() == 1f) {
                    finished = true
                }
                surface.requestRender()
            }, "blink_anim")
        }

        /**
         * Animates the pan, over 250 ms, either to −dragPosOrigin or to 0, and the zoom back to 1.
         * Each frame updates only the MVP, so the inverse matrix used for touches is refreshed
         * only at the end.
         */
        fun alignField(centerScreen: Boolean) {
            fieldAlignAnim?.cancel()
            val origin = PointF(dragPos.x, dragPos.y)
            val deltaPos = if(centerScreen) PointF(-dragPosOrigin.x, -dragPosOrigin.y) else PointF(0f,0f)
            val zoomOrigin = curZoom
            fieldAlignAnim = AnimationManager.startAnimation(surface,250, { t ->
                dragPos.x = (deltaPos.x - origin.x) * t + origin.x
                dragPos.y = (deltaPos.y - origin.y) * t + origin.y
                curZoom = (1f - zoomOrigin) * t + zoomOrigin
                updateMVP()
                surface.requestRender()
            }, { onEnd ->
                fieldAlignAnim = null
                dragPos = PointF(deltaPos.x, deltaPos.y)
                curZoom = 1f
                // When centring, the end state zeroes both offsets. Their sum stays 0, the same as
                // at the end of the animation, so the field does not jump. Example: with origin
                // (100, 0), the pan moves to −100 and the sum is 0.
                if(centerScreen) {
                    dragPos = PointF(0f,0f)
                    dragPosOrigin = PointF(0f,0f)
                }
                updateMVP()
                updateInvMatrix()
                surface.requestRender()
            }, "field_align")
        }

        /**
         * Clamps the anchor piece's rect, as seen on screen, inside the part of the viewport that
         * the content covers. The error in pixels is then turned back into field units. Last, the
         * position is rounded to the grid.
         */
        fun constrainedGroupPos(group: PieceGroup, piece: Int): PointF {
            if(viewport == null) return PointF(group.deltaPos.x, group.deltaPos.y)
            val constrainedGroup = PieceGroup(listOf(piece), PointF(group.deltaPos.x, group.deltaPos.y), group.orientation, gameData)
            val viewportDef = RectF(viewport!!.left.toFloat() - surfaceWidth/2f, viewport!!.top.toFloat() - surfaceHeight/2f, viewport!!.right.toFloat() - surfaceWidth/2f, viewport!!.bottom.toFloat() - surfaceHeight/2f)
            val fieldRect = getContentRect()
            val contentRectGlobal = localToGlobalRect(fieldRect)
            viewportDef.setIntersect(contentRectGlobal, viewportDef)

            // Ограничение по краям экрана
            val groupRectGlobal = localToGlobalRect(constrainedGroup.getFieldRect())
            val globalSnapErr = PointF(0f,0f)
            // If the piece is wider than the area, the right-edge check runs second and wins, and
            // likewise the bottom check wins for height.
            if(groupRectGlobal.left < viewportDef.left)
                globalSnapErr.x = viewportDef.left - groupRectGlobal.left
            if(groupRectGlobal.right > viewportDef.right)
                globalSnapErr.x = viewportDef.right - groupRectGlobal.right
            if(groupRectGlobal.top < viewportDef.top)
                globalSnapErr.y = viewportDef.top - groupRectGlobal.top
            if(groupRectGlobal.bottom > viewportDef.bottom)
                globalSnapErr.y = viewportDef.bottom - groupRectGlobal.bottom

            val total = curZoom * defScale
            globalSnapErr.x = globalSnapErr.x / total
            globalSnapErr.y = globalSnapErr.y / total

            val pos = PointF(group.deltaPos.x + globalSnapErr.x, group.deltaPos.y + globalSnapErr.y)

            // Установка выравнивания по сетке
            val gridStep = PointF(gameData.imgSize.x.toFloat()/gameData.width*GRID_FACTOR, gameData.imgSize.y.toFloat()/gameData.height*GRID_FACTOR)
            // Adds half a piece width when the piece count on an axis is odd, so the home offset
            // lies on the grid. Example: an image width of 1000 with 7 columns and GRID_FACTOR 0.5
            // gives a step and shift of 71.43, and −500 = 71.43 − 8·71.43.
            val pointShift = PointF(gameData.width % 2f/GRID_FACTOR * gridStep.x * 0.5f, gameData.height % 2f/GRID_FACTOR * gridStep.y * 0.5f)

            pos.x = pointShift.x + (pos.x - pointShift.x).div(gridStep.x).roundToInt() * gridStep.x
            pos.y = pointShift.y + (pos.y - pointShift.y).div(gridStep.y).roundToInt() * gridStep.y

            return pos
        }

        /**
         * Merges the given group with every other group that owns a neighbour of one of its
         * pieces, whose deltaPos lies within a grid step of it on both axes, when both are
         * unrotated. The merged group keeps the first group's deltaPos for all its pieces. It is
         * placed last, made active and blinked with a notice. The method returns false when
         * nothing joined.
         */
        private fun tryConnect(group: PieceGroup?): Boolean {
            if(group == null) return false
            var connectedGroup: PieceGroup? = null

            val connectedGroups = mutableListOf<PieceGroup>()
            connectedGroups.add(group)
            val dragPos = group.deltaPos
            groups.forEach { groupHover ->
                val gridStepX = (gameData.imgSize.x / gameData.width) * GRID_FACTOR
                val gridStepY = (gameData.imgSize.y / gameData.height) * GRID_FACTOR
                val isReady = groupHover != group
                        && groupHover.neighbors.any() { group.pieces.contains(it)
                                && abs(dragPos.x - groupHover.deltaPos.x) < gridStepX
                                && abs(dragPos.y - groupHover.deltaPos.y) < gridStepY
                                && groupHover.orientation == 0 && group.orientation == 0
                }

                if(isReady) {
                    connectedGroups.add(groupHover)
                }
            }

            var newGroup: PieceGroup? = null
            if(connectedGroups.count() > 1) {
                val pieces = mutableListOf<Int>()
                connectedGroups.forEach { pieces.addAll(it.pieces) }
                val first = connectedGroups.first()
                newGroup = PieceGroup(pieces.toList(), first.deltaPos, 0, gameData)
            }

            if(newGroup != null) {
                connectedGroups.forEach {
                    groups.remove(it)
                }
                // Appending makes the merged group the top one and its indices the tail that
                // refreshVBO treats as active.
                groups.add(groups.size, newGroup)
            }
            newGroup?.let { it.locked = isLocked(it) }

            connectedGroup = newGroup
            return if(connectedGroup != null) {
                activeGroup = connectedGroup
                activeGroupTransform = ActiveGroupTransform(connectedGroup)
                refreshVBO()
                startBlinkAnim(notifyConnected = true)
                true
            }
            else false
        }

        /**
         * The renderer rebuilds the buffer in the order of groups and returns the index count. Six
         * indices per visible and border piece of the active group are kept out of the passive
         * count. Example: 600 indices, with 3 visible and 2 border pieces, gives 570 passive
         * indices. This needs the active group to be last in groups.
         */
        fun refreshVBO() {
            totalIndices = pieceRenderer.refreshVBO(groups)
            passiveIndices = totalIndices
            activeGroup?.let { group -> passiveIndices -= 6 * (group.visiblePiecesCount + group.borderPiecesCount) }
        }


        /**
         * A field point p ends up at scale·p + (dragPos + dragPosOrigin). The translation is
         * divided by scale because it is applied after the scale. Example: with scale 2 and an
         * offset of (100, 0), the point (10, 0) maps to 2·(10 + 50) = 120.
         */
        private fun updateMVP() {
            val scale = defScale * curZoom
            Matrix.setIdentityM(modelMatrix, 0)
            Matrix.scaleM(modelMatrix, 0, scale, scale, 1f)
            Matrix.translateM(modelMatrix, 0, (dragPos.x + dragPosOrigin.x)/scale, (dragPos.y + dragPosOrigin.y)/scale,0f)
            Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0)
        }

        /**
         * Must run after updateMVP whenever modelMatrix changes, or touches map through the old
         * transform.
         */
        private fun updateInvMatrix(): Boolean {
            return Matrix.invertM(inverseModel, 0, modelMatrix, 0)
        }

        /**
         * Moves the surface centre to the origin, then applies the inverse model. On a 1920×1080
         * surface, a touch at (960, 540) becomes global (0, 0).
         */
        protected fun globalToLocal(pos: PointF): PointF {
            val localVec4 = FloatArray(4) { _ -> 0f}
            Matrix.multiplyMV(localVec4, 0,  inverseModel, 0,  floatArrayOf(pos.x - surfaceWidth/2f, pos.y - surfaceHeight/2f,0f,1f), 0)
            return PointF(localVec4[0],localVec4[1])
        }

        protected fun localToGlobal(pos: PointF): PointF {
            val globalPos = FloatArray(4) { _ -> 0f}
            Matrix.multiplyMV(globalPos, 0,  modelMatrix, 0,  floatArrayOf(pos.x, pos.y,0f,1f), 0)
            return PointF(globalPos[0],globalPos[1])
        }

        /**
         * Mapping two corners is enough, because modelMatrix only scales and translates and so
         * keeps rects aligned to the axes.
         */
        protected fun localToGlobalRect(rect: RectF): RectF {
            val leftTop = PointF(rect.left, rect.top)
            val rightBottom = PointF(rect.right, rect.bottom)
            return RectF(localToGlobal(leftTop).x,
                localToGlobal(leftTop).y,
                localToGlobal(rightBottom).x,
                localToGlobal(rightBottom).y
            )
        }

        /**
         * Clamps the zoom, then pans so the content rect, twice the image size, covers the
         * viewport. Example: if the content's left edge is at −800 and the window's left edge is
         * at −900, dragPos.x drops by 100. On an axis where the content is smaller than the
         * window, the pan on that axis is reset to 0. The matrices are rebuilt only if something
         * changed.
         */
        private fun fulfillFieldConstraints() {
            viewport?.let { vp ->
                val scaleFactorPrev = curZoom
                curZoom = max(curZoom, minZoom)
                curZoom = min(curZoom, maxZoom)
                val scaleFactorChanged = curZoom != scaleFactorPrev

                val fieldRect = getContentRect()
                val contentRectGlobal = localToGlobalRect(fieldRect)

                val wnd = RectF(vp.left.toFloat() - surfaceWidth/2, vp.top.toFloat() - surfaceHeight/2, vp.right.toFloat() - surfaceWidth/2, vp.bottom.toFloat() - surfaceHeight/2)

                var constraintsChanged = scaleFactorChanged
                if(contentRectGlobal.left > wnd.left) {
                    dragPos.x -= contentRectGlobal.left - wnd.left
                    constraintsChanged = true
                }
                if(contentRectGlobal.top > wnd.top) {
                    dragPos.y -= contentRectGlobal.top - wnd.top
                    constraintsChanged = true
                }
                if(contentRectGlobal.right < wnd.right) {
                    dragPos.x -= contentRectGlobal.right - wnd.right
                    constraintsChanged = true
                }
                if(contentRectGlobal.bottom < wnd.bottom) {
                    dragPos.y -= contentRectGlobal.bottom - wnd.bottom
                    constraintsChanged = true
                }

                if(contentRectGlobal.width() < wnd.width()) {
                    dragPos.x = 0f
                    constraintsChanged = true
                }
                if(contentRectGlobal.height() < wnd.height()) {
                    dragPos.y = 0f
                    constraintsChanged = true
                }

                if(constraintsChanged) {
                    updateMVP()
                    updateInvMatrix()
                }
            }
        }

}
