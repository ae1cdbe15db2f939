/*
 * Accumulates a drag offset and a rotation in degrees for one piece; applyTransform adds them to
 * the piece, then clears them, and does nothing for a null piece.
 */
package app.game.callbacks

import android.graphics.PointF
import android.opengl.Matrix
import puzzle.Piece
import kotlin.math.round

class GestureState(val piece: Piece?) {
    val dragOffset: PointF = PointF()
    var rotation: Float = 0f
    val matrix: FloatArray = FloatArray(16)

    init {
        for (i in matrix.indices)
            matrix[i] = 0f
        Matrix.setIdentityM(matrix, 0)
    }

    fun applyTransform() {
        piece?.also {
            var offset = it.offset
            offset.x += dragOffset.x
            offset.y += dragOffset.y
            // Rotation snaps to quarter turns: 100 degrees rounds to 1, so a piece at 3 becomes 0.
            it.rotation = (it.rotation + round(rotation / 90).toInt()) % 4
            rotation = 0f
            dragOffset.x = 0f
            dragOffset.y = 0f
        }
    }
}
