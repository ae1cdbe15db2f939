/*
 * Holds the state of a suspended SessionManager.refreshToken call, with index kept across
 * suspensions. On resumption invokeSuspend saves the outcome, sets the sign bit of resumeState and
 * re-enters refreshToken with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.support

import com.minotec.net.puzzleplus.managers.SessionManager
import kotlin.coroutines.jvm.internal.ContinuationImpl

class RefreshTokenContinuation(
    private val manager: SessionManager,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    lateinit var manager2: SessionManager
    var resumeState = 0
    var index = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        resumeState = resumeState or Int.MIN_VALUE
        return manager.refreshToken(this)
    }

}
