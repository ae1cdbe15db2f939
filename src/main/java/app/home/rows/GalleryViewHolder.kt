/*
 * Looks up the gallery card's image, labels, lock overlay and icons once, when the holder is
 * created, so GalleryRepository can set them on every bind without searching the view tree again.
 */
package app.home.rows

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.ImageEnc

class GalleryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val image: ImageEnc = view.findViewById(R.id.image)
    val title: TextView = view.findViewById(R.id.title)
    val lockOverlay: FrameLayout = view.findViewById(R.id.lock_overlay)
    val statusIcon: AppCompatImageView = view.findViewById(R.id.status_icon)
    val stateIcon: AppCompatImageView = view.findViewById(R.id.stateIcon)

    val subtitle: TextView = view.findViewById(R.id.subtitle)
}
