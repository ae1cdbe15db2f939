/*
 * Creates and compiles a GLES 2.0 shader from source and returns its handle. Every failure ends in
 * a RuntimeException. A zero from glCreateShader is logged with glGetError. A failed compile logs
 * the info log and deletes the shader first.
 */
package com.minotec.net.puzzleplus.gameScreen.view.opengl.helpers

import android.opengl.GLES20
import android.util.Log

object ShaderHelper {

    fun compileShader(shaderType: Int, shaderSource: String): Int {
        var shaderHandle = GLES20.glCreateShader(shaderType)
        if (shaderHandle != 0) {
            GLES20.glShaderSource(shaderHandle, shaderSource)
            GLES20.glCompileShader(shaderHandle)
            val compileStatus = IntArray(1) //Check the compilation status
            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
            if (compileStatus[0] == 0) {      //If the compilation failed, delete the shader
                val shaderLog = GLES20.glGetShaderInfoLog(shaderHandle)
                android.util.Log.e("ShaderHelper", "Error compiling shader: $shaderLog")
                GLES20.glDeleteShader(shaderHandle)
                shaderHandle = 0
            }
        }else
            Log.d("gl error", GLES20.glGetError().toString())
        // Both failure branches leave the handle at 0, so this one check covers them.
        if (shaderHandle == 0)
            throw RuntimeException("Error creating shader.")
        return shaderHandle
    }
}
