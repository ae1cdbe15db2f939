/*
 * Records values handed to a continuation in a lock-free state field and lets a cancel callback
 * mark it cancelled. The state starts as the registration marker. decideState turns it into a
 * growing list of values, and invoke swaps it to the cancelled marker unless it is already
 * completed. Each change is a compare-and-set that is retried until it wins.
 */
package app.coroutines

import kotlinx.coroutines.CancelHandler
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Waiter
import kotlinx.coroutines.internal.Segment
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

internal class CancellableContinuationImpl<R> : CancelHandler(), Continuation<R>, Waiter {
    @Volatile
    private var state: Any? = ContinuationStates.stateReg

    /**
     * Passes the value to decideState, which records it unless the state is completed or
     * cancelled.
     */
    override fun tryResume(value: R, idempotent: Any?): Boolean {
        return decideState(value) == 0
    }

    override fun invoke(cause: Throwable?) {
        do {
            val currentState = stateUpdater.get(this)
            if (currentState == ContinuationStates.stateCompleted) {
                return
            }
            if (!stateUpdater.compareAndSet(this, currentState, ContinuationStates.stateCancelled)) {
                continue
            }
            return
        } while (true)
    }

    /**
     * Returns 3 for completed or CancelledState, 2 for cancelled and 1 once result is appended.
     * Any other state that is not a list throws IllegalStateException.
     */
    fun decideState(result: Any?): Int {
        do {
            val state: Any? = stateUpdater.get(this)
            if (state is CancellableContinuation<*>) {
                continue
            }
            // already completed
            if (state == ContinuationStates.stateCompleted || state is CancelledState) {
                return 3
            }
            if (state == ContinuationStates.stateCancelled) {
                return 2
            }
            if (state == ContinuationStates.stateReg) {
                val nextState = listOf(result)
                if (stateUpdater.compareAndSet(this, state, nextState)) {
                    return 1
                }
            } else {
                if (state !is List<*>) throw IllegalStateException("Unexpected state: $state")
                // A published list is never changed. Each value copies the old list into one that
                // is a slot larger, so [a] becomes [a, b], and a failed swap starts over.
                val nextState = ArrayList<Any?>(state.size + 1).apply {
                    addAll(state)
                    add(result)
                }
                if (stateUpdater.compareAndSet(this, state, nextState)) {
                    return 1
                }
            }
            continue
        } while (true)
    }

    override fun invokeOnCancellation(segment: Segment<*>, index: Int) {
    }

    inner class CancelledState
    companion object {
        private val stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(
                CancellableContinuationImpl::class.java,
                Any::class.java,
                "state"
            )
    }
}
