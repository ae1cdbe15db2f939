/*
 * Daily bonus reply; counters start at -1, message at "ok", and give is settable only within
 * Bonus.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class DailyBonusResponse(val bonus: Bonus) : BaseResponse() {

	class Bonus {

		class Give(val bfb: Int)

		val next_in: Int = -1
		val times_until_next_big: Int = -1
		val message: String = "ok"
		var give: Give? = null
			private set
	}
}
