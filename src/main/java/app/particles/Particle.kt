/*
 * Holds one particle's fixed spawn settings from the constructor and its changing state: rotation,
 * velocity, size, alpha, frame count and alive flag. Size starts at startScale.
 */
package app.particles

import geometry.Shape
import geometry.Vec2

class Particle(
    val position: Vec2,
    val maxLife: Int,
    val startScale: Float,
    val endScale: Float,
    val shape: Shape,
    var birthTime: Long,
    val fadeOut: Boolean,
    val acceleration: Vec2,
    val dragX: Float,
    val dragY: Float,
    val gravity: Float,
    val spin: Float
) {
    var rotation = 0f
    var angularSpeed = 0f
    var lifeFrames = 0

    val velocity = Vec2(0f, 0f)
    var size = startScale
    var sizeSpeed = 60f
    val scaleRange = Vec2(0f, 0.02f)
    var alpha = 255
    var alive = true
}
