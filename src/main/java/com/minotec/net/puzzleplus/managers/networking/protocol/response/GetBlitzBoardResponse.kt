/*
 * Blitz leaderboard reply: each board holds a total, my_place and entries; an entry's place starts
 * at -1 until set, for example by FinishBlitzResponse.updatePositions.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class GetBlitzBoardResponse : BaseResponse() {

	data class BoardData(val total: Int,
	                     val my_place: Int,
	                     val board: List<BoardItem>
	)

	data class BoardItem(val time: Float,
	                     val user_data: UserData,
	                     val is_myself: Boolean,
	                     var place: Int = -1
	)

	open class UserData(val avatar: String?, val name: String)

	var boards: List<BoardData>? = null
		private set
}
