/*
 * Models puzzle pieces that move and rotate as one group. Cell ids are row-major indices into a
 * grid gameData.width wide, so pieceByCellPos and the s % width, s / width split are inverses.
 * Construction builds bounds from the pieces' masks. It labels each member cell internal or
 * border, and each orthogonally adjacent outside cell neighbour. deltaPos shifts the group on the
 * field, and orientation rotates hit tests about its center.
 */
package com.minotec.net.puzzleplus.gameScreen.view.opengl.data

import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import com.minotec.net.puzzleplus.managers.GameDataLoader

class PieceGroup(
    val pieces: List<Int>,
    var deltaPos: PointF,
    var orientation: Int,
    val gameData: GameDataLoader.GameData
) {
    val visiblePiecesCount = pieces.size

    var locked = false
    val map: HashMap<Int, Int> = HashMap()
    val bounds = RectF()
    var borderPiecesCount = 0
    /**
     * Computed once on first access, so it only reflects map as it stood then; init forces it
     * after all neighbour cells are added.
     */
    val neighbors: List<Int> by lazy { map.keys.filter { map[it] == NEIGHBOR }.toList() }

    init {
        for (p in pieces) {
            val oPiece = gameData.xmlData.pieceData[p]
            val mask = gameData.xmlData.maskData[oPiece.mid]
            val l = oPiece.x
            val t = oPiece.y
            val rect = RectF(l, t, l + mask.width, t + mask.height)
            // bounds starts empty, and union into an empty RectF adopts the other rect, so this
            // yields the box around all masks without deltaPos.
            bounds.union(rect)
        }
        for (p in pieces) map[p] = INTERNAL
        // The loops walk a copy because the second one adds keys to map during iteration.
        val set = HashSet(map.keys)
        for (s in set) { //Все границы, слева, справа, сверху, снизу
            val cell = Point(s % gameData.width, s / gameData.width)
            val up = cell.y > 0 && pieceByCellPos(cell.x, cell.y - 1) in map.keys
            val down = cell.y < gameData.height - 1 && pieceByCellPos(cell.x, cell.y + 1) in map.keys
            val left = cell.x > 0 && pieceByCellPos(cell.x - 1, cell.y) in map.keys
            val right = cell.x < gameData.width - 1 && pieceByCellPos(cell.x + 1, cell.y) in map.keys
            // Grid-edge sides read as false, so edge cells are border; a lone piece has no member
            // neighbours and becomes BORDER.
            if (!up || !down || !left || !right) {
                map[s] = BORDER
                borderPiecesCount++
            }
        }
        set.clear()
        set.addAll(map.keys)
        for (s in set) { //Граничные пазлы, не участвующие в группе
            val cell = Point(s % gameData.width, s / gameData.width)
            // Ids are computed before the range checks; with width 4, cell (0, 1) gives leftPiece
            // 3, which is (3, 0) on the row above, so each guard below keeps it out.
            val leftPiece = pieceByCellPos(cell.x - 1, cell.y)
            val topPiece = pieceByCellPos(cell.x, cell.y - 1)
            val rightPiece = pieceByCellPos(cell.x + 1, cell.y)
            val bottomPiece = pieceByCellPos(cell.x, cell.y + 1)
            if (cell.x > 0 && !map.containsKey(leftPiece))
                map[leftPiece] = NEIGHBOR
            if (cell.y > 0 && !map.containsKey(topPiece))
                map[topPiece] = NEIGHBOR
            if (cell.x < gameData.width - 1 && !map.containsKey(rightPiece))
                map[rightPiece] = NEIGHBOR
            if (cell.y < gameData.height - 1 && !map.containsKey(bottomPiece))
                map[bottomPiece] = NEIGHBOR
        }
        neighbors.hashCode() //Обновление кэшированного поля соседей
    }

    fun getCenter(): PointF {
        return PointF(bounds.centerX() + deltaPos.x, bounds.centerY() + deltaPos.y)
    }

    fun pieceByCellPos(x: Int, y: Int): Int {
        return y * gameData.width + x
    }

    fun pieceUnderPoint(fieldPoint: PointF): Int {
        val point = PointF(fieldPoint.x, fieldPoint.y)
        val center = getCenter()
        // For orientation 1: -1 becomes 3, giving sin -1 and cos 0, which turns the point back by
        // a quarter turn.
        val sozd = (-orientation).let { if (it < 0) it + GlConstants.SIN.size else it } % GlConstants.SIN.size
        val sin = GlConstants.SIN[sozd]
        val cos = GlConstants.COS[sozd]
        val x = point.x - center.x
        val y = point.y - center.y
        val rotPoint = PointF(x * cos - y * sin + center.x, x * sin + y * cos + center.y) //Поворот
        // The point is now in the group's unrotated frame; the first piece in list order whose
        // shifted mask rectangle contains it wins, and -1 means none.
        if (getFieldRect().contains(rotPoint.x, rotPoint.y))
            for (p in pieces) {
                val oPiece = gameData.xmlData.pieceData[p]
                val mask = gameData.xmlData.maskData[oPiece.mid]
                val pieceRect = RectF(
                    oPiece.x + deltaPos.x,
                    oPiece.y + deltaPos.y,
                    oPiece.x + deltaPos.x + mask.width,
                    oPiece.y + deltaPos.y + mask.height
                )
                if (pieceRect.contains(rotPoint.x, rotPoint.y))
                    return oPiece.pid
            }
        return -1
    }

    fun getFieldRect(): RectF {
        return RectF(
            deltaPos.x + bounds.left, deltaPos.y + bounds.top,
            deltaPos.x + bounds.right, deltaPos.y + bounds.bottom
        )
    }

    companion object {
        private const val INTERNAL = 0 //Часть группы
        private const val BORDER = 1 //Граница группы
        private const val NEIGHBOR = 2 //Соседняя группе
    }
}
