/*
 * Holds an emission rate and a lifespan, both starting at zero.
 */
package app.particles

class EmitterConfig {
    var emitRate = 0f
    var lifeSpan: Long = 0
}
