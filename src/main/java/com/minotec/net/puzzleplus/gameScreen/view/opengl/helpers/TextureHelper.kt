/*
 * Uploads a bitmap as a GL_TEXTURE_2D with linear filtering, optionally padded to power-of-two
 * sides. It returns the texture id and the uploaded size. The source is drawn at the top-left of a
 * new ARGB_8888 bitmap, so padding lies right and below. The image then spans bmp.width /
 * adaptedSize.x of the texture width.
 */
package com.minotec.net.puzzleplus.gameScreen.view.opengl.helpers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.opengl.GLES20
import android.opengl.GLUtils
import kotlin.math.ceil
import kotlin.math.ln
import kotlin.math.pow

object TextureHelper {
    @Throws(OutOfMemoryError::class)
    fun loadTexture(bmp: Bitmap, makePowerOfTwo: Boolean): TextureResult {
        val textureObjectIds = IntArray(1)
        GLES20.glGenTextures(1, textureObjectIds, 0)
        var texWidth = 0
        var texHeight = 0
        if (textureObjectIds[0] != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureObjectIds[0])
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            if (makePowerOfTwo) {
                // Rounds up through log base 2: width 300 gives ceil(8.23) = 9, so 512.
                texWidth = 2.0.pow(ceil(ln(bmp.width.toDouble()) / ln(2.0))).toInt()
                texHeight = 2.0.pow(ceil(ln(bmp.height.toDouble()) / ln(2.0))).toInt()
            }else{
                texWidth = bmp.width
                texHeight = bmp.height
            }
            val mutableBitmap: Bitmap
            mutableBitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(mutableBitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            canvas.drawBitmap(bmp, Matrix(), paint)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mutableBitmap, 0)
            // texImage2D has already copied the pixels to GL, so the temporary bitmap can be
            // recycled; bmp is left untouched.
            mutableBitmap.recycle()
        }
        if (textureObjectIds[0] == 0)
            throw RuntimeException("Error loading texture.")
        return TextureResult(textureObjectIds[0], Point(texWidth, texHeight))
    }

    data class TextureResult(val location: Int, val adaptedSize: Point)
}
