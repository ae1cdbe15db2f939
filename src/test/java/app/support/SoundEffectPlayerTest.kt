/*
 * Builds a SoundEffectPlayer on Robolectric's application and checks that its loaded ids are
 * exactly SoundManager.sounds. It then checks that play after release does not throw.
 */
package app.support

import com.minotec.net.puzzleplus.managers.SoundManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SoundEffectPlayerTest {

    @Test
    fun everySoundTheGameNamesLoadsFromTheAssets() {
        val player = SoundEffectPlayer(RuntimeEnvironment.getApplication())
        assertEquals(SoundManager.sounds.toSet(), player.soundIds!!.keys)
        player.release()
        player.play(SoundManager.sounds[0])
    }
}
