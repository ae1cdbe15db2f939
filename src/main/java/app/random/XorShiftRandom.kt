package app.random

import java.io.Serializable

/**
 * Xorshift generator over five state words, offset by an additive counter.
 */
class XorShiftRandom : RandomBase(), Serializable {

    // Nonzero start words (Marsaglia's xorwow seeds): with all five zero the state never leaves 0.
    var x = 123456789
    var y = 362436069
    var z = 521288629
    var w = 88675123
    var v = 5783321
    var counter: Int = 0

    /**
     * Each call shifts the five state words down by one and mixes the oldest and newest into v.
     */
    override fun nextInt(): Int {
        val t = x xor (x ushr 2)
        x = y
        y = z
        z = w
        val last = v
        w = last
        v = t xor (t shl 1) xor last xor (last shl 4)

        // The Weyl counter wraps silently on overflow, which is intended modular arithmetic.
        counter += 362437
        return v + counter
    }
    /**
     * Same top-bits extraction as JavaRandomBase, returning 0 for bitCount 0.
     */
    override fun nextBits(bitCount: Int): Int {
        return (nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)
    }
}
