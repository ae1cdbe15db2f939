/*
 * Deletes the images selected in the fragment's picker adapter: it removes each one's stored
 * folder and its puzzle rows by id. Then, on the main thread, it leaves multi-select mode,
 * restores the normal bars, updates the premium button and refreshes the views. Nothing happens if
 * the adapter is null.
 */
package app.selector

import android.view.View
import app.files.FileDeleter
import app.settings.AppSettings
import app.ui.toggleVisibility
import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.db.JigsawDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteSelectedCoroutine(private val fragment: UserImagesFragment) {

    suspend fun run() {
        fragment.pickerAdapter?.let { adapter ->
            val toDelete = adapter.getSelectedItems()
            System.out.println("deleting " + toDelete.size + " images")
            var deleted = false
            val db =
                JigsawDatabase.getInstance(null)
            for (im in toDelete) {
                // The list is searched again on each pass because it is reloaded after every
                // folder deletion.
                val storedImage = DownloadManager.getUserImages().find {
                    x -> x.id == im.id
                }
                if (storedImage != null) {
                    // Deleting the icon's parent folder also removes any other files stored beside
                    // it.
                    FileDeleter.delete(storedImage.icon.parentFile)
                    DownloadManager.refreshUserImages()
                }
                val count = db.puzzleDao().deleteById(im.id)
                // Any row removed marks the batch, which later triggers the history refresh.
                if (count != 0) deleted = true
            }
            withContext(Dispatchers.Main) {
                if (deleted) {
                    fragment.featureHandler?.refresh("~history")
                }
                // These calls undo the selection-mode layout, hiding the selection controls and
                // showing the normal ones again.
                fragment.viewBinding.selectionBar.setVisibility(View.INVISIBLE)
                fragment.multiSelect = false
                fragment.viewBinding.selectModeView.setVisibility(View.VISIBLE)
                fragment.viewBinding.exitSelectionView.setVisibility(View.INVISIBLE)
                fragment.viewBinding.normalModeView.setVisibility(View.VISIBLE)
                fragment.viewBinding.normalModeBar.setVisibility(View.VISIBLE)
                toggleVisibility(fragment.viewBinding.premiumGatedButton, AppSettings.instance.isPremium || PremiumManager.premiumData?.isPremium() == true || DownloadManager.getUserImages().isEmpty())
                fragment.refreshUi()

                val handler = fragment.featureHandler
                handler?.refresh("~my_images")
            }
        }
    }
}
