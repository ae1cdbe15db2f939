/*
 * Plays short game sound effects through a single SoundPool that allows up to ten streams at once.
 * The constructor loads every file from the assets sounds folder and maps each file name to its
 * SoundPool id. play looks a name up in that map, and playRandomPutSound chooses one of the four
 * put-or-rotate sounds. After release the pool and map are null, so play does nothing.
 */
package app.support

import android.content.Context
import android.media.SoundPool
import java.io.IOException
import kotlin.math.floor

class SoundEffectPlayer(context: Context) {
    val soundFiles = arrayOf(
        "complete-puzzle.mp3",
        "piece-get-on-field-1.wav",
        "piece-get-on-field-3.wav",
        "piece-get-on-field-4.wav",
        "piece-get-on-tray.wav",
        "piece-put-or-rotate-1.wav",
        "piece-put-or-rotate-2.wav",
        "piece-put-or-rotate-3.wav",
        "piece-put-or-rotate-4.wav",
        "pieces-connected.mp3",
        "level-up.mp3",
        "achievement.mp3",
    )

    /**
     * Nullable so that release can drop the pool; play checks for null before using it.
     */
    var soundPool: SoundPool? = SoundPool.Builder().setMaxStreams(10).build()
    var soundIds: HashMap<String, Int>? = HashMap()
    var isReleased = false

    init {
        for (s in soundFiles) {
            try {
                val afd = context.assets.openFd("sounds/$s")
                // Priority 1 is passed to load; a missing asset throws IOException, is printed and
                // leaves that name out of the map.
                soundIds!![s] = soundPool!!.load(afd, 1)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun release() {
        if (soundIds == null) return
        // Each loaded id is unloaded before the pool and map are dropped.
        for (name in soundIds!!.keys) {
            soundPool!!.unload(soundIds!![name]!!)
        }
        soundPool = null
        soundIds = null
        isReleased = false
    }

    fun play(sound: String) {
        if (isReleased) return
        // A sound whose asset failed to load has no id and is skipped.
        val id = if (soundIds != null) soundIds!![sound] else null
        if (id != null && soundPool != null) {
            // Left and right volume 1, priority 0, no loop and normal rate.
            soundPool?.play(id, 1f, 1f, 0, 0, 1f)
        }
    }

    fun playRandomPutSound() {
        val putSounds = arrayOf(
            soundFiles[5],
            soundFiles[6],
            soundFiles[7],
            soundFiles[8]
        )
        // Math.random is in [0, 1), so the index is 0 to 3; 0.62 gives 2.48, which floors to 2 and
        // plays soundFiles[7].
        play(putSounds[floor(Math.random() * 4).toInt()])
    }
}
