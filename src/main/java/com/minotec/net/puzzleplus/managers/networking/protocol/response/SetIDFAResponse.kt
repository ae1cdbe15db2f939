/*
 * Carries the SetIDFA reply, whose optional cache holds a tasks timestamp.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class SetIDFAResponse(
        val cache: Cache?
) : BaseResponse() {
    data class Cache (
            val tasks_timestamp: Long
    )
}
