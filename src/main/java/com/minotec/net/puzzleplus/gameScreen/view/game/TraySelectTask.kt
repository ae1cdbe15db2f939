/*
 * Runs after a tray touch: it clears the tray's scroll timer, maps the touch into tray-local
 * coordinates and, if that hits the tile held in selectedPos and a piece exists there, starts
 * dragging that piece, scrolls and redraws.
 */
package com.minotec.net.puzzleplus.gameScreen.view.game

import android.graphics.PointF
import java.util.TimerTask

/** 터치 후 트레이 조각 선택 타이머 */
class TraySelectTask(/** 트레이 뷰 */
    val view: Tray,  /** 선택된 좌표 */
    val point: PointF
) : TimerTask() {
    override fun run() {
        this@TraySelectTask.view.scrollTimer = null

        val localX = point.x - view.viewport.left
        val localY = point.y - view.viewport.top
        val tileIndex = view.indexAt(
            PointF(localX, localY), true
        )
        if (view.selectedPos == tileIndex && tileIndex < view.pieces.size) {
            // 선택 위치의 조각을 드래그 시작
            view.dragging = Tray.DragPiece(
                view.pieces[tileIndex], tileIndex, point
            )

            view.animateScroll()
            view.rebuildVertices()
            view.surface.requestRender()
        }
    }
}
