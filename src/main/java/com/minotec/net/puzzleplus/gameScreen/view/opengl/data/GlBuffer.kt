/*
 * Allocates direct, native-order buffers sized in elements: vertexCount floats at four bytes each
 * and indexCount shorts at two bytes each.
 */
package com.minotec.net.puzzleplus.gameScreen.view.opengl.data

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

class GlBuffer(vertexCount: Int, indexCount: Int) {
    val vertexData: FloatBuffer = ByteBuffer.allocateDirect(vertexCount * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()!!

    val indices: ShortBuffer = ByteBuffer.allocateDirect(indexCount * 2)
        .order(ByteOrder.nativeOrder())
        .asShortBuffer()!!
}
