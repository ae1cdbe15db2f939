/*
 * Marker states that CancellableContinuationImpl compares its state field against.
 */
package app.coroutines

import shared.Symbol

internal object ContinuationStates {
    val stateReg = Symbol(4, "STATE_REG")
    val stateCompleted = Symbol(4, "STATE_COMPLETED")
    val stateCancelled = Symbol(4, "STATE_CANCELLED")
}
