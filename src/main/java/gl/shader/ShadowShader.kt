/*
 * Builds the shadow program and reads the handles for the matrix, color and shadow-width uniforms
 * and for the position and per-vertex a_x attributes.
 */
package gl.shader

import gl.GlShader

import android.content.Context
import android.opengl.GLES20

class ShadowShader(context: Context) : GlShader(context, R.raw.shadow_vs, R.raw.shadow_fs) {

	/**
	 * These lookups run after the GlShader constructor, so they read the program it set up.
	 */
	val mvpLocation = GLES20.glGetUniformLocation(program, "u_MVP_matrix")
	val colorLocation = GLES20.glGetUniformLocation(program, "u_color")
	val shadowWidthLocation = GLES20.glGetUniformLocation(program, "u_shadowWidth")
	val positionLocation = GLES20.glGetAttribLocation(program, "a_position")
	val xCoordLocation = GLES20.glGetAttribLocation(program, "a_x")
}
