/*
 * Holds the state of a suspended PremiumManager.fetchSubscriptionStatus call; on resumption
 * invokeSuspend saves the outcome, sets the sign bit of resumeState and re-enters
 * fetchSubscriptionStatus with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.support

import com.minotec.net.puzzleplus.managers.PremiumManager
import kotlin.coroutines.jvm.internal.ContinuationImpl

class UpdateSubscriptionContinuation(
    private val manager: PremiumManager,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    lateinit var manager2: PremiumManager
    var resumeState = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        resumeState = resumeState or Int.MIN_VALUE
        return manager.fetchSubscriptionStatus(this)
    }

}
