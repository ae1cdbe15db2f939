/*
 * Compiles a vertex and a fragment shader from raw resources and links them into a GL program,
 * whose id subclasses use to look up their uniform and attribute locations. A currentProgram value
 * in the companion object is shared by every instance, and useProgram uses it to skip redundant
 * glUseProgram calls.
 */
package com.minotec.net.puzzleplus.gameScreen.view.opengl.programs

import android.content.Context
import android.opengl.GLES20
import android.util.Log
import com.minotec.net.puzzleplus.gameScreen.view.opengl.helpers.RawResourceReader
import com.minotec.net.puzzleplus.gameScreen.view.opengl.helpers.ShaderHelper

/**
 * Convenience class to compile and link a shader program and access its attributes and
 * uniforms using their respective locations.
 */
open class ShaderProgram(
        context: Context?,
        vertexShaderResourceId: Int,
        fragmentShaderResourceId: Int
) {
    // Shader program
    val programId: Int

    /**
     * Holds the id last passed to glUseProgram through useProgram, so switches made any other way
     * are not seen. It starts at -1 so the first call switches.
     */
    companion object {
        var currentProgram = -1
    }

    // Constructor
    init {

        // Compile the shaders and Link into program
        val vertexShader = ShaderHelper.compileShader(
                GLES20.GL_VERTEX_SHADER,
                RawResourceReader.readTextFileFromRawResource(context!!, vertexShaderResourceId)
        )
        val fragmentShader = ShaderHelper.compileShader(
                GLES20.GL_FRAGMENT_SHADER,
                RawResourceReader.readTextFileFromRawResource(context, fragmentShaderResourceId)
        )
        var program = GLES20.glCreateProgram()
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader)
            GLES20.glAttachShader(program, fragmentShader)
            GLES20.glLinkProgram(program)
            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
            // A failed link is logged with the program info log and the program is deleted.
            // Setting program to 0 sends it into the same exception as a failed glCreateProgram,
            // so construction either yields a linked program or throws.
            if (linkStatus[0] == 0) {
                Log.e("ShaderHelper", "Error compiling program: " + GLES20.glGetProgramInfoLog(program))
                GLES20.glDeleteProgram(program)
                program = 0
            }
        }
        if (program == 0) {
            throw RuntimeException("Error creating program.")
        }
        programId = program
    }

    fun useProgram() {
        // Set the current OpenGL shader program to this program
        if (programId != currentProgram) {
            GLES20.glUseProgram(programId)
            currentProgram = programId
        }
    }
}
