/*
 * Builds the tray background program for any class id except CLASS_SHADOW_FILTER, which gets the
 * quad texture program instead. The location fields are stored with meanings that depend on that
 * choice, and disableAttributes uses the class id to pick which fields hold attribute locations.
 */
package com.minotec.net.puzzleplus.gameScreen.view.opengl.programs

import android.content.Context
import android.opengl.GLES20
import com.minotec.net.puzzleplus.R

class TrayBgProgram(context: Context?, val classId: Int) :
        ShaderProgram(context,
                if (classId != CLASS_SHADOW_FILTER)
                    R.raw.tray_vertex_shader else R.raw.quad_vertex_shader,
                if (classId != CLASS_SHADOW_FILTER)
                    R.raw.tray_fragment_shader else R.raw.quad_fragment_shader) {

    companion object {
        const val CLASS_DRAW_BG = 0
        const val CLASS_SHADOW_FILTER = 1
    }

    // Uniform and attribute locations
    var uMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVP_matrix");
    /**
     * For CLASS_SHADOW_FILTER these first values stay: uColorLocation is u_texture,
     * uShadowWidthLocation is the a_texCoords attribute, positionAttributeLocation is the u_alpha
     * uniform and xAttributeLocation is the a_position attribute.
     */
    var uColorLocation = GLES20.glGetUniformLocation(programId, "u_texture");
    var uShadowWidthLocation = GLES20.glGetAttribLocation(programId, "a_texCoords")
    var positionAttributeLocation = GLES20.glGetUniformLocation(programId, "u_alpha")
    var xAttributeLocation = GLES20.glGetAttribLocation(programId, "a_position")

    init {
        if (classId != CLASS_SHADOW_FILTER) {
            uMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVP_matrix");
            uColorLocation = GLES20.glGetUniformLocation(programId, "u_color");
            uShadowWidthLocation = GLES20.glGetUniformLocation(programId, "u_shadowWidth")
            positionAttributeLocation = GLES20.glGetAttribLocation(programId, "a_position")
            xAttributeLocation = GLES20.glGetAttribLocation(programId, "a_x")
        }
    }

    /**
     * For CLASS_DRAW_BG this disables a_position and a_x. Otherwise the shadow filter's
     * attributes, a_position and a_texCoords, sit in xAttributeLocation and uShadowWidthLocation,
     * so those two are disabled.
     */
    fun disableAttributes() {
        when (classId) {
            CLASS_DRAW_BG -> {
                GLES20.glDisableVertexAttribArray(positionAttributeLocation)
                GLES20.glDisableVertexAttribArray(xAttributeLocation)
            }
            else -> {
                GLES20.glDisableVertexAttribArray(xAttributeLocation)
                GLES20.glDisableVertexAttribArray(uShadowWidthLocation)
            }
        }
    }
}
