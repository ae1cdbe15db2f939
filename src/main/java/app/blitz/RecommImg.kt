/*
 * Immutable value pairing a uid with a completed fraction.
 */
package app.blitz

data class RecommImg(
    val uid: String,
    val completed: Float,
)
