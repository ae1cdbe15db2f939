/*
 * Builds the program from vs_simple and fs_simple and reads the handles for the MVP matrix, the
 * vertex position and a single u_color uniform.
 */
package gl.shader

import gl.GlShader

import android.content.Context
import android.opengl.GLES20

class ColorShader(context: Context) : GlShader(context, R.raw.vs_simple, R.raw.fs_simple) {

	/**
	 * Each lookup returns -1 when the name is not an active variable in the linked program.
	 */
	val mvpLocation = GLES20.glGetUniformLocation(program, "u_MVP_matrix")
	val positionLocation = GLES20.glGetAttribLocation(program, "a_position")
	val colorLocation = GLES20.glGetUniformLocation(program, "u_color")
}
