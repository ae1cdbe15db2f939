/*
 * Value holder of three fields, whose id alone may be null.
 */
package com.minotec.net.puzzleplus.managers.db.entities

data class Tag(
        val id: Int?,
        val tag: String,
        val tagDisplay: String,
)
