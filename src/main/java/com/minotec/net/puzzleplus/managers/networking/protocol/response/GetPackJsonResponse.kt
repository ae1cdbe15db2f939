/*
 * Wraps one pack in the PackData shape from GetPacksResponse, and pack stays null unless filled.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class GetPackJsonResponse : BaseResponse() {

    var pack: GetPacksResponse.PackData? = null

}
