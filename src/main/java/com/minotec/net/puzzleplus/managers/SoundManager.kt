/*
 * Holds shared sound state: a mute flag, sound file names in a fixed order, and a pool and name
 * map that both start null.
 */
package com.minotec.net.puzzleplus.managers

import android.media.SoundPool

object SoundManager {

  var pool: SoundPool? = null
  var map: HashMap<String, Int>? = null

  /**
   * Each trailing comment gives that name's array index.
   */
  val sounds = arrayOf(
      "complete-puzzle.mp3", // 0

      "piece-get-on-field-1.wav", // 1
      "piece-get-on-field-3.wav", // 2
      "piece-get-on-field-4.wav", // 3
      "piece-get-on-tray.wav", // 4

      "piece-put-or-rotate-1.wav", // 5
      "piece-put-or-rotate-2.wav", // 6
      "piece-put-or-rotate-3.wav", // 7
      "piece-put-or-rotate-4.wav", // 8

      "pieces-connected.mp3", // 9
      "level-up.mp3", // 10

      "achievement.mp3" // 11
  )

  var muted = false

}
