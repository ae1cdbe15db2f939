/*
 * Resolves spawn positions within a rectangle and samples randomized values, with all draws coming
 * from one shared Random.
 */
package app.particles

import android.graphics.Rect
import core.BaseEmitter
import emission.Position
import emission.Position.Between
import emission.Position.Fraction
import emission.Position.Point
import emission.RangeConfig
import mathutil.MathUtils
import java.util.Random

class ParticleEmitter(private val emitterConfig: EmitterConfig, private val spread: Float) : BaseEmitter() {

    private val random = Random()
    var spawnX = 0f
    var spawnY = 0f

    fun resolvePoint(position: Position, rect: Rect): Point {
        return when (position) {
            is Point -> Point(position.x, position.y)
            is Fraction -> Point(rect.width() * position.x.toFloat(), rect.height() * position.y.toFloat())
            is Between -> {
                // Both ends are resolved first, so nested Between and Fraction positions work.
                // Each axis then uses its own random draw.
                val a = resolvePoint(position.a, rect)
                val b = resolvePoint(position.b, rect)
                Point(MathUtils.lerp(b.x, a.x, random.nextFloat(), a.x),
                      MathUtils.lerp(b.y, a.y, random.nextFloat(), a.y))
            }
        }
    }

    fun randomRange(range: RangeConfig): Float {
        if (!range.enabled) return 0f
        // rnd lies in [-1, 1), so the result is base*(1 + variance*rnd). For example, base 10 with
        // variance 0.2 gives 8 up to just under 12.
        val rnd = random.nextFloat() * 2f - 1f
        return range.base * range.variance * rnd + range.base
    }
}
