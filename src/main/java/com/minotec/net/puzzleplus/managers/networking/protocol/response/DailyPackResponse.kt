/*
 * Holds an optional daily pack; Gson maps the JSON key "name:l" to name_localized, a
 * string-to-string map.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

import com.google.gson.annotations.SerializedName

class DailyPackResponse(val pack: DailyPack?) : BaseResponse() {
	data class DailyPack(val name: String, val id: String, val url: String, @SerializedName("name:l") val name_localized: Map<String, String>?)
}
