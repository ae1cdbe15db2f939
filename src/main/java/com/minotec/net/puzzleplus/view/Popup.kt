/*
 * Shows a full-screen overlay that stacks a background view under a content view and animates both
 * in and out. Assigning layout inflates bgLayout and the given layout, keeps the first child of
 * that layout as the content, and wires the tap listeners. show() adds both views, takes focus and
 * runs a 0-to-1 animator through the two update methods, and dismiss() runs the same animator in
 * reverse and then detaches the popup. bgLayout has to be set before layout, and layout before
 * show, dismiss or setContentSize, because those read bg and view.
 */
package com.minotec.net.puzzleplus.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.minotec.net.puzzleplus.R

@Suppress("LeakingThis")
open class Popup(context: Context) : FrameLayout(context) {
    /**
     * Picks how updateContentAnimState applies progress to the content: ALPHA fades it, SCALE
     * grows it from zero size, and FROM_BOTTOM slides it up by the popup's measured height; the
     * background always fades.
     */
    enum class Anim {
        ALPHA,
        SCALE,
        FROM_BOTTOM
    }

    /**
     * Only read inside the layout setter, so a later change has no effect until layout is assigned
     * again.
     */
    @set:JvmName("assignBgLayout")
    var bgLayout = R.layout.popup_bg_fade
    /**
     * When true, a tap on the content view dismisses the popup.
     */
    var dismissOnTouch = false
    /**
     * When true, a tap on the background or the back key dismisses the popup.
     */
    var dismissible = true
    var anim = Anim.ALPHA
    /**
     * Milliseconds, used by both the show and the dismiss animators.
     */
    var animDuration = 300
    /**
     * Density-scaled, so on a screen with density 2.0 this is 14 px; it is applied to the content
     * view's elevation in the layout setter.
     */
    var shadowElev = 7 * resources.displayMetrics.density

    private lateinit var bg: View
    @get:JvmName("contentView")
    lateinit var view: View

    @set:JvmName("assignLayout")
    var layout = -1
        set(value) {
            field = value
            // view is initialized only after an earlier assignment, so old children are cleared
            // only when a previous layout exists.
            if (this::view.isInitialized) {
                removeAllViews()
            }
            val inflater = LayoutInflater.from(context)
            bg = inflater.inflate(bgLayout, null)
            // The root must be a ViewGroup; only its first child is kept as the content.
            val contView = inflater.inflate(value, null) as ViewGroup
            // The inflated root only wraps the actual content view
            view = contView.getChildAt(0)
            view.elevation = this.shadowElev
            // The child is detached from its wrapper because a view that still has a parent cannot
            // be added to this popup.
            contView.removeView(view)
            // The listeners read the flags at tap time, so a later change such as blockInput
            // applies to popups that are already built.
            bg.setOnClickListener {
                if (dismissible) {
                    dismiss()
                }
            }
            view.setOnClickListener {
                if (dismissOnTouch) {
                    dismiss()
                }
            }
        }

    @set:JvmName("assignOnDismiss")
    var onDismiss: (() -> Unit)? = null
    var onShown: (() -> Unit)? = null

    // Callers set and read these in accessor form (setLayout(id), getView(), ...).
    fun setLayout(value: Int) { layout = value }
    fun setBgLayout(value: Int) { bgLayout = value }
    fun getView(): View = view
    fun setOnDismiss(value: (() -> Unit)?) { onDismiss = value }

    /**
     * While a request runs the popup ignores back, background and content taps; dismiss() still
     * closes it.
     */
    fun blockInput() {
        dismissible = false
        dismissOnTouch = false
    }

    /**
     * Hook that runs once the content is laid out and made visible, at the start of show.
     */
    open fun onStartLayout() {

    }

    /**
     * Hook that runs after the show animation ends, just before onShown.
     */
    open fun onStart() {

    }

    /**
     * Set at the start of show and cleared at the start of dismiss, not when the animations
     * finish.
     */
    var shown: Boolean = false

