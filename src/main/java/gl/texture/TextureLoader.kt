/*
 * Uploads a Bitmap as a GL_TEXTURE_2D with linear filtering. It first copies the bitmap into the
 * top-left corner of a transparent ARGB_8888 bitmap whose sides are rounded up to powers of two.
 * It returns the texture name together with that padded size, so callers can scale texture
 * coordinates to width over adaptedWidth. Needs a current GL context on the calling thread.
 */
package gl.texture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.opengl.GLES20
import android.opengl.GLUtils

object TextureLoader {

    /**
     * location is a nonzero texture name. adaptedSize is the padded size, not the source size.
     */
    data class TextureResult(val location: Int, val adaptedSize: Point)

    fun loadTexture(bmp: Bitmap): TextureResult {
        val textureHandle = IntArray(1)
        GLES20.glGenTextures(1, textureHandle, 0)

        var adaptedWidth = 0
        var adaptedHeight = 0

        /**
         * A zero name means glGenTextures failed. Upload is skipped in that case, and the check
         * after this block throws.
         */
        if (textureHandle[0] != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0])

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)

            // Rounds up using log base 2. For example, width 300 gives log2 ≈ 8.23, ceil 9, so
            // 512.
            adaptedWidth =
                    Math.pow(
                                    2.0,
                                    Math.ceil(
                                            Math.log(bmp.width.toDouble()) /
                                                    Math.log(
                                                            2.0
                                                    )) //round up to the next power of two

                                    )
                            .toInt()

            adaptedHeight =
                    Math.pow(
                                    2.0,
                                    Math.ceil(
                                            Math.log(bmp.height.toDouble()) / Math.log(2.0)
                                    )
                            )
                            .toInt()

            val adaptedBitmap =
                    Bitmap.createBitmap(adaptedWidth, adaptedHeight, Bitmap.Config.ARGB_8888)
            val adaptedCanvas = Canvas(adaptedBitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // The identity Matrix keeps the source unscaled at the origin. The padded area stays
            // transparent.
            adaptedCanvas.drawBitmap(bmp, Matrix(), paint)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, adaptedBitmap, 0);

            // texImage2D has already copied the pixels into GL, so the temporary bitmap can be
            // released. The source bmp is left untouched.
            adaptedBitmap.recycle()

        }

        /**
         * Throwing here guarantees callers never get a zero texture name. The texture stays bound
         * to GL_TEXTURE_2D after a successful return.
         */
        if (textureHandle[0] == 0) {
            throw RuntimeException("Error loading texture.")
        }

        return TextureResult(textureHandle[0], Point(adaptedWidth, adaptedHeight))
    }
}
