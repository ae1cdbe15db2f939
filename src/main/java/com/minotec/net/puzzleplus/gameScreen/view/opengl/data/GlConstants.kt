/*
 * Sine and cosine of quarter turns, indexed by orientation 0 to 3.
 */
package com.minotec.net.puzzleplus.gameScreen.view.opengl.data

object GlConstants {
    val SIN = floatArrayOf(0f, 1f, 0f,-1f)
    val COS = floatArrayOf(1f, 0f,-1f, 0f)
}
