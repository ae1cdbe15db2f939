/*
 * Holds the saved locals and resume point of a suspended NetworkManager.sendFeedback call.
 * Resuming stores the outcome in result and calls sendFeedback again with null arguments and this
 * object, whose fields carry the call's state.
 */
package app.blitz2

import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import json.JsonCodec
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class FeedbackContinuation(private val outerManager: NetworkManager, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var response: BaseResponse? = null
    var feedbackText: String? = null
    var rating: Int = 0
    var type: Int = 0
    var result: Any? = null
    var label: Int = 0
    var stage: NetworkManager.RequestAttempt? = null
    var networkManager: NetworkManager? = null
    var attachments: List<*>? = null
    var secondStage: NetworkManager.RequestAttempt? = null
    var session: JsonCodec? = null
    var email: String? = null

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        this.result = p0
        // Sets the sign bit of label; the lower bits keep their value.
        this.label = this.label or Int.MIN_VALUE
        return outerManager.sendFeedback(null, null, null, this)
    }
}