    fun dismiss() {
        if (!shown) {
            return
        }
        shown = false

        if (view.parent != null) {
            removeView(view)
        }
        if (bg.parent != null) {
            removeView(bg)
        }
        // Removing and re-adding both views puts bg under view in the drawing order.
        addView(bg)
        addView(view)

        // Progress p is applied as 1 - p, so the state runs from 1 down to 0; at p = 0.25 the
        // background alpha is 0.75.
        val animator = ObjectAnimator.ofFloat(0f, 1f)
        animator.apply {
            interpolator = DecelerateInterpolator()
            duration = animDuration.toLong()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    updateBgAnimState(1f)
                    updateContentAnimState(1f)
                }

                // Removes the popup from its parent and then calls onDismiss.
                override fun onAnimationEnd(animation: Animator) {
                    updateBgAnimState(0f)
                    updateContentAnimState(0f)
                    if (this@Popup.parent != null) {
                        (this@Popup.parent as ViewGroup).removeView(this@Popup)
                    }
                    this@Popup.onDismiss?.let { it() }
                }

                override fun onAnimationCancel(animation: Animator) {
                    updateBgAnimState(0f)
                    updateContentAnimState(0f)
                    if (this@Popup.parent != null) {
                        (this@Popup.parent as ViewGroup).removeView(this@Popup)
                    }
                    this@Popup.onDismiss?.let { it() }
                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            addUpdateListener {
                val scale = it.animatedValue as Float
                updateBgAnimState(1 - scale)
                updateContentAnimState(1 - scale)
            }
        }
        animator.start()
    }

    /**
     * While shown, a back key release is consumed even when dismissible is false, so it never
     * reaches other handlers.
     */
    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
        if (shown) {
            if ((event.keyCode == KeyEvent.KEYCODE_BACK) && (event.action == KeyEvent.ACTION_UP)) {
                if (dismissible)
                    dismiss()
                return true
            }
        }
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val parent_: ViewParent? = parent
        // Only a ConstraintLayout parent gets new layout params that pin the popup to the parent.
        if (parent_ is ConstraintLayout) {
            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams.rightToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            this.layoutParams = layoutParams
        }
    }

    /**
     * Writes the pixel size into the content view's existing layout params and requests a new
     * layout.
     */
    fun setContentSize(width: Int, height: Int) {
        view.layoutParams.width = width
        view.layoutParams.height = height
        requestLayout()

    }

    fun show() {
        if (shown) {
            return
        }
        shown = true

        if (view.parent != null) {
            removeView(view)
        }
        if (bg.parent != null) {
            removeView(bg)
        }
        addView(bg)
        addView(view)

        // Focus is needed so dispatchKeyEventPreIme receives the back key.
        this.isFocusableInTouchMode = true
        this.requestFocus()

        // The content stays hidden until a layout pass is done, so FROM_BOTTOM works from a real
        // measuredHeight.
        view.visibility = View.INVISIBLE
        if (this.isLaidOut && !this.isLayoutRequested) {
            view.visibility = View.VISIBLE
            updateBgAnimState(0f)
            updateContentAnimState(0f)
            onStartLayout()
        } else {
            this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removes itself so the start step runs only once; the parameter view is the
                    // popup, which is why the content is reached through this@Popup.
                    view.removeOnLayoutChangeListener(this)
                    this@Popup.view.visibility = View.VISIBLE
                    updateBgAnimState(0f)
                    updateContentAnimState(0f)
                    onStartLayout()
                }
            })
        }

        // Starts at once, whichever branch above handled the layout.
        val animator = ObjectAnimator.ofFloat(0f, 1f)
        animator.apply {
            interpolator = DecelerateInterpolator()
            duration = animDuration.toLong()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    updateBgAnimState(1f)
                    updateContentAnimState(1f)
                    onStart()
                    this@Popup.onShown?.let { it() }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            addUpdateListener {
                val scale = it.animatedValue as Float
                updateBgAnimState(scale)
                updateContentAnimState(scale)

            }
        }
        animator.start()
    }

    private fun updateBgAnimState(scale: Float) {
        bg.alpha = scale
    }

    private fun updateContentAnimState(scale: Float) {
        when (anim) {
            Anim.ALPHA -> view.alpha = scale
            Anim.SCALE -> {
                view.scaleX = scale
                view.scaleY = scale
            }
            Anim.FROM_BOTTOM -> {
                // With scale 0.25 and a measured height of 800, translationY is 600, and it
                // reaches 0 at scale 1.
                view.translationY = (1 - scale) * measuredHeight
            }
        }
    }
}
