/*
 * Result of finishing a blitz run: scores before and after, an improvement flag, and optional
 * boards, whose first board updatePositions renumbers relative to the player's own entry.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class FinishBlitzResponse(val message: String?, val score_improved: Boolean,
                          val score_before: ScoreData, val score_after: ScoreData) : BaseResponse () {

	data class ScoreData(val time: Float,
	                     val place: Int
	)

	var boards: List<GetBlitzBoardResponse.BoardData>? = null
		private set

	fun updatePositions() {
		val boards = boards
		if(boards?.isNotEmpty() != true || boards[0].my_place == -1) {
			return
		}

		val pos: Int = boards[0].board.indexOf(boards[0].board.find { x ->
			x.is_myself
		}!!)

		var mp: Int = boards[0].my_place - 1
		for (i in boards[0].board.indices) {
			// Example: my_place 5 with own entry at index 2 gives index 0 place 3, index 2 place
			// 5.
			boards[0].board[i].place = i - pos + mp + 1
			println( "place:mp:$mp,i:$i,pos:" + pos )
		}
	}
}
