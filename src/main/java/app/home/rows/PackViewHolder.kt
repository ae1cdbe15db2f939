/*
 * Caches a pack card's title, overlay and badge as nullable views, since some layouts lack them,
 * and collects five avatar images when the champions layout is present.
 */
package app.home.rows

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.AlphaImage

class PackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView? = view.findViewById(R.id.pack_title)
    val overlay: FrameLayout? = view.findViewById(R.id.pack_overlay)
    val badge: ImageView? = view.findViewById(R.id.badge_image)
    val avatars: List<AlphaImage>


    init {

        // The leaderboard icon is hidden whenever the holder is built.
        val icon: View? = view.findViewById(R.id.leaderboard_icon)
        icon?.visibility = View.GONE
        val container: ConstraintLayout? = view.findViewById(R.id.champions_parent_layout)
        // When the champions container exists, avatar_image_parent through avatar_image_parent3
        // must exist too, because their lookups have no null checks. The list order is the
        // container's image followed by those four parents. Without the container the list is
        // empty.
        avatars = if (container != null){
        listOf<AlphaImage>(container.findViewById(R.id.image),
                view.findViewById<ConstraintLayout>(R.id.avatar_image_parent).findViewById(R.id.image),
                        view.findViewById<ConstraintLayout>(R.id.avatar_image_parent1).findViewById(R.id.image),
                        view.findViewById<ConstraintLayout>(R.id.avatar_image_parent2).findViewById(R.id.image),
                        view.findViewById<ConstraintLayout>(R.id.avatar_image_parent3).findViewById(R.id.image))
        } else emptyList()
    }
}
