/*
 * Backs RandomBase with a java.util.Random supplied by subclasses; nextBits returns the top
 * bitCount bits of one draw, and 0 when bitCount is 0.
 */
package app.random

import java.util.Random

abstract class JavaRandomBase : RandomBase() {

    abstract val random: Random

    final override fun nextInt(): Int {
        return random.nextInt()
    }

    final override fun nextInt(until: Int): Int {
        return random.nextInt(until)
    }

    final override fun nextBits(bitCount: Int): Int {
        return (random.nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)
    }
}
