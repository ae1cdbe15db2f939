/*
 * Holds the state of a suspended SessionManager.loginGoogle call; on resumption invokeSuspend
 * saves the outcome, sets the sign bit of resumeState and calls loginGoogle again with a null
 * argument and this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.support

import com.minotec.net.puzzleplus.managers.SessionManager
import kotlin.coroutines.jvm.internal.ContinuationImpl

class LoginGoogleContinuation(
    private val manager: SessionManager,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    lateinit var authManager: SessionManager
    var resumeState = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        resumeState = resumeState or Int.MIN_VALUE
        return manager.loginGoogle(null, this)
    }

}
