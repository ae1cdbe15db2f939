/*
 * Holds the views of one pack preview cell. It looks them up once, so an adapter can fill title,
 * price, badge and thumbnails without searching the tree again.
 */
package app.home.rows

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.AlphaImage

class PackPreviewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.icon)
    val title: TextView = view.findViewById(R.id.title)
    val thumbnail: AlphaImage = view.findViewById(R.id.thumbnail)
    val badge: ImageView = view.findViewById(R.id.badge)
    val subtitle: TextView = view.findViewById(R.id.subtitle)
    val price: TextView = view.findViewById(R.id.price)
    val container: FrameLayout? = view.findViewById(R.id.container)
    // The three preview images only exist in layouts that have the container
    val thumbnails: List<AlphaImage>? = container?.let {
        // Kotlin checks that each of the three lookups is non-null, so a container without all
        // three images throws.
        listOf<AlphaImage>(
            view.findViewById(R.id.thumbnail1),
            view.findViewById(R.id.thumbnail2),
            view.findViewById(R.id.thumbnail3)
        )
    }
}
