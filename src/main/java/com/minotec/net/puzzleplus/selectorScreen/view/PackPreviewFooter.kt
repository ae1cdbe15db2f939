/*
 * Hosts three stacked child footers (a difficulty selector, a preloader and a three-button panel)
 * and slides the requested one up from the bottom when the footer type changes. curFooter is the
 * shared state: hideInactiveFooters, switchFooter and updateThreeBtns all branch on it. The
 * lateinit children are looked up in onFinishInflate, so every other method needs inflation to
 * have finished first. Button clicks are routed to the nullable callback properties. The
 * askingForConsent flag makes the ad button call the privacy callback instead.
 */
package com.minotec.net.puzzleplus.selectorScreen.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.FSAdManager
import com.minotec.net.puzzleplus.view.gone
import com.minotec.net.puzzleplus.view.invisible
import com.minotec.net.puzzleplus.view.toggleEnabled
import com.minotec.net.puzzleplus.view.visible

class PackPreviewFooter(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
{
    /**
     * PREMIUM reuses the three-button panel, with its ad and bonus buttons hidden.
     */
    enum class FooterType { NONE, THREE_BUTTONS, PREMIUM, SELECTOR, PRELOADER }

    lateinit var diffSelector: DiffSelector
    lateinit var preloaderFooter: FrameLayout
    lateinit var threeBtnsFooter: FrameLayout

    // write-only: the listener is handed over to diffSelector
    val onDiff: ((Int) -> Unit)? get() = null
    /**
     * Before onFinishInflate, diffSelector is uninitialized, so a listener passed here is dropped.
     */
    fun setOnDiff(l: ((Int) -> Unit)?) { if (::diffSelector.isInitialized) diffSelector.onDiffClicked = l }

    var onAd      = null as (() -> Unit)?   // in three buttons footer
    var onPrivacy = null as (() -> Unit)?   // in three buttons footer
    var onBonus   = null as (() -> Unit)?   // in three buttons footer
    var onPremium = null as (() -> Unit)?   // in premium footer

    override fun onFinishInflate() {
        super.onFinishInflate()
        diffSelector = findViewById(R.id.footer_selector)
        preloaderFooter = findViewById(R.id.footer_preloader)
        threeBtnsFooter = findViewById(R.id.footer_three_btns)
        // curFooter is still NONE at this point, so all three footers start invisible.
        hideInactiveFooters()

        threeBtnsFooter.findViewById<Button>(R.id.ad_btn)?.setOnClickListener {
            // In consent mode the ad button disables itself and calls onPrivacy instead of onAd;
            // togglePrivacy(true) enables it again.
            if (!askingForConsent) onAd?.invoke()
            else { threeBtnsFooter.findViewById<View>(R.id.ad_btn).toggleEnabled(false); onPrivacy?.invoke() }
        }
        threeBtnsFooter.findViewById<Button>(R.id.bonus_btn)?.setOnClickListener { onBonus?.invoke() }
        threeBtnsFooter.findViewById<Button>(R.id.premium_btn)?.setOnClickListener { onPremium?.invoke() }
    }

    var askingForConsent = false
    var curFooter = FooterType.NONE
    /**
     * Hides every footer except the one matching curFooter, and hides all of them for NONE;
     * invisible keeps their layout space.
     */
    fun hideInactiveFooters() = when (curFooter) {
        FooterType.NONE -> { threeBtnsFooter.invisible(); preloaderFooter.invisible(); diffSelector.invisible() }
        FooterType.THREE_BUTTONS, FooterType.PREMIUM -> { diffSelector.invisible(); preloaderFooter.invisible() }
        FooterType.PRELOADER -> { threeBtnsFooter.invisible(); diffSelector.invisible() }
        FooterType.SELECTOR -> { threeBtnsFooter.invisible(); preloaderFooter.invisible() }
    }
    fun switchFooter(to: FooterType) {
        // Repeating the current type returns early, so the slide animation is not restarted.
        if (curFooter == to) return
        curFooter = to

        val newFooter = when (to) {
            // curFooter is already set, so updateThreeBtns picks the PREMIUM or THREE_BUTTONS
            // layout.
            FooterType.THREE_BUTTONS, FooterType.PREMIUM -> { updateThreeBtns(); threeBtnsFooter }
            FooterType.SELECTOR -> diffSelector
            FooterType.PRELOADER -> preloaderFooter
            else -> null
        }
        // NONE has no footer to slide in, so everything is hidden immediately and the null check
        // below returns.
        if (curFooter == FooterType.NONE) hideInactiveFooters()

        newFooter ?: return
        newFooter.visible()
        // The incoming footer is drawn over the outgoing one, which stays visible until the
        // animation ends.
        newFooter.bringToFront()
        // The footer starts one full height below its final place. For example, with
        // measuredHeight 120 and an interpolated value of 0.5, y is 60.
        newFooter.y = measuredHeight.toFloat()
        val anim = ValueAnimator.ofFloat(0f, 1f)
        anim.duration = 300
        anim.interpolator = DecelerateInterpolator()
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) { }
            // The old footer is hidden only once the slide ends. Any curFooter set by a later
            // switch is used at that moment.
            override fun onAnimationEnd(animation: Animator) { newFooter.y = 0f; hideInactiveFooters() }
            // A cancel snaps the footer into place just as an end does.
            override fun onAnimationCancel(animation: Animator) { newFooter.y = 0f; hideInactiveFooters() }
            override fun onAnimationStart(animation: Animator) { }
        })
        anim.addUpdateListener {
            val coef = it.animatedValue as Float
            newFooter.y = measuredHeight * (1 - coef)
        }
        anim.start()
    }
    /**
     * This only relabels and enables or disables the button. When consent is not being asked, the
     * button stays disabled until updateThreeBtns sees a loaded video.
     */
    fun togglePrivacy(askingForConsent: Boolean) {
        val btn = threeBtnsFooter.findViewById<Button>(R.id.ad_btn)
        if (askingForConsent) { btn.text = resources.getString(R.string.get_privacy); btn.toggleEnabled(true) }
        else { btn.text = resources.getString(R.string.get_for_ad); btn.toggleEnabled(false) }
        this.askingForConsent = askingForConsent
    }
    fun updateThreeBtns() {
        if (curFooter == FooterType.PREMIUM) {
            // gone collapses both buttons so they take no space.
            threeBtnsFooter.findViewById<View>(R.id.ad_btn).gone()
            threeBtnsFooter.findViewById<View>(R.id.bonus_btn).gone()
        }
        else if (curFooter == FooterType.THREE_BUTTONS) {
            val ad = threeBtnsFooter.findViewById<Button>(R.id.ad_btn)
            // This re-shows the ad button in case an earlier PREMIUM switch made it gone.
            ad.visible()
            // The ad button is usable when a video is loaded or while consent is being asked.
            ad.toggleEnabled(askingForConsent || FSAdManager.video != null)

            val bns = threeBtnsFooter.findViewById<Button>(R.id.bonus_btn)
            val amount = AuthManager.profile.bonusPacks
            // A count of zero or below hides the bonus button entirely.
            bns.visibility = if (amount <= 0) View.GONE else View.VISIBLE

            var label = resources.getString(R.string.get_as_bonus)
            // The "_bonus_" placeholder becomes the count, so a bonusPacks of 3 inserts "3".
            label = label.replace("_bonus_", "$amount")
            bns.text = label
        }
    }
}
