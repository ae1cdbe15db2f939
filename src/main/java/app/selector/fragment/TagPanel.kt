/*
 * Shows one tag's packs in a dialog anchored to the bottom of the activity's details container, at
 * 80% of its height. The model is either new or a reused one that init resets. onCreateView wires
 * the list, header and close button. onStart sizes the window and hands onPackCallback to the
 * panel view; on the first start only, it slides the panel up and loads page 0. It then delivers
 * any pack selection still stored in the model.
 */
package app.selector.fragment

import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.NavigationClickListener
import app.selector.model.TagSlidingUpModel
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import com.minotec.net.puzzleplus.selectorScreen.view.TagSlidingUpView

class TagPanel(tag: Tag, model: TagSlidingUpModel?) : DialogFragment() {

    val model: TagSlidingUpModel
    var onPackCallback: ((String, Int) -> Unit)? = null
    /**
     * Set on the first onStart so the slide and the first page load run once per instance.
     */
    var hasAnimated = false

    init {
        if (model != null) {
            this.model = model
            model.tag = tag
            model.packs.clear()
            // The pack list is emptied and paging goes back to -1, so a reused model starts like a
            // new one.
            model.currentPage = -1
            model.totalPacks = -1
        } else {
            this.model = TagSlidingUpModel(tag)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_tag_panel, container, false)
        val panelView = layout.findViewById<TagSlidingUpView>(R.id.panel)
        panelView.model = model

        panelView.list = panelView.findViewById(R.id.list)
        panelView.progress = panelView.findViewById(R.id.panel_progress)

        // The header shows the tag with a leading '#'.
        panelView.findViewById<TextView>(R.id.tag).text = "#${panelView.model.tag.tag}"
        panelView.findViewById<TextView>(R.id.panel_load_more).visibility = View.INVISIBLE

        val layoutManager = LinearLayoutManager(panelView.context, RecyclerView.VERTICAL, false)
        panelView.list.layoutManager = layoutManager

        panelView.list.itemAnimator = DefaultItemAnimator()
        panelView.list.setItemViewCacheSize(0)
        panelView.list.setHasFixedSize(true)

        panelView.findViewById<FrameLayout>(R.id.close).setOnClickListener(NavigationClickListener(3, this))

        return layout
    }

    override fun onStart() {
        super.onStart()
        dialog?.let { d ->
            val ctx = activity ?: return
            val panel = ctx.findViewById<FrameLayout>(R.id.details) ?: return
            val w = panel.measuredWidth
            val h = panel.measuredHeight
            // Width matches the container and height is 80% of it; for example, 1000 px gives 800.
            d.window?.setLayout(w, (h * 0.8f).toInt())
            d.window?.setGravity(Gravity.BOTTOM)
        }

        val panel = view?.findViewById<TagSlidingUpView>(R.id.panel)
        // Reassigned on every start, so the view uses whatever callback was set after
        // construction.
        panel?.onPack = onPackCallback

        if (!hasAnimated) {
            hasAnimated = true
            // Slide the panel up from the bottom of the screen
            val ctx = activity
            if (ctx != null) {
                val parent = ctx.findViewById<FrameLayout>(R.id.details)
                if (parent != null) {
                    val view = this.view?.findViewById<FrameLayout>(R.id.panel)
                    if (view != null) {
                        val animator = ValueAnimator.ofObject(FloatEvaluator(), 0, 1.0f)
                        val sy = parent.measuredHeight.toFloat()
                        val duration = 300L
                        animator.duration = duration

                        val interpolator = DecelerateInterpolator()
                        animator.interpolator = interpolator

                        // The panel starts one container height down; the animation runs for 300
                        // ms with deceleration.
                        view.y = sy
                        animator.addUpdateListener(PanelSlideListener(view, sy))
                        animator.start()
                    }
                }
            }
            // Runs on the first start even when the animation was skipped because a view or the
            // container was missing.
            panel?.loadPage(0)
        }

        // A selection left in the model is delivered once: the id falls back to "no_pack", then
        // the listener is cleared.
        val state = model.listener
        if (state != null) {
            onPackCallback?.invoke(state.packData?.id ?: "no_pack", state.index)
            model.listener = null
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // No title bar and a transparent window background, so only the inflated layout is
        // visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }
}
