/*
 * One recommended image: its uid and completion, where a negative value hides the progress bar.
 */
package com.minotec.net.puzzleplus.gameScreen.view.popup

data class RecommImg(val uid: String, val completed: Float)
