/*
 * Game-over reply reusing GetRecommsResponse.PackData for its list of packs.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class GameOverRecommsResponse(val packs: List<GetRecommsResponse.PackData>) : BaseResponse() {

}
