/*
 * Holds the state of a suspended PremiumManager.launchBillingFlow2 call; on resumption
 * invokeSuspend saves the outcome, sets the sign bit of resumeState and calls launchBillingFlow2
 * again with a null argument and this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.support

import com.minotec.net.puzzleplus.managers.PremiumManager
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SubscribeContinuation(
    owner: PremiumManager,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    private val owner: PremiumManager = owner
    var result: Result<Any?> = Result.success(null)
    var resumeState = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        resumeState = resumeState or Int.MIN_VALUE
        return owner.launchBillingFlow2(null, this)
    }
}
