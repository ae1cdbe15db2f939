/*
 * Holds the saved locals and resume point of a suspended NetworkManager.searchPacks call. Resuming
 * stores the outcome in result and calls searchPacks again with null and zero arguments and this
 * object, whose fields carry the call's state.
 */
package app.blitz2

import com.minotec.net.puzzleplus.managers.networking.protocol.response.BaseResponse
import json.JsonCodec
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SearchPacksContinuation(private val outerManager: NetworkManager, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var query: String? = null
    var page: Int = 0
    var limit: Int = 0
    var result: Any? = null
    var label: Int = 0
    var networkManager: NetworkManager? = null
    var firstStage: NetworkManager.RequestAttempt? = null
    var secondStage: NetworkManager.RequestAttempt? = null
    var session: JsonCodec? = null
    var token: String? = null
    var response: BaseResponse? = null

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        this.result = p0
        // Sets the sign bit of label; the lower bits keep their value.
        this.label = this.label or Int.MIN_VALUE
        return outerManager.searchPacks(null, null, 0, 0, null, this)
    }
}
