/*
 * Declares the tryResume call that CancellableContinuationImpl uses to accept a value.
 */
package app.coroutines

internal interface Continuation<R> {
    fun tryResume(value: R, idempotent: Any?): Boolean
}
