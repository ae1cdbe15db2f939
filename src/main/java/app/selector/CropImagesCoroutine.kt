/*
 * Decodes the image behind the uri, rotates it by the fragment's quarter-turn count, and draws the
 * same crop rectangle into three bitmaps of fixed size, saving them as an icon, a normal image and
 * a double-size image. It then reloads the stored user images, clears the fragment's pending uri
 * and frees the rotated bitmap. Finally it switches to the main thread to hide the view, refresh
 * the fragment and its handler, and update the premium-gated button.
 */
package app.selector

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import app.settings.AppSettings
import app.ui.toggleVisibility
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import j0.g_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CropImagesCoroutine(
    private val context: g_2,
    private val uri: Uri,
    private val fragment: UserImagesFragment,
    private val cropRect: RectF,
    private val view: View?
) {
    suspend fun run() {
        // Nothing catches a decode failure here, so an exception ends run before anything is
        // saved.
        val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)

        if (bitmap != null) {
            // Rotate the bitmap by the chosen number of quarter turns
            val matrix = Matrix()
            // For example, rotationSteps 3 gives 270 degrees; the output size adapts to the
            // rotation.
            matrix.postRotate(90f * fragment.rotationSteps)
            val rotated = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                false
            )


            // The icon is 173x147, while the image is 896x768 and image_x2 is exactly double that
            // at 1792x1536.
            var justCreated = Bitmap.createBitmap(
                173,
                147,
                Bitmap.Config.ARGB_8888
            )
            // The same cropRect is applied to the rotated bitmap for every target size.
            fragment.drawCrop(rotated, justCreated, cropRect)

            DownloadManager.saveUserImage(
                uri,
                justCreated,
                "icon.jpg"
            )
            // Each target is recycled after it is saved, so only one output bitmap is held at a
            // time.
            justCreated.recycle()
            justCreated = Bitmap.createBitmap(
                896,
                768,
                Bitmap.Config.ARGB_8888
            )
            fragment.drawCrop(rotated, justCreated, cropRect)
            DownloadManager.saveUserImage(
                uri,
                justCreated,
                "image.jpg"
            )
            justCreated.recycle()
            justCreated = Bitmap.createBitmap(
                1792,
                1536,
                Bitmap.Config.ARGB_8888
            )
            fragment.drawCrop(rotated, justCreated, cropRect)
            DownloadManager.saveUserImage(
                uri,
                justCreated,
                "image_x2.jpg"
            )
            justCreated.recycle()

            // refresh the images
            DownloadManager.refreshUserImages()
            DownloadManager.getUserImages()

            // Finally drop the current image
            fragment.pendingUri = null

            // The rotated bitmap is kept until all three sizes have been drawn from it.
            rotated.recycle()
            withContext(Dispatchers.Main) { // back to the main thread
                view?.visibility = View.INVISIBLE
                fragment.refreshUi()

                val handler = fragment.featureHandler
                handler?.refresh("~my_images")

                // This is true when either premium source reports premium or no user images
                // remain.
                toggleVisibility(
                    fragment.viewBinding.premiumGatedButton,
                    AppSettings.instance.isPremium || PremiumManager.premiumData?.isPremium() == true || DownloadManager.getUserImages().isEmpty())
            }
        }
    }

}
