/*
 * Draws colored line segments with OpenGL. Callers fill points, and draw packs each point into six
 * interleaved floats, points two attributes at that buffer and issues GL_LINES, so points pair up
 * into segments.
 */
package com.minotec.net.puzzleplus.gameScreen.view.renderer

import android.content.Context
import android.opengl.GLES20
import com.minotec.net.puzzleplus.gameScreen.view.opengl.programs.LineProgram
import java.nio.ByteBuffer
import java.nio.ByteOrder

class LineRenderer(context: Context) {
    class LinePoint(val x: Float, val y: Float, val color: Long)

    val POSITION_COMPONENT_COUNT = 2
    val COLOR_COMPONENT_COUNT = 4
    /**
     * Bytes from one vertex's start to the next: six floats of four bytes each, 24.
     */
    val STRIDE = (POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT) * 4

    val points = ArrayList<LinePoint>()
    // opaque black, ARGB packed and sign-extended like setCurColor
    var curColor = -0x1000000L

    val program: LineProgram

    init {
        points.size

        program = LineProgram(context, LineProgram.CLASS_LINE)
    }

    fun draw(matrix: FloatArray, lineWidth: Float) {
        GLES20.glLineWidth(lineWidth)

        val count = points.size

        val vertexBuffer = ByteBuffer.allocateDirect((POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT) * count * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()

        val indexBuffer = ByteBuffer.allocateDirect(0)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer()
        // vertices
        val vertexData = FloatArray((POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT) * points.size)

        for (i in points.indices) {
            val point = points[i]
            val offset = i * (POSITION_COMPONENT_COUNT + COLOR_COMPONENT_COUNT)
            //// pos
            vertexData[offset + 0] = point.x
            vertexData[offset + 1] = point.y
            //// color
            vertexData[offset + 2] = ((point.color shr 16) and 0xFF) / 255f
            vertexData[offset + 3] = ((point.color shr 8) and 0xFF) / 255f
            vertexData[offset + 4] = ((point.color shr 0) and 0xFF) / 255f
            vertexData[offset + 5] = ((point.color shr 24) and 0xFF) / 255f
        }

        vertexBuffer.put(vertexData)
        vertexBuffer.position(0)

        val aPositionLocation = program.positionAttributeLocation
        vertexBuffer.position(0)
        GLES20.glVertexAttribPointer(
            aPositionLocation, POSITION_COMPONENT_COUNT, GLES20.GL_FLOAT,
            false, STRIDE, vertexBuffer
        )
        GLES20.glEnableVertexAttribArray(aPositionLocation)

        val aColorLocation = program.colorAttributeLocation
        // Buffer positions count floats, so color starts two floats, 8 bytes, into each vertex.
        vertexBuffer.position(POSITION_COMPONENT_COUNT)
        GLES20.glVertexAttribPointer(
            aColorLocation, COLOR_COMPONENT_COUNT, GLES20.GL_FLOAT,
            false, STRIDE, vertexBuffer
        )
        GLES20.glEnableVertexAttribArray(aColorLocation)

        program.useProgram()
        // The program must be in use before its matrix uniform is set, because uniforms apply to
        // the current program.
        GLES20.glUniformMatrix4fv(program.uMatrixLocation, 1, false, matrix, 0)

        // GL_LINES joins vertices 0-1, 2-3 and so on, and a last odd point draws nothing.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, points.size)

        GLES20.glDisableVertexAttribArray(program.positionAttributeLocation)
    }

    fun setCurColor(r: Int, g: Int, b: Int, a: Int) {
        // Infix operators here run left to right, so each channel is masked and then shifted.
        // toLong sign-extends when alpha is 128 or more, which the masks in draw undo.
        curColor = (a and 0xFF shl 24 or (r and 0xFF shl 16) or (g and 0xFF shl 8) or (b and 0xFF shl 0)).toLong()
    }
}
