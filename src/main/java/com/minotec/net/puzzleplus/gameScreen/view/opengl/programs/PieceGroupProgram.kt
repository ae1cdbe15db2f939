package com.minotec.net.puzzleplus.gameScreen.view.opengl.programs

import android.content.Context
import android.graphics.PointF
import android.opengl.GLES20
import com.minotec.net.puzzleplus.R

class PieceGroupProgram(context: Context?) :
        ShaderProgram(context,
                R.raw.pieces_vertex_shader,
                R.raw.pieces_fragment_shader) {

    // Uniform locations
    val uMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVP_matrix");
    /**
     * Locations are read once, right after linking. A name that is not active in the linked
     * shaders gives -1, and glUniform calls made with -1 are ignored.
     */
    val uTextureUnit1Location = GLES20.glGetUniformLocation(programId, "u_texture_image");
    val uTextureUnit2Location = GLES20.glGetUniformLocation(programId, "u_texture_mask");
    val uShadowOffsetLocation = GLES20.glGetUniformLocation(programId, "u_shadow_offset")
    val uBlinkLocation = GLES20.glGetUniformLocation(programId, "u_blink")

    // Attribute locations
    val positionAttributeLocation = GLES20.glGetAttribLocation(programId, "a_position")
    val textureImageCoordinatesAttributeLocation =
            GLES20.glGetAttribLocation(programId, "a_texCoords_image")
    val textureMaskCoordinatesAttributeLocation =
            GLES20.glGetAttribLocation(programId, "a_texCoords_mask")
    val shadowAttributeLocation = GLES20.glGetAttribLocation(programId, "a_shadow")



    /**
     * glUniform calls apply to the program currently in use, so call useProgram first. The image
     * goes to texture unit 0 and the mask to unit 1. Each sampler uniform receives the unit index,
     * not the texture id. Texture unit 1 is still active when this returns.
     */
    fun setUniforms(matrix: FloatArray?, imageTextureId: Int, maskTextureId: Int,
                    shadowOffset: PointF, blink: Float) {
        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0)

        GLES20.glUniform2f(uShadowOffsetLocation,
                shadowOffset.x, shadowOffset.y)

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTextureId)

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(uTextureUnit1Location, 0)

        // Set the active texture unit to texture unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId)

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 1.
        GLES20.glUniform1i(uTextureUnit2Location, 1)

        GLES20.glUniform1f(uBlinkLocation, blink)
    }
}
