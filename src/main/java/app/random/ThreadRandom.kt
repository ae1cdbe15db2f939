/*
 * Gives each thread its own java.util.Random, created on that thread's first access, so no two
 * threads draw from one generator.
 */
package app.random

import java.util.Random

class ThreadRandom : JavaRandomBase() {

    class ThreadRandomHolder : ThreadLocal<Random>() {
        public override fun initialValue(): Random = Random()
    }

    val threadRandom = ThreadRandomHolder()

    override val random: Random
        get() = threadRandom.get()
}
