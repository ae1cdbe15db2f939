/*
 * Builds the shaded-texture program and keeps its uniform and attribute handles.
 * drawShadowedTexture sets every uniform except nothing for the attributes, which callers bind
 * themselves before drawing.
 */
package gl.shader

import gl.GlShader

import android.content.Context
import android.graphics.PointF
import android.opengl.GLES20

class ShadowedTextureShader(context: Context) : GlShader(context, R.raw.vs_shaded_texture, R.raw.fs_shaded_texture) {

	val mvpLocation = GLES20.glGetUniformLocation(program, "u_MVP_matrix")
	val textureImageLocation = GLES20.glGetUniformLocation(program, "u_texture_image")
	val textureMaskLocation = GLES20.glGetUniformLocation(program, "u_texture_mask")
	val shadowOffsetLocation = GLES20.glGetUniformLocation(program, "u_shadow_offset")
	val blinkLocation = GLES20.glGetUniformLocation(program, "u_blink")
	val positionLocation = GLES20.glGetAttribLocation(program, "a_position")
	val texCoordsImageLocation = GLES20.glGetAttribLocation(program, "a_texCoords_image")
	val texCoordsMaskLocation = GLES20.glGetAttribLocation(program, "a_texCoords_mask")
	val shadowLocation = GLES20.glGetAttribLocation(program, "a_shadow")

	/**
	 * Calls glUseProgram on nothing, enables no attributes and does not draw. glUniform applies to
	 * whichever program is current, so callers must activate program first and then bind the three
	 * attributes and issue the draw call.
	 */
	fun drawShadowedTexture(
		blink: Float,
		imageTexture: Int,
		maskTexture: Int,
		pointF: PointF,
		mvpMatrix: FloatArray
	) {
		GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0)
		GLES20.glUniform2f(shadowOffsetLocation, pointF.x, pointF.y)

		// The image goes on unit 0 and the mask on unit 1. Each sampler uniform receives the unit
		// index, not the texture name.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture)
		GLES20.glUniform1i(textureImageLocation, 0)

		// GL_TEXTURE1 stays the active unit after this call, which affects any later glBindTexture
		// made by the caller.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture)
		GLES20.glUniform1i(textureMaskLocation, 1)

		// blink is passed to the shader unchanged.
		GLES20.glUniform1f(blinkLocation, blink)

	}
}
