/*
 * Loads an image by id and size through NetworkManager in the caller's context, then switches to
 * the main dispatcher to touch the view. On success the view records the id and size, shows the
 * bitmap and fades in. A null bitmap instead shows a short network-error toast and leaves those
 * fields unchanged.
 */
package app.ui2

import android.widget.Toast
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.ImageEnc
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadEncBody(owner: ImageEnc, id: String, size: Int) {
    val res = NetworkManager.loadEnc(id, size)
    val mainImpl = Dispatchers.Main
    withContext(mainImpl) {
        val bitmap = res.data
        if (bitmap != null) {
            owner.currentImageId = id
            owner.currentSize = size
            owner.setImageBitmap(bitmap)
            ImageEnc.fadeIn(owner)
        } else {
            Toast.makeText(owner.context, owner.context.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
        }
    }
}
