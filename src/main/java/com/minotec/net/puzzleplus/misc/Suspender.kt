/*
 * Holds one result that a coroutine awaits by polling every 100 ms until setResult or cancel is
 * called.
 */
package com.minotec.net.puzzleplus.misc

import kotlinx.coroutines.delay

class Suspender<T> {

    @JvmField
    var resolved : Boolean = false
    @JvmField
    var result : T? = null
    @JvmField
    var canceled: Boolean = false

    fun cancel() {
        // Cancel leaves result null, so waiters get null.
        setResult(null)
        canceled = true
    }

    fun setResult(result: T?){
        this.result = result
        resolved = true
    }

    suspend fun waitForResult(): T? {
        while (true) {
            if (resolved || canceled) {
                return result
            } else delay(100)
        }
    }

}
