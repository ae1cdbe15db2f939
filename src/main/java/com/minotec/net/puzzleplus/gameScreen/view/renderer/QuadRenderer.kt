/*
 * Builds and draws rectangles in OpenGL ES 2.0 through two shared programs that callers assign to
 * textureProgram and solidProgram before drawing. createSolid fills a GlBuffer with four corner
 * positions and six strip indices, and drawSolid binds the matrix, a flat RGBA color and those
 * positions and draws them. drawTexture reads a different buffer layout of interleaved position
 * and texture coordinates. Every draw path rewinds the buffers to position zero before handing
 * them to GL, so one buffer can be drawn many times. dispose deletes both programs and clears the
 * fields.
 */
package com.minotec.net.puzzleplus.gameScreen.view.renderer

import android.opengl.GLES20
import com.minotec.net.puzzleplus.gameScreen.view.opengl.data.GlBuffer
import com.minotec.net.puzzleplus.gameScreen.view.opengl.programs.LineProgram
import com.minotec.net.puzzleplus.gameScreen.view.opengl.programs.TrayBgProgram

object QuadRenderer {

    @JvmField
    var textureProgram: TrayBgProgram? = null
    @JvmField
    var solidProgram: LineProgram? = null

    @JvmStatic
    fun createSolid(mWidth: Float, mHeight: Float): GlBuffer {
        // Sized for four corners of two floats each and six indices; the positions are reset so
        // both puts write from the start.
        val buff = GlBuffer(8, 6)
        buff.vertexData.position(0)
        buff.indices.position(0)

        val x1 = 0f
        val y1 = 0f
        val x2 : Float = mWidth
        val y2 : Float = mHeight

        // Corners (0,0), (0,h), (w,0), (w,h) in strip order, so width 4 and height 2 give 0,0,
        // 0,2, 4,0, 4,2.
        val vCords: FloatArray = floatArrayOf(
            x1, y1,
            x1, y2,
            x2, y1,
            x2, y2
        )
        // With a strip, the repeated first and last index make zero-area triangles (0,0,1) and
        // (2,3,3), leaving (0,1,2) and (1,2,3) to cover the rectangle.
        val shortIndicies: ShortArray = shortArrayOf(
            0, 0, 1, 2, 3, 3
        )
        buff.vertexData.put(vCords)
        buff.indices.put(shortIndicies)

        return buff
    }

    @JvmStatic
    fun drawSolid(
        buffer: GlBuffer,
        mvpMatrix: FloatArray,
        r: Float,
        g: Float,
        b: Float,
        a: Float
    ) {

        // The program must be in use before its uniforms are set, since glUniform calls write to
        // the current program.
        solidProgram?.useProgram()

        solidProgram?.let { prog ->
            val rgba = floatArrayOf(r, g, b, a)
            GLES20.glUniformMatrix4fv(prog.uMatrixLocation, 1, false, mvpMatrix, 0)
            GLES20.glUniform4fv(prog.colorAttributeLocation, 1, rgba, 0)
        }

        solidProgram?.let { prog ->
            val posAttr = prog.positionAttributeLocation
            buffer.vertexData.position(0)
            // Stride 8 bytes is two floats, matching the x, y layout from createSolid; the rewind
            // matters because GL reads from the buffer's current position.
            GLES20.glVertexAttribPointer(
                posAttr, 2, GLES20.GL_FLOAT, false, 8, buffer.vertexData
            )
            GLES20.glEnableVertexAttribArray(posAttr)
        }


        buffer.indices.position(0)
        // The count is capacity(), all six indices for a createSolid buffer, regardless of the
        // buffer's limit.
        GLES20.glDrawElements(
            GLES20.GL_TRIANGLE_STRIP, buffer.indices.capacity(),
            GLES20.GL_UNSIGNED_SHORT, buffer.indices
        )

        // GL keeps attribute arrays enabled across draws, so this one is turned off before other
        // programs draw.
        solidProgram?.let { prog ->
            GLES20.glDisableVertexAttribArray(
                prog.positionAttributeLocation
            )
        }
    }



    /**
     * Draws an x, y, u, v quad with the texture through textureProgram, faded by alpha. Its quad
     * shaders (class 1) keep the tray's location names: uColorLocation is u_texture,
     * positionAttributeLocation u_alpha, xAttributeLocation a_position, uShadowWidthLocation
     * a_texCoords.
     */
    @JvmStatic
    fun drawTexture(buffer: GlBuffer, mvpMatrix: FloatArray, textureId: Int, alpha: Float) {
        // With no program set, as after dispose, nothing is drawn.
        val prog = textureProgram ?: return
        prog.useProgram()
        GLES20.glUniformMatrix4fv(prog.uMatrixLocation, 1, false, mvpMatrix, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(prog.uColorLocation, 0)
        GLES20.glUniform1f(prog.positionAttributeLocation, alpha)

        // 16 bytes a vertex: the position at float 0, the texture coordinates at float 2.
        buffer.vertexData.position(0)
        GLES20.glVertexAttribPointer(prog.xAttributeLocation, 2, GLES20.GL_FLOAT, false, 16, buffer.vertexData)
        GLES20.glEnableVertexAttribArray(prog.xAttributeLocation)
        buffer.vertexData.position(2)
        GLES20.glVertexAttribPointer(prog.uShadowWidthLocation, 2, GLES20.GL_FLOAT, false, 16, buffer.vertexData)
        GLES20.glEnableVertexAttribArray(prog.uShadowWidthLocation)

        buffer.indices.position(0)
        GLES20.glDrawElements(
            GLES20.GL_TRIANGLE_STRIP, buffer.indices.capacity(),
            GLES20.GL_UNSIGNED_SHORT, buffer.indices
        )
        prog.disableAttributes()
    }

    @JvmStatic
    fun dispose() {

        textureProgram?.let {
            GLES20.glDeleteProgram(it.programId)
        }
        solidProgram?.let {
            GLES20.glDeleteProgram(it.programId)
        }

        // Clearing the fields keeps later draws from using deleted program ids until new programs
        // are assigned.
        textureProgram = null
        solidProgram = null
    }

}
