/*
 * Common base for server replies: an error code and text, plus optional user token data and user
 * state, inherited by every response class here.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

open class BaseResponse {
	var error: String? = null
	var error_text: String? = null

	inner class UserState {
		var gal_pieces: Int = 0
		var bfbonus: Int = 0
		var bfa2: Int = 0
	}

	data class UserData(val minotec_token: String)

	var user: UserData? = null
	var user_state: UserState? = null
}
