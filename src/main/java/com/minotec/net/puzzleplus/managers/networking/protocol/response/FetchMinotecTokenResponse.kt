/*
 * Adds no fields, so it carries only BaseResponse's error, user and user_state.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class FetchMinotecTokenResponse : BaseResponse() {
}
