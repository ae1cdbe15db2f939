/*
 * Value holder whose fields are fixed once built, except date and completed, which stay
 * reassignable; type defaults to 0.
 */
package com.minotec.net.puzzleplus.managers.db.entities

data class SaveHeader(
    val imgId: String,
    val diff: Int,
    val rotate: Int,
    var date: Long, var completed: Float,
    val timeSpent: Long,
    val packId: String,
    val ownerId: String,
    val type: Int = 0,
    val version: Int,
)
