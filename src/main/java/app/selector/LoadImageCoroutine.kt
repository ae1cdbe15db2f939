/*
 * Decodes the image behind the uri; on failure it shows the error in a toast and stops. Otherwise
 * it switches to the main thread, hides the view and passes the bitmap to the fragment's preview.
 * Images larger than 1792x1536 are scaled down first.
 */
package app.selector

import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import j0.g_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadImageCoroutine (
    private val context: g_2,
        private val uri: Uri,
        private val fragment: UserImagesFragment,
        private val view:View?) {

    suspend fun run() {

        val bitmap = try {
            MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri)
        } catch (e: Exception) {
            Toast.makeText(fragment.requireContext(), e.localizedMessage, Toast.LENGTH_SHORT)
                .show()
            null
        }

        if (bitmap != null) {
            withContext(Dispatchers.Main) {
                view?.visibility = View.INVISIBLE

                // For example, 3584x2048 gives factors 0.5 and 0.75, and the smaller one, 0.5,
                // yields 1792x1024, so both limits hold and the aspect ratio is kept.
                if (bitmap.width > 1792 || bitmap.height > 1536) {
                    val scaleWidthFactor: Float = 1792.toFloat() / bitmap!!.width
                    val scaleHeightFactor: Float = 1536.toFloat() / bitmap!!.height
                    val resampleFactor = Math.min(scaleWidthFactor, scaleHeightFactor)
                    System.out.println("resampling:$resampleFactor")
                    val resampled = if (resampleFactor > 1) Bitmap.createScaledBitmap(
                        bitmap, // use original image
                        bitmap.width, bitmap.height, false
                    ) else Bitmap.createScaledBitmap(
                        bitmap,
                        (resampleFactor * bitmap.width).toInt(),
                        (resampleFactor * bitmap.height).toInt(),
                        false
                    )
                    // The full-size original is freed once the smaller copy exists, so only the
                    // preview bitmap stays in memory.
                    bitmap.recycle()
                    fragment.setPreview(resampled)
                } else {
                    fragment.setPreview(bitmap)
                }
            }
        }
    }
}
