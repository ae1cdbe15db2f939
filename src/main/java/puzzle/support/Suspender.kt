/*
 * Lets a coroutine wait for a value set elsewhere: waitForResult checks every 100 ms until resolve
 * or cancel runs, then returns result, which is null after cancel.
 */
package puzzle.support

import kotlinx.coroutines.delay

internal class Suspender<T> {
    var result: T? = null
    var resolved = false
    var cancelled = false

    fun resolve(aResult: T?) {
        result = aResult
        resolved = true
    }

    fun cancel() {
        resolve(null)
        cancelled = true
    }

    suspend fun waitForResult(): T? {
        while (!resolved && !cancelled)
            delay(100)
        return result
    }
}
