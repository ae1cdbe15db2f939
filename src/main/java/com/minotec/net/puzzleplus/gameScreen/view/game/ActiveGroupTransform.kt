/*
 * Holds a pending drag offset and rotation for one piece group. On apply, it adds them to the
 * group's position and quarter-turn orientation and then resets itself to zero.
 */
package com.minotec.net.puzzleplus.gameScreen.view.game

import android.graphics.PointF
import android.opengl.Matrix

import com.minotec.net.puzzleplus.gameScreen.view.opengl.data.PieceGroup

class ActiveGroupTransform(val group: PieceGroup?) {
    val delta = PointF()

    val matrix: FloatArray = FloatArray(16)
    var rotation: Float = 0F

    init {
        Matrix.setIdentityM(matrix, 0)
    }

    fun apply() {
        group?.let {
            it.deltaPos.x += delta.x
            it.deltaPos.y += delta.y

            // rotation snaps to the nearest quarter turn (ties to even)
            val orRaw = kotlin.math.round(rotation/90).toInt()
            // For example, orientation 3 with rotation 100 gives orRaw 1, so the new orientation
            // is 0.
            it.orientation = (it.orientation+orRaw) % 4

            rotation = 0F
            delta.x = 0F
            delta.y = 0F
        }
    }
}
