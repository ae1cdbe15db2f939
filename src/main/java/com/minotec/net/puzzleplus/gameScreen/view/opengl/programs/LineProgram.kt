/*
 * Builds one of two shader programs from the class id: CLASS_POSTERIZE_FILTER selects the quad
 * vertex and solid fragment shaders, and any other value selects the line shaders. The location
 * fields are then filled to match the chosen pair.
 */
package com.minotec.net.puzzleplus.gameScreen.view.opengl.programs

import android.content.Context
import android.opengl.GLES20
import com.minotec.net.puzzleplus.R

class LineProgram(context: Context?, val classId: Int):
        ShaderProgram(context,
                if (classId == CLASS_POSTERIZE_FILTER)
                    R.raw.quad_vertex_shader else R.raw.line_vertex_shader,
                if (classId == CLASS_POSTERIZE_FILTER)
                    R.raw.quad_solid_fragment_shader else R.raw.line_fragment_shader) {

    companion object {
        const val CLASS_LINE = 0
        const val CLASS_POSTERIZE_FILTER = 1
    }

    // Uniform and attribute locations
    var uMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVP_matrix");
    var positionAttributeLocation = GLES20.glGetAttribLocation(programId, "a_position")
    var colorAttributeLocation = GLES20.glGetUniformLocation(programId, "u_color");

    /**
     * For the line shaders, color is read as the a_color attribute, replacing the u_color uniform
     * location the field held before. The posterize pair keeps u_color.
     */
    init {
        if (classId != CLASS_POSTERIZE_FILTER) {
            uMatrixLocation = GLES20.glGetUniformLocation(programId, "u_MVP_matrix");
            positionAttributeLocation = GLES20.glGetAttribLocation(programId, "a_position")
            colorAttributeLocation = GLES20.glGetAttribLocation(programId, "a_color")
        }
    }
}
