/*
 * Purchase reply adding a success flag and message to the base fields.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class BuyRevokedPackResponse(val shop_success: Boolean, val message: String) : BaseResponse() {

}
