/*
 * Request reporting a finished blitz: init copies the session's user id and name into user_data,
 * fills user, and asks for one board entry for the same blitz_id.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.request

import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse

class FinishBlitzRequest(
        val time: Float,
        val blitz_id: Int,
        val game_id: String?,
        val fcm_token: String? = null,
) : BaseRequest() {
    val user_data: GetBlitzBoardResponse.UserData

    val show: List<GetBlitzBoardRequest.ShowBoard>

    init {
        val sessionState = AuthManager.profile
        val userId = sessionState.userId
        val userName = sessionState.name
        user_data = GetBlitzBoardResponse.UserData(userId, userName)
        fillUserData()
        // Builds a single ShowBoard for this blitz_id with rel_to_user true, from -1 and count 3.
        show = listOf(GetBlitzBoardRequest.ShowBoard(blitz_id, true, -1, 3))
    }

    public override fun clone(): Any {
        return super.clone()
    }
}
