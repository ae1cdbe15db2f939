/*
 * Defines a generator that subclasses build from nextInt and nextBits, with nextIntUntil deriving
 * unbiased values below a positive bound. DelegatingRandom forwards every call to platformRandom,
 * chosen once from the SDK level, so all its instances share one source.
 */
package app.random

import fallback.FallbackRandom
import platform.Platform
import sdk.AndroidVersion
import java.io.Serializable

abstract class RandomBase {

    abstract fun nextInt(): Int

    abstract fun nextBits(bitCount: Int): Int

    open fun nextInt(until: Int): Int = nextIntUntil(until)

    open fun nextIntUntil(until: Int): Int {
        // Zero or negative bounds throw IllegalArgumentException.
        require(until > 0) { "Random range is empty: [0, $until)." }
        val n = until
        if (n > 0 || n == Int.MIN_VALUE) {
            // a power of two only needs the matching number of high bits
            if ((n and -n) == n) {
                // E.g. n = 8 has 28 leading zeros, so nextBits(3) yields 0..7.
                val nBits = n.countLeadingZeroBits()
                return nextBits(31 - nBits)
            }
            // reject values from the incomplete last block to avoid modulo bias
            while (true) {
                val bits = nextInt() ushr 1
                val result = bits % n
                // The sum overflows to negative only when bits lies in the last, partial block of
                // n values, which is then redrawn.
                if (bits - result + (n - 1) >= 0) {
                    return result
                }
            }
        }
        while (true) {
            val rnd = nextInt()
            if (rnd in 0 until until) {
                return rnd
            }
        }
    }

    class DelegatingRandom : RandomBase(), Serializable {
        override fun nextInt(): Int = platformRandom.nextInt()

        override fun nextInt(until: Int): Int = platformRandom.nextInt(until)

        override fun nextIntUntil(until: Int): Int = platformRandom.nextIntUntil(until)

        override fun nextBits(bitCount: Int): Int = platformRandom.nextBits(bitCount)

    }

    companion object {
        val platformRandom: JavaRandomBase = run {
            // initialize the platform implementation before the SDK level is read
            Platform.instance.javaClass
            val sdkInt = AndroidVersion.Holder.sdkInt
            // A null SDK level, like 34 or above, selects FallbackRandom.
            if (sdkInt != null && sdkInt < 34) ThreadRandom() else FallbackRandom()
        }
        val defaultRandom: DelegatingRandom = DelegatingRandom()
    }
}
