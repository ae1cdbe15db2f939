/*
 * Draws from the calling thread's ThreadLocalRandom; nextIntBounded returns values from 0 up to
 * bound and throws when bound is not positive.
 */
package app.util.random

import app.random.JavaRandomBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class FallbackRandom : JavaRandomBase() {
    override val random: Random get() = ThreadLocalRandom.current()
    override fun nextIntBounded(bound: Int): Int = ThreadLocalRandom.current().nextInt(0, bound)
}
