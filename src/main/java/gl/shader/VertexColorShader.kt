/*
 * Builds a program whose color comes from a per-vertex a_color attribute rather than a uniform.
 * The fragment resource is passed as a numeric id.
 */
package gl.shader

import gl.GlShader

import android.content.Context
import android.opengl.GLES20

class VertexColorShader(context: Context) : GlShader(context, R.raw.vertex_colors, 2131755013) {

	val mvpLocation = GLES20.glGetUniformLocation(program, "u_MVP_matrix")
	val positionLocation = GLES20.glGetAttribLocation(program, "a_position")
	val colorLocation = GLES20.glGetAttribLocation(program, "a_color")
}
