/*
 * Builds a program from vs_simple and fs_texture and reads the handles for the matrix, the texture
 * sampler and alpha uniforms and for the position and texture-coordinate attributes.
 */
package gl.shader

import gl.GlShader

import android.content.Context
import android.opengl.GLES20

class TextureShader(context: Context) : GlShader(context, R.raw.vs_simple, R.raw.fs_texture) {

	val mvpLocation = GLES20.glGetUniformLocation(program, "u_MVP_matrix")
	val textureLocation = GLES20.glGetUniformLocation(program, "u_texture")
	val texCoordsLocation = GLES20.glGetAttribLocation(program, "a_texCoords")
	val alphaLocation = GLES20.glGetUniformLocation(program, "u_alpha")
	val positionLocation = GLES20.glGetAttribLocation(program, "a_position")
}
