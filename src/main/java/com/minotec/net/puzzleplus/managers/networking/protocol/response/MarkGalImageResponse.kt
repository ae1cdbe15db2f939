/*
 * Adds no fields to BaseResponse, so this reply carries only what BaseResponse defines.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class MarkGalImageResponse : BaseResponse()
